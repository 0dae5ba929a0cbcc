/*
 * Base activity for stocktaking screens that turns a scanned barcode or a picked product into a
 * check record for the current plan and participant held in StockTakingSession. searchBarcode
 * resolves a barcode to zero, one or several products and sends each case to a dialog or to
 * another screen. checkProduct and addProductToCheck then either reopen an earlier count for
 * editing, add one to it and save it at once, or open the multi-check screen. Results from those
 * screens come back through onActivityResult, which saves the product or sends it back into the
 * flow. Subclasses learn of saved products through onProductAdded.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.garravan.valririo.sync.entity.SyncStockTakingItem;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck.PopProductHasChecked;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.PopMultiCheckActivity;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.StockTakingSummaryStore;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkProduct;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CheckBaseActivity extends BaseActivity {


    /**
     * In this class it is compared only with 1, and that value turns on lookups of earlier counts
     * and of PopProductHasChecked.stockCache before a product is counted.
     */
    public int checkType;


    /**
     * Shared singleton stores: check records are queried by plan, participant and product uid, and
     * stocktaking items by product uid.
     */
    protected ProductCheckDao productCheckDao = ProductCheckDao.getInstance();
    protected StockTakingSummaryStore takingItemDao = StockTakingSummaryStore.getInstance();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code is handled only when the result is RESULT_OK; other codes and
        // cancelled results are ignored.
        switch (requestCode) {
            case 8: {
                if (resultCode == RESULT_OK) {
                    // The chosen product goes back into checkProduct with quickAdd false, so the
                    // usual lookups of earlier counts run again.
                    SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                    checkProduct(sdkProduct, false);
                }

                break;
            }
            case 102:
            case 103: {
                if (resultCode == RESULT_OK) {
                    // The data must carry a "product" extra. It is saved as a check record before
                    // subclasses are told, with newAdd true.
                    Product product = (Product) data.getSerializableExtra("product");
                    SdkProductCK ck = product.productConvert2Ck(StockTakingSession.currentPlan.getUid(), StockTakingSession.currentParticipant.getUid());
                    productCheckDao.save(ck);

                    onProductAdded(product, true);
                }

                break;
            }
            case 137:
                if (resultCode == RESULT_OK) {
                    // Uses the quickAdd flag that checkProduct stored before opening the edit
                    // screen. The product field is cleared afterwards so no stale product is left
                    // for a later result.
                    product = (Product) data.getSerializableExtra("product");
                    addProductToCheck(product.getSdkProduct(), quickAdd);
                    product = null;
                }

                break;
        }
    }


    /**
     * Empty input or a null cursor ends the search without any message. Every branch that gets a
     * cursor closes it.
     */
    public void searchBarcode(final String barcode) {
        if (TextUtils.isEmpty(barcode)) {
            return;
        }

        final ProductDao productDao = ProductDao.getInstance();
        Cursor cursor = productDao.queryCursor(barcode, 1, RamStatic.loginData.searchScope);
        if (cursor == null) {
            return;
        }

        // No match: a dialog offers to skip or to add a product. Adding needs the update-product
        // permission, either held by the logged-in cashier or granted through an authorisation
        // dialog, and in both cases openAddProduct receives the barcode.
        if (cursor.getCount() == 0) {
            ConfirmDialog confirmDialog = ConfirmDialog.newInstance(R.string.barcode_product_not_found);
            confirmDialog.setLeftText(getString(R.string.skip));
            confirmDialog.setRightText(getString(R.string.menu_product_add));
            confirmDialog.setCallback(new DialogCallbacks.DialogCallback() {
                @Override
                public void onConfirm(Intent data) {
                    if (RamStatic.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_UDPDATE_PRODUCT)) {
                        openAddProduct(barcode);
                    } else {
                        AuthDialog authDialog = AuthDialog.newInstance(SdkCashierAuth.AUTHID_UDPDATE_PRODUCT);
                        authDialog.setCallback(new AuthDialog.AuthCallback() {

                            @Override
                            public void onSuccess(SdkCashier operator) {
                                openAddProduct(barcode);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        authDialog.show(CheckBaseActivity.this);
                    }
                }

                @Override
                public void onSkip() {

                }

                @Override
                public void onDismiss() {

                }


            });
            confirmDialog.show((BaseActivity) CheckBaseActivity.this);
        } else if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            Product product = productDao.fromCursor(cursor);


            // Case products go to their own screen instead of being counted. The cursor is closed
            // here because the return skips the close at the end.
            if (product.getSdkProduct().getIsCaseProduct() == 1) {
                ActivityNavigator.startCaseProduct(this, product);

                cursor.close();
                return;
            }

            if (StockTakingSession.isProductInScope(product)) {
                checkProduct(product.getSdkProduct(), false);
            } else {
                //盘点商品不在盘点范围中
                ActivityNavigator.startProductOutOfScope(CheckBaseActivity.this, product);
            }
        } else {
            //条码搜索到多个商品

            Intent intent = new Intent(CheckBaseActivity.this, PopProductSelectActivity.class);
            intent.putExtra("searchType", 1);
            intent.putExtra("preBarcode", barcode);

            // The selection screen receives the session's selected category options only when the
            // plan type is not 1.
            if (StockTakingSession.currentPlan.getPlanType() != 1) {
                intent.putExtra("categories", (Serializable) StockTakingSession.selectedCategoryOptions);
            }

            intent.putExtra("target", 2);
            ActivityNavigator.startProductSelect(CheckBaseActivity.this, intent);
        }

        cursor.close();

    }

    /**
     * Empty hook for subclasses. It is called with newAdd true after a record is saved from result
     * 102 or 103, and with newAdd false after addProductToCheck saves an incremented count.
     */
    protected void onProductAdded(Product product, boolean newAdd) {

    }

    /**
     * Passes the unmatched barcode on to the product-add screen.
     */
    protected void openAddProduct(String barcode) {
        ActivityNavigator.startProductAdd(CheckBaseActivity.this, barcode);
    }

    /**
     * Both hold state between checkProduct opening the edit screen and the result for request code
     * 137, which reads quickAdd and clears product.
     */
    protected boolean quickAdd;
    protected Product product;

    public void checkProduct(SdkProduct sdkProduct, boolean quickAdd) {
        //商品尚无已盘库存时，先查找已录入的盘点记录和盘点明细
        if (checkType == 1 && PopProductHasChecked.stockCache.get(sdkProduct.getUid()) == null) {
            List<SdkProductCK> cks = productCheckDao.query("planUid=? AND participantUid=? AND uid=?",
                    new String[]{StockTakingSession.currentPlan.getUid() + "", StockTakingSession.currentParticipant.getUid() + "", sdkProduct.getUid() + ""});


            // An existing record for this plan, participant and product comes first: it is
            // reopened in the edit screen instead of being counted again.
            if (ListUtils.isNotEmpty(cks)) {
                SdkProductCK ck = cks.get(0);
                product = ck.converToProduct();
                this.quickAdd = quickAdd;
                ActivityNavigator.startProductEdit(CheckBaseActivity.this, product);
                return;
            }


            // Otherwise the first stocktaking item for the product seeds the edit screen, with its
            // new stock as the quantity; for example, a new stock of 5 opens the editor with a
            // quantity of 5.
            ArrayList<SyncStockTakingItem> items = takingItemDao.queryItems("productUid=?", new String[]{sdkProduct.getUid() + ""});

            if (ListUtils.isNotEmpty(items)) {
                SyncStockTakingItem item = items.get(0);
                BigDecimal num = item.getNewStock();
                product = new Product(sdkProduct, num);

                Long productUnitUid = item.getTakingStockUnitUid();

                // A null or zero unit uid leaves the unit unset. Otherwise the unit name comes
                // from the first entry in RamStatic.productUnits with the same uid, and stays
                // unset if none matches.
                if (productUnitUid != null && productUnitUid != 0) {
                    product.setProductUnitUid(productUnitUid);

                    for (SyncProductUnit productUnit : RamStatic.productUnits) {
                        if (productUnitUid == productUnit.getUid()) {
                            product.setProductUnitName(productUnit.getName());
                            break;
                        }
                    }
                }

                this.quickAdd = quickAdd;
                ActivityNavigator.startProductEdit(CheckBaseActivity.this, product);
                return;
            }
        }

        // Reached when checkType is not 1, when the product already has cached stock, or when
        // neither lookup found anything.
        addProductToCheck(sdkProduct, quickAdd);

    }

    /**
     * The local product shadows the product field, so this method leaves the field untouched.
     */
    public void addProductToCheck(SdkProduct sdkProduct, boolean quickAdd) {

        Product product = new Product(sdkProduct, null);
        // With quickAdd false and a non-zero AppSettings.checkMode, each call counts one more unit
        // and saves it at once. An existing record of 3 becomes 4. Failing that, with checkType 1,
        // a cached stock of 7 becomes the product's stock and the quantity becomes 8. Otherwise
        // the quantity is 1.
        if (!quickAdd && AppSettings.checkMode != 0) {
            List<SdkProductCK> cks = productCheckDao.query("planUid=? AND participantUid=? AND uid=?",
                    new String[]{StockTakingSession.currentPlan.getUid() + "", StockTakingSession.currentParticipant.getUid() + "", sdkProduct.getUid() + ""});


            BigDecimal num = BigDecimal.ONE;
            boolean found = false;

            if (ListUtils.isNotEmpty(cks)) {
                SdkProductCK productCK = cks.get(0);
                product = productCK.converToProduct();

                num = product.getQty();
                num = num.add(BigDecimal.ONE);
                product.setQty(num);
                found = true;
            }

            if (checkType == 1 && !found) {
                BigDecimal beforeStock = PopProductHasChecked.stockCache.get(sdkProduct.getUid());
                if (beforeStock != null) {
                    sdkProduct.setStock(beforeStock);
                    product = new Product(sdkProduct, beforeStock.add(BigDecimal.ONE));
                    found = true;
                }
            }

            if (!found) {
                product.setQty(num);
            }


            // The record is saved under the current plan and participant before subclasses are
            // told, with newAdd false.
            SdkProductCK ck = product.productConvert2Ck(StockTakingSession.currentPlan.getUid(), StockTakingSession.currentParticipant.getUid());
            productCheckDao.save(ck);
            onProductAdded(product, false);
        } else {


            // Quick adds and checkMode 0 save nothing here. The multi-check screen receives the
            // existing record's product; or, with checkType 1, the cached stock as quantity
            // without adding one; or else the new product with a null quantity.
            List<SdkProductCK> cks = productCheckDao.query("planUid=? AND participantUid=? AND uid=?",
                    new String[]{StockTakingSession.currentPlan.getUid() + "", StockTakingSession.currentParticipant.getUid() + "", sdkProduct.getUid() + ""});

            if (ListUtils.isNotEmpty(cks)) {
                SdkProductCK productCK = cks.get(0);
                product = productCK.converToProduct();
            } else if (checkType == 1) {
                BigDecimal beforeStock = PopProductHasChecked.stockCache.get(sdkProduct.getUid());
                if (beforeStock != null) {
                    sdkProduct.setStock(beforeStock);
                    product = new Product(sdkProduct, beforeStock);
                }
            }


            Intent intent = new Intent(CheckBaseActivity.this, PopMultiCheckActivity.class);
            intent.putExtra("product", product);
            ActivityNavigator.startMultiCheck(CheckBaseActivity.this, intent);
        }
    }

}
