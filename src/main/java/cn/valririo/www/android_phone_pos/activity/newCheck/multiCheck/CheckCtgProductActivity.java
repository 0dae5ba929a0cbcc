/*
 * Builds a read-only list of one category's counted products, one text row per product. onCreate
 * picks the data source from the "from" extra and narrows it to the category with a subquery on
 * the product table. Each record then becomes a row through row(), which looks up the product's
 * name. The session's current plan and participant are read only when from is 0 or 4.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlanStockItem;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.database.CheckHistoryCounter;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;

/**
 * The counted products of one category, opened from CheckCtgActivity (request 98) with its "from"
 * and the "category" (SdkCategoryOption): from 1 to 3 a participant's downloaded count
 * (tempParticipantStockTaking), from 0 and 4 this till's count of the session's participant. Each
 * row: name and counted quantity. Nothing is changed here: back returns RESULT_CANCELED.
 */
public class CheckCtgProductActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        setContentView(R.layout.activity_list);
        int from = getIntent().getIntExtra("from", 0);
        SdkCategoryOption category = (SdkCategoryOption) getIntent().getSerializableExtra("category");
        ((TextView) findViewById(R.id.title_tv)).setText(category.getSdkCategory().getName());
        // Appended to a column name so that both sources keep only products whose categoryUid
        // matches. Its single "?" takes categoryUid as the last bind argument.
        String inCategory = " IN (SELECT uid FROM product WHERE categoryUid=?)";
        String categoryUid = category.getSdkCategory().getUid() + "";
        List<String> rows = new ArrayList<>();
        // Any other from value, such as 5 or -1, fills neither branch, and the list stays empty.
        if (from >= 1 && from <= 3) {
            for (SyncStockTakingPlanStockItem item : CheckHistoryCounter.getInstance().query("productUid" + inCategory, new String[]{categoryUid})) {
                rows.add(row(item.getProductUid(), item.getTakingStock()));
            }
        } else if (from == 0 || from == 4) {
            // The order must follow the placeholders: plan uid, participant uid, then the category
            // uid for the subquery.
            String[] args = {StockTakingSession.currentPlan.getUid() + "", StockTakingSession.currentParticipant.getUid() + "", categoryUid};
            for (SdkProductCK check : ProductCheckDao.getInstance().queryProductChecks("planUid=? AND participantUid=? AND uid" + inCategory, args)) {
                rows.add(row(check.getUid(), check.getUpdateStock()));
            }
        }
        ((ListView) findViewById(R.id.lv)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Falls back to the product uid as text when the till's product table has no such product. The
     * quantity drops its trailing zeros in plain notation, so 12.500 shows as "12.5" and 100.00 as
     * "100".
     */
    private static String row(long productUid, BigDecimal quantity) {
        SdkProduct product = ProductDao.getInstance().getProductByUid(productUid);
        return (product == null ? productUid + "" : product.getName()) + "  " + quantity.stripTrailingZeros().toPlainString();
    }
}
