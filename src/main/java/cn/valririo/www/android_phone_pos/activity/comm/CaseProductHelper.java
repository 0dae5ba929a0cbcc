/*
 * Fills a part product's stock by unpacking a case product, either through a server request when
 * the network is up or by a local calculation. It then writes the new stock into the matching
 * entries of the selling product list and into the given product, and posts a LoadingEvent tagged
 * with the helper's tag. The helper is registered on the event bus from construction. When it
 * receives its own tagged event with callback code 1, it passes the product that applyResponses
 * matched to the listener. Every early return, every finishLoading and that event handler
 * unregister the helper, and nothing registers it again, so one instance serves a single check.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.CaseProductItemForRetailDao;
import cn.valririo.www.util.NetworkUtil;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCaseProductRequest;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.order.CaseProductSync;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 最小单位可销售+(整箱)拆零,同类商品的处理同步工具类
 */

public class CaseProductHelper {
    /**
     * Used to show the loading dialog and the error toasts.
     */
    private BaseActivity host;
    private LoadingDialog loadingDialog;

    /**
     * Used both to filter server responses and, as a string, as the tag of the dialog and the bus
     * events.
     */
    private Integer requestType;
    private String tag;
    /**
     * 已注册到bus里
     */
    private boolean registered = false;

    private ProductUpdateListener listener;
    /**
     * Set by applyResponses only when a response's uid equals the checked product's, and read by
     * onLoadingEvent.
     */
    private Product matchedProduct;

    public CaseProductHelper(BaseActivity host, ProductUpdateListener listener) {
        this.host = host;
        requestType = 9;
        tag = requestType.toString();
        this.listener = listener;

        registerBus();
    }

    /**
     * 加载中弹窗
     */
    private void showDialog() {
        loadingDialog = LoadingDialog.newInstance(tag, UiHelper.getString(R.string.case_product_item_for_retail_warning));
        // Shown on the host with the same tag that the completion event carries.
        loadingDialog.show(host);
    }

    private void finishLoading() {
        if (loadingDialog != null) {
            // dismissAllowingStateLoss still dismisses if the host has already saved its state.
            loadingDialog.dismissAllowingStateLoss();
        }
        unregisterBus();
    }

    private void registerBus() {
        registered = true;
        BusProvider.getInstance().register(this);
    }

    private void unregisterBus() {
        // The flag keeps repeated calls from unregistering twice.
        if (registered) {
            registered = false;
            BusProvider.getInstance().unregister(this);
        }
    }

