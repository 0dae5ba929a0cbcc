package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncCategory;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The category table (SdkCategory rows; parentUid links a category to its parent).
 */
public class CategoryDao2 extends EntityTable<SdkCategory> {
    private static CategoryDao2 instance;

    private CategoryDao2() {
        super("category", SdkCategory.class, "uid", true);
    }

    public static synchronized CategoryDao2 getInstance() {
        if (instance == null) {
            instance = new CategoryDao2();
        }
        return instance;
    }

    public int delete(SyncCategory category) {
        JsonElement uid = gson.toJsonTree(category).getAsJsonObject().get("uid");
        return delete("uid=?", new String[]{uid == null ? "0" : uid.getAsString()});
    }

    public ArrayList<SdkCategory> queryCategories(String where, String[] args) {
        return query(where, args);
    }

    public SdkCategory queryCategory(long uid) {
        return queryFirst("uid=?", new String[]{uid + ""});
    }

    /**
     * The category's option row when there is one, else an option made from the category.
     */
    public static SdkCategoryOption toCategoryOption(SdkCategory category) {
        SdkCategoryOption option = CategoryOptionDao.getInstance().queryFirst("categoryUid=?", new String[]{category.getUid() + ""});
        if (option == null) {
            option = new SdkCategoryOption();
            option.setCategoryUid(category.getUid());
            option.setCategoryOrder(category.getCategoryOrder());
        }
        option.setSdkCategory(category);
        return option;
    }

    /**
     * Options of the categories under parentUid, by categoryOrder.
     *
     * @param includeDisabled also the categories whose enable is not 1
     */
    public List<SdkCategoryOption> queryChildOptions(long parentUid, boolean includeDisabled) {
        List<SdkCategoryOption> options = new ArrayList<>();
        String where = "parentUid=?" + (includeDisabled ? "" : " AND enable=1");
        for (SdkCategory category : query(where, new String[]{parentUid + ""}, "categoryOrder ASC", 0)) {
            options.add(toCategoryOption(category));
        }
        return options;
    }

    /**
     * The option of the parent of the category categoryUid; null for a top category.
     */
    public SdkCategoryOption getParentCategoryOption(long categoryUid) {
        SdkCategory category = queryCategory(categoryUid);
        if (category == null || category.getParentUid() == 0) {
            return null;
        }
        SdkCategory parent = queryCategory(category.getParentUid());
        return parent == null ? null : toCategoryOption(parent);
    }

    /** Options of the enabled top categories. */
    public List<SdkCategoryOption> searchProductCtgDatas() {
        return CategoryOptionDao.getInstance().querySubCategoryOptions(-999, true);
    }

    public SdkCategoryOption getParentCategory(long categoryUid) {
        return getParentCategoryOption(categoryUid);
    }

    public SdkCategoryOption findOption(long categoryUid) {
        return getParentCategoryOption(categoryUid);
    }

    public SdkCategoryOption getByUid(long categoryUid) {
        return getParentCategoryOption(categoryUid);
    }
}
