/*
 * Derives stock-taking statistics and the category list for a plan from the current
 * StockTakingSession and the local database stores. getPlanCounts runs several counts against the
 * session's scope category uids and packs them into a six-element array. getPlanCategoryOptions
 * picks entries of StockTakingSession.topCategoryOptions according to the plan type. Both methods
 * are static and read shared session state, so the session's scope and top categories must be
 * loaded before either is called.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.StockTakingSummaryStore;
import cn.valririo.www.database.TempProductStore;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class StockTakingPlanHelper {

    /**
     * 返回数组依次为：
     * tempProduct-总数
     * tempSummaryStockTaking-总数
     * 盘盈-总数（类型3：原库存小于实盘）
     * 盘亏-总数（类型4：原库存大于实盘）
     * 漏盘-总数（前两项之差）
     * 库存数量总数-总数（盘点范围内的tempProduct）
     */
    public static final long[] getPlanCounts(SyncStockTakingPlan currentPlan) {
        ProductDao allProductManager = ProductDao.getInstance();
        TempProductStore tempProductManager = TempProductStore.getInstance();
        StockTakingSummaryStore tempSummaryManager = StockTakingSummaryStore.getInstance();

        // The scope uids come from the session, not from currentPlan, and each count below
        // receives its own Arrays.copyOf copy, so one call cannot alter the array the next one
        // sees.
        long[] scopeCategoryUidArray = StockTakingSession.getScopeCategoryUidArray(true);
        long tempProductTotalCount = allProductManager.countProducts(false, Arrays.copyOf(scopeCategoryUidArray, scopeCategoryUidArray.length));
        long tempSammaryTotalCount = DbHelper.countRows("tempSummaryStockTaking", null, null);

        // Difference between the two totals above, e.g. 120 in-scope products and 95 summary rows
        // give 25; it is returned fifth in the array.
        long profitTotalCount = tempProductTotalCount - tempSammaryTotalCount;
        // Summary rows of type 3 within the scope are returned third; the type 4 count below is
        // returned fourth.
        long lossCount = tempSummaryManager.countFiltered(3, Arrays.copyOf(scopeCategoryUidArray, scopeCategoryUidArray.length));

        long otherStockInCount = tempSummaryManager.countFiltered(4, Arrays.copyOf(scopeCategoryUidArray, scopeCategoryUidArray.length));

        // 统计盘点范围
        StringBuilder categoryBuilder = new StringBuilder(256);
        // A filter is built only when the array has entries and its first entry is not -999;
        // otherwise the empty string is passed and every tempProduct row is counted. For uids 5
        // and 7 the loop gives " categoryUid IN ('5','7'," and deleteCharAt strips the trailing
        // comma before the closing bracket.
        if (scopeCategoryUidArray != null && scopeCategoryUidArray.length > 0 && scopeCategoryUidArray[0] != -999) {
            categoryBuilder.append(" categoryUid IN (");
            for (long uid : scopeCategoryUidArray) {
                categoryBuilder.append("'");
                categoryBuilder.append(uid);
                categoryBuilder.append("',");
            }
            categoryBuilder.deleteCharAt(categoryBuilder.length() - 1);
            categoryBuilder.append(")");
        }

        long totalStock = DbHelper.countRows("tempProduct", categoryBuilder.toString(), null);

        // Order: in-scope product count, all summary rows, type 3 count, type 4 count, the
        // difference of the first two, filtered tempProduct rows.
        return new long[]{tempProductTotalCount, tempSammaryTotalCount, lossCount, otherStockInCount, profitTotalCount, totalStock};
    }

    /**
     * 根据盘点方案获取范围分类
     */
    public static final List<SdkCategoryOption> getPlanCategoryOptions(SyncStockTakingPlan currentPlan) {
        List<SdkCategoryOption> categoryOptions;
        // Type 3 plans map each of their own scopes to the first top category whose uid equals the
        // scope's entity key; scopes with no match are skipped, and the result keeps scope order.
        if (currentPlan.getPlanType() == 3) {
            List<SyncStockTakingPlanScope> scopes = currentPlan.getScopes();
            categoryOptions = new ArrayList<>(scopes.size());
            for (SyncStockTakingPlanScope scope : scopes) {
                for (SdkCategoryOption categoryOption : StockTakingSession.topCategoryOptions) {
                    if (scope.getEntityKey() == categoryOption.getSdkCategory().getUid()) {
                        categoryOptions.add(categoryOption);
                        break;
                    }
                }
            }
        } else if (currentPlan.getPlanType() == 2) {
            categoryOptions = new ArrayList<>(10);
            if (currentPlan.getChildrenPlans() != null && currentPlan.getChildrenPlans().size() > 0) {

                for (SyncStockTakingPlan childrenPlan : currentPlan.getChildrenPlans()) {
                    List<SyncStockTakingPlanScope> scopes = childrenPlan.getScopes();
                    if (scopes != null) {
                        for (SyncStockTakingPlanScope scope : scopes) {
                            for (SdkCategoryOption categoryOption : StockTakingSession.topCategoryOptions) {
                                if (scope.getEntityKey() == categoryOption.getSdkCategory().getUid()) {
                                    categoryOptions.add(categoryOption);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Any other plan type gets a new list holding every top category, so callers can
            // change it without touching the session list.
            categoryOptions = new ArrayList<>(StockTakingSession.topCategoryOptions);
        }
        return categoryOptions;
    }

}