    /**
     * 检查并处理同类商品问题
     *
     * @param product  需要检查的商品，当同类商品无库存时，需要通过解包缓解逻辑判断扣减数量
     * @param discount 目标商品需要的数量
     * @return 已开始拆零处理时返回true
     */
    public boolean checkAndRequestStock(final Product product, BigDecimal discount) {
        //不满足拆零条件时,直接进行下一步
        if (product == null) {
            // Every return of false unregisters first, because the caller carries on without
            // waiting for a bus event.
            unregisterBus();
            return false;
        }
        // All three settings must be on before any unpacking is attempted.
        if (!AppSettings.enableCreditLimit
                || RamStatic.loginData.unpackEnabled != 1
                || RamStatic.userOption.getStockBelowZero() != 1) {
            unregisterBus();
            return false;
        }

        //获取条码匹配的所有拆零部件商品
        List<SdkCaseProductItemForRetail> caseProductForRetails = CaseProductItemForRetailDao.getInstance().query(
                "caseItemProductUid=?", new String[]{"" + product.getSdkProduct().getUid()});
        //判断是否为拆零部件商品,而且向上拆零的结果还有大于0库存
        if (caseProductForRetails == null || caseProductForRetails.size() != 1) {
            unregisterBus();
            return false;
        }
        final SdkCaseProductItemForRetail caseProductForRetail = caseProductForRetails.get(0);
        //拆零部件商品向上拆零的结果商品的库存大于0 才进行拆零决策
        long caseItemProductUid = caseProductForRetail.getCaseProductUid();
        final SdkProduct oldCaseProduct = ProductDao.getInstance().queryFirst("uid=?", new String[]{"" + caseItemProductUid});
        // Unpacking is skipped when the case product is missing or has a stock of zero or less.
        if (oldCaseProduct == null || oldCaseProduct.getStock().compareTo(BigDecimal.ZERO) <= 0) {
            unregisterBus();
            return false;
        }

        //呼出加载中弹窗
        showDialog();

        //算出最小销售单位商品，在购物车中出现的数量，同一个SKU的购物车商品算在一起
        BigDecimal zero = BigDecimal.ZERO;
        BigDecimal orderQty = zero;
        // Cart lines whose SdkProduct equals this one are summed. For example, lines of 2 and 3
        // with an incoming quantity of 1 give _qty = 6.
        for (Product p : RamStatic.loginData.sellingData.resultPlus) {   // resultPlus 当前购物车列表的商品
            if (p.getSdkProduct().equals(product.getSdkProduct())) {
                orderQty = orderQty.add(p.getQty());
            }
        }
        //购物车中(同一个SKU)的数量加上本次数量，得到最小单位需要的数量_qty
        final BigDecimal _qty = orderQty.add(discount);

        // With a network, the method returns true at once and the result arrives later in the
        // callback.
        if (NetworkUtil.isAvailable()) {
            SdkCaseProductRequest bean = new SdkCaseProductRequest();
            bean.setUnPackUid(NumberUtils.generateUid());
            bean.setCaseItemProductUid(product.getSdkProduct().getUid());    //部件商品uid    在线参数
            bean.setAtLeastNeedCaseItemProductStock(_qty);  //需要的部件商品库存  在线参数   最小的商品数量

            CaseProductSync.requestUnpack(bean, requestType, new ApiCallback() {
                @Override
                public void success(ApiRespondData apiRespondData) {
                    //如果是拆零的请求，处理事件
                    if (apiRespondData.getRequestType().equals(requestType)) {
                        if (apiRespondData.isSuccess()) {
                            SdkCaseProductResponse[] sdkCaseProductResponses = (SdkCaseProductResponse[]) apiRespondData.getResult();
                            List<SdkCaseProductResponse> resultList = new ArrayList<>(Arrays.asList(sdkCaseProductResponses));
                            if (ListUtils.isNotEmpty(resultList)) {
                                CaseProductSync.saveResponses(resultList);
                                applyResponses(product, resultList);
                            } else {
                                finishLoading();
                            }
                        } else {
                            //判断是否是拆零有关的错误码(错误码为5011~5016)
                            finishLoading();
                            // On a server error the loading is closed and the message shown, and
                            // the method stops there.
                            host.showToast(apiRespondData.getAllErrorMessage());
                            int errorCOde = apiRespondData.getErrorCode();
                            AppLogger.logTag("chl", "errorCOde >>> " + errorCOde);
                            // For these listed codes, any stock that is returned is saved but not
                            // copied into the in-memory products.
                            if (errorCOde == 5011 || errorCOde == 5012 || errorCOde == 5013 || errorCOde == 5014 || errorCOde == 5015 || errorCOde == 5016) {
                                if (apiRespondData.getResult() != null) {
                                    SdkCaseProductResponse[] sdkCaseProductResponses = (SdkCaseProductResponse[]) apiRespondData.getResult();
                                    List<SdkCaseProductResponse> resultList = new ArrayList<>(Arrays.asList(sdkCaseProductResponses));
                                    if (ListUtils.isNotEmpty(resultList)) {
                                        CaseProductSync.saveResponses(resultList);
                                    }
                                }
                                //如果是基础档案拆零有问题，就清空该条拆零部件的基础档案
                                if (errorCOde == 5014) {
                                    // Removing the mapping rows makes later checks for this part
                                    // product stop at the size check.
                                    CaseProductItemForRetailDao.getInstance()
                                            .delete("caseItemProductUid=?", new String[]{"" + product.getSdkProduct().getUid()});
                                }
                            }
                        }
                    }
                }

                @Override
                public void error(ApiRespondData apiRespondData) {
                    //请求失败时在本地拆零
                    unpackLocally(product, oldCaseProduct, _qty, caseProductForRetail);
                }
            });
            return true;
        } else {
            // Without a network, the local unpack decides the result: true only when it returns
            // rows.
            List<SdkCaseProductResponse> beanLoacls = CaseProductSync.unpackLocal(oldCaseProduct, product.getSdkProduct(),
                    _qty, caseProductForRetail);
            if (ListUtils.isNotEmpty(beanLoacls)) {
                CaseProductSync.saveResponses(beanLoacls);
                applyResponses(product, beanLoacls);
                return true;
            }
            // The local unpack returned nothing, so the loading is closed and the caller proceeds.
            finishLoading();
        }
        return false;
    }

