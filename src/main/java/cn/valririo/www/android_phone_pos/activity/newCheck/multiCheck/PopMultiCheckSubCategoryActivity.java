/*
 * Shows a list of sub-categories, each with a product count, and returns the position the user
 * taps. onCreate reads the categories, the caller type ("from") and a default position from the
 * intent. It then builds categoryStockMap and hands that map to the list adapter. The caller type
 * decides which store the counts come from. A tap on a category whose session count is 0 shows a
 * toast instead of returning.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.CheckHistoryCounter;
import cn.valririo.www.database.StockTakingAdjustStore;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.HashMap;
import java.util.List;

public class PopMultiCheckSubCategoryActivity extends BaseActivity2 {

    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.search_ll)
    LinearLayout searchLl;
    @Bind(R.id.dv)
    View dv;
    @Bind(R.id.item_ls)
    ListView itemLs;

    private List<SdkCategoryOption> categories;
    private int defaultPosition;
    /**
     * Chooses the count source: 1, 2 and 3 use CheckHistoryCounter, 0 uses ProductCheckDao for the
     * current plan and participant, and 5 uses StockTakingAdjustStore. Any other value stores a
     * null count.
     */
    private int fromType = 0;

    /**
     * 分类商品数量统计
     */
    private HashMap<Long, Integer> categoryStockMap;

    @OnClick({R.id.close_ib})
    public void onClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_single_item_select);
        ButterKnife.bind(this);

        fromType = getIntent().getIntExtra("from", 0);
        categories = (List<SdkCategoryOption>) getIntent().getSerializableExtra("categories");
        defaultPosition = getIntent().getIntExtra("defaultPosition", 0);
        titleTv.setText(R.string.choose_sub_category);

        buildCategoryStockMap();
        final CheckCategoryAdapter checkCategoryAdapter = new CheckCategoryAdapter(this, categories, categoryStockMap, false);
        itemLs.setAdapter(checkCategoryAdapter);
        itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppLogger.debug("list setOnItemClickListener");
                // The empty check looks at StockTakingSession.categoryCountMap, not at the counts
                // built in this screen.
                long categoryUid = categories.get(position).getCategoryUid();

                if (StockTakingSession.categoryCountMap.get(categoryUid) == 0) {
                    showToast(R.string.ctg_has_no_product);
                    return;
                }

                Intent intent = new Intent();
                // Only the position is returned, so the caller maps it back to its own copy of the
                // category list.
                intent.putExtra("defaultPosition", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 统计分类商品数量
     */
    private void buildCategoryStockMap() {
        // Keyed by each category's uid. The initial capacity is the number of categories.
        categoryStockMap = new HashMap<>(categories.size());

        for (SdkCategoryOption category : categories) {
            long categoryUid = category.getSdkCategory().getUid();
            Integer stockNum = null;
            if (fromType == 1 || fromType == 2 || fromType == 3) {
                stockNum = CheckHistoryCounter.getInstance().countByCategory(categoryUid);

                // 计算子分类的数量
                if (category.getSdkCategory().getParentUid() != 0) {
                    List<Long> childCategoryUids = ProductDao.getInstance().getChildCategoryUids(categoryUid);
                    if (ListUtils.isNotEmpty(childCategoryUids)) {
                        for (long childCategoryUid : childCategoryUids) {
                            stockNum += CheckHistoryCounter.getInstance().countByCategory(childCategoryUid);
                        }
                    }
                }

            } else if (fromType == 0) {
                // Requires StockTakingSession.currentPlan and currentParticipant to be set before
                // this screen opens.
                stockNum = ProductCheckDao.getInstance().countByCategoryAndPlan(categoryUid, StockTakingSession.currentPlan.getUid(),
                        StockTakingSession.currentParticipant.getUid(), 2);
                // 计算子分类的数量
                if (category.getSdkCategory().getParentUid() != 0) {
                    List<Long> childCategoryUids = ProductDao.getInstance().getChildCategoryUids(categoryUid);
                    if (ListUtils.isNotEmpty(childCategoryUids)) {
                        for (long childCategoryUid : childCategoryUids) {
                            stockNum += ProductCheckDao.getInstance().countByCategoryAndPlan(childCategoryUid, StockTakingSession.currentPlan.getUid(),
                                    StockTakingSession.currentParticipant.getUid(), 2);
                        }
                    }
                }

            } else if (fromType == 5) {
                stockNum = StockTakingAdjustStore.getInstance().countByCategory(categoryUid);

                // 计算子分类的数量
                if (category.getSdkCategory().getParentUid() != 0) {
                    List<Long> childCategoryUids = ProductDao.getInstance().getChildCategoryUids(categoryUid);
                    if (ListUtils.isNotEmpty(childCategoryUids)) {
                        for (long childCategoryUid : childCategoryUids) {
                            stockNum += StockTakingAdjustStore.getInstance().countByCategory(childCategoryUid);
                        }
                    }
                }

            }
            // Categories that share a uid overwrite each other, and the last one in the list wins.
            categoryStockMap.put(categoryUid, stockNum);
        }
    }
}
