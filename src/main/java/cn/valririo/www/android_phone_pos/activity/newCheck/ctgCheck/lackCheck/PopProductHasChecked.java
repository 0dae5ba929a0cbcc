/*
 * Shows a popup-style screen for one product already counted in the current stock-taking plan and
 * returns that product to the caller when confirmed. onCreate reads the Product extra and fills in
 * barcode, name and category, then onLoadData calls loadStock. loadStock looks up the counted
 * quantity first in the check records for the current plan and participant, then in the
 * stock-taking summary store, and writes it to stockTv and to the shared stockCache. An HTTP stock
 * response handled in onHttpRespond either saves the new stock and reloads, or turns the OK button
 * into a quit button. onViewClicked returns RESULT_OK with the product once stock has loaded,
 * otherwise RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncStockTakingItem;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.database.StockTakingSummaryStore;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.vo.SdkProduct;

import com.squareup.otto.Subscribe;

import deadline.statebutton.StateButton;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.frakbot.jumpingbeans.JumpingBeans;

public class PopProductHasChecked extends BaseActivity2 {
    /**
     * Static and keyed by product uid, so quantities written here outlive this activity and are
     * visible to any reader; 512 is only the initial capacity.
     */
    public static LongSparseArray<BigDecimal> stockCache = new LongSparseArray<>(512);
    @Bind(R.id.barcode_tv)
    TextView barcodeTv;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.category_tv)
    TextView categoryTv;
    @Bind(R.id.stock_tv)
    TextView stockTv;
    @Bind(R.id.ok_btn)
    StateButton okBtn;
    @Bind(R.id.stock_str_tv)
    TextView stockStrTv;
    /**
     * Animated dots appended to stockTv while stock is pending; stopped in loadStock and on a
     * failed response.
     */
    private JumpingBeans loadingDots;
    /**
     * Decides the result in onViewClicked; it becomes true at the end of loadStock whether or not
     * a quantity was found.
     */
    private boolean stockLoaded;
    private SdkProduct sdkProduct;
    private Product product;

    public PopProductHasChecked() {
        stockLoaded = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_ctg_check_product_has_checked);
        ButterKnife.bind(this);
        initActivity();
        // The caller must put a Serializable Product under "product"; without it product is null
        // and the next line throws.
        product = (Product) getIntent().getSerializableExtra("product");
        sdkProduct = product.getSdkProduct();
        barcodeTv.setText(sdkProduct.getBarcode());
        nameTv.setText(sdkProduct.getName());
        categoryTv.setText(sdkProduct.getSdkCategory().getName());
        loadingDots = JumpingBeans.with(stockTv).appendJumpingDots().build();
        // Kept disabled until loadStock runs, so the user cannot confirm before the lookup.
        okBtn.setEnabled(false);
    }

    @Override
    protected boolean onLoadData() {
        loadStock();
        stockStrTv.setText("已盘库存");
        return super.onLoadData();

    }

    /**
     * Check records take priority, and the summary store is consulted only when no record matches
     * plan, participant and product uid. If neither source has a row, stockTv keeps its loading
     * text and stockCache is untouched, yet the button is enabled and stockLoaded becomes true.
     * Reads StockTakingSession.currentPlan and currentParticipant, so a session must be active.
     */
    private void loadStock() {
        loadingDots.stopJumping();
        okBtn.setEnabled(true);
        // The uids are concatenated with "" so they can be passed as string selection arguments.
        List<SdkProductCK> sdkProductCKs = ProductCheckDao.getInstance()
                .query("planUid=? AND participantUid=? AND uid=?", new String[]{"" + StockTakingSession.currentPlan.getUid(),
                        "" + StockTakingSession.currentParticipant.getUid(), "" + sdkProduct.getUid()});
        if (ListUtils.isNotEmpty(sdkProductCKs)) {
            stockTv.setText(NumberUtils.format(sdkProductCKs.get(0).getUpdateStock()));
            // Only the first matching row is used; for example, a record with updateStock 12.5
            // shows the formatted 12.5 and caches 12.5 under this product's uid.
            stockCache.put(sdkProduct.getUid(), sdkProductCKs.get(0).getUpdateStock());
        } else {
            ArrayList<SyncStockTakingItem> products = StockTakingSummaryStore.getInstance().query("productUid=?",
                    new String[]{"" + product.getSdkProduct().getUid()});
            if (ListUtils.isNotEmpty(products)) {
                stockTv.setText(NumberUtils.format(products.get(0).getNewStock()));
                stockCache.put(sdkProduct.getUid(), products.get(0).getNewStock());
            }
        }
        stockLoaded = true;
    }

    @OnClick(R.id.ok_btn)
    public void onViewClicked() {
        // -1 is RESULT_OK and 0 is RESULT_CANCELED; only the OK result carries the product back.
        if (stockLoaded) {
            Intent data = new Intent();
            data.putExtra("product", product);
            setResult(-1, data);
            finish();
        } else {
            setResult(0);
            finish();
        }
    }

    /**
     * Otto delivers every posted ApiRespondData here; responses whose tag is not in respondTags
     * are logged and then ignored.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        if (isFinishing()) {
            return;
        }
        String resTag = apiRespondData.getTag();
        AppLogger.log("respondTag = " + resTag + ", isSuccess = " + apiRespondData.isSuccess());
        if (!respondTags.contains(resTag)) {
            return;
        }
        if (apiRespondData.isSuccess()) {
            // A successful result is cast to ProductStock[], and only its first element is used.
            ProductStock[] productStocks = (ProductStock[]) apiRespondData.getResult();
            if (productStocks != null && productStocks.length > 0) {
                // The fetched stock is saved to the product table and the in-memory SdkProduct
                // before reloading, so both agree.
                ProductDao.getInstance().updateStock(productStocks[0].getProductUid(),productStocks[0].getStock());
                sdkProduct.setStock(productStocks[0].getStock());
                loadStock();
            } else {
                showQuitState();
            }
        } else {
            loadingDots.stopJumping();
            // Without a network error the server's message is shown; with one, the generic network
            // error string.
            if (apiRespondData.getVolleyError() == null) {
                stockTv.setText(apiRespondData.getAllErrorMessage());
            } else {
                stockTv.setText(R.string.net_error);
            }
            showQuitState();
        }
    }

    /**
     * Recolours okBtn, relabels it as quit and enables it; the click still goes through
     * onViewClicked, whose result depends on stockLoaded.
     */
    protected void showQuitState() {
        okBtn.setNormalBackgroundColor(UiHelper.getColor(R.color.themeRed));
        okBtn.setText(R.string.quit);
        okBtn.setEnabled(true);
    }
}