    /**
     * 更新库存
     */
    public void applyResponses(Product product, List<SdkCaseProductResponse> batchSet) {
        //遍历所有返回的库存列表，并把库存更新到购物车和主界面上
        AppLogger.logTag("chl", "caseProductResponses size >>>> " + batchSet.size());
        // Every list entry with the response's uid gets the new stock, not only the first one.
        for (SdkCaseProductResponse item : batchSet) {
            long productUid = item.getProductUid();
            BigDecimal stock = item.getStock();
            for (Product _product : RamStatic.loginData.sellingData.productList) {
                if (productUid == _product.getSdkProduct().getUid()) {
                    _product.getSdkProduct().setStock(stock);
                }
            }
            // The product may be null. In that case only the list entries are updated and
            // matchedProduct keeps its previous value.
            if (product != null && productUid == product.getSdkProduct().getUid()) {
                product.getSdkProduct().setStock(stock);
                matchedProduct = product;
            }
        }

        // The event is posted even when no entry matched, and onLoadingEvent skips the listener if
        // matchedProduct is null.
        LoadingEvent event = new LoadingEvent();
        event.setTag(tag);
        event.setStatus(1);
        event.setMsg(UiHelper.getString(R.string.case_product_item_for_retail_complete));
        BusProvider.getInstance().post(event);
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        String tag = event.getTag();
        AppLogger.logTag("chl", "tag  ==== " + tag);
        // Events with other tags are ignored, so other loading flows on the bus do not trigger the
        // listener.
        if (tag.equals(this.tag)) {
            if (event.getCallBackCode() == 1) {
                if (matchedProduct != null && listener != null) {
                    listener.onProductUpdated(matchedProduct);
                }
                // The helper unregisters only on callback code 1 for its own tag. Other codes
                // leave it listening.
                unregisterBus();
            }
        }
    }

    /**
     * 扣减本地库存
     *
     * @param product                 将要卖出的商品
     * @param caseProduct             the case product to open
     * @param neededQty               the part quantity the cart needs in all
     * @param caseProductItemForRetail 包含扣库存的母商品，和需要扣哪个
     */
    public void unpackLocally(final Product product, SdkProduct caseProduct, BigDecimal neededQty, final SdkCaseProductItemForRetail caseProductItemForRetail) {
        // Used by the failed-request path. It mirrors the offline branch, but the caller gets no
        // result back.
        List<SdkCaseProductResponse> beanLoacls = CaseProductSync.unpackLocal(caseProduct, product.getSdkProduct(),
                neededQty, caseProductItemForRetail);
        if (ListUtils.isNotEmpty(beanLoacls)) {
            CaseProductSync.saveResponses(beanLoacls);
            applyResponses(product, beanLoacls);
        } else {
            finishLoading();
        }
    }

    public interface ProductUpdateListener {
        void onProductUpdated(Product product);
    }
}
