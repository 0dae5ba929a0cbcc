/*
 * Builds the category options the till shows. Categories come from CategoryDao2, selected by
 * parent and enable=1, and toCategoryOption turns each one into an option, either from its
 * categoryoption row or as a default. optionsOf then drops options flagged hideFromClient unless
 * told to keep them, and sorts the rest by categoryOrder.
 */
package cn.valririo.www.database;

import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The categoryoption table: display settings (order, hidden flags) of each category.
 */
public class CategoryOptionDao extends EntityTable<SdkCategoryOption> {
    private static CategoryOptionDao instance;

    private CategoryOptionDao() {
        super("categoryoption", SdkCategoryOption.class, "uid", true);
    }

    public static synchronized CategoryOptionDao getInstance() {
        if (instance == null) {
            instance = new CategoryOptionDao();
        }
        return instance;
    }

    /**
     * Options of the enabled top categories, by categoryOrder. Categories hidden from the till
     * are left out unless isAll or hasAuth.
     */
    public List<SdkCategoryOption> queryCategoryOptions(boolean isAll, boolean hasAuth) {
        // isAll or hasAuth keeps hidden options; parentUid 0 and NULL both count as top level.
        return optionsOf(CategoryDao2.getInstance().query("(parentUid IS NULL OR parentUid=0) AND enable=1", null),
                isAll || hasAuth);
    }

    /**
     * Options of the enabled categories under categoryUid; for -999 (all categories) with
     * allRemoveChild, the top categories.
     */
    public List<SdkCategoryOption> querySubCategoryOptions(long categoryUid, boolean allRemoveChild) {
        List<SdkCategory> categories;
        if (categoryUid == -999 && allRemoveChild) {
            categories = CategoryDao2.getInstance().query("(parentUid IS NULL OR parentUid=0) AND enable=1", null);
        } else if (categoryUid == -999) {
            categories = CategoryDao2.getInstance().query("enable=1", null);
        } else {
            categories = CategoryDao2.getInstance().query("parentUid=? AND enable=1", new String[]{categoryUid + ""});
        }
        // Hidden options are always dropped here.
        return optionsOf(categories, false);
    }

    private static boolean isHiddenFromClient(SdkCategoryOption option) {
        // Reads the flag from the option's JSON form; a null flag comes out absent or JsonNull,
        // and both count as not hidden.
        JsonElement hidden = gson.toJsonTree(option).getAsJsonObject().get("hideFromClient");
        if (hidden == null || !hidden.isJsonPrimitive()) {
            return false;
        }
        // A boolean is used as is; a number hides the category only when it is 1, so 0 or 2 leave
        // it shown.
        return hidden.getAsJsonPrimitive().isBoolean() ? hidden.getAsBoolean() : hidden.getAsInt() == 1;
    }

    private List<SdkCategoryOption> optionsOf(List<SdkCategory> categories, boolean withHidden) {
        List<SdkCategoryOption> options = new ArrayList<>();
        for (SdkCategory category : categories) {
            // Costs one categoryoption lookup per category.
            SdkCategoryOption option = CategoryDao2.toCategoryOption(category);
            if (withHidden || !isHiddenFromClient(option)) {
                options.add(option);
            }
        }
        Collections.sort(options, new Comparator<SdkCategoryOption>() {
            @Override
            public int compare(SdkCategoryOption o1, SdkCategoryOption o2) {
                int a = o1.getCategoryOrder() == null ? 0 : o1.getCategoryOrder();
                int b = o2.getCategoryOrder() == null ? 0 : o2.getCategoryOrder();
                // Null orders count as 0, and comparing instead of subtracting avoids overflow.
                // The sort is stable, so orders null, 3, -1 come out as -1, null, 3, and ties keep
                // query order.
                return a < b ? -1 : (a == b ? 0 : 1);
            }
        });
        return options;
    }
}
