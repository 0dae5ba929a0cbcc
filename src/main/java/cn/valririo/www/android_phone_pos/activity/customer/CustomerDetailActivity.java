/*
 * Shows one customer on a POS screen and lets the cashier select that customer as the sale's
 * member, edit them, view history, or open recharge, pass product and shopping card screens.
 * Customer fields fill a list through CustomerDataAdapter, and balance, points and counts fill a
 * grid through CustomerPropertyAdapter. Both adapters read the activity's fields at bind time, so
 * every data change installs a new adapter or notifies the existing one. Data comes either from
 * the shared sale state in RamStatic.sellingManager.sellingData, when the same member is selected
 * and the static timestamp is under five minutes old, or from tagged HTTP requests whose replies
 * arrive in the Otto subscriber onHttpResponse. Child screens report back through
 * onActivityResult, which refreshes the local lists and copies them into the sale state when this
 * customer is the selected member.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.model.PassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import cn.valririo.www.android_phone_pos.activity.comm.AccountDialogHelper;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.CustomerPassProductDao;
import cn.valririo.www.database.CustomerTagManager;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.database.GuiderDao;
import cn.valririo.www.util.LogUtil;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.order.CouponConverter;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.ValidateCustomerPassProduct;

import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerDetailActivity extends BaseActivity {

    @Bind(R.id.customer_iv)
    ImageView customerIv;
    @Bind(R.id.back_ll)
    LinearLayout backLl;
    @Bind(R.id.card_num_tv)
    TextView cardNumTv;
    @Bind(R.id.name_tv)
    TextView nameTv;
    /**
     * Filled with the customer's telephone number by fillCustomerInfo, even though its view id is
     * value_tv.
     */
    @Bind(R.id.value_tv)
    TextView telTv;
    @Bind(R.id.history_order_btn)
    ImageButton historyOrderBtn;
    @Bind(R.id.edit_btn)
    ImageButton editBtn;
    @Bind(R.id.detail_gv)
    GridView detailGv;
    @Bind(R.id.detail_list)
    ListView detailList;
    @Bind(R.id.recharge_tv)
    TextView rechargeTv;
    @Bind(R.id.pass_product_tv)
    TextView passProductTv;
    @Bind(R.id.shopping_card_tv)
    TextView shoppingCardTv;
    @Bind(R.id.choose_btn)
    TextView chooseBtn;

    /**
     * The customer on screen. Intent extras, search replies, full-info replies and child results
     * can replace it. Its equals check against the selected member decides whether updates are
     * also written to the sale state.
     */
    private SdkCustomer sdkCustomer;
    /**
     * Read from the intent extra "target". When it is 1, loadData opens the recharge flow at once,
     * and any return under request code 31 then leaves the screen.
     */
    private int target = 0;
    /**
     * Overwritten in onCreate from the intent extra "searchSize", which defaults to 0 there. A
     * value of 1 makes a successful attached-info reply select this customer automatically and
     * close the screen.
     */
    private int searchSize = 1;
    /**
     * Null when the customer has no pass products. It is an empty list while a validation request
     * is pending, and the validation reply then fills it.
     */
    public List<CheckedPassProduct> checkedPassProducts;
    public List<SdkShoppingCard> shoppingCards;
    /**
     * Starts empty. This class appends to it or refills it in place, except loadData, which can
     * swap in the sale state's list object.
     */
    public List<CustomerTagMapping> customerTagMappings = new ArrayList<>();
    /**
     * Replaced by every coupon or attached-info reply and by the sale state in loadData. The grid
     * shows a null list as 0.
     */
    public List<CustomerCoupon> coupons;
    private boolean needsRefresh = false;
    private boolean guiderEnabled;
    /**
     * Labels of the detail rows. Their order defines the case positions in CustomerDataAdapter: 12
     * entries when guiderEnabled, 10 otherwise.
     */
    private List<String> dataLabels = new ArrayList<>(10);
    /**
     * Grid labels in fixed order: balance, points, coupons, pass products, shopping cards. The
     * grid click listener and CustomerPropertyAdapter both switch on these positions.
     */
    private List<String> propertyLabels = new ArrayList<>(5);
    private CustomerDataAdapter dataAdapter;
    /**
     * Local guiders whose uid equals the customer's guider uid. Only the first one's name is used,
     * in the guider row.
     */
    private ArrayList<SdkGuider> guiders;

    //获取优惠券code
    int refreshWhat = 0x112C;

    /**
     * Ignores the message's what value, so every delivered message starts a coupon fetch for the
     * current customer. This includes the messages sent 500 ms after results under codes 31 and
     * 37. Built without a looper argument, it handles messages on the thread that created the
     * activity.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            fetchCoupons(sdkCustomer.getUid());
        }
    };

    /**
     * Static, so the five-minute cache window checked in loadData is shared by every instance of
     * this screen. It is stamped when attached info, coupons or pass product validation arrive.
     */
    private static long lastUpdateTime;

    /**
     * Uses sdkCustomer and the has* flags, which onCreate sets. The cached path needs the shown
     * customer to equal the selected member and the gap since lastUpdateTime to be at most 300,000
     * ms (5 × 60 × 1000). On that path no request is sent. Otherwise requests are queued and the
     * views update only when their replies arrive.
     */
    @Override
    protected boolean loadData() {
        //如果已登录当前会员并且距离上次刷新时间在5分钟之内，则显示固定数据，否则重新请求
        if (sdkCustomer.equals(RamStatic.sellingManager.sellingData.loginMember) && System.currentTimeMillis() - lastUpdateTime <= 5 * 60 * 1000) {
            // Pass products and shopping cards are taken by reference from the sale state. An
            // empty list is used when there are none, so the grid counts read 0.
            if (ListUtils.isNotEmpty(RamStatic.sellingManager.sellingData.loginCheckedPassProducts)) {
                checkedPassProducts = RamStatic.sellingManager.sellingData.loginCheckedPassProducts;
            } else {
                checkedPassProducts = new ArrayList<CheckedPassProduct>(0);
            }

            if (ListUtils.isNotEmpty(RamStatic.sellingManager.sellingData.sdkShoppingCards)) {
                shoppingCards = RamStatic.sellingManager.sellingData.sdkShoppingCards;
            } else {
                shoppingCards = new ArrayList<SdkShoppingCard>(0);
            }

            // Coupons are copied element by element into a new list, so this screen's coupon list
            // is a separate object from the sale state's list.
            if (ListUtils.isNotEmpty(RamStatic.sellingManager.sellingData.customerCoupons)) {
                int size = RamStatic.sellingManager.sellingData.customerCoupons.size();
                coupons = new ArrayList<CustomerCoupon>(size);
                for (int i = 0; i < size; i++) {
                    CustomerCoupon coupon = RamStatic.sellingManager.sellingData.customerCoupons.get(i);
                    coupons.add(coupon);
                }
            } else {
                coupons = new ArrayList<CustomerCoupon>(0);
            }

            // Tag mappings are taken only when the sale state has a list. Otherwise the field
            // keeps its initial empty list, which the tag row renders as an empty text.
            if (RamStatic.sellingManager.sellingData.customerTagMappings != null) {
                customerTagMappings = RamStatic.sellingManager.sellingData.customerTagMappings;
            }


            // Only the grid gets a new adapter here. The detail list adapter was already created
            // by fillCustomerInfo during onCreate.
            CustomerPropertyAdapter adapter = new CustomerPropertyAdapter();
            detailGv.setAdapter(adapter);
        } else {
            //没有欠款字段时，请求会员的完整资料
            if (sdkCustomer.getAmountInArrear() == null) {
                // Uses the same tag as fetchCustomerFullInfo, so onHttpResponse treats the reply
                // to this request and the one sent from onCreate alike.
                String tmpTag = tag + "getCustomerFullInfo";
                CouponConverter.queryCustomerFullInfo("" + sdkCustomer.getUid(), tmpTag);
                addRequestTag(tmpTag);
            }
            //否则请求会员属性
            queryAttachedInfo(sdkCustomer.getUid(), hasPassProducts, hasShoppingCardRule, hasCoupons, hasCustomerTags);
        }

        // Runs after both the cached and the request path, so the recharge flow opens before any
        // reply has arrived.
        if (target == 1) {
            onClick(rechargeTv);
        }
        return super.loadData();
    }

    /**
     * Sets the header texts and installs a new CustomerDataAdapter. A new adapter rebinds every
     * detail row, which is how the rows pick up a replaced sdkCustomer. dataLabels must be
     * complete before the first call.
     */
    private void fillCustomerInfo(SdkCustomer sdkCustomer) {
        cardNumTv.setText(sdkCustomer.getNumber());
        nameTv.setText(sdkCustomer.getName());
        telTv.setText(sdkCustomer.getTel());

        dataAdapter = new CustomerDataAdapter();
        detailList.setAdapter(dataAdapter);
    }

    /**
     * Order matters. Views are bound first, then dataLabels and propertyLabels are built, the
     * request flags computed and the customer resolved, and only then does fillCustomerInfo create
     * the detail adapter that reads them.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When skipCreate is set, the method returns before binding views or reading extras, so no
        // field below is initialised.
        if (skipCreate) {
            return;
        }

        setContentView(R.layout.activity_customer_detail);
        ButterKnife.bind(this);

        initViews();

        // Adds the arrears and guider rows after the discount row, which moves every later detail
        // row down by two positions.
        guiderEnabled = RamStatic.isWholesaleIndustry();

        dataLabels.add(getString(R.string.customer_detail_tag));
        dataLabels.add(getString(R.string.customer_detail_level));
        dataLabels.add(getString(R.string.customer_detail_discount));
        if (guiderEnabled) {
            dataLabels.add(getString(R.string.amount_in_arrear));
            dataLabels.add(getString(R.string.belong_guider));
        }
        dataLabels.add(getString(R.string.customer_detail_birthday));
        dataLabels.add(getString(R.string.customer_detail_credit));
        dataLabels.add(getString(R.string.customer_detail_start_date));
        dataLabels.add(getString(R.string.customer_detail_end_date));
        dataLabels.add(getString(R.string.customer_detail_email));
        dataLabels.add(getString(R.string.customer_detail_address));
        dataLabels.add(getString(R.string.remark));

        propertyLabels.add(getString(R.string.balance));
        propertyLabels.add(getString(R.string.point));
        propertyLabels.add(getString(R.string.coupon));
        propertyLabels.add(getString(R.string.customer_detail_pass_product));
        propertyLabels.add(getString(R.string.customer_detail_shopping_card));

        // Each flag becomes 1 when local data holds at least one matching record, and 0 otherwise.
        // Coupons count only if their endDate is after the current date-time string from
        // DateUtils.
        hasPassProducts = RamStatic.passProducts.size() > 0 ? 1 : 0;
        hasShoppingCardRule = DbHelper.queryCount("shoppingcardrule", null, null) > 0 ? 1 : 0;
        hasCoupons = DbHelper.queryCount("promotionCoupon", "endDate>?", new String[]{DateUtils.getDateTimeStr()}) > 0 ? 1 : 0;
        hasCustomerTags = DbHelper.queryCount("customertag", null, null) > 0 ? 1 : 0;

        // Falls back to the currently selected member when the intent carries no customer.
        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        if (sdkCustomer == null) {
            sdkCustomer = RamStatic.sellingManager.sellingData.loginMember;
        }
        target = getIntent().getIntExtra("target", 0);
        searchSize = getIntent().getIntExtra("searchSize", 0);

        // Only row 0, the tag row, reacts to clicks. It opens the tag screen with the current
        // mappings; every other position is ignored.
        detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        ActivityNavigator.toCustomerTags(CustomerDetailActivity.this, sdkCustomer, customerTagMappings);

                        break;

                    default:
                        break;
                }
            }
        });
        fillCustomerInfo(sdkCustomer);

        // Positions follow propertyLabels: 2 is coupons, 3 is pass products and 4 is shopping
        // cards. Balance and points cells do nothing. A null or empty list shows a toast instead
        // of opening a screen.
        detailGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 2:
                        if (ListUtils.isNotEmpty(coupons)) {
                            ActivityNavigator.toCustomerCoupons(CustomerDetailActivity.this, true, coupons);
                        } else {
                            showToastRes(R.string.coupon_none);
                        }
                        break;
                    case 3:
                        if (ListUtils.isNotEmpty(checkedPassProducts)) {
                            // The cast to Serializable succeeds only if the list object is itself
                            // serializable, as ArrayList is.
                            Intent intent = new Intent(CustomerDetailActivity.this, PassProductActivity.class);
                            intent.putExtra("passProducts", (Serializable) checkedPassProducts);
                            intent.putExtra("sdkCustomer", sdkCustomer);
                            ActivityNavigator.toPassProduct(CustomerDetailActivity.this, intent);
                        } else {
                            showToastRes(R.string.no_pass_product);
                        }
                        break;
                    case 4:
                        if (ListUtils.isNotEmpty(shoppingCards)) {
                            ActivityNavigator.toShoppingCards(CustomerDetailActivity.this, sdkCustomer, shoppingCards);
                        } else {
                            showToastRes(R.string.no_shopping_card);
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        // While any member is selected, the select button reads as cancel, matching the toggle in
        // onClick.
        if (RamStatic.sellingManager.sellingData.loginMember != null) {
            chooseBtn.setText(R.string.cancel_selection);
        }

        // In guider mode the full customer record is requested right away, and the guider list is
        // loaded from the local database for the guider row.
        if (sdkCustomer != null && guiderEnabled) {
            fetchCustomerFullInfo(sdkCustomer.getUid());

            guiders = GuiderDao.getInstance().query("uid=?", new String[]{"" + sdkCustomer.getGuiderUid()});
        }

    }

    /**
     * Each request code brings different extras. On RESULT_OK the matching local fields are
     * replaced and the affected adapter is rebuilt. When this customer equals the selected member,
     * the sale state receives the same objects.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 30 returns an updated customer only, so just the header and detail rows are
        // rebuilt.
        if (requestCode == 30) {
            if (resultCode == Activity.RESULT_OK) {
                sdkCustomer = (SdkCustomer) data.getSerializableExtra("sdkCustomer");
                fillCustomerInfo(sdkCustomer);
            }
        } else if (requestCode == 45) {
            if (resultCode == Activity.RESULT_OK) {
                // Cleared and refilled in place rather than replaced, so any other holder of this
                // list object sees the new tags, including the sale state when loadData took its
                // list. notifyDataSetChanged then redraws the tag row.
                customerTagMappings.clear();
                customerTagMappings.addAll((List<CustomerTagMapping>) data.getSerializableExtra("customerTags"));
                dataAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 31) {
            // Besides taking the returned customer and shopping cards, this result schedules a
            // coupon refetch through refreshHandler 500 ms later.
            if (resultCode == Activity.RESULT_OK) {
                //刷新抵用券码
                refreshHandler.sendEmptyMessageDelayed(refreshWhat, 500);

                sdkCustomer = (SdkCustomer) data.getSerializableExtra("sdkCustomer");
                shoppingCards = (List<SdkShoppingCard>) data.getSerializableExtra("shoppingCard");
                fillCustomerInfo(sdkCustomer);

                AppLogger.debug("sdkCustomer.money = " + sdkCustomer.getMoney());

                CustomerPropertyAdapter adapter = new CustomerPropertyAdapter();
                detailGv.setAdapter(adapter);
                // The sale state's member is replaced with the returned copy only when equals
                // reports it as the same customer. The same rule applies to its shopping cards.
                if (sdkCustomer.equals(RamStatic.sellingManager.sellingData.loginMember)) {
                    RamStatic.sellingManager.sellingData.loginMember = sdkCustomer;
                    RamStatic.sellingManager.sellingData.sdkShoppingCards = shoppingCards;
                }
            }

            // This check sits outside the RESULT_OK check. When opened with target 1, any return
            // under code 31 leaves through onTitleLeftClick, even a cancelled one.
            if (target == 1) {
                onTitleLeftClick(null);
            }
        } else if (requestCode == 32) {
            // Codes 32 and 33 are handled the same way: the returned pass products replace the
            // local list, and the grid is rebuilt to show the new count.
            if (resultCode == Activity.RESULT_OK) {
                checkedPassProducts = (List<CheckedPassProduct>) data
                        .getSerializableExtra("passProducts");

                CustomerPropertyAdapter adapter = new CustomerPropertyAdapter();
                detailGv.setAdapter(adapter);
                if (sdkCustomer.equals(RamStatic.sellingManager.sellingData.loginMember)) {
                    RamStatic.sellingManager.sellingData.loginCheckedPassProducts = checkedPassProducts;
                }
            }
        } else if (requestCode == 33) {
            if (resultCode == Activity.RESULT_OK) {
                checkedPassProducts = (List<CheckedPassProduct>) data
                        .getSerializableExtra("passProducts");

                CustomerPropertyAdapter adapter = new CustomerPropertyAdapter();
                detailGv.setAdapter(adapter);
                if (sdkCustomer.equals(RamStatic.sellingManager.sellingData.loginMember)) {
                    RamStatic.sellingManager.sellingData.loginCheckedPassProducts = checkedPassProducts;
                }
            }
        } else if (requestCode == 37) {
            // Like code 31 but without a new customer. Coupons are refetched after 500 ms, and the
            // returned shopping cards replace the local list.
            if (resultCode == Activity.RESULT_OK) {
                //刷新抵用券码
                refreshHandler.sendEmptyMessageDelayed(refreshWhat, 500);

                shoppingCards = (List<SdkShoppingCard>) data.getSerializableExtra("shoppingCard");

                CustomerPropertyAdapter adapter = new CustomerPropertyAdapter();
                detailGv.setAdapter(adapter);
                if (sdkCustomer.equals(RamStatic.sellingManager.sellingData.loginMember)) {
                    RamStatic.sellingManager.sellingData.sdkShoppingCards = shoppingCards;
                }
            }
        } else if (requestCode == 38) {
            // Same as code 37 without the coupon refetch.
            if (resultCode == Activity.RESULT_OK) {
                shoppingCards = (List<SdkShoppingCard>) data.getSerializableExtra("shoppingCard");

                CustomerPropertyAdapter adapter = new CustomerPropertyAdapter();
                detailGv.setAdapter(adapter);
                if (sdkCustomer.equals(RamStatic.sellingManager.sellingData.loginMember)) {
                    RamStatic.sellingManager.sellingData.sdkShoppingCards = shoppingCards;
                }
            }


        } else if (requestCode == 136) {
            // Selects this customer only if no member is selected yet. It copies the same fields
            // and zeroes the same point and balance counters as the select button. The screen then
            // closes with RESULT_OK whether or not a member was already set.
            if (resultCode == Activity.RESULT_OK) {
                if (RamStatic.sellingManager.sellingData.loginMember == null) {
                    RamStatic.sellingManager.sellingData.loginMember = sdkCustomer;
                    RamStatic.sellingManager.sellingData.loginCheckedPassProducts = checkedPassProducts;
                    RamStatic.sellingManager.sellingData.sdkShoppingCards = shoppingCards;
                    RamStatic.sellingManager.sellingData.customerCoupons = coupons;

                    RamStatic.sellingManager.sellingData.earnedPoints = 0;
                    RamStatic.sellingManager.sellingData.usedPoints = 0;
                    RamStatic.sellingManager.sellingData.usedBalance = 0;
                }

                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }


    /**
     * Called for the listed view ids through the binder's listeners, and also directly by loadData
     * for recharge and through chooseBtn.performClick after an automatic selection.
     */
    @OnClick({R.id.back_ll, R.id.choose_btn, R.id.edit_btn, R.id.history_order_btn, R.id.recharge_tv, R.id.pass_product_tv, R.id.shopping_card_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_ll:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.choose_btn:
                // With no member selected, this customer and its current lists become the sale's
                // member. The earned points, used points and used balance counters restart at 0.
                if (RamStatic.sellingManager.sellingData.loginMember == null) {
                    RamStatic.sellingManager.sellingData.loginMember = sdkCustomer;
                    RamStatic.sellingManager.sellingData.loginCheckedPassProducts = checkedPassProducts;
                    RamStatic.sellingManager.sellingData.sdkShoppingCards = shoppingCards;
                    RamStatic.sellingManager.sellingData.customerCoupons = coupons;

                    RamStatic.sellingManager.sellingData.earnedPoints = 0;
                    RamStatic.sellingManager.sellingData.usedPoints = 0;
                    RamStatic.sellingManager.sellingData.usedBalance = 0;

                    setResult(Activity.RESULT_OK);
                } else {
                    RamStatic.sellingManager.sellingData.loginMember = null;
                    RamStatic.sellingManager.sellingData.loginCheckedPassProducts = null;
                    RamStatic.sellingManager.sellingData.sdkShoppingCards = null;
                    RamStatic.sellingManager.sellingData.customerCoupons = null;
                    RamStatic.sellingManager.sellingData.customerTagMappings = null;
                    RamStatic.sellingManager.sellingData.customerPets = null;
                    RamStatic.sellingManager.sellingData.loginCustomerExtras = null;

                    setResult(Activity.RESULT_OK);
                }

                // Both branches report RESULT_OK before the screen closes.
                finish();
                break;
            case R.id.edit_btn:
                // Editing first requires AppSettings.enableExchange. After that, the cashier needs
                // the AUTHID_CUSTOMER_EDIT right, or an authorisation dialog is shown whose
                // success opens the edit screen. Cancelling the dialog does nothing.
                if (AppSettings.enableExchange) {
                    if (RamStatic.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_CUSTOMER_EDIT)) {
                        ActivityNavigator.toCustomerEdit(this, sdkCustomer);
                    } else {
                        AuthDialog authDialog = AuthDialog.newInstance(SdkCashierAuth.AUTHID_CUSTOMER_EDIT);
                        authDialog.setAuthCallback(new AuthDialog.AuthCallback() {
                            @Override
                            public void onAuthorized(SdkCashier sdkCashier) {
                                ActivityNavigator.toCustomerEdit(CustomerDetailActivity.this, sdkCustomer);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        authDialog.display(this);
                    }
                } else {
                    showToast(getString(R.string.has_no_auth));
                }
                break;
            case R.id.history_order_btn:
                ActivityNavigator.toCustomerHistoryOrders(this, sdkCustomer);
                break;
            case R.id.recharge_tv:
                // Recharge, buying pass products and buying shopping cards all check the same
                // AUTHID_CUSTOMER_RECHARGE right. Without it, an authorisation dialog is shown,
                // and its success runs the same navigation call.
                if (RamStatic.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_CUSTOMER_RECHARGE)) {
                    ActivityNavigator.toCustomerRecharge(this, sdkCustomer, shoppingCards);
                } else {
                    AuthDialog authDialog = AuthDialog.newInstance(SdkCashierAuth.AUTHID_CUSTOMER_RECHARGE);
                    authDialog.setAuthCallback(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier sdkCashier) {
                            ActivityNavigator.toCustomerRecharge(CustomerDetailActivity.this, sdkCustomer, shoppingCards);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    authDialog.display(this);
                }
                break;
            case R.id.pass_product_tv:
                if (RamStatic.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_CUSTOMER_RECHARGE)) {
                    ActivityNavigator.toBuyPassProduct(this, sdkCustomer);
                } else {
                    AuthDialog authDialog = AuthDialog.newInstance(SdkCashierAuth.AUTHID_CUSTOMER_RECHARGE);
                    authDialog.setAuthCallback(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier sdkCashier) {
                            ActivityNavigator.toBuyPassProduct(CustomerDetailActivity.this, sdkCustomer);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    authDialog.display(this);
                }
                break;
            case R.id.shopping_card_tv:
                if (RamStatic.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_CUSTOMER_RECHARGE)) {
                    ActivityNavigator.toBuyShoppingCard(this, sdkCustomer);
                } else {
                    AuthDialog authDialog = AuthDialog.newInstance(SdkCashierAuth.AUTHID_CUSTOMER_RECHARGE);
                    authDialog.setAuthCallback(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier sdkCashier) {
                            ActivityNavigator.toBuyShoppingCard(CustomerDetailActivity.this, sdkCustomer);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    authDialog.display(this);
                }
                break;
        }
    }

    /**
     * Set once in onCreate and passed to queryAttachedInfo. Each holds 1 or 0 and becomes one of
     * the request's need* parameters.
     */
    Integer hasPassProducts;
    Integer hasShoppingCardRule;
    Integer hasCoupons;
    Integer hasCustomerTags;

    //请求会员的附加信息：次卡、购物卡、券、标签
    private void queryAttachedInfo(long customerUid, Integer hasPassProducts, Integer hasShoppingCardRule, Integer hasCoupons, Integer hasCustomerTags) {
        // ApiConfig.commonParams is copied into a new HashMap before the request fields are added,
        // so the shared common parameters are left unchanged.
        String url = ApiConfig.buildUrl(ApiConfig.hostUrl, "pos/v1/customer/queryAttachedInfo");
        Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
        map.put("customerUid", customerUid);
        map.put("needPassProduct", hasPassProducts);
        map.put("needShoppingCard", hasShoppingCardRule);
        map.put("needCouponCode", hasCoupons);
        map.put("needCustomerTag", hasCustomerTags);

        // The tag is registered with addRequestTag because onHttpResponse drops any reply whose
        // tag this screen has not registered. The loading indicator shown here is dismissed in
        // that reply's branch.
        String tTag = tag + "customerAttachedInfo";
        ApiRequest apiRequest = new ApiRequest(url, map, CustomerAttachedInfo.class, tTag);
        PosApplication.getRequestQueue().add(apiRequest);

        addRequestTag(tTag);
        showLoading();
    }


    //获取会员的详细资料
    private void fetchCustomerFullInfo(Long customerUid) {
        // Shares its tag with the arrears request in loadData, so both replies are handled alike.
        // The loading indicator is dismissed in the getCustomerFullInfo branch of onHttpResponse.
        String tTag = tag + "getCustomerFullInfo";
        CouponConverter.queryCustomerFullInfo("" + customerUid, tTag);
        addRequestTag(tTag);
        showLoading();
    }

    /**
     * 通过会员编号获取会员所拥有的券
     *
     * @param customerUid 会员编号
     */
    private void fetchCoupons(long customerUid) {
        // Unlike the other requests, no loading indicator is shown here. The reply, tagged
        // getCoupon, replaces the coupon list and stamps lastUpdateTime.
        String url = ApiConfig.buildUrl(ApiConfig.hostUrl, "pos/v1/promotionCoupon/queryCustomerCouponCode");
        Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
        map.put("customerUid", customerUid);

        ApiRequest request = new ApiRequest(url, map, CustomerCoupon[].class, tag + "getCoupon");
        PosApplication.getRequestQueue().add(request);
        addRequestTag(tag + "getCoupon");
    }

    /**
     * Pass products converted from the last attached-info reply. They are kept so the later
     * validation reply can pair each product with its result.
     */
    private List<PassProduct> passProductList;

    /**
     * Receives every ApiRespondData posted on the bus and keeps only replies whose tag this screen
     * registered. The success branches are separate if statements keyed on the tag, so a
     * getCustomerFullInfo reply passes through two of them.
     */
    @Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        String s = apiRespondData.getTag();
        boolean isPos = requestTags.contains(s);
        if (!isPos) {
            return;
        }

        AppLogger.debug("data.tag = " + s + ", isSuccess = " + apiRespondData.isSuccess());
        if (apiRespondData.isSuccess()) {
            // Takes the first customer of a search reply as the shown customer and posts a
            // CustomerEvent carrying it. A null or empty reply shows a toast and returns early.
            if (s.equals(tag + "searchCustomers")) {
                dismissLoading();
                SdkCustomerSearch sdkCustomerSearch = (SdkCustomerSearch) apiRespondData.getResult();
                if (sdkCustomerSearch == null) {
                    dismissLoading();
                    showToastRes(R.string.search_no_customers);
                    return;
                }

                List<SdkCustomer> queryCustomers = sdkCustomerSearch.getSdkCustomers();
                if (queryCustomers == null || queryCustomers.size() == 0) {
                    dismissLoading();
                    showToastRes(R.string.search_no_customers);
                    return;
                }

                sdkCustomer = queryCustomers.get(0);
                fillCustomerInfo(sdkCustomer);
                CustomerEvent event = new CustomerEvent();
                event.setType(7);
                event.setSdkCustomer(sdkCustomer);
                BusProvider.getInstance().post(event);
            }

            // One attached-info reply replaces pass products, shopping cards and coupons and
            // extends the tag mappings. It then refreshes both adapters and stamps the cache time.
            if (s.equals(tag + "customerAttachedInfo")) {
                CustomerAttachedInfo customerAttachedInfo = (CustomerAttachedInfo) apiRespondData.getResult();

                //请求验证次卡是否能用，并在请求结果中填充是否能用
                List<SyncCustomerPassProduct> syncCustomerPassProducts = customerAttachedInfo.getPassProducts();
                if (ListUtils.isNotEmpty(syncCustomerPassProducts)) {
                    // Each server pass product is saved to the local table while it is copied into
                    // the array that CouponConverter.toPassProducts takes.
                    SyncCustomerPassProduct[] syncCustomerPassProductList = new SyncCustomerPassProduct[syncCustomerPassProducts.size()];
                    for (int i = 0; i < syncCustomerPassProducts.size(); i++) {
                        syncCustomerPassProductList[i] = syncCustomerPassProducts.get(i);
                        //服务器返回的次卡直接更新到数据库
                        CustomerPassProductDao.getInstance().saveOrUpdate(syncCustomerPassProductList[i]);
                    }

                    passProductList = CouponConverter.toPassProducts(syncCustomerPassProductList);
                    CouponConverter.preparePassProducts(passProductList);

                    // Starts empty. When getLimitedPassProductUids returns no uids, every pass
                    // product is added at once with canUse 1. Otherwise those uids are sent for
                    // validation, and the list stays empty until that reply arrives.
                    checkedPassProducts = new ArrayList<>(passProductList.size());
                    ArrayList<Long> productUids = CouponConverter.getLimitedPassProductUids(passProductList);
                    if (ListUtils.isNotEmpty(productUids)) {
                        CouponConverter.validatePassProducts(tag, sdkCustomer.getUid(), productUids);
                        addRequestTag(tag + "VALIDATE_CUSTOMER_PASS_PRODUCT");
                    } else {
                        for (PassProduct passProduct : passProductList) {
                            CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                            checkedPassProduct.setPassProduct(passProduct);
                            checkedPassProduct.setCanUse(1);

                            checkedPassProducts.add(checkedPassProduct);
                        }
                    }
                } else {
                    // With no pass products the field becomes null, which the grid shows as 0.
                    checkedPassProducts = null;
                }


                List<SdkShoppingCard> sdkShoppingCards = customerAttachedInfo.getSdkShoppingCards();
                AppLogger.debug("sdkShoppingCards.szie = " + sdkShoppingCards);
                // An empty card list also becomes null, which the grid shows as 0 and the card
                // cell treats as having no cards.
                if (ListUtils.isNotEmpty(sdkShoppingCards)) {
                    CouponConverter.prepareShoppingCards(sdkShoppingCards);
                    shoppingCards = sdkShoppingCards;
                } else {
                    shoppingCards = null;
                }


                // Coupons are taken as the reply gives them, without the empty-to-null step used
                // for cards.
                coupons = customerAttachedInfo.getCustomerCoupons();
                CouponConverter.prepareCoupons(coupons);

                if (ListUtils.isNotEmpty(customerAttachedInfo.getCustomerTagMappings())) {
                    // Appends to the existing mappings instead of replacing them.
                    customerTagMappings.addAll(customerAttachedInfo.getCustomerTagMappings());
                }

                // An empty, non-null list here means validation is pending, so rebuilding the grid
                // is left to the validation reply. Null or a filled list rebuilds it now.
                if (checkedPassProducts == null || checkedPassProducts.size() > 0) {
                    CustomerPropertyAdapter adapter = new CustomerPropertyAdapter();
                    detailGv.setAdapter(adapter);
                }

                if (dataAdapter != null) {
                    dataAdapter.notifyDataSetChanged();
                }
                dismissLoading();

                // Starts the five-minute window in which loadData reuses the sale state instead of
                // requesting again.
                lastUpdateTime = System.currentTimeMillis();

                // With searchSize 1, the previous selection is dropped and chooseBtn is clicked.
                // Because loginMember is now null, onClick takes its select branch, makes this
                // customer the member with the lists just loaded, and closes with RESULT_OK.
                if (searchSize == 1) {
                    RamStatic.sellingManager.sellingData.loginMember = null;
                    RamStatic.sellingManager.sellingData.customerTagMappings = null;
                    RamStatic.sellingManager.sellingData.customerPets = null;
                    RamStatic.sellingManager.sellingData.loginCustomerExtras = null;
                    chooseBtn.performClick();
                }
            }

            if (s.equals(tag + "getCoupon")) {
                CustomerCoupon[] customerCouponCodes = (CustomerCoupon[]) apiRespondData.getResult();
                // Arrays.asList returns a fixed-size view of the array, so it is wrapped in an
                // ArrayList to get a separate, resizable list.
                coupons = new ArrayList<>(Arrays.asList(customerCouponCodes));
                CouponConverter.prepareCoupons(coupons);

                CustomerPropertyAdapter adapter = new CustomerPropertyAdapter();
                detailGv.setAdapter(adapter);
                dismissLoading();

                lastUpdateTime = System.currentTimeMillis();
            }

            // Replaces the customer only when the reply holds one, then rebuilds the header and
            // detail rows.
            if (s.equals(tag + "getCustomerFullInfo")) {
                SdkCustomer sdkCustomerRet = (SdkCustomer) apiRespondData.getResult();
                if (sdkCustomerRet != null) {
                    sdkCustomer = sdkCustomerRet;
                    fillCustomerInfo(sdkCustomer);
                }
                dismissLoading();
            }

            // Matched by suffix. The registered tag is this screen's tag followed by
            // VALIDATE_CUSTOMER_PASS_PRODUCT.
            if (s.endsWith("VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                ValidateCustomerPassProduct[] validateResults = (ValidateCustomerPassProduct[]) apiRespondData.getResult();
                // Fills checkedPassProducts in passProductList order. A product with
                // usageLimitType 0 is usable outright. Any other takes canUse and its counting
                // data from the reply entry with the same customer pass product uid, and keeps the
                // CheckedPassProduct defaults if no entry matches. For example, three products
                // with one limited give two entries with canUse 1 and one taken from the reply.
                for (PassProduct passProduct : passProductList) {
                    CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                    checkedPassProduct.setPassProduct(passProduct);

                    if (passProduct.getUsageLimitType() != 0) {
                        for (ValidateCustomerPassProduct validateResult : validateResults) {
                            if (validateResult.getCustomerPassproductUid() == passProduct.getCustomerPassProductUid()) {
                                checkedPassProduct.setCanUse(validateResult.getCanUse());
                                checkedPassProduct.setCountStartTime(validateResult.getCountStartTime());
                                checkedPassProduct.setUseTimesFromCountStartTime(validateResult.getUseTimesFromCountStartTime());
                                break;
                            }
                        }
                    } else {
                        checkedPassProduct.setCanUse(1);
                    }

                    checkedPassProducts.add(checkedPassProduct);
                }

                CustomerPropertyAdapter adapter = new CustomerPropertyAdapter();
                detailGv.setAdapter(adapter);

                dismissLoading();

                lastUpdateTime = System.currentTimeMillis();
            } else if (s.equals(tag + "getCustomerFullInfo")) {
                SdkCustomer sdkCustomerRet = (SdkCustomer) apiRespondData.getResult();
                if (sdkCustomerRet != null) {
                    sdkCustomer = sdkCustomerRet;
                } else {
                    sdkCustomer.setAmountInArrear(BigDecimal.ZERO);

                    LogUtil.logError("会员详情返回null，返回：" + apiRespondData.getRaw());
                }
            }
        } else {
            // On failure with a network error, the account dialog is shown if the screen is
            // active. Closing it in any way ends the screen only for an attached-info failure, and
            // an inactive screen ends at once. Other failures show the reply's error messages as a
            // toast.
            dismissLoading();
            if (apiRespondData.getVolleyError() != null) {
                if (isActive) {
                    AccountDialogHelper dialogHelper = AccountDialogHelper.newInstance();
                    dialogHelper.setCallback(new DialogCallbacks.DialogCallback() {
                        @Override
                        public void onDismissed() {
                            if (s.contains("customerAttachedInfo")) {
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                            }
                        }

                        @Override
                        public void onResult(Intent intent) {
                            if (s.contains("customerAttachedInfo")) {
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                            }
                        }

                        @Override
                        public void onCanceled() {
                            if (s.contains("customerAttachedInfo")) {
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                            }
                        }
                    });
                    dialogHelper.display(this);
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            } else {
                showToast(apiRespondData.getAllErrorMessage());
            }
        }
    }


    /**
     * Produces one detail row per dataLabels entry. Values are read from the activity's fields
     * when a row is bound, so a new adapter or notifyDataSetChanged is needed after those fields
     * change.
     */
    class CustomerDataAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CustomerDataAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dataLabels.size();
        }

        @Override
        public Object getItem(int position) {
            return dataLabels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_customer_data, parent, false);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            // A new holder starts at position -1, so its first bind always runs. A holder whose
            // position already matches is not rebound.
            if (holder.position != position) {
                holder.bindPosition(position);
            }

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.value_tv)
            TextView valueTv;
            @Bind(R.id.arrow_iv)
            ImageView arrowIv;
            @Bind(R.id.root_ll)
            LinearLayout rootLl;

            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * The meaning of each position depends on guiderEnabled. With it, rows 3 and 4 are
             * arrears and guider, and later rows sit two places further down (birthday 5, remark
             * 11). Without it, birthday is row 3 and remark row 9.
             */
            void bindPosition(int position) {
                nameTv.setText(dataLabels.get(position));

                // When the customer has a category, the category's discount is shown instead of
                // the customer's own.
                SdkCustomerCategory category = sdkCustomer.getSdkCustomerCategory();
                if (guiderEnabled) {
                    switch (position) {
                        case 0:
                            // Joins tag names with commas, looking up each mapping's tag uid in
                            // the local tag table. For example, mappings named A and B build
                            // "A,B," and the trailing comma is removed to give "A,B". An unknown
                            // uid contributes the tag_not_found text, and no mappings leave the
                            // row empty.
                            StringBuffer stringBuffer = new StringBuffer(16);
                            if (ListUtils.isNotEmpty(customerTagMappings)) {
                                for (CustomerTagMapping customerTagMapping : customerTagMappings) {
                                    ArrayList<SyncCustomerTag> tags = CustomerTagManager.getInstance().query("uid=?", new String[]{customerTagMapping.getCustomerTagUid() + ""});
                                    if (tags.size() > 0) {
                                        stringBuffer.append(tags.get(0).getName());
                                    } else {
                                        stringBuffer.append(UiHelper.getString(R.string.tag_not_found));
                                    }
                                    stringBuffer.append(',');
                                }
                                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                            }
                            valueTv.setText(stringBuffer.toString());
                            break;
                        case 1:
                            valueTv.setText(category == null ? UiHelper.getString(R.string.null_str) : category.getName());
                            break;
                        case 2:
                            valueTv.setText(category == null ? NumberUtils.formatNumber(sdkCustomer.getDiscount()) : NumberUtils.formatNumber(category.getDiscount()));
                            break;
                        case 3:
                            // A missing arrears amount shows "0".
                            valueTv.setText(sdkCustomer.getAmountInArrear() == null ? "0" : NumberUtils.formatNumber(sdkCustomer.getAmountInArrear()));
                            break;
                        case 4:
                            // Shows the null_str text when no matching guider was loaded.
                            String guiderName = getString(R.string.null_str);
                            if (guiders != null && guiders.size() > 0) {
                                guiderName = guiders.get(0).getName();
                            }
                            valueTv.setText(guiderName);
                            break;
                        case 5:
                            String birthday = sdkCustomer.getBirthday();
                            // Keeps the first 10 characters of longer values, so a 19-character
                            // value is cut to 10. Null, empty or short values are shown unchanged.
                            if (!StringUtils.isNullOrEmpty(birthday) && birthday.length() > 10) {
                                birthday = birthday.substring(0, 10);
                            }
                            valueTv.setText(birthday);
                            break;
                        case 6:
                            // Only a credit value of exactly 1 shows the allow text; any other
                            // value shows not_allow.
                            valueTv.setText(sdkCustomer.getCredit() == 1 ? UiHelper.getString(R.string.allow) : UiHelper.getString(R.string.not_allow));
                            break;
                        case 7:
                            String startDate = sdkCustomer.getCreatedDate();
                            if (startDate != null) {
                                // Keeps the text before the first space. A value without a space
                                // is shown whole, and a null value clears the row.
                                startDate = startDate.split(" ")[0];
                                valueTv.setText(startDate);
                            } else {
                                valueTv.setText("");
                            }
                            break;
                        case 8:
                            String endDate = sdkCustomer.getExpiryDate();
                            if (!StringUtils.isNullOrEmpty(endDate) && endDate.length() > 10) {
                                endDate = endDate.substring(0, 10);
                            }
                            valueTv.setText(endDate);
                            break;
                        case 9:
                            valueTv.setText(sdkCustomer.getEmail());
                            break;
                        case 10:
                            valueTv.setText(sdkCustomer.getAddress());
                            break;
                        case 11:
                            valueTv.setText(sdkCustomer.getRemarks());
                            break;
                        default:
                            break;
                    }
                } else {
                    // The same rows without arrears and guider, so each later case index is two
                    // lower than in the branch above.
                    switch (position) {
                        case 0:
                            StringBuffer stringBuffer = new StringBuffer(16);
                            if (ListUtils.isNotEmpty(customerTagMappings)) {
                                for (CustomerTagMapping customerTagMapping : customerTagMappings) {
                                    ArrayList<SyncCustomerTag> tags = CustomerTagManager.getInstance().query("uid=?", new String[]{customerTagMapping.getCustomerTagUid() + ""});
                                    if (tags.size() > 0) {
                                        stringBuffer.append(tags.get(0).getName());
                                    } else {
                                        stringBuffer.append(UiHelper.getString(R.string.tag_not_found));
                                    }
                                    stringBuffer.append(',');
                                }
                                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                            }
                            valueTv.setText(stringBuffer.toString());
                            break;
                        case 1:
                            valueTv.setText(category == null ? UiHelper.getString(R.string.null_str) : category.getName());
                            break;
                        case 2:
                            valueTv.setText(category == null ? NumberUtils.formatNumber(sdkCustomer.getDiscount()) : NumberUtils.formatNumber(category.getDiscount()));
                            break;
                        case 3:
                            String birthday = sdkCustomer.getBirthday();
                            if (!StringUtils.isNullOrEmpty(birthday) && birthday.length() > 10) {
                                birthday = birthday.substring(0, 10);
                            }
                            valueTv.setText(birthday);
                            break;
                        case 4:
                            valueTv.setText(sdkCustomer.getCredit() == 1 ? UiHelper.getString(R.string.allow) : UiHelper.getString(R.string.not_allow));
                            break;
                        case 5:
                            String startDate = sdkCustomer.getCreatedDate();
                            if (startDate != null) {
                                startDate = startDate.split(" ")[0];
                                valueTv.setText(startDate);
                            } else {
                                valueTv.setText("");
                            }
                            break;
                        case 6:
                            String endDate = sdkCustomer.getExpiryDate();
                            if (!StringUtils.isNullOrEmpty(endDate) && endDate.length() > 10) {
                                endDate = endDate.substring(0, 10);
                            }
                            valueTv.setText(endDate);
                            break;
                        case 7:
                            valueTv.setText(sdkCustomer.getEmail());
                            break;
                        case 8:
                            valueTv.setText(sdkCustomer.getAddress());
                            break;
                        case 9:
                            valueTv.setText(sdkCustomer.getRemarks());
                            break;
                        default:
                            break;
                    }
                }

                // Recorded after binding, so getView can skip rebinding a holder that already
                // shows this position.
                this.position = position;

                // Only the tag row shows the arrow, matching the list's click handling at position
                // 0.
                if (position == 0) {
                    arrowIv.setVisibility(View.VISIBLE);
                } else {
                    arrowIv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A grid of five summary cells in propertyLabels order. Each cell reads the activity's current
     * lists when bound, which is why every list replacement installs a new instance of this
     * adapter.
     */
    class CustomerPropertyAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CustomerPropertyAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return propertyLabels.size();
        }

        @Override
        public Object getItem(int position) {
            return propertyLabels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_customer_property, parent, false);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            if (holder.position != position) {
                holder.bindPosition(position);
            }

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.value_tv)
            TextView valueTv;
            @Bind(R.id.name_tv)
            TextView nameTv;

            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindPosition(int position) {
                nameTv.setText(propertyLabels.get(position));

                // Balance and points come from the customer and are formatted by NumberUtils. The
                // three counts are list sizes, and a null list shows "0".
                switch (position) {
                    case 0:
                        valueTv.setText(NumberUtils.formatNumber(sdkCustomer.getMoney()));
                        break;
                    case 1:
                        valueTv.setText(NumberUtils.formatNumber(sdkCustomer.getPoint()));
                        break;
                    case 2:
                        if (coupons == null) {
                            valueTv.setText("0");
                        } else {
                            valueTv.setText(coupons.size() + "");
                        }
                        break;
                    case 3:
                        if (checkedPassProducts == null) {
                            valueTv.setText("0");
                        } else {
                            valueTv.setText(checkedPassProducts.size() + "");
                        }
                        break;
                    case 4:
                        if (shoppingCards == null) {
                            valueTv.setText("0");
                        } else {
                            valueTv.setText(shoppingCards.size() + "");
                        }
                        break;
                    default:
                        break;
                }

                // Stored so getView skips rebinding when the same holder is asked for the same
                // position again.
                this.position = position;
            }
        }
    }
}
