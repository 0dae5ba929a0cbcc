/*
 * Lets a customer spend one shopping card on products from the categories handed in through the
 * intent. onCreate loads those products together with a parallel quantity list, which the
 * ProductAdapter edits and updateTotal sums. A pay tap checks the network, the selection and the
 * balance, may detour through a password check, and then re-fetches the card. If the fetched
 * balance matches, startPay fills the shared sale state, and showResults turns the calculated sale
 * into a settled CheckoutSession. Ticket upload events are then relayed as LoadingEvents that
 * either save the order and return the new balance, or roll the sale back.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.android_phone_pos.activity.comm.AccountDialogHelper;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.BitmapUtils;
import cn.valririo.www.checkout.CheckoutSession;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.database.ShoppingCardRuleDao;
import cn.valririo.www.order.CouponConverter;
import cn.valririo.www.util.NetworkUtil;
import cn.valririo.www.util.LogUtil;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TicketUploadEvent;
import cn.valririo.www.service.upload.DataUploader;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.toolbox.NetworkImageView;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.grantland.widget.AutofitTextView;

public class ShoppingCardPayActivity extends BaseActivity {

    private SdkCustomer sdkCustomer;
    private String name;
    /**
     * Categories whose uids select the products listed on this screen.
     */
    private List<SdkCategory> sdkCategories;
    private SdkShoppingCard shoppingCard;
    /**
     * Index i here and index i in quantities describe the same product.
     */
    private List<SdkProduct> sdkProducts;
    // 各商品的选购数量
    private List<Integer> quantities;

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.card_ls)
    ListView cardLs;
    @Bind(R.id.total_amount_tv)
    TextView totalAmountTv;
    @Bind(R.id.card_balance_tv)
    TextView cardBalanceTv;
    @Bind(R.id.pay_ll)
    LinearLayout payLl;

    LoadingDialog waitDialog;

    /**
     * True when the customer must pass the password screen before the card is refreshed and
     * charged.
     */
    private boolean passwordRequired = false;
    /**
     * Only used as the print flag of the checkout session built in showResults.
     */
    private boolean calcDiscount = true;
    /**
     * Null until showResults builds it; onLoadingEvent saves or rolls back this session.
     */
    CheckoutSession payment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_shopping_card_pay);
        ButterKnife.bind(this);
        initTitleBar();

        // When the bundle is missing, none of the state below is filled in and the list gets no
        // adapter.
        Bundle bd = getIntent().getBundleExtra("bundlename");
        if (bd != null) {
            sdkCustomer = (SdkCustomer) bd.getSerializable("customer");
            name = bd.getString("name");
            sdkCategories = (List<SdkCategory>) bd.getSerializable("categoryUid");
            shoppingCard = (SdkShoppingCard) bd.getSerializable("sdkShoppingCard");

            titleTv.setText(name);
            // A password is required only when the user option equals 1 and the customer has a
            // non-empty password.
            if ((RamStatic.userOption.getCustomerPayAuth() == 1) && sdkCustomer != null && !StringUtils.isEmpty(sdkCustomer.getPassword())) {
                passwordRequired = true;
            }

            cardBalanceTv.setText(getString(R.string.shopping_card_balance) + NumberUtils.formatAmount(shoppingCard.getBalance()));

            ProductDao productDao = ProductDao.getInstance();
            // Category uids are copied into an array in list order so they can be passed to the
            // product query.
            long[] categories = new long[sdkCategories.size()];
            for (int i = 0; i < sdkCategories.size(); i++) {
                categories[i] = sdkCategories.get(i).getUid();
            }
            sdkProducts = productDao.queryProducts(1, false, categories);
            int size = sdkProducts.size();
            // Every product starts at quantity 0. For example, three products give [0, 0, 0], and
            // rows only change these entries in place, so both lists keep the same size.
            quantities = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                quantities.add(0);
            }
            cardLs.setAdapter(new ProductAdapter());
            // Shows the zero total before anything is picked.
            updateTotal();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 43 is the password check launched from onViewClicked. Success clears
            // the flag so a later tap skips it, then continues to the card refresh.
            case 43:
                if (resultCode == RESULT_OK) {
                    passwordRequired = false;
                    refreshShoppingCard();
                }
                break;
        }
    }

    private void refreshShoppingCard() {
        // 刷新一下购物卡
        showLoading(R.string.refresh_shopping_card);
        // The tag is registered through addRequestTag so that onHttpResponse accepts the reply,
        // which it matches on the same "getShoppingCard" suffix.
        String tag = this.tag + "getShoppingCard";
        CouponConverter.requestShoppingCards(sdkCustomer.getUid(), tag);
        addRequestTag(tag);
    }

    private void startPay() {
        waitDialog = LoadingDialog.newInstance(tag + "waitPay", getString(R.string.paying));
        waitDialog.show(this);
        // prepareSale runs before the sale fields below are written.
        RamStatic.loginData.prepareSale();

        int size = sdkProducts.size();
        List<Product> products = new ArrayList<>(size);
        // Only positive quantities become sale lines. For example, quantities [2, 0, 1] produce
        // two Products, with quantities 2 and 1.
        for (int i = 0; i < size; i++) {
            Integer quantity = quantities.get(i);
            if (quantity != null && quantity > 0) {
                SdkProduct sdkProduct = sdkProducts.get(i);
                products.add(new Product(sdkProduct, new BigDecimal(quantity)));
            }
        }
        RamStatic.loginData.saleData.saleMode = 1;
        RamStatic.loginData.saleData.loginMember = sdkCustomer;
        // The sale is given exactly this one card as its only shopping card.
        RamStatic.loginData.saleData.sdkShoppingCards = new ArrayList<>();
        RamStatic.loginData.saleData.sdkShoppingCards.add(shoppingCard);
        // showResults later reads saleData.resultPlus, amount and discountResult, which must be
        // filled by the time a type 19 RefreshEvent arrives.
        RamStatic.loginData.calculate(products);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onTicketUploadEvent(TicketUploadEvent event) {
        AppLogger.debug("onTicketUploadEvent = " + event.getTicketStatusMap());
        HashMap<Long, Integer> ticketStatusMap = event.getTicketStatusMap();

        Set<Long> keySet = ticketStatusMap.keySet();
        // Only the entry whose key equals the ticket uid set in showResults is acted on; other
        // tickets in the map are ignored.
        for (Long key : keySet) {
            if (key == RamStatic.loginData.ticketUid) {
                Integer integer = ticketStatusMap.get(key);
                final LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag + "waitPay");
                // Statuses other than 0 and 9 do nothing, so the wait dialog stays up until a
                // later event brings a final status.
                if (integer == 0) {
                    // 成功
                    DataUploader.currentCheckTicketUid = 0L;
                    // Status and message are set only while a wait dialog exists, and the post is
                    // skipped otherwise.
                    if (waitDialog != null) {
                        loadingEvent.setStatus(1);
                        loadingEvent.setMsg(UiHelper.getString(R.string.shopping_card_paid));
                    }

                    // The LoadingEvent is posted from the UI thread through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (waitDialog != null) {
                                // post到onLoadingEvent()方法去处理
                                BusProvider.getInstance().post(loadingEvent);
                            }
                        }
                    });
                } else if (integer == 9) {
                    // 失败
                    DataUploader.currentCheckTicketUid = 0L;
                    // The failure path mirrors the success path but sets status 2 and the failure
                    // message.
                    if (waitDialog != null) {
                        loadingEvent.setStatus(2);
                        loadingEvent.setMsg(getString(R.string.shopping_card_pay_fail));
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (waitDialog != null) {
                                // post到onLoadingEvent()方法去处理
                                BusProvider.getInstance().post(loadingEvent);
                            }
                        }
                    });
                }
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        // Only the wait dialog tag created in startPay is handled here.
        if (event.getTag().equals(tag + "waitPay")) {
            // Both branches use the session built in showResults: code 1 saves the order and
            // finishes, code 2 clears the sale and payment data and rolls the order back.
            if (event.getCallBackCode() == 1) {
                payment.saveOrder();
                onPaid();
            } else if (event.getCallBackCode() == 2) {
                RamStatic.loginData.clearSale();
                RamStatic.loginData.clearPayment();
                payment.rollbackOrder();
            }
        }
    }

    private void onPaid() {
        hideKeyboard();
        // The card balance is reduced locally by the sale amount. For example, 100.00 minus 35.50
        // leaves 64.50. The amount is read before clearSale runs.
        BigDecimal amount = RamStatic.loginData.saleData.amount;
        shoppingCard.setBalance(shoppingCard.getBalance().subtract(amount));
        RamStatic.loginData.clearSale();
        RamStatic.loginData.clearPayment();

        Intent intent = new Intent();
        // The caller gets the card with its reduced balance under the "shoppingCard" key, along
        // with RESULT_OK.
        intent.putExtra("shoppingCard", shoppingCard);
        setResult(RESULT_OK, intent);
        finish();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void showResults(RefreshEvent event) {
        // Only RefreshEvents of type 19 are handled, and nothing happens if the calculated product
        // list is empty.
        if (event.getType() == 19) {
            List<Product> resultRemove = RamStatic.loginData.saleData.resultPlus;
            if (ListUtils.isNotEmpty(resultRemove)) {
                // Each settlement gets a new ticket uid, and onTicketUploadEvent matches upload
                // statuses against it.
                RamStatic.loginData.ticketUid = NumberUtils.generateUid();
                BigDecimal amount = RamStatic.loginData.saleData.amount;

                List<SdkTicketPayment> payments = new ArrayList<>();
                // A single payment line covers the whole sale amount.
                SdkTicketPayment payment = new SdkTicketPayment();
                payment.setPayMethod("储值卡");
                payment.setPayMethodCode(2);
                payment.setAmount(amount);
                payments.add(payment);

                this.payment = new CheckoutSession(RamStatic.loginData.ticketUid, amount, payments);

                this.payment.setPrintEnabled(calcDiscount);
                this.payment.setTaxFee(RamStatic.loginData.saleData.discountResult.getTaxFee());
                this.payment.setServiceFee(RamStatic.loginData.saleData.discountResult.getServiceFee());
                this.payment.setRounding(RamStatic.loginData.saleData.discountResult.getRounding());

                // Deep copies keep the session's products apart from the shared sale list, which
                // is cleared after payment.
                List<Product> products = new ArrayList<>();
                for (Product product : resultRemove) {
                    products.add(product.deepCopy());
                }
                this.payment.setProducts(products);
                this.payment.setCustomerAndBalances(sdkCustomer, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
                this.payment.settle();

                // Set to this ticket uid here, and reset to 0 in onTicketUploadEvent once status 0
                // or 9 arrives.
                DataUploader.currentCheckTicketUid = RamStatic.loginData.ticketUid;
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onHttpResponse(ApiRespondData respondData) {
        final String tag = respondData.getTag();
        // Replies to requests this activity did not register are ignored.
        if (!requestTags.contains(tag)) {
            return;
        }
        AppLogger.debug("data.tag = " + tag + ", isSuccess = " + respondData.isSuccess());
        // The loading indicator is hidden for both successful and failed replies.
        hideLoading();
        if (respondData.isSuccess()) {

            if (tag.equals(this.tag + "getShoppingCard")) {
                // 检查购物卡余额
                SdkShoppingCard[] shoppingCards = (SdkShoppingCard[]) respondData.getResult();
                // Looks for the card with the same uid. If none matches, the loop ends without
                // paying or finishing, and only the loading indicator is gone.
                for (SdkShoppingCard card : shoppingCards) {
                    if (card.getUid() == shoppingCard.getUid()) {
                        // compareTo ignores scale, so 10.0 and 10.00 count as equal. Only a real
                        // difference in value counts as a changed balance.
                        if (card.getBalance().compareTo(shoppingCard.getBalance()) != 0) {
                            showToast(R.string.shopping_card_changed);

                            // 余额不对要更新客户资料
                            List<SdkShoppingCard> savedShoppingCards;
                            // 删除不能用的 ShoppingCard
                            if (shoppingCards != null && shoppingCards.length > 0) {
                                // Only cards whose rule uid has a row with enable=1 are kept for
                                // the customer's updated data.
                                savedShoppingCards = new ArrayList<>(shoppingCards.length);
                                ShoppingCardRuleDao scrd = ShoppingCardRuleDao.getInstance();
                                for (SdkShoppingCard s : shoppingCards) {
                                    if (scrd.query("uid=? AND enable=1",
                                            new String[]{s.getShoppingCardRuleUid() + ""}).size() > 0) {
                                        savedShoppingCards.add(s);
                                    }
                                }
                            } else {
                                savedShoppingCards = new ArrayList<>(0);
                            }
                            // After the saved cards are replaced and a CustomerEvent carries them,
                            // the screen closes with RESULT_CANCELED instead of paying.
                            CouponConverter.updateShoppingCards(savedShoppingCards);
                            CustomerEvent customerEvent = new CustomerEvent();
                            customerEvent.setType(6);
                            customerEvent.setSdkCustomer(sdkCustomer);
                            customerEvent.setSdkShoppingCards(savedShoppingCards);
                            BusProvider.getInstance().post(customerEvent);
                            setResult(RESULT_CANCELED);
                            finish();
                        } else {
                            // 余额校验通过，开始支付
                            startPay();
                        }
                        // Stops after the first card with a matching uid.
                        break;
                    }
                }
            }

        } else {
            // A failed refresh shows the error and leaves the screen open so the user can tap pay
            // again.
            if (tag.equals(this.tag + "getShoppingCard")) {
                // 刷新购物卡失败
                showMessage(respondData.getAllErrorMessage());
            }
        }
    }

    /**
     * Adds price times quantity for every positive quantity. For example, 2 × 12.50 plus 1 × 8.00
     * gives 33.00.
     */
    private void updateTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0, size = sdkProducts.size(); i < size; i++) {
            Integer quantity = quantities.get(i);
            if (quantity != null && quantity > 0) {
                total = total.add(sdkProducts.get(i).getSellPrice().multiply(new BigDecimal(quantity)));
            }
        }
        totalAmountTv.setText(getString(R.string.shopping_card_pay_amount) + NumberUtils.formatAmount(total));
    }

    @OnClick(R.id.pay_ll)
    public void onViewClicked() {
        // Without a network connection, a dialog is shown and nothing else happens, because paying
        // needs the card refresh request.
        if (!NetworkUtil.isConnected()) {
            AccountDialogHelper.newInstance().show(this);
            LogUtil.logError("购物卡卡消费网络出错");
            return;
        }

        // Repeats the updateTotal sum and also records whether any quantity is positive.
        BigDecimal total = BigDecimal.ZERO;
        boolean selected = false;
        for (int i = 0, size = sdkProducts.size(); i < size; i++) {
            Integer quantity = quantities.get(i);
            if (quantity != null && quantity > 0) {
                total = total.add(sdkProducts.get(i).getSellPrice().multiply(new BigDecimal(quantity)));
                selected = true;
            }
        }
        if (!selected) {
            showToast(R.string.not_select_product);
            return;
        }

        // A total equal to the balance is allowed. For example, a 50.00 total against a 50.00
        // balance goes ahead, while 50.01 shows the not-enough toast.
        if (total.compareTo(shoppingCard.getBalance()) <= 0) {

            // The password screen returns through onActivityResult with code 43, which then calls
            // refreshShoppingCard.
            if (passwordRequired) {
                ActivityNavigator.goToCustomerPasswordCheck(this, sdkCustomer);
            } else {
                refreshShoppingCard();
            }
        } else {
            showToast(R.string.shopping_card_not_enough);
        }
    }

    class ProductAdapter extends BaseAdapter {

        /**
         * Marks a holder that has not yet been bound to any position.
         */
        final int NO_POSITION = -1;
        /**
         * Matches the type tag set on the add button; the subtract button uses -1.
         */
        final int TYPE_ADD = 1;

        @Override
        public int getCount() {
            return sdkProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return sdkProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position also serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and a new one is inflated only when none is offered.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_shopping_card_product_, null);
            }
            // The holder is kept in the row's tag, but it is stored there only when it binds a new
            // position.
            ProductViewHolder holder = (ProductViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ProductViewHolder(convertView);
            }
            // Different position: rebind all texts and click tags. Same position: only refresh the
            // quantity text when it differs from the stored value. For example, text "2" with a
            // stored 3 is rewritten to "3", and empty text is left alone.
            if (holder.position != position) {
                holder.bind(position);
                convertView.setTag(holder);
            } else {
                String qtyStr = holder.qtyEt.getText().toString();
                if (!StringUtils.isEmpty(qtyStr) && !Integer.valueOf(Integer.parseInt(qtyStr)).equals(quantities.get(position))) {
                    holder.refreshQty(position);
                }
            }

            SdkProduct sdkProduct = sdkProducts.get(position);
            holder.loadImage(sdkProduct);

            // A row is disabled when the stock check fails for a single unit.
            if (!RamStatic.loginData.hasEnoughStock(sdkProduct, BigDecimal.ONE)) {
                convertView.setEnabled(false);
            } else {
                convertView.setEnabled(true);
            }

            return convertView;
        }

        class ProductViewHolder {

            /**
             * Starting at NO_POSITION makes the first getView always call bind.
             */
            int position = NO_POSITION;

            TextView nameTv;
            TextView priceTv;
            ImageView subtractIv;
            ImageView addIv;
            EditText qtyEt;
            com.android.volley.toolbox.NetworkImageView img;
            ImageView outOfStoreIv;

            public ProductViewHolder(View view) {
                nameTv = (TextView) view.findViewById(R.id.name_tv);
                priceTv = (TextView) view.findViewById(R.id.price_tv);
                subtractIv = (ImageView) view.findViewById(R.id.subtract_iv);
                qtyEt = (EditText) view.findViewById(R.id.qty_et);
                addIv = (ImageView) view.findViewById(R.id.add_iv);
                outOfStoreIv = (ImageView) view.findViewById(R.id.out_of_store_iv);
                img = (NetworkImageView) view.findViewById(R.id.img);
            }

            private void loadImage(SdkProduct sdkProduct) {
                if (sdkProduct != null) {
                    List<SdkProductImage> imageList = ProductImageDao.getInstance().query("barcode=? AND isCover=?", new String[]{sdkProduct.getBarcode(), "1"});
                    SdkProductImage sdkProductImage = null;
                    if (imageList.size() > 0) {

                        // Among cover images whose path is not empty, the last one in the query
                        // result wins, and its path is normalized in place.
                        for (SdkProductImage tempproductImage : imageList) {
                            if (tempproductImage.getPath() != null && !tempproductImage.getPath().equals("")) {
                                String s = BitmapUtils.normalizePath(tempproductImage.getPath());
                                tempproductImage.setPath(s);
                                sdkProductImage = tempproductImage;
                            }
                        }
                    }

                    // The tag holds the path currently loaded into the image view, so the same
                    // path is not requested again.
                    String tag = (String) img.getTag();

                    img.setDefaultImageResId(UiHelper.getProductBgSmallRes());
                    img.setErrorImageResId(UiHelper.getProductBgSmallRes());

                    String filePath = sdkProductImage != null ? sdkProductImage.getPath() : null;
                    // 如果路径为空，则进行清空图片
                    if (StringUtils.isEmpty(filePath)) {
                        // With no usable path, the image is cleared and the tag reset, so a
                        // recycled row does not keep another product's picture.
                        img.setImageUrl(null, PosApplication.getImageLoader());
                        img.setTag(null);
                    } else if (StringUtils.isEmpty(tag) || !tag.equals(sdkProductImage.getPath())) {

                        // The full URL is the configured image base URL followed by the stored
                        // relative path.
                        String absoluteUrl = ApiConfig.getImageBaseUrl() + sdkProductImage.getPath();
                        // 加载网络图片
                        img.setImageUrl(absoluteUrl, PosApplication.getImageLoader());
                        img.setTag(sdkProductImage.getPath());
                    }

                    // Uses the same one-unit stock check as getView to show the out-of-stock
                    // marker.
                    if (!RamStatic.loginData.hasEnoughStock(sdkProduct, BigDecimal.ONE)) {
                        outOfStoreIv.setVisibility(View.VISIBLE);
                    } else {
                        outOfStoreIv.setVisibility(View.GONE);
                    }


                }
            }

            void bind(int position) {
                SdkProduct sdkProduct = sdkProducts.get(position);
                nameTv.setText(sdkProduct.getName());
                priceTv.setText(AppConstants.currencySymbol + NumberUtils.formatAmount(sdkProduct.getSellPrice()));

                qtyEt.setText(quantities.get(position) + "");
                // The position and a direction (-1 subtract, 1 add) are stored as view tags, so
                // one shared listener serves every row.
                subtractIv.setTag(R.id.tag_position, position);
                subtractIv.setTag(R.id.tag_type, -1);
                subtractIv.setOnClickListener(qtyClickListener);

                addIv.setTag(R.id.tag_position, position);
                addIv.setTag(R.id.tag_type, 1);
                addIv.setOnClickListener(qtyClickListener);
                // The holder's position is recorded last; getView compares it to decide between
                // rebinding and a quantity-only refresh.
                this.position = position;
            }

            void refreshQty(int position) {
                qtyEt.setText(quantities.get(position) + "");
            }


        }

        View.OnClickListener qtyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Views without both tags are ignored.
                Integer position = (Integer) v.getTag(R.id.tag_position);
                if (position == null) {
                    return;
                }
                Integer type = (Integer) v.getTag(R.id.tag_type);
                if (type == null) {
                    return;
                }
                SdkProduct sdkProduct = sdkProducts.get(position);
                Integer qty = quantities.get(position);
                if (type == -1) {
                    // 减
                    if (qty > 0) {
                        qty--;
                    }
                } else if (type == TYPE_ADD) {

                    // Adding is refused when even one unit is out of stock. Otherwise it is capped
                    // at 999 and allowed only if qty + 1 units are in stock. For example, qty 4
                    // with stock for 4 shows the toast and stays at 4.
                    if (!RamStatic.loginData.hasEnoughStock(sdkProduct, BigDecimal.ONE)) {
                        showToast(R.string.stock_not_enough);
                        return;
                    }
                    if (qty < 999) {
                        if (RamStatic.loginData.hasEnoughStock(sdkProduct, new BigDecimal(qty + 1))) {
                            qty++;
                        } else {
                            showToast(R.string.stock_not_enough);
                        }
                    }
                }

                // The new quantity is stored first. notifyDataSetChanged then redraws rows, and
                // since each holder's position is unchanged, getView only refreshes the quantity
                // text. updateTotal recomputes the footer total.
                quantities.set(position, qty);
                AppLogger.debug("ProductAdapter position = " + position + ", qty = " + qty);
                notifyDataSetChanged();
                updateTotal();
            }
        };
    }
}
