/*
 * Holds the static, process-wide state of the stock-taking session: the current plan and
 * participant, the chosen categories, the top-level and child category options, and per-category
 * product counts. loadCategories fills the option list, the child map and the counts, and
 * countPlanScopes and the scope-uid methods read them, so it must run first; clear resets
 * everything. StockTakingCommit reads currentPlan and currentParticipant for every query and
 * request, so both must be set before a commit.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.CategoryDao2;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StockTakingSession {
    public static SyncStockTakingPlan currentPlan;
    public static SyncStockTakingPlanParticipant currentParticipant;
    /**
     * Categories chosen for the plan; null until set, and read by isProductInScope and
     * getScopeCategoryUids.
     */
    public static List<SdkCategoryOption> selectedCategoryOptions;
    /**
     * 分类商品数量统计
     */
    public static Map<Long, Long> categoryCountMap = new HashMap<>(16);
    /**
     * Top-level options, with the all-categories entry at index 0 when loadCategories is given
     * planOption 1.
     */
    public static List<SdkCategoryOption> topCategoryOptions;
    // 按父分类缓存的子分类
    public static Map<Long, List<SdkCategoryOption>> childCategoryMap = new HashMap<>(8);

    /**
     * The maps are cleared in place here, while loadCategories replaces them with new maps.
     */
    public static void clear() {
        currentPlan = null;
        currentParticipant = null;
        selectedCategoryOptions = null;
        categoryCountMap.clear();
        topCategoryOptions = null;
        childCategoryMap.clear();
    }

    /**
     * Plan type 1 accepts every product. Otherwise a product is in scope when its category is a
     * selected one or one of the child uids ProductDao returns for a selected one, which needs
     * selectedCategoryOptions to be non-null.
     */
    public static boolean isProductInScope(Product product) {
        if (currentPlan.getPlanType() == 1) {
            return true;
        }
        boolean selected = false;
        long productCategoryUid = product.getSdkProduct().getSdkCategory().getUid();
        for (SdkCategoryOption ctg : selectedCategoryOptions) {
            long uid = ctg.getSdkCategory().getUid();
            if (uid == productCategoryUid) {
                //直接在选中的分类中找到
                selected = true;
                break;
            } else {
                //判断选中的分类是否有子分类包含该商品
                List<Long> subCategoryUids = ProductDao.getInstance().getChildCategoryUids(uid);
                if (ListUtils.isNotEmpty(subCategoryUids)) {
                    for (Long subUid : subCategoryUids) {
                        if (subUid == productCategoryUid) {
                            selected = true;
                            break;
                        }
                    }
                    // The inner break only leaves the child loop, so this check stops the outer
                    // loop as well.
                    if (selected) {
                        break;
                    }
                }
            }
        }
        return selected;
    }

    /**
     * 加载盘点单范围分类信息
     */
    public static void loadCategories(int planOption) {
        // 设置分类
        RamStatic.loginData.refreshCategories();
        topCategoryOptions = RamStatic.loginData.getCategoryOptions(false, false);
        // A fresh map replaces the old one, so entries from an earlier load do not survive; only
        // top options that have children get an entry.
        childCategoryMap = new HashMap<>(8);
        for (SdkCategoryOption option : topCategoryOptions) {
            List<SdkCategoryOption> childOptions = CategoryDao2.getInstance().queryChildOptions(option.getCategoryUid(), false);
            if (childOptions.size() > 0) {
                childCategoryMap.put(option.getCategoryUid(), childOptions);
            }
        }
        // 添加“全部分类”
        if (planOption == 1) {
            SdkCategory sdkCategory = new SdkCategory(-999L);
            sdkCategory.setName(UiHelper.getString(R.string.all_category));
            SdkCategoryOption ctg = new SdkCategoryOption();
            ctg.setCategoryUid(-999L);
            ctg.setSdkCategory(sdkCategory);
            // A leading -998 entry is replaced by the all-categories entry rather than kept beside
            // it.
            if (topCategoryOptions.size() > 0 && topCategoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                topCategoryOptions.set(0, ctg);
            } else {
                topCategoryOptions.add(0, ctg);
            }
        }
        // 缓存分类商品数量
        ProductDao productDao = ProductDao.getInstance();
        categoryCountMap = new HashMap<>(16);
        for (SdkCategoryOption ctg : topCategoryOptions) {
            long ctgUid = ctg.getSdkCategory().getUid();
            // Uid 0 is skipped and gets no count.
            if (ctgUid == 0) continue;
            long cnt = productDao.countByCategory(ctgUid);
            AppLogger.log("ctgUid = " + ctgUid + ", cnt = " + cnt);
            // 记录下级分类的商品总数
            List<SdkCategoryOption> childOptions = childCategoryMap.get(ctgUid);
            // Each child is counted once, as its own products plus those of every uid that
            // getChildCategoryUids returns; e.g. 5 direct plus 3 and 2 in sub-categories stores
            // 10. A child already in the map is not counted again.
            if (ListUtils.isNotEmpty(childOptions)) {
                for (SdkCategoryOption co : childOptions) {
                    Long childCtgUid = co.getCategoryUid();
                    long childCtgCnt = 0;
                    Long value = categoryCountMap.get(childCtgUid);
                    if (value == null) {
                        childCtgCnt = ProductDao.getInstance().countByCategory(childCtgUid);
                        List<Long> cids = ProductDao.getInstance().getChildCategoryUids(childCtgUid);
                        if (ListUtils.isNotEmpty(cids)) {
                            for (long cid : cids) {
                                childCtgCnt += ProductDao.getInstance().countByCategory(cid);
                            }
                        }
                        categoryCountMap.put(childCtgUid, childCtgCnt);
                    }
                }
            }
            // The top entry stores only countByCategory of its own uid, written after its
            // children; the all-categories entry is counted the same way with -999.
            categoryCountMap.put(ctgUid, cnt);
        }
    }

    /**
     * Counts child-plan scopes for plan type 2 only; any other type returns all zeros. Scopes of
     * status 1 count as pending and scopes of status 20 as finished, and type 4 children are
     * skipped. topCategoryOptions must be loaded, since copying a null list throws.
     */
    public static PlanStats countPlanScopes(SyncStockTakingPlan syncPlan) {
        PlanStats stats = new PlanStats();
        if (syncPlan.getPlanType() != 2) {
            return stats;
        }
        List<SyncStockTakingPlan> childrenPlans = syncPlan.getChildrenPlans();
        // 复制一份出来统计减去已分配的
        List<SdkCategoryOption> remainCtgs = new ArrayList<>(StockTakingSession.topCategoryOptions);
        int pendingCount = 0;
        int finishedCount = 0;
        if (ListUtils.isNotEmpty(childrenPlans)) {
            for (SyncStockTakingPlan childPlan : childrenPlans) {
                if (childPlan.getPlanType() == 4) {
                    continue;
                }
                List<SyncStockTakingPlanScope> scopes = childPlan.getScopes();
                int status = childPlan.getStatus();
                if (status == 1) {
                    pendingCount += scopes.size();
                } else if (status == 20) {
                    finishedCount += scopes.size();
                }
                if (remainCtgs.size() > 0) {
                    for (SyncStockTakingPlanScope scope : scopes) {
                        // Walks backwards so that a removal does not skip the next element;
                        // options with a null category uid are removed on the first scope.
                        // Example: 6 options and one status-1 child with 2 matching scopes give
                        // pending 2 and remaining 4.
                        for (int i = remainCtgs.size() - 1; i >= 0; i--) {
                            if (remainCtgs.get(i).getCategoryUid() == null
                                    || remainCtgs.get(i).getCategoryUid().longValue() == scope.getEntityKey()) {
                                remainCtgs.remove(i);
                            }
                        }
                    }
                }
            }
        }
        int remainingCount = remainCtgs.size();
        stats.finishedCount = finishedCount;
        stats.pendingCount = pendingCount;
        stats.remainingCount = remainingCount;
        return stats;
    }

    /**
     * Returns the first type 4 child of a type 1 or type 2 plan, or null when there is none or the
     * plan has another type.
     */
    public static SyncStockTakingPlan findCompletionPlan(SyncStockTakingPlan syncPlan) {
        int planType = syncPlan.getPlanType();
        if (planType == 1 || planType == 2) {
            List<SyncStockTakingPlan> childrenPlans = syncPlan.getChildrenPlans();
            if (ListUtils.isNotEmpty(childrenPlans)) {
                for (SyncStockTakingPlan plan : childrenPlans) {
                    if (plan.getPlanType() == 4) {
                        return plan;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取用于查询的分类ID列表
     *
     * @return 分类ID列表
     */
    public static List<Long> getScopeCategoryUids(boolean withProduct) {
        // Stays null when nothing is selected, and callers must handle that. withProduct also
        // adds, for each child of a selected option in childCategoryMap, the child uid and every
        // uid getChildCategoryUids returns, so the same uid can appear more than once.
        List<Long> scopeCategoryUids = null;
        if (ListUtils.isNotEmpty(selectedCategoryOptions)) {
            scopeCategoryUids = new LinkedList<>();
            for (int i = 0; i < StockTakingSession.selectedCategoryOptions.size(); i++) {
                Long uid = StockTakingSession.selectedCategoryOptions.get(i).getCategoryUid();
                scopeCategoryUids.add(selectedCategoryOptions.get(i).getSdkCategory().getUid());
                if (withProduct) {
                    // 找下级分类
                    List<SdkCategoryOption> childOptions = childCategoryMap.get(uid);
                    if (ListUtils.isNotEmpty(childOptions)) {
                        for (SdkCategoryOption child : childOptions) {
                            long childCtgUid = child.getSdkCategory().getUid();
                            List<Long> current = ProductDao.getInstance().getChildCategoryUids(childCtgUid);
                            scopeCategoryUids.add(childCtgUid);
                            scopeCategoryUids.addAll(current);
                        }
                    }
                }
            }
        }
        return scopeCategoryUids;
    }

    /**
     * Unboxes the list into an array; returns null both when nothing is selected and when the list
     * is empty.
     */
    public static long[] getScopeCategoryUidArray(boolean withProduct) {
        List<Long> categoryUids = getScopeCategoryUids(withProduct);
        if (ListUtils.isEmpty(categoryUids)) {
            return null;
        }
        long[] categoryUidArray = new long[categoryUids.size()];
        for (int i = 0; i < categoryUids.size(); i++) {
            categoryUidArray[i] = categoryUids.get(i);
        }
        return categoryUidArray;
    }
}
