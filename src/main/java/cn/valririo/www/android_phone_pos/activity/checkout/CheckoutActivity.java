/*
 * Runs the checkout screen of the point-of-sale app. It takes the current sale from the shared
 * selling manager and lets the cashier pick one or two pay methods, edit the payable amount, the
 * discount percent and the tendered amounts on an on-screen keypad, and then submit the ticket.
 * Keypad presses arrive as InputEvent bus posts in onKeyboardEvent, which passes them through
 * handleKeyInput and then writes firstPay, secondPay, the discount or the manual amount; any
 * change that affects pricing calls rerunPromotion, and a finished recalculation is applied in
 * onRerunPromotion, which resets the pay split and redraws the fields. Pressing OK runs a chain of
 * checks in handleKeyInput; each step that needs an outside answer (a dialog, an activity result
 * or an HTTP reply) returns early and sends OK again once that answer arrives. Only when the chain
 * reaches its end does submitOrder build a CheckoutSession on a worker thread and submit it, after
 * which the screen closes or waits for a payment status.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.android_phone_pos.AppFlags;
import cn.valririo.www.android_phone_pos.activity.comm.AccountDialogHelper;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ThreeButtonDialog;
import cn.valririo.www.android_phone_pos.activity.comm.TradeNoInputDialog;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerHintDialog;
import cn.valririo.www.android_phone_pos.activity.customer.GuiderChooseActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopDeliveryChooseActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopRemarkAndMarkNoActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopRemarkInputActivity;
import cn.valririo.www.android_phone_pos.util.ActivityLauncher;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.l.json.JsonUtil;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.CheckoutSession;
import cn.valririo.www.checkout.SellingData;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.hardware.payment_equipment.ThirdPayOrderInfo;
import cn.valririo.www.helper.HangReceiptPrinter;
import cn.valririo.www.util.NetworkUtil;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.AliPayProductItem;
import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.order.CouponConverter;
import cn.valririo.www.order.OnlinePayApi;
import cn.valririo.www.order.WebOrderHelper;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.otto.TakeOutPayEvent;
import cn.valririo.www.otto.TicketUploadEvent;
import cn.valririo.www.service.upload.DataUploader;
import cn.valririo.www.service.upload.ServiceEventBus;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * Keeps the whole checkout state in instance fields that the keypad handler, the click handler,
 * onActivityResult and the bus subscribers all read and write. The pay split always derives from
 * payAfterPointEx, so every path that changes that total (start-up, a recalculation result, a
 * pay-method change) also resets firstPay and secondPay.
 */
public class CheckoutActivity extends BaseActivity {
    /**
     * Lowest discount percent the current cashier may give, read from the logged-in cashier in
     * onCreate. After a successful override it becomes the authorising cashier's floor, and a null
     * value skips the floor check on OK entirely.
     */
    private Integer lowestDiscount;
    /**
     * Source remark of a web order, passed in by the caller; submitOrder writes it ahead of the
     * cashier's own remarks, separated by two spaces.
     */
    private String webRemark;
    private String reservationTime;
    /**
     * Adapter of the horizontal pay-method list; its selected positions (one, or two in combined
     * mode) index into payMethods and decide which amount goes to which method.
     */
    private PayMethodAdapter payMethodAdapter;
    private CheckoutKeyboardFragment keyboardFragment;
    private SellingManager sellingManager;
    private SellingData sellingData;
    /**
     * Sale amount when the screen opened, or after a member change; updatePayUI shows it struck
     * through whenever discountAmount differs from it, and submitOrder sends it as the original
     * amount.
     */
    private BigDecimal originalAmount;
    private BigDecimal changePayAuto;
    /**
     * Amount charged to the first selected pay method. With one method it is the whole tender;
     * with a cash method it may exceed the payable and the excess shows as change, while other
     * methods are capped at the payable in onKeyboardEvent.
     */
    private BigDecimal firstPay;
    /**
     * Coupons the sale currently uses; it is the same list object as sellingData.usedCoupons after
     * refreshCoupons. On OK the list is narrowed to the coupons the promotion result really used
     * and then redeemed one at a time from its head.
     */
    private List<CustomerPromotionCoupon> coupons;
    /**
     * True when the selling manager's mode is 2. It changes the title, the pay methods offered
     * and, in checkBalance and handleKeyInput, it skips both the balance shortfall dialog and the
     * member refresh.
     */
    private boolean isReturn;
    /**
     * Deep copies of the sale's product lines made when submitting, so the session works on a
     * snapshot that later edits to the sale do not change.
     */
    private List<Product> ticketProducts;
    /**
     * Third-party payment records returned by the external payment app; the first one's serial
     * number is appended to the remarks and the list goes into the session.
     */
    private List<SdkThirdPartyPayment> thirdPartyPayments;
    /**
     * Points the member chose to exchange, as returned by the point-exchange screen; zero means no
     * exchange and hides the points row.
     */
    private float usePoint;
    /**
     * Set by finishPayment once the ticket is paid; together with hasClickedOK it decides whether
     * OK or the title's back button closes the screen or only records the click.
     */
    private boolean payFinished;
    /**
     * Records an OK or back press made after submission but before payment finished, so
     * finishPayment closes the screen as soon as payment completes.
     */
    private boolean hasClickedOK;
    /**
     * Text view the keypad writes into. setSelectedViews sets it to the last TextView given and
     * clears it when the selection clears; while it is null handleKeyInput ignores every key, OK
     * included.
     */
    private TextView currentInputTv;
    /**
     * Blinking cursor image beside the selected field; its animation is started on the first key
     * press and stopped at frame 0 when the selection moves.
     */
    private ImageView activeCursorIv;
    /**
     * Pay code and name reported by the external payment app, kept only on one device model; when
     * a name is set they replace the selected method's code and name on every payment row of the
     * ticket.
     */
    private int mobileInputPayCode;
    private String mobileInputPayName;
    /**
     * Current loading dialog for a pay request, a card check or the wait-pay state. Outcomes reach
     * onLoadingEvent under the tag it was created with, and several handlers only post to it while
     * it is non-null.
     */
    private LoadingDialog loadingDialog;
    /**
     * Code scanned or entered for an online payment; startOnlinePayFlow sends it as the auth code.
     */
    private String thirdPartyNumber;
    /**
     * Session built by the worker thread in submitOrder; onLoadingEvent later reports the wait-pay
     * success or failure to it, so it must exist before any wait-pay outcome arrives.
     */
    private CheckoutSession checkoutSession;
    /**
     * Network-error dialog from showNetError; while it is added a second one is not shown.
     */
    private AccountDialogHelper accountDialogHelper;
    /**
     * Dialog for typing a trade number when an online payment is forced complete; if it is still
     * showing when the pay reply succeeds, the reply dismisses it and completes the payment.
     */
    private TradeNoInputDialog tradeNoInputDialog;

    @Bind(R.id.amount_cursor)
    ImageView amountCursor;
    @Bind(R.id.amount_ll)
    LinearLayout amountLl;
    @Bind(R.id.amount_symbol_tv)
    TextView amountSymbolTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.cancel_ib)
    ImageButton cancelIb;
    @Bind(R.id.change_dv)
    View changeDv;
    @Bind(R.id.change_ll)
    LinearLayout changeLl;
    @Bind(R.id.change_symbol_tv)
    TextView changeSymbolTv;
    @Bind(R.id.change_tv)
    TextView changeTv;
    @Bind(R.id.check_cb)
    ImageView checkIv;
    @Bind(R.id.combine_pay_ll)
    LinearLayout combinePayLl;
    @Bind(R.id.coupon_btn)
    TextView couponBtn;
    @Bind(R.id.coupon_discount_btn_ll)
    LinearLayout couponDiscountBtnLl;
    @Bind(R.id.coupon_discount_ll)
    LinearLayout couponDiscountLl;
    @Bind(R.id.coupon_empty_ll)
    LinearLayout couponEmptyLl;
    @Bind(R.id.coupon_ll)
    LinearLayout couponLl;
    @Bind(R.id.coupon_tv)
    TextView couponTv;
    @Bind(R.id.delivery_type_tv)
    TextView deliveryTypeTv;
    /**
     * Payable amount after promotions, manual amount and rounding; payAfterPointEx copies it, and
     * an edit in the amount field writes it directly and derives the discount percent from it.
     */
    private BigDecimal discountAmount;
    @Bind(R.id.discount_cursor)
    ImageView discountCursor;
    @Bind(R.id.discount_dv)
    View discountDv;
    @Bind(R.id.discount_ll)
    LinearLayout discountLl;
    @Bind(R.id.discount_switch_btn)
    TextView discountSwitchBtn;
    @Bind(R.id.discount_switch_empty_ll)
    LinearLayout discountSwitchEmptyLl;
    @Bind(R.id.discount_tv)
    TextView discountTv;
    @Bind(R.id.ex_money_cursor)
    ImageView exMoneyCursor;
    @Bind(R.id.ex_money_symbol_tv)
    TextView exMoneySymbolTv;
    @Bind(R.id.ex_money_tv)
    TextView exMoneyTv;
    @Bind(R.id.ex_point_tv)
    TextView exPointTv;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    /**
     * Order number used to re-query online pay status when a status request times out.
     */
    private String localOrderNo;
    /**
     * Mark number printed on the ticket; set by initMarkNo or the remark-and-mark-number screen,
     * and sent with the configured prefix.
     */
    private String markNo;
    @Bind(R.id.number_tv)
    TextView numberTv;
    private String orderSource;
    @Bind(R.id.original_amount_tv)
    TextView originalAmountTv;
    /**
     * Outer customer picked on its own screen; a non-null value adds its mobile number in square
     * brackets to the ticket remark.
     */
    private OuterCustomer outerCustomer;
    @Bind(R.id.outer_customer_tv)
    TextView outerCustomerTv;
    @Bind(R.id.pay_method_rv)
    RecyclerView payMethodRv;
    @Bind(R.id.pay_type_dv)
    View payTypeDv;
    @Bind(R.id.point_dv)
    View pointDv;
    @Bind(R.id.point_ex_tv)
    TextView pointExTv;
    @Bind(R.id.point_ll)
    LinearLayout pointLl;
    @Bind(R.id.print_cb)
    ImageView printCb;
    @Bind(R.id.print_ll)
    LinearLayout printLl;
    @Bind(R.id.print_tv)
    TextView printTv;
    @Bind(R.id.real_take_cursor)
    ImageView realTakeCursor;
    @Bind(R.id.real_take_ll)
    LinearLayout realTakeLl;
    @Bind(R.id.real_take_str_tv)
    TextView realTakeStrTv;
    @Bind(R.id.real_take_symbol_tv)
    TextView realTakeSymbolTv;
    @Bind(R.id.real_take_tv)
    TextView realTakeTv;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    private String remarks;
    @Bind(R.id.reverse_tv)
    TextView reverseTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.second_pay_cursor)
    ImageView secondPayCursor;
    @Bind(R.id.second_pay_ll)
    LinearLayout secondPayLl;
    @Bind(R.id.second_pay_symbol_tv)
    TextView secondPaySymbolTv;
    @Bind(R.id.second_pay_tv)
    TextView secondPayTv;
    @Bind(R.id.second_str_tv)
    TextView secondStrTv;
    /**
     * Shipping fee passed in by the caller and handed to the session unchanged; it stays null when
     * the extra is absent.
     */
    private BigDecimal shippingFee;
    /**
     * Stock flow type passed in by the caller, 1 when the extra is absent; sent with the ticket as
     * is.
     */
    private int stockFlowType;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    private long warehouseUserId;
    private String warehouseUserName;
    private String webOrderNo;

    /**
     * Part of the sale the whole-ticket discount cannot touch, and the part it can;
     * calculateAmountAboutDiscount sets both, and a zero discountable part blocks amount and
     * discount input because the discount formula divides by it.
     */
    private BigDecimal cannotDiscountAmount = BigDecimal.ZERO;
    private BigDecimal canDiscountAmount = BigDecimal.ZERO;
    /**
     * Whole-ticket discount as a percent, where 100 means no discount; it is compared against
     * lowestDiscount and goes negative when a typed amount is below the non-discountable part.
     */
    private BigDecimal discount = NumberUtils.ONE_HUNDRED;
    /**
     * Amount charged to the second selected method in combined mode; zero otherwise.
     */
    private BigDecimal secondPay = BigDecimal.ZERO;
    /**
     * 积分抵消后的应收
     */
    private BigDecimal payAfterPointEx = BigDecimal.ZERO;
    /**
     * Pay methods offered, loaded in initPayMethods from the shared cache according to return mode
     * and takeout origin; adapter positions index into this list.
     */
    private List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);
    /**
     * 会员可用储值卡等值金额
     */
    private BigDecimal equivalentShoppingCardMoney = BigDecimal.ZERO;
    /**
     * Clones of the sale's restaurant tables, so the session gets its own objects rather than the
     * ones the sale holds.
     */
    private List<SdkRestaurantTable> restaurantTables = new ArrayList<>();
    /**
     * Member's point total when the screen opened.
     */
    private BigDecimal maxPoint = BigDecimal.ZERO;
    /**
     * Set just before submitOrder; from then on OK and the back button only close the screen or
     * record the click, and the takeout back guard no longer applies. Reset only when a wait-pay
     * fails.
     */
    private boolean hasSubmitOrderToServer = false;
    /**
     * Set once every coupon has been redeemed on the server, so the next OK skips redemption and
     * submits.
     */
    private boolean hasConfirmedCoupon = false;
    /**
     * Set when an online or third-party payment succeeded; it stops the online-pay step from
     * running again and lets onKeyboardEvent accept the follow-up OK even while the screen is not
     * active.
     */
    private boolean onlinePayFinished = false;
    /**
     * Cleared whenever coupons are reset or dropped; if it is set when the screen is left,
     * exitCheckout resets coupons instead of just recalculating.
     */
    private boolean isCouponTextMode = false;
    /**
     * Start confirmed unless the settings require a mark number or a remark; OK opens the matching
     * input screen until both are confirmed.
     */
    private boolean markNoConfirmed = !AppSettings.markNoRequired;
    private boolean remarkConfirmed = !AppSettings.remarkRequired;
    /**
     * Set when a member was picked or changed; the next applied recalculation redoes the default
     * pay-method selection instead of only redrawing.
     */
    private boolean customerChanged = false;
    /**
     * 修改折扣、改价的权限
     */
    private boolean hasDiscountAuth = RamStatic.hasAuth(SdkCashierAuth.AUTHID_MODIFY_RECEIPT_DST);
    private boolean extraFlag = false;
    /**
     * Set on the first UI pass after the pay-method list is attached; until then clicks and keys
     * are ignored and recalculation results are only marked as pending.
     */
    private boolean viewReady = false;
    /**
     * Delivery type sent with the ticket; starts as the NULL type, takes a web order's type when
     * one is passed in, and becomes the CURRENT type when the delivery option is enabled for a
     * non-takeout sale.
     */
    private SdkTicketDeliveryType sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType();
    /**
     * First online pay method among the selected ones and the amount it must collect; recomputed
     * on every OK that reaches the online-pay step.
     */
    private SdkCustomerPayMethod onlinePayMethod = null;
    private BigDecimal onlinePayAmount = BigDecimal.ZERO;
    /**
     * False while a member is present and the default balance-pay selection has not yet been
     * clicked; onKeyboardEvent ignores all keys until then.
     */
    private boolean hasInitCustomerPay = true;
    /**
     * 选择的导购员
     */
    private SdkGuider selectGuider;

    /**
     * Which field the keypad edits. updatePayUI skips redrawing the field being typed into, and
     * noneInput makes it redraw them all.
     */
    private final int amountInput = 0;
    private final int discountInput = 1;
    private final int couponInput = 2;
    private final int realTakeInput = 3;
    private final int secondPayInput = 4;
    private final int exMoneyInput = 5;
    private final int noneInput = 6;

    /**
     * 标示当前输入的键盘输入类型
     */
    private int inputType = realTakeInput;

    /**
     * 键盘输入标志
     */
    private boolean firstInput = true;

    /**
     * Why the customer search was opened: after a member is picked, targetPointEx makes
     * onRerunPromotion open the point exchange.
     */
    public final int targetNone = -1;
    public final int targetCustomerPay = 0;
    public final int targetPointEx = 1;

    private int customerTargetType = targetCustomerPay;
    /**
     * Payment row returned by the third-party pay screen; when set, submitOrder uses it as the
     * only payment instead of building rows from the selection.
     */
    private SdkTicketPayment thirdTicketPayment = null;
    /**
     * True when checkout was opened for a takeout order: recalculation is skipped, the coupon and
     * discount buttons are hidden and leaving before submission is refused.
     */
    private boolean isFromTakeout = false;
    /**
     * Result code from the third-party payment app, cleared whenever a pay method is selected; it
     * is sent with the ticket.
     */
    private int thirdPayResultCode = 0;
    private boolean isPaidFirst = false;
    /**
     * Set to 1 when a swiped card is checked for an online payment and sent with the next
     * submission; cleared after submitting and on any failed HTTP reply.
     */
    private int prePay = 0;
    /**
     * Member's own discount saved when the member is loaded; restored into the member when
     * leaving, and used or withheld by updateCustomerPrice.
     */
    private BigDecimal customerDiscount = NumberUtils.ONE_HUNDRED;
    /**
     * Set when the balance method is chosen alone for a member, so the balance check runs after
     * the recalculation that follows the method change.
     */
    private boolean needCheckBalance = false;
    /**
     * Set when a method change triggered a recalculation; the result then only refreshes the
     * amounts and, if needed, checks the balance.
     */
    private boolean payMethodChanged = false;
    /**
     * creditEnable says the member may go over balance on credit; creditConfirmed says the cashier
     * accepted that, which lets later OK presses skip the balance dialog.
     */
    private boolean creditConfirmed = false;
    private boolean creditEnable = false;
    /**
     * Views currently shown as selected (a field and its cursor); cleared and replaced together in
     * setSelectedViews.
     */
    private List<View> selectedViews = new ArrayList<>(2);
    /**
     * True until the member has been re-read from the server on OK, so balance and member-price
     * checks use current data; a newly picked member sets it again.
     */
    private boolean needRefreshCustomer = true;
    /**
     * Whether OK must first open the member pay-auth screen: needCustomerPayAuth for a member with
     * a pay password when balance is used, needCustomerConfirm for the optional confirmation when
     * it is not. A successful result clears both.
     */
    private boolean needCustomerPayAuth = false;
    private boolean needCustomerConfirm = true;
    /**
     * Cleared once the third-party pay screen returned successfully, so the re-sent OK goes past
     * the third-party step.
     */
    private boolean needThirdPay = true;
    /**
     * Asks the next applied recalculation to redraw every field and move focus back to the
     * tendered field.
     */
    private boolean refreshUiAfterRehandle = false;
    /**
     * 是否为正在显示网络异常界面
     */
    private boolean isShowingAccountDialog = false;
    /**
     * When the cashier chose to wait for the network; onDeviceChange gives up after five minutes
     * counted from this moment.
     */
    private long startNetworkCheckedTime = 0L;
    /**
     * Set when a finished recalculation arrived while the screen could not apply it; onResume then
     * recalculates again.
     */
    private boolean hasPendingRefresh = false;

    /**
     * Takes the guider already attached to the shared sale, if any, before any view exists.
     */
    public CheckoutActivity() {
        if (RamStatic.sellingManager != null && RamStatic.sellingManager.sellingData != null) {
            selectGuider = RamStatic.sellingManager.sellingData.guider;
        }
    }

    /**
     * Opens the member detail screen with target 1, offered when the balance is short.
     */
    private void openCustomerDetail() {
        Intent intent = new Intent(this, CustomerDetailActivity.class);
        intent.putExtra("target", 1);
        ActivityNavigator.startCustomerDetail(this, intent);
    }

    /**
     * Keeps a mark number the sale already has unless it is null or "0". Otherwise the serial mode
     * formats the next serial of the day, and the other mode reuses the stored number for today or
     * the configured start number.
     */
    private void initMarkNo() {
        if (sellingData.markNo != null && !sellingData.markNo.equals("0")) {
            markNo = sellingData.markNo;
            AppLogger.debug("checkout", "markNo == " + markNo);
        } else {
            String newMarkNo;
            if (AppSettings.useSerialMarkNo) {
                long serial;
                // The serial restarts at 1 when the stored date is not today. DecimalFormat pads
                // but never cuts, so with managerCommType 4 the value 7 gives "07" and 123 gives "123".
                // Other app types pad to four digits, giving "0007".
                if (RamStatic.markNoDate != null && DateUtils.getDateStr().equals(RamStatic.markNoDate)) {
                    serial = RamStatic.markNoSerial + 1;
                } else {
                    serial = 1L;
                }
                if (AppSettings.managerCommType == 4) {
                    newMarkNo = new DecimalFormat("00").format(serial);
                } else {
                    newMarkNo = new DecimalFormat("0000").format(serial);
                }
            } else {
                // Example: when the stored date is not today and the configured start is 100, the
                // mark number is "100"; when the date is today, the stored number is used as it
                // is, without adding one.
                int startNo = TokenStore.getMarkNoStart();
                newMarkNo = "" + (RamStatic.markNoDate != null && DateUtils.getDateStr().equals(RamStatic.markNoDate)
                        ? (long) RamStatic.markNoNumber : startNo);
            }
            markNo = newMarkNo;
            AppLogger.debug("checkout", "phone showMarkNo >> " + newMarkNo);
        }
    }

    /**
     * Returns true when the member can cover needBalance, otherwise shows the recharge hint and
     * returns false. A null needBalance is worked out from the selection: the whole payable with
     * one method, payable minus firstPay with one method in combined mode, or firstPay with two
     * methods.
     */
    private boolean checkBalance(BigDecimal needBalance, DialogCallbacks.DialogCallback callback) {
        AppLogger.debug("equivalentShoppingCardMoney = " + equivalentShoppingCardMoney);
        if (needBalance == null) {
            needBalance = BigDecimal.ZERO;
            List<Integer> selectedPositions = payMethodAdapter.getSelectedPositions();
            if (combinePayLl.isActivated()) {
                if (selectedPositions.size() == 1) {
                    needBalance = payAfterPointEx.subtract(firstPay);
                } else if (selectedPositions.size() == 2) {
                    needBalance = firstPay.add(BigDecimal.ZERO);
                }
            } else {
                needBalance = payAfterPointEx.add(BigDecimal.ZERO);
            }
        }
        AppLogger.debug("needBalance = " + needBalance);
        // Positive account money is added to the shopping-card equivalent. Example: money 30 and
        // card equivalent 20 give 50, so needing 80 asks for a recharge of 30.
        BigDecimal money = sellingData.loginMember.getMoney();
        BigDecimal extraAmount = BigDecimal.ZERO;
        BigDecimal realBalance;
        if (money.compareTo(BigDecimal.ZERO) > 0) {
            realBalance = money.add(equivalentShoppingCardMoney);
        } else {
            realBalance = equivalentShoppingCardMoney.add(BigDecimal.ZERO);
        }
        AppLogger.debug("realBalance = " + realBalance);
        // Return tickets are never blocked. With money -10 and card equivalent 20 the usable
        // balance becomes 20 - 10 = 10, so needing 80 asks for a recharge of 70.
        if (!isReturn && needBalance.compareTo(realBalance) > 0) {
            if (money.compareTo(BigDecimal.ZERO) <= 0) {
                realBalance = realBalance.add(money);
            }
            BigDecimal rechargeAmount = needBalance.subtract(realBalance);
            AppLogger.debug("rechargeAmount = " + rechargeAmount);
            StringBuilder builder = new StringBuilder(16);
            builder.append(UiHelper.getString(R.string.customer_balance_need_recharge,
                    AppConstants.currencySymbol + NumberUtils.format(rechargeAmount)));
            // Credit is allowed only for members whose credit flag is 1, and is withdrawn when
            // even balance plus the limit falls short. Example: limit 100 and money -10 give an
            // available credit of 90 in the message.
            creditEnable = sellingData.loginMember.getCredit() == 1;
            if (creditEnable) {
                BigDecimal creditLimit = sellingData.loginMember.getCreditLimit();
                if (creditLimit != null && needBalance.compareTo(realBalance.add(creditLimit)) > 0) {
                    BigDecimal availableCredit = money.compareTo(BigDecimal.ZERO) < 0 ? creditLimit.add(money) : creditLimit;
                    builder.append("\uff0c\n");
                    builder.append(UiHelper.getString(R.string.credit_limit_not_enough,
                            NumberUtils.format(creditLimit), NumberUtils.format(availableCredit)));
                    creditEnable = false;
                }
            }
            // The dialog reports whether credit is possible; the callback decides what its buttons
            // do (retry OK on credit, or open the member detail).
            CustomerHintDialog customerHintDialog = CustomerHintDialog.newHintInstance(builder.toString());
            customerHintDialog.setCreditMode(creditEnable);
            customerHintDialog.setCallback(callback);
            customerHintDialog.show(this);
            return false;
        }
        return true;
    }

    private void initPayMethods() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        payMethodRv.setLayoutManager(layoutManager);
        payMethodRv.setHasFixedSize(true);
        // Builds the list for return or sale and takeout origin; initMarkNo and isReturn must
        // already be set, which onCreate ensures by its order.
        payMethods = RamStatic.getPayMethods(isReturn, isFromTakeout);
        payMethodAdapter = new PayMethodAdapter(payMethods, new PayMethodAdapter.SelectListener() {
            // Number of methods selected before the current click; with two selected before and
            // two after, afterSelect swaps firstPay and secondPay.
            private int lastSelectedCount = 1;

            // Runs before the adapter changes the selection and always allows it. For
            // managerCommType 0 or 1 it handles the balance method (code 2): without a member it
            // shows the hint or opens the member search, and with a member it asks for a balance
            // check when paying by balance alone outside a hang checkout and without surcharge.
            @Override
            public boolean beforeSelect(int position) {
                thirdPayResultCode = 0;
                if (AppSettings.managerCommType == 0 || AppSettings.managerCommType == 1) {
                    lastSelectedCount = payMethodAdapter.getSelectedPositions().size();
                    needCheckBalance = false;
                    if (payMethods.get(position).getCode().intValue() == 2) {
                        if (sellingData.loginMember == null) {
                            // The hint is offered only when the balance method is the first one in
                            // the list and the hint has not been turned off.
                            if (position == 0 && TokenStore.getShowCustomerPayHint()) {
                                showCustomerSettingHint();
                            } else {
                                customerTargetType = targetCustomerPay;
                                ActivityNavigator.startCustomerSearch(CheckoutActivity.this);
                            }
                        } else if (!RamStatic.isHangCheckout() && !combinePayLl.isActivated()
                                && !payMethods.get(position).hasSurcharge()) {
                            needCheckBalance = true;
                        }
                    }
                }
                return true;
            }

            // Runs after the selection changed. It relabels the tendered rows and splits the
            // payable between the selected methods, then applies or removes the member price for
            // the new selection, which triggers a recalculation when a member is present.
            @Override
            public boolean afterSelect(int position) {
                if (combinePayLl.isActivated()) {
                    List<Integer> selectedPositions = payMethodAdapter.getSelectedPositions();
                    // With one method left in combined mode, a "0" key is routed through the
                    // normal keypad path with the second-pay field as target; when accepted, that
                    // branch of onKeyboardEvent sets secondPay to zero and firstPay to the whole
                    // payable.
                    if (selectedPositions.size() == 1) {
                        SdkCustomerPayMethod payMethod = payMethods.get(selectedPositions.get(0));
                        int displayNameId = payMethod.getDisplayNameId();
                        if (displayNameId != 0) {
                            realTakeStrTv.setText(displayNameId);
                        } else {
                            realTakeStrTv.setText(payMethod.getApiName());
                        }
                        inputType = secondPayInput;
                        firstInput = true;
                        InputEvent inputEvent = new InputEvent();
                        inputEvent.setType(4);
                        inputEvent.setData("0");
                        onKeyboardEvent(inputEvent);
                        secondPayLl.setVisibility(View.GONE);
                        realTakeLl.performClick();
                    } else if (selectedPositions.size() == 2) {
                        SdkCustomerPayMethod payMethod = payMethods.get(selectedPositions.get(0));
                        int displayNameId = payMethod.getDisplayNameId();
                        if (displayNameId != 0) {
                            realTakeStrTv.setText(displayNameId);
                        } else {
                            realTakeStrTv.setText(payMethod.getApiName());
                        }
                        SdkCustomerPayMethod secondPayMethod = payMethods.get(selectedPositions.get(1));
                        int secondDisplayNameId = secondPayMethod.getDisplayNameId();
                        if (secondDisplayNameId != 0) {
                            secondStrTv.setText(secondDisplayNameId);
                        } else {
                            secondStrTv.setText(secondPayMethod.getApiName());
                        }
                        secondPayLl.setVisibility(View.VISIBLE);
                        // Replacing one of two selected methods swaps the two amounts so each
                        // amount follows its position.
                        if (lastSelectedCount == 2) {
                            BigDecimal lastFirstPay = firstPay.add(BigDecimal.ZERO);
                            firstPay = secondPay;
                            secondPay = lastFirstPay;
                        }
                        // A negative change means the tender is short; the shortfall becomes the
                        // second method's amount. Example: payable 100, first 60, change -40, so
                        // second 40.
                        BigDecimal change = NumberUtils.parse(changeTv.getText().toString());
                        if (change.signum() == -1) {
                            secondPay = change.abs();
                            updatePayUI();
                        } else if (payMethod.getCode().intValue() == 1) {
                            firstPay = BigDecimal.ZERO;
                            secondPay = payAfterPointEx.add(BigDecimal.ZERO);
                            inputType = noneInput;
                            updatePayUI();
                            realTakeLl.performClick();
                        } else if (secondPayMethod.getCode().intValue() == 1) {
                            firstPay = payAfterPointEx.add(BigDecimal.ZERO);
                            secondPay = BigDecimal.ZERO;
                            inputType = noneInput;
                            updatePayUI();
                            secondPayLl.performClick();
                        } else {
                            // Otherwise the first amount is clamped to the payable and the second
                            // takes the rest. Example: payable 100 and first 120 give 100 and 0;
                            // first 30 gives 30 and 70.
                            AppLogger.debug("firstPay = " + String.valueOf(firstPay)
                                    + ", payAfterPointEx = " + String.valueOf(payAfterPointEx));
                            if (firstPay.compareTo(payAfterPointEx) > 0) {
                                firstPay = payAfterPointEx.add(BigDecimal.ZERO);
                                secondPay = BigDecimal.ZERO;
                            } else {
                                secondPay = payAfterPointEx.subtract(firstPay);
                            }
                            AppLogger.debug("secondPay = " + String.valueOf(secondPay));
                            inputType = noneInput;
                            updatePayUI();
                            secondPayLl.performClick();
                        }
                    }
                    if (updateCustomerPrice()) {
                        payMethodChanged = true;
                        rerunPromotion();
                    }
                } else {
                    // A single method always starts at the full payable with zero change; the
                    // cashier then types a cash amount if needed.
                    firstPay = payAfterPointEx.add(BigDecimal.ZERO);
                    AppLogger.debug("payAfterPointEx = " + String.valueOf(payAfterPointEx));
                    secondPay = BigDecimal.ZERO;
                    realTakeTv.setText(NumberUtils.format(payAfterPointEx));
                    changeTv.setText("0");
                    SdkCustomerPayMethod payMethod = payMethods.get(position);
                    int displayNameId = payMethod.getDisplayNameId();
                    if (displayNameId != 0) {
                        realTakeStrTv.setText(displayNameId);
                    } else {
                        realTakeStrTv.setText(payMethod.getApiName());
                    }
                    if (updateCustomerPrice()) {
                        payMethodChanged = true;
                        rerunPromotion();
                    }
                }
                return true;
            }
        });
        // Combined payment cannot be toggled while an online method is active in the adapter.
        payMethodAdapter.setOnlinePayListener(new PayMethodAdapter.OnlinePayListener() {
            @Override
            public void onOnlinePayEnter() {
                AppLogger.debug("onlinePayEnter");
                combinePayLl.setEnabled(false);
            }

            @Override
            public void onOnlinePayExit() {
                AppLogger.debug("onlinePayExit");
                combinePayLl.setEnabled(true);
            }
        });
        payMethodRv.setAdapter(payMethodAdapter);
        com.f.a.b_2 dividerDecoration = new com.f.a.b_2.a_2(this).bg(5, 5).ir(R.color.checkout_pay_type_divider).is(1).WT();
        payMethodRv.addItemDecoration(dividerDecoration);
        // Toggles combined payment. Turning it on shows the second row and, on the next UI pass,
        // relabels the first row and focuses it; turning it off hides the second row and puts the
        // whole payable back on the first method.
        combinePayLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean activated = combinePayLl.isActivated();
                AppLogger.debug("combinePayCb setOnClickListener isChecked = " + activated);
                if (!activated) {
                    combinePayLl.setActivated(true);
                    payMethodAdapter.setCombinePay(true);
                    payTypeDv.setVisibility(View.VISIBLE);
                    secondPayLl.setVisibility(View.VISIBLE);
                    // Posted to the UI queue so the adapter has applied setCombinePay before the
                    // selected position is read.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int displayNameId = payMethods.get(payMethodAdapter.getSelectedPositions().get(0)).getDisplayNameId();
                            if (displayNameId == 0) {
                                realTakeStrTv.setText(payMethods.get(payMethodAdapter.getSelectedPositions().get(0).intValue()).getApiName());
                            } else {
                                realTakeStrTv.setText(displayNameId);
                            }
                            realTakeTv.setText(NumberUtils.format(firstPay));
                            realTakeLl.performClick();
                        }
                    });
                } else {
                    combinePayLl.setActivated(false);
                    payMethodAdapter.setCombinePay(false);
                    payTypeDv.setVisibility(View.GONE);
                    secondPayLl.setVisibility(View.GONE);
                    int displayNameId = payMethods.get(payMethodAdapter.getSelectedPositions().get(0)).getDisplayNameId();
                    if (displayNameId == 0) {
                        realTakeStrTv.setText(payMethods.get(payMethodAdapter.getSelectedPositions().get(0).intValue()).getApiName());
                    } else {
                        realTakeStrTv.setText(displayNameId);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            realTakeLl.performClick();
                        }
                    });
                    firstPay = payAfterPointEx;
                    secondPay = BigDecimal.ZERO;
                    inputType = noneInput;
                    updatePayUI();
                }
                // Either way the member price may change with the method mix, so a recalculation
                // follows for a member.
                if (updateCustomerPrice()) {
                    payMethodChanged = true;
                    rerunPromotion();
                }
            }
        });
    }

    /**
     * Unselects the previous field and cursor, stopping any blinking cursor on its first frame,
     * then selects the given views. The last TextView among them becomes the keypad target, and
     * firstInput is reset so the next key replaces the field's text rather than appending to it.
     * Passing no views only clears.
     */
    private void setSelectedViews(View... views) {
        // 清除其他的选取
        if (selectedViews.size() > 0) {
            for (View view : selectedViews) {
                view.setSelected(false);
                view.setActivated(false);
                String tag = (String) view.getTag();
                AppLogger.debug("dis select view tag = " + tag);
                if (view instanceof ImageView && tag != null && tag.equals("cursor")) {
                    Drawable drawable = ((ImageView) view).getBackground();
                    if (drawable instanceof AnimationDrawable) {
                        AppLogger.debug("setSelectedViews 111 stop");
                        ((AnimationDrawable) drawable).stop();
                        ((AnimationDrawable) drawable).selectDrawable(0);
                    }
                }
            }
            selectedViews.clear();
            currentInputTv = null;
        }

        if (views == null) {
            return;
        }

        for (View view : views) {
            view.setSelected(true);
            view.setActivated(true);
            selectedViews.add(view);
            if (view instanceof TextView) {
                currentInputTv = (TextView) view;
            }
            String tag = (String) view.getTag();
            AppLogger.debug("select view tag = " + tag);
            if (view instanceof ImageView && tag != null && tag.equals("cursor")) {
                activeCursorIv = (ImageView) view;
                Drawable drawable = activeCursorIv.getBackground();
                if (drawable instanceof AnimationDrawable) {
                    AppLogger.debug("setSelectedViews 222 stop");
                    ((AnimationDrawable) drawable).stop();
                    ((AnimationDrawable) drawable).selectDrawable(0);
                }
            }
        }

        firstInput = true;
    }

    /**
     * Applies one keypad event. OK runs the checkout chain; digits, DEL and ALL_DEL edit the
     * selected field. The return value tells onKeyboardEvent whether to re-read the selected
     * field; it is true after an edit and in the branches that wait on a member refresh or a
     * pay-auth screen.
     */
    private boolean handleKeyInput(String event) {
        AppLogger.debug("inputText = " + event);

        if (currentInputTv == null) {
            return false;
        }

        // Nothing of the sale can be discounted, so editing the amount or the percent is refused;
        // the discount formula in onKeyboardEvent divides by this amount.
        if (canDiscountAmount.compareTo(BigDecimal.ZERO) == 0) {
            if (inputType == amountInput) {
                toast(R.string.order_can_not_change_amount);
                return false;
            }
            if (inputType == discountInput) {
                toast(R.string.order_can_not_change_amount);
                return false;
            }
        }

        // After submission OK no longer submits: it closes the screen once payment finished, or
        // records the press so finishPayment closes it later.
        if (event.equals("OK")) {
            if (hasSubmitOrderToServer) {
                if (payFinished) {
                    setResult(RESULT_OK);
                    finish();
                    postTakeOutPay();
                } else {
                    hasClickedOK = true;
                }
                return false;
            }

            // Discount below the cashier's floor needs another cashier's authorisation. Example:
            // floor 80 and discount 75 open the dialog; on success the floor becomes the
            // authoriser's and OK is sent again.
            if (lowestDiscount != null && new BigDecimal(lowestDiscount.intValue()).compareTo(discount) > 0) {
                toast(getString(R.string.lowest_discount_warning, "" + lowestDiscount,
                        NumberUtils.format(ViewUtils.normalizeDiscount(discount))));
                AuthDialog authDialog = AuthDialog.newInstance(SdkCashierAuth.AUTHID_LOWEST_DISCOUNT);
                authDialog.setDiscount(discount);
                authDialog.setAuthCallback(new AuthDialog.AuthCallback() {
                    @Override
                    public void onAuthSuccess(SdkCashier sdkCashier) {
                        lowestDiscount = sdkCashier.getLowestDiscount();
                        InputEvent inputEvent = new InputEvent();
                        inputEvent.setData("OK");
                        onKeyboardEvent(inputEvent);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                authDialog.show(this);
                return false;
            }

            // The balance method cannot be paid without a member, so OK opens the member search
            // instead.
            List<Integer> selectedPositions = payMethodAdapter.getSelectedPositions();
            for (Integer position : selectedPositions) {
                if (payMethods.get(position.intValue()).getCode().intValue() == 2
                        && RamStatic.sellingManager.sellingData.loginMember == null) {
                    ActivityNavigator.startCustomerSearch(this);
                    return false;
                }
            }

            // A negative discount arises when the typed amount is below the non-discountable part.
            // Example: discountable 80, non-discountable 20, typed 10 gives (10 - 20) × 100 / 80 =
            // -12.5, so OK is refused.
            if (discount.compareTo(BigDecimal.ZERO) < 0) {
                toast(UiHelper.getString(R.string.order_can_not_less_than) + NumberUtils.format(cannotDiscountAmount));
                return false;
            }

            // Negative change means the tendered amounts do not cover the payable.
            if (NumberUtils.parse(changeTv.getText().toString()).signum() == -1) {
                toast(R.string.ticket_money_less);
                return false;
            }

            // The checks below run in a fixed order; each one that must wait returns early and is
            // resumed by its callback sending OK again, while already-passed steps are skipped
            // through their flags.
            if (remarkConfirmed && markNoConfirmed) {
                // 储值支付的金额
                BigDecimal balancePay = BigDecimal.ZERO;
                // 是否需要校验会员
                boolean needCustomerCheck = false;
                // 是否有储值支付且金额大于0
                boolean hasBalancePay = false;

                // Finds the balance amount: the first amount if the balance method is first, or
                // the second amount if it is second, and only when that amount is positive.
                for (int i = 0; i < selectedPositions.size(); i++) {
                    Integer position = selectedPositions.get(i);
                    if (payMethods.get(position.intValue()).getCode().intValue() == 2) {
                        if (i == 0 && firstPay.compareTo(BigDecimal.ZERO) > 0) {
                            balancePay = firstPay.add(BigDecimal.ZERO);
                            needCustomerCheck = true;
                            hasBalancePay = true;
                            break;
                        }
                        if (i == 1 && secondPay.compareTo(BigDecimal.ZERO) > 0) {
                            balancePay = secondPay.add(BigDecimal.ZERO);
                            needCustomerCheck = true;
                            hasBalancePay = true;
                            break;
                        }
                    }
                }

                // Products discounted through a member-pass rule also need a current member, even
                // without balance payment.
                if (!needCustomerCheck) {
                    for (Product product : sellingData.resultPlus) {
                        if (product.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                            needCustomerCheck = true;
                        }
                    }
                }

                // Re-reads the member from the server; the reply stores the fresh member, clears
                // needRefreshCustomer and sends OK again.
                if (!isReturn && needCustomerCheck && needRefreshCustomer) {
                    showLoading(R.string.customer_refrush);
                    String searchCustomerTag = tag + "searchCustomers";
                    CouponConverter.searchCustomers("" + sellingData.loginMember.getUid(), searchCustomerTag);
                    addRequestTag(searchCustomerTag);
                    return true;
                }

                // With balance payment and no accepted credit, a short balance shows the recharge
                // dialog and stops. Choosing credit there sets creditConfirmed and retries OK; the
                // other button opens the member detail.
                if (needCustomerCheck && balancePay.compareTo(BigDecimal.ZERO) > 0 && !creditConfirmed
                        && !checkBalance(balancePay, new DialogCallbacks.DialogCallback() {
                    @Override
                    public void onCancel() {
                        if (creditEnable) {
                            creditConfirmed = true;
                            InputEvent inputEvent = new InputEvent();
                            inputEvent.setData("OK");
                            onKeyboardEvent(inputEvent);
                        }
                    }

                    @Override
                    public void onConfirm(Intent intent) {
                        openCustomerDetail();
                    }

                    @Override
                    public void onClose() {
                    }
                })) {
                    return false;
                }

                // A hang checkout with a member needs the member's credit flag to be 1.
                if (RamStatic.isHangCheckout() && sellingData.loginMember != null) {
                    if (sellingData.loginMember.getCredit() != 1) {
                        toast(getString(R.string.hang_not_allowed));
                        return false;
                    }
                    for (Integer position : payMethodAdapter.getSelectedPositions()) {
                        // For method code -600 the new debt must fit the credit limit. Example:
                        // limit 500, arrears 450, firstPay 80 give 530, which is refused; a null
                        // limit is refused too.
                        if (payMethods.get(position.intValue()).getCode().intValue() == -600) {
                            BigDecimal amountInArrear = BigDecimal.ZERO;
                            if (sellingData.loginMember.getAmountInArrear() != null) {
                                amountInArrear = amountInArrear.add(sellingData.loginMember.getAmountInArrear());
                            }
                            BigDecimal totalArrear = amountInArrear.add(firstPay);
                            if (sellingData.loginMember.getCreditLimit() != null
                                    && sellingData.loginMember.getCreditLimit().compareTo(totalArrear) >= 0) {
                                continue;
                            }
                            toast(getString(R.string.hanging_credit_notice,
                                    NumberUtils.format(sellingData.loginMember.getCreditLimit()),
                                    NumberUtils.format(sellingData.loginMember.getAmountInArrear())));
                            return false;
                        }
                    }
                }

                // A member with a pay password must authorise balance payment; a successful result
                // clears both auth flags and re-runs OK.
                if (needCustomerPayAuth && needCustomerCheck) {
                    if (ViewUtils.isFastClick()) {
                        return true;
                    }
                    ActivityNavigator.startCustomerPayAuth(this, sellingData.loginMember);
                    return true;
                }

                // When the confirmation setting is on, a member paying without balance is also
                // sent to the pay-auth screen once.
                if (AppSettings.customerPayConfirm && needCustomerConfirm && !hasBalancePay && sellingData.loginMember != null) {
                    if (ViewUtils.isFastClick()) {
                        return true;
                    }
                    ActivityNavigator.startCustomerPayAuth(this, sellingData.loginMember);
                    return true;
                }

                // Third-party methods go to the external payment app with their slot's amount and
                // stop the chain; the result comes back in onActivityResult, which clears
                // needThirdPay and re-runs OK.
                if (needThirdPay) {
                    for (int i = 0; i < selectedPositions.size(); i++) {
                        Integer position = selectedPositions.get(i);
                        SdkCustomerPayMethod payMethod = payMethods.get(position);
                        Integer payMethodCode = payMethod.getCode();
                        // Code 3 counts as third-party except under one company setting; codes
                        // listed in the shared third-party set always count, and the global flag
                        // must be on.
                        if ((payMethodCode.intValue() == 3 && !AppSettings.company.equals("sunmi")
                                || RamStatic.thirdPayCodes.contains(payMethodCode)) && AppFlags.thirdPayEnabled) {
                            if (isClickAllowed()) {
                                BigDecimal payMoney = i == 0 ? firstPay : secondPay;
                                String orderInfo;
                                // Only one company setting sends the order details as JSON to the
                                // payment app.
                                if (AppSettings.company.equals("landiERP")) {
                                    orderInfo = buildThirdPayOrderInfo(payMethod);
                                    AppLogger.debug("checkout", "orderInfo = " + orderInfo);
                                } else {
                                    orderInfo = null;
                                }
                                CheckoutLauncher.startThirdPay(this, RamStatic.sellingManager.preTicketUid, payMoney, payMethod,
                                        remarks, orderInfo, 16842);
                            }
                            return false;
                        }
                    }
                }

                // Recomputed on every pass so a changed selection never keeps an old online method
                // or amount.
                onlinePayMethod = null;
                onlinePayAmount = BigDecimal.ZERO;

                // 找到首个在线支付方式和支付金额
                if (selectedPositions.size() == 2) {
                    // With two methods, the first one the adapter counts as online wins, with its
                    // own slot's amount.
                    SdkCustomerPayMethod firstPayMethod = payMethods.get(selectedPositions.get(0));
                    SdkCustomerPayMethod secondPayMethod = payMethods.get(selectedPositions.get(1));
                    if (payMethodAdapter.isOnlinePay(firstPayMethod)) {
                        onlinePayMethod = firstPayMethod;
                        onlinePayAmount = onlinePayAmount.add(firstPay);
                    } else if (payMethodAdapter.isOnlinePay(secondPayMethod)) {
                        onlinePayMethod = secondPayMethod;
                        onlinePayAmount = onlinePayAmount.add(secondPay);
                    }
                } else if (selectedPositions.size() == 1) {
                    // With one method, a fixed set of codes or a general open-pay method is online
                    // and collects firstPay.
                    SdkCustomerPayMethod payMethod = payMethods.get(payMethodAdapter.getSelectedPositions().get(0));
                    Integer payMethodCode = payMethod.getCode();
                    if (payMethodCode.intValue() == 11 || payMethodCode.intValue() == 13 || payMethodCode.intValue() == 15
                            || payMethodCode.intValue() == 14 || payMethodCode.intValue() == 12 || payMethodCode.intValue() == 16
                            || payMethodCode.intValue() == -10004 || payMethod.isGeneralOpenPay()) {
                        onlinePayMethod = payMethod;
                        onlinePayAmount = firstPay;
                    }
                }

                AppLogger.debug("checkout", "onlinePayAmount >>>>> " + onlinePayAmount);

                // An online method that has not been paid yet starts the payment and stops the
                // chain; the onlinePayFinished flag lets the re-sent OK pass.
                if (onlinePayMethod != null && !onlinePayFinished) {
                    // A zero or negative payable cannot be collected online.
                    if (payAfterPointEx.compareTo(BigDecimal.ZERO) <= 0) {
                        toast(R.string.online_pay_more_than_zero);
                        return false;
                    }
                    // Without network the account dialog is shown instead; otherwise a card swipe
                    // or a code scan supplies the code, and its result starts startOnlinePayFlow
                    // or the card check from onActivityResult.
                    if (NetworkUtil.isNetworkAvailable()) {
                        if (onlinePayMethod.needSwipingCard()) {
                            ActivityNavigator.startSwipeCard(this);
                        } else {
                            ActivityLauncher.startScan(this, 1);
                        }
                    } else {
                        AccountDialogHelper.newInstance().show(this);
                    }
                    return false;
                }

                // Coupons used by the promotion result must be redeemed on the server before
                // submission.
                if (ListUtils.isNotEmpty(coupons) && ListUtils.isNotEmpty(sellingData.discountResult.getUsedPromotionCouponUids())
                        && !hasConfirmedCoupon) {
                    if (sellingData.discountResult != null) {
                        List<String> usedCouponCodes = sellingData.discountResult.getUsedCouponCodes();
                        AppLogger.debug("checkout", "getUsedCouponCodes size========= " + usedCouponCodes.size());
                        if (ListUtils.isNotEmpty(usedCouponCodes)) {
                            // Keeps only coupons whose code is in the used codes and whose
                            // promotion uid is in the used uids; each coupon stops at its first
                            // matching code.
                            List<CustomerPromotionCoupon> usedCoupons = new ArrayList<>(usedCouponCodes.size());
                            for (CustomerPromotionCoupon coupon : coupons) {
                                for (String couponCode : usedCouponCodes) {
                                    if (coupon.getCode().equals(couponCode)) {
                                        if (sellingData.discountResult.getUsedPromotionCouponUids().contains(coupon.getPromotionCouponUid())) {
                                            usedCoupons.add(coupon);
                                        }
                                        break;
                                    }
                                }
                            }
                            coupons.clear();
                            coupons.addAll(usedCoupons);
                        }
                    }

                    // Redemption goes one coupon at a time; onHttpRespond removes each redeemed
                    // coupon, redeems the next, and once the list is empty sets hasConfirmedCoupon
                    // and re-runs OK.
                    if (ListUtils.isNotEmpty(coupons)) {
                        // When the screen is not active the first call is delayed 30 ms on the
                        // coupon view's queue.
                        if (!isActive) {
                            couponTv.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    useCoupon(coupons.get(0));
                                }
                            }, 30L);
                        } else {
                            useCoupon(coupons.get(0));
                        }
                        return false;
                    }
                }

                // The flag goes up before the worker thread starts, so a second OK cannot submit
                // twice; inputs stay locked unless the wait-pay later fails.
                hasSubmitOrderToServer = true;
                disableInputs();
                submitOrder(thirdTicketPayment);
                return false;
            }

            // Mode 0 asks for both remark and mark number, mode 1 for the mark number only; each
            // result confirms what was entered and sends OK again.
            if (!remarkConfirmed && !markNoConfirmed) {
                openRemarkAndMarkNo(1058, 0);
            } else if (!markNoConfirmed) {
                openRemarkAndMarkNo(1058, 1);
            } else if (!remarkConfirmed) {
                openRemarkInput(1056);
            }
            return false;
        }

        // With managerCommType 3 or 4 the real-take field is never edited from the keypad.
        if ((AppSettings.managerCommType != 3 && AppSettings.managerCommType != 4) || inputType != realTakeInput) {
            // 非现金支付不能修改实收
            if (!combinePayLl.isActivated() && inputType == realTakeInput
                    && payMethods.get(payMethodAdapter.getSelectedPositions().get(0).intValue()).getCode().intValue() != 1) {
                // With one non-cash method the tendered amount always equals the payable.
                toast(R.string.no_cash_pay_can_not_change);
                return false;
            }

            // The first key after selecting a field replaces its text, and the blinking cursor
            // starts.
            if (firstInput) {
                AppLogger.debug("firstInput");
                currentInputTv.setText("");
                firstInput = false;
                currentInputTv.setSelected(false);
                if (activeCursorIv != null) {
                    AppLogger.debug("firstInput 222");
                    Drawable drawable = activeCursorIv.getBackground();
                    if (drawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) drawable).start();
                    }
                }
            }

            // DEL removes the last character, ALL_DEL empties the field, and any other key is
            // appended as text. Example: "12" followed by "5" gives "125".
            if (event.equals("DEL")) {
                if (currentInputTv.length() > 0) {
                    currentInputTv.setText(currentInputTv.getText().subSequence(0, currentInputTv.length() - 1));
                }
            } else if (event.equals("ALL_DEL")) {
                currentInputTv.setText("");
            } else {
                String inputText = currentInputTv.getText() + event;
                AppLogger.debug("inputText = " + inputText);
                currentInputTv.setText(inputText);
            }

            // Typing while the coupon field is selected drops all coupons and recalculates.
            if (inputType == couponInput && ListUtils.isNotEmpty(coupons)) {
                resetCoupon(false);
            }
            return true;
        }

        return false;
    }

    /**
     * Locks every control that could change the ticket while the submitted order is in progress;
     * enableInputs is its exact reverse.
     */
    private void disableInputs() {
        keyboardFragment.disableKeyboard();

        payMethodRv.setEnabled(false);
        payMethodAdapter.setEnable(false);
        couponBtn.setEnabled(false);

        discountSwitchBtn.setEnabled(false);

        combinePayLl.setEnabled(false);
        combinePayLl.setClickable(false);
        amountLl.setEnabled(false);
        realTakeLl.setEnabled(false);
        secondPayLl.setEnabled(false);
        pointExTv.setEnabled(false);
        remarkTv.setEnabled(false);
        guiderTv.setEnabled(false);
        numberTv.setEnabled(false);
    }

    /**
     * Called only when a wait-pay fails, so the cashier can change the payment and submit again.
     */
    private void enableInputs() {
        keyboardFragment.enableKeyboard();

        payMethodRv.setEnabled(true);
        payMethodAdapter.setEnable(true);
        couponBtn.setEnabled(true);

        discountSwitchBtn.setEnabled(true);

        combinePayLl.setEnabled(true);
        combinePayLl.setClickable(true);
        amountLl.setEnabled(true);
        realTakeLl.setEnabled(true);
        secondPayLl.setEnabled(true);
        pointExTv.setEnabled(true);
        remarkTv.setEnabled(true);
        guiderTv.setEnabled(true);
        numberTv.setEnabled(true);
    }

    /**
     * Redraws the amounts from the fields' values, skipping the field being typed into so its text
     * is not overwritten, and recomputes the change.
     */
    private void updatePayUI() {
        AppLogger.debug("updatePayUI originalAmount = " + originalAmount);
        AppLogger.debug("updatePayUI discountAmount = " + discountAmount);
        AppLogger.debug("updatePayUI discount = " + discount);
        AppLogger.debug("updatePayUI firstPay = " + firstPay);
        AppLogger.debug("updatePayUI secondPay = " + secondPay);
        AppLogger.debug("updatePayUI inputType = " + this.inputType);

        /**
         * 优惠后显示原价
         */
        if (originalAmount.compareTo(discountAmount) != 0) {
            // Shown struck through only when promotions or manual input changed the payable.
            originalAmountTv.setText(AppConstants.currencySymbol + NumberUtils.format(originalAmount));
            originalAmountTv.getPaint().setFlags(originalAmountTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            originalAmountTv.setVisibility(View.VISIBLE);
        } else {
            originalAmountTv.setText("");
            originalAmountTv.setVisibility(View.GONE);
        }

        if (payMethodAdapter.getSelectedPositions().size() == 1) {
            secondPayLl.setVisibility(View.GONE);
        } else {
            secondPayLl.setVisibility(View.VISIBLE);
        }

        if (this.inputType != amountInput) {
            amountTv.setText(NumberUtils.format(discountAmount));
        }

        if (this.inputType != discountInput) {
            discountTv.setText(NumberUtils.format(ViewUtils.normalizeDiscount(discount), "0", 2));
        }

        if (this.inputType != realTakeInput) {
            AppLogger.debug("updatePayUI 111 firstPay = " + firstPay);
            realTakeTv.setText(NumberUtils.format(firstPay));
        }

        if (this.inputType != secondPayInput) {
            AppLogger.debug("updatePayUI 111 secondPay = " + secondPay);
            secondPayTv.setText(NumberUtils.format(secondPay));
        }

        /**
         * 实收包含第二次付款情况
         */
        BigDecimal realTake = firstPay;
        // In combined mode both amounts count toward the tender.
        if (combinePayLl.isActivated()) {
            realTake = firstPay.add(secondPay);
        } else {
            int inputType = this.inputType;
        }

        AppLogger.debug("realTake = " + realTake);

        // Change is tender minus payable. Example: payable 85 and cash 100 give 15; combined 50
        // and 35 give 0.
        BigDecimal change = realTake.subtract(payAfterPointEx);
        changeTv.setText(NumberUtils.format(change));
    }

    /**
     * Leaves the screen. Hang checkouts just cancel; a takeout order cannot be left before
     * submission; an unsubmitted ordinary sale is restored before cancelling, and anything else
     * returns OK.
     */
    private void exitCheckout() {
        HangReceiptPrinter.onCheckoutExit();

        if (RamStatic.isHangCheckout()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // 网络订单未生成单据则提供提示不可退出
        if (isFromTakeout && !hasSubmitOrderToServer) {
            toast(R.string.takeout_order_checkout_back_tip);
            return;
        }

        // Undoes everything this screen applied to the shared sale (discount, points, coupons,
        // manual amount, member price) and recalculates, so the selling screen shows its earlier
        // prices.
        if (!sellingManager.isHangTicket && !hasSubmitOrderToServer) {
            sellingData.entireDiscount = NumberUtils.ONE_HUNDRED;
            sellingData.appliedCustomerPoint = BigDecimal.ZERO;
            sellingData.customerPointToUse = BigDecimal.ZERO;
            coupons = null;
            sellingData.usedCoupons = null;
            sellingData.manualAmount = null;
            // 还原原来的会员默认折扣率
            if (sellingData.loginMember != null) {
                setMemberDiscount(customerDiscount);
                setProductsCustomerPrice(true);
            }
            if (isCouponTextMode) {
                resetCoupon(true);
            } else {
                rerunPromotion();
            }
            setResult(RESULT_CANCELED);
        } else {
            // A submitted order or a hang ticket returns OK so the caller treats the sale as
            // handled.
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * The order of steps matters: views are bound before initCheckoutData writes to them, isReturn
     * is set before initPayMethods reads it, and initMarkNo runs before the mark-number button
     * state is decided.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        ButterKnife.bind(this);

        initTitle();
        // Also picks the ticket uid and the starting amounts that the rest of onCreate relies on.
        initCheckoutData();

        keyboardFragment = new CheckoutKeyboardFragment();
        getFragmentManager().beginTransaction()
                .add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName())
                .commit();

        isReturn = sellingManager.mode == 2;
        if (isReturn) {
            titleTv.setText(R.string.return_goods);
        } else {
            titleTv.setText(R.string.check_out);
        }

        /**
         * 提高autofit精确度
         */
        originalAmountTv.getPaint().setAntiAlias(true);

        initMarkNo();
        // The number button is active when the sale has tables (then it shows the table label) or
        // a real mark number.
        if (ListUtils.isNotEmpty(sellingData.sdkRestaurantTables)) {
            numberTv.setActivated(true);
            numberTv.setText(R.string.hang_type_table);
        } else if (!StringUtils.isEmpty(markNo) && !markNo.equals("0")) {
            numberTv.setActivated(true);
        } else {
            numberTv.setActivated(false);
        }

        numberTv.setVisibility(AppSettings.showMarkNo ? View.VISIBLE : View.GONE);

        if (selectGuider != null) {
            guiderTv.setActivated(true);
        } else {
            guiderTv.setActivated(false);
        }

        // Enabling the delivery option overrides any delivery type from the intent with the
        // CURRENT type.
        if (TokenStore.getDeliveryTypeEnable() && !isFromTakeout) {
            deliveryTypeTv.setVisibility(View.VISIBLE);
            deliveryTypeTv.setActivated(true);
            sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();
        } else {
            deliveryTypeTv.setVisibility(View.GONE);
        }

        /**
         * 初始化支付方式列表
         */
        initPayMethods();

        // Starts from the saved print setting; submitOrder saves it again if the cashier toggled
        // it.
        printLl.setActivated(AppSettings.receiptPrint);

        lowestDiscount = RamStatic.cashierData.getLoginCashier().getLowestDiscount();

        if (AppSettings.showOuterCustomer) {
            outerCustomerTv.setVisibility(View.VISIBLE);
        } else {
            outerCustomerTv.setVisibility(View.GONE);
        }

        // Runs after the first layout pass, when the list's view holders can exist; clicks and
        // keys wait for this.
        payMethodRv.post(new Runnable() {
            @Override
            public void run() {
                viewReady = true;
            }
        });

        // A required guider is asked for straight away when the sale has none.
        if (TokenStore.getGuiderRequired() && selectGuider == null) {
            chooseGuider();
        }

        // With a member, keys are ignored until setupPayMethodSelection has clicked the balance
        // method.
        if (sellingData.loginMember != null) {
            hasInitCustomerPay = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A recalculation that finished while the screen was inactive is run again so its result can
     * be applied.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (hasPendingRefresh) {
            hasPendingRefresh = false;
            rerunPromotion();
        }
    }

    private void setCurrencySymbol(String currencySymbol) {
        amountSymbolTv.setText(currencySymbol);
        realTakeSymbolTv.setText(currencySymbol);
        secondPaySymbolTv.setText(currencySymbol);
        changeSymbolTv.setText(currencySymbol);
        exMoneySymbolTv.setText(currencySymbol);
    }

    /**
     * Splits the sale into a part the whole-ticket discount can change and a part it cannot.
     * Example: sale 100 with a no-discount product of 30, a tag priced 2 on quantity 3 without
     * discount (6), and a service fee of 4 when fees are added here, gives 40 and 60. Hang
     * checkouts return at once, leaving both at zero.
     */
    public void calculateAmountAboutDiscount() {
        if (RamStatic.isHangCheckout()) {
            return;
        }

        AppLogger.debug("KKKKK caculateAmountAboutDiscount");

        cannotDiscountAmount = BigDecimal.ZERO;
        canDiscountAmount = BigDecimal.ZERO;

        for (Product product : sellingData.resultPlus) {
            // A no-discount product still counts as discountable when a member-pass discount was
            // applied to it.
            if (!product.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)
                    && product.getSdkProduct().isDisableDiscountProduct()) {
                AppLogger.debug("KKKKKK product = " + product.getSdkProduct().getName() + ", amount = " + product.getAmount());
                cannotDiscountAmount = cannotDiscountAmount.add(product.getAmount());
                continue;
            }
            List<SdkProductAttribute> tags = product.getTags();
            if (ListUtils.isNotEmpty(tags)) {
                BigDecimal allTagPrice = BigDecimal.ZERO;
                for (SdkProductAttribute item : tags) {
                    BigDecimal tagPrice = NumberUtils.parse(item.getAttributeValue());
                    // Only tags with a non-zero price that do not take the discount are excluded,
                    // priced per unit times quantity.
                    if (tagPrice.compareTo(BigDecimal.ZERO) != 0 && !item.enjoyDiscount()) {
                        allTagPrice = allTagPrice.add(tagPrice.multiply(product.getQty()));
                    }
                }
                AppLogger.debug("allTagPrice = " + allTagPrice);
                cannotDiscountAmount = cannotDiscountAmount.add(allTagPrice);
            }
        }

        // Service and package fees are excluded unless they are computed from the discount result.
        if (!AppSettings.serviceFeeBaseOnDiscountResult) {
            cannotDiscountAmount = cannotDiscountAmount.add(sellingData.discountResult.getServiceFee())
                    .add(sellingData.discountResult.getPackageFee());
        }

        canDiscountAmount = sellingData.amount.subtract(cannotDiscountAmount);

        AppLogger.debug("KKKKKK cannotDiscountAmount = " + cannotDiscountAmount + ", canDiscountAmount = " + canDiscountAmount);
    }

    /**
     * Applies the first enabled rounding rule. Example with 12.37: WipeZeroJiao gives 12,
     * WipeZeroFen 12.3, RoundingJiao 12.4, RoundingFen 12.37, RoundingYuan 12, and the default
     * rounds half up to 12.37. Without a user option the amount is left unrounded.
     */
    private void roundDiscountAmount() {
        if (RamStatic.userOption != null) {
            if (RamStatic.userOption.getBalanceWipeZeroJiao() == 1) {
                discountAmount = discountAmount.setScale(0, RoundingMode.DOWN);
            } else if (RamStatic.userOption.getBalanceWipeZeroFen() == 1) {
                discountAmount = discountAmount.setScale(1, RoundingMode.DOWN);
            } else if (RamStatic.userOption.getBalanceRoundingJiao() == 1) {
                AppLogger.debug("AAAAAAAAA");
                discountAmount = discountAmount.setScale(1, RoundingMode.HALF_UP);
            } else if (RamStatic.userOption.getBalanceRoundingFen() == 1) {
                AppLogger.debug("BBBBBBBBB");
                discountAmount = discountAmount.setScale(2, RoundingMode.HALF_UP);
            } else if (RamStatic.userOption.getBalanceRoundingYuan() == 1) {
                discountAmount = discountAmount.setScale(0, RoundingMode.HALF_UP);
            } else {
                AppLogger.debug("CCCCCCCCC");
                discountAmount = discountAmount.setScale(2, RoundingMode.HALF_UP);
            }
            AppLogger.debug("changePayAuto = " + changePayAuto);
        } else {
            changePayAuto = originalAmount.add(BigDecimal.ZERO);
        }
    }

    /**
     * Only turns the flag on; it is turned off by a successful pay-auth result.
     */
    private void checkCustomerPayAuth() {
        // 当前会员有设置支付密码则每次会员支付都需要支付密码验证
        if (RamStatic.userOption.getCustomerPayAuth() == 1 && sellingData.loginMember != null
                && !StringUtils.isEmpty(sellingData.loginMember.getPassword())) {
            needCustomerPayAuth = true;
        }
    }

    /**
     * Reads the caller's extras, assigns the ticket uid, and sets every amount to the sale total
     * after rounding, so payable, first pay and discount amount start equal and the discount
     * starts at 100.
     */
    private void initCheckoutData() {
        if (getIntent() != null) {
            isFromTakeout = getIntent().getBooleanExtra("isFromTakeout", false);
            webOrderNo = getIntent().getStringExtra("webOrderNo");
            webRemark = getIntent().getStringExtra("sourceRemark");
            reservationTime = getIntent().getStringExtra("webReservationTime");
            stockFlowType = getIntent().getIntExtra("stockFlowType", 1);
            warehouseUserName = getIntent().getStringExtra("warehouseUserName");
            warehouseUserId = getIntent().getLongExtra("warehouseUserId", 0L);
            orderSource = getIntent().getStringExtra("orderSource");
            shippingFee = (BigDecimal) getIntent().getSerializableExtra("shippingFee");

            SdkTicketDeliveryType webDeliveryType = (SdkTicketDeliveryType) getIntent().getSerializableExtra("webDeliveryType");
            if (webDeliveryType != null) {
                sdkTicketDeliveryType = webDeliveryType;
            }

            // Takeout orders cannot take coupons or a manual discount here.
            if (isFromTakeout) {
                couponDiscountBtnLl.setVisibility(View.GONE);
            }
        }

        /**
         * 网络订单沿用原网络单据订单号生成单据id
         */
        if (!TextUtils.isEmpty(webOrderNo)) {
            // A web order derives its ticket uid from its order number; other sales get a new uid,
            // which later failures replace.
            RamStatic.sellingManager.preTicketUid = WebOrderHelper.toTicketUid(webOrderNo);
        } else {
            RamStatic.sellingManager.preTicketUid = NumberUtils.newTicketUid();
        }

        AppLogger.debug("onCreateView preTicketUid = " + RamStatic.sellingManager.preTicketUid);

        sellingManager = RamStatic.sellingManager;
        sellingData = sellingManager.sellingData;

        calculateAmountAboutDiscount();

        originalAmount = sellingData.amount.add(BigDecimal.ZERO);

        discountAmount = originalAmount.add(BigDecimal.ZERO);
        roundDiscountAmount();

        payAfterPointEx = discountAmount.add(BigDecimal.ZERO);

        discount = NumberUtils.ONE_HUNDRED;
        firstPay = discountAmount.add(BigDecimal.ZERO);
        secondPay = BigDecimal.ZERO;

        if (sellingData.loginMember != null) {
            saveCustomerDiscount(sellingData.loginMember);
            maxPoint = sellingData.loginMember.getPoint();
        }

        if (sellingData.loginMember != null && ListUtils.isNotEmpty(sellingData.sdkShoppingCards)) {
            // The member's shopping cards are converted to an equivalent amount that checkBalance
            // adds to the balance.
            equivalentShoppingCardMoney = CheckoutSession.forShoppingCard(payAfterPointEx, sellingData.resultPlus, true)
                    .getShoppingCardMoney();
        }

        setCurrencySymbol(AppConstants.currencySymbol);

        refreshCoupons();

        // 将挂单表位的内存对象进行隔离分开
        restaurantTables.clear();
        if (ListUtils.isNotEmpty(sellingData.sdkRestaurantTables)) {
            for (SdkRestaurantTable sdkRestaurantTable : sellingData.sdkRestaurantTables) {
                try {
                    // A table that cannot be cloned is shared with the sale instead.
                    restaurantTables.add((SdkRestaurantTable) sdkRestaurantTable.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    restaurantTables.add(sdkRestaurantTable);
                }
            }
        }

        checkCustomerPayAuth();

        AppLogger.debug("initData firstPay = " + firstPay);
        AppLogger.debug("initData maxPoint = " + maxPoint);
    }

    /**
     * Reuses the sale's used-coupon list as this screen's list and shows the count with the coupon
     * panel, or clears the label when there are none.
     */
    private void refreshCoupons() {
        coupons = sellingData.usedCoupons;

        if (ListUtils.isNotEmpty(coupons)) {
            int couponCount = coupons.size();
            couponTv.setText(getString(R.string.coupon_use_num, Integer.valueOf(couponCount)));
            showCouponLayout();
        } else {
            couponTv.setText("");
        }
    }

    /**
     * Closes the coupon and discount panel, moves focus to the tendered field, sets the discount
     * back to 100 and drops coupons; both resets recalculate.
     */
    private void resetToRealTake() {
        inputType = realTakeInput;

        couponDiscountLl.setVisibility(View.GONE);
        discountLl.setVisibility(View.GONE);
        couponLl.setVisibility(View.GONE);
        discountDv.setVisibility(View.GONE);
        cancelIb.setVisibility(View.GONE);

        couponDiscountBtnLl.setVisibility(View.VISIBLE);

        setSelectedViews(realTakeTv, realTakeCursor);

        clearDiscountInput();
        resetCoupon(true);
    }

    /**
     * Sets up the default pay method after start or a member change: it resets points, shows the
     * point exchange when the rules allow, and clicks the right method in the list.
     */
    private void setupPayMethodSelection() {
        realTakeLl.performClick();

        usePoint = 0.0F;
        sellingData.appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
        pointExTv.setVisibility(View.GONE);

        // Point exchange is offered for sales only, when the point system is on with exchange type
        // 1, an amount or coupon groups exist, and the member has points.
        if (!isReturn
                && RamStatic.systemConfig != null
                && RamStatic.systemConfig.getEnable() == 1
                && RamStatic.systemConfig.getPointExchangeType() == 1
                && (RamStatic.systemConfig.getPointExchangeAmount().compareTo(BigDecimal.ZERO) > 0
                || ListUtils.isNotEmpty(RamStatic.couponGroups))
                && sellingData.loginMember != null
                && sellingData.loginMember.getPoint().signum() > 0) {
            pointExTv.setVisibility(View.VISIBLE);
        } else {
            pointExTv.setVisibility(View.GONE);
        }

        // When an existing sell ticket is edited, its first payment's method is selected and the
        // list is locked, without combined payment.
        if (sellingManager.sellTicketUid != 0L) {
            SdkTicketPayment sdkTicketPayment = sellingManager.sellTicketPayments.get(0);

            for (int i = 0; i < payMethods.size(); i++) {
                if (payMethods.get(i).getCode().equals(sdkTicketPayment.getPayMethodCode())) {
                    payMethodRv.smoothScrollToPosition(i);

                    final int finalI = i;
                    // The click waits 150 ms so the smooth scroll has created the row's view
                    // holder.
                    payMethodRv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            payMethodRv.findViewHolderForAdapterPosition(finalI).itemView.performClick();
                        }
                    }, 150L);
                    break;
                }
            }
            payMethodRv.setEnabled(false);
            combinePayLl.setActivated(false);
            return;
        }

        // 会员储值支付默认选择
        if (sellingData.loginMember != null) {
            int shoppingCardPosition = -1;

            for (int i = 0; i < payMethods.size(); i++) {
                if (payMethods.get(i).getCode().intValue() == 2) {
                    shoppingCardPosition = i;
                    break;
                }
            }

            if (shoppingCardPosition > -1) {
                payMethodRv.smoothScrollToPosition(shoppingCardPosition);

                final int shopCardPosition = shoppingCardPosition;

                payMethodRv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (payMethodRv != null) {
                            payMethodRv.findViewHolderForAdapterPosition(shopCardPosition).itemView.performClick();

                            AppLogger.debug("checkout", "*********hasInitCustomerPay===+" + hasInitCustomerPay);
                            hasInitCustomerPay = true;
                        }
                    }
                }, 150L);
                return;
            }
            payMethodRv.findViewHolderForAdapterPosition(0).itemView.performClick();
            hasInitCustomerPay = true;
            return;
        }

        // Without a member the first method is clicked, which sets the pay split through
        // afterSelect.
        payMethodRv.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /**
     * Writes every field from the current values, with change zero; the tendered field shows first
     * plus second.
     */
    private void setPayData() {
        AppLogger.debug("setPayData firstPay = " + firstPay);
        amountTv.setText(NumberUtils.format(discountAmount));
        realTakeTv.setText(NumberUtils.format(firstPay.add(secondPay)));
        secondPayTv.setText(NumberUtils.format(secondPay));
        discountTv.setText(NumberUtils.format(ViewUtils.normalizeDiscount(discount)));
        changeTv.setText(NumberUtils.format(BigDecimal.ZERO));
    }

    /**
     * Takeout orders keep their amounts. Otherwise the loading view stays up until a type 19
     * RefreshEvent is applied in onRerunPromotion.
     */
    private void rerunPromotion() {
        if (isFromTakeout) {
            return;
        }
        showLoading();
        sellingManager.recalculate();
    }

    /**
     * Selects the default method first, because its click sets firstPay and secondPay before
     * setPayData shows them.
     */
    @Override
    protected boolean delayInit() {
        setupPayMethodSelection();
        setPayData();
        return super.delayInit();
    }

    /**
     * Same rule as OK after submission; before submission it behaves like the back key.
     */
    @Override
    public void onTitleLeftClick(View v) {
        if (hasSubmitOrderToServer) {
            if (payFinished) {
                setResult(RESULT_OK);
                finish();
            } else {
                hasClickedOK = true;
            }
        } else {
            exitCheckout();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        com.a.a.a.b_2.KH().e(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Result 42 only stores the remark, while 1056 also resumes OK.
     */
    private void openRemarkInput(int requestCode) {
        Intent intent = new Intent(this, PopRemarkInputActivity.class);
        intent.putExtra("remark", remarks);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Mode 0 edits remark and mark number, mode 1 the mark number; result 1030 only stores them,
     * while 1058 also resumes OK.
     */
    private void openRemarkAndMarkNo(int requestCode, int mode) {
        Intent intent = new Intent(this, PopRemarkAndMarkNoActivity.class);
        intent.putExtra("intent_type", mode);
        intent.putExtra("intent_remark", remarks);
        intent.putExtra("intent_markno", markNo);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Ignored until the list is laid out and while a recalculation runs, so taps cannot act on
     * stale amounts.
     */
    @OnClick({R.id.amount_ll,
            R.id.cancel_ib,
            R.id.coupon_btn,
            R.id.coupon_empty_ll,
            R.id.coupon_ll,
            R.id.delivery_type_tv,
            R.id.discount_ll,
            R.id.discount_switch_btn,
            R.id.discount_switch_empty_ll,
            R.id.guider_tv,
            R.id.number_tv,
            R.id.outer_customer_tv,
            R.id.point_ex_tv,
            R.id.point_ll,
            R.id.print_ll,
            R.id.real_take_ll,
            R.id.remark_tv,
            R.id.second_pay_ll
    })
    public void onClick(View v) {
        if (!viewReady || SellingManager.recalculating) {
            return;
        }

        switch (v.getId()) {
            case R.id.amount_ll:
                // Editing the payable needs the discount permission; after authorisation the click
                // is repeated.
                if (hasDiscountAuth) {
                    inputType = amountInput;
                    setSelectedViews(amountTv, amountCursor);
                    break;
                }
                AuthDialog authDialog = AuthDialog.newInstance(SdkCashierAuth.AUTHID_MODIFY_RECEIPT_DST);
                authDialog.setAuthCallback(new AuthDialog.AuthCallback() {
                    @Override
                    public void onAuthSuccess(SdkCashier sdkCashier) {
                        hasDiscountAuth = true;
                        amountLl.performClick();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                authDialog.show(this);
                break;

            case R.id.cancel_ib:
                resetToRealTake();
                break;

            case R.id.coupon_btn:
                ActivityNavigator.startCoupon(this, false, null);
                break;

            case R.id.coupon_empty_ll:
                ActivityNavigator.startCoupon(this, false, null);
                break;

            case R.id.coupon_ll:
                ActivityNavigator.startCoupon(this, false, null);
                break;

            case R.id.delivery_type_tv:
                Intent intent = new Intent(this, PopDeliveryChooseActivity.class);
                if (sdkTicketDeliveryType != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("deliveryType", sdkTicketDeliveryType);
                    intent.putExtras(bundle);
                }
                ActivityNavigator.startDelivery(this, intent);
                break;

            case R.id.discount_ll:
                inputType = discountInput;
                setSelectedViews(discountTv, discountCursor);
                break;

            case R.id.discount_switch_btn:
                switchDiscount();
                break;

            case R.id.discount_switch_empty_ll:
                switchDiscount();
                break;

            case R.id.guider_tv:
                chooseGuider();
                break;

            case R.id.number_tv:
                openRemarkAndMarkNo(1030, 1);
                break;

            case R.id.outer_customer_tv:
                ActivityNavigator.startOuterCustomer(this, outerCustomer);
                break;

            // Without a member, the member search opens first and onRerunPromotion opens the
            // exchange after a member is picked.
            case R.id.point_ex_tv:
            case R.id.point_ll:
                if (sellingData.loginMember == null) {
                    customerTargetType = targetPointEx;
                    ActivityNavigator.startCustomerSearch(this);
                    break;
                }
                ActivityNavigator.startPointExchange(this, usePoint, sellingData.loginMember.getPoint(), discountAmount);
                break;

            // The toggle is only saved when the order is submitted.
            case R.id.print_ll:
                printLl.setActivated(!printLl.isActivated());
                break;

            case R.id.real_take_ll:
                inputType = realTakeInput;
                setSelectedViews(realTakeTv, realTakeCursor);
                break;

            case R.id.remark_tv:
                openRemarkInput(42);
                break;

            case R.id.second_pay_ll:
                inputType = secondPayInput;
                setSelectedViews(secondPayTv, secondPayCursor);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the discount panel with focus on the percent field, asking for authorisation first
     * when needed.
     */
    private void switchDiscount() {
        if (hasDiscountAuth) {
            inputType = discountInput;
            couponDiscountBtnLl.setVisibility(View.GONE);
            couponDiscountLl.setVisibility(View.VISIBLE);
            couponLl.setVisibility(View.GONE);
            discountDv.setVisibility(View.VISIBLE);
            discountLl.setVisibility(View.VISIBLE);
            cancelIb.setVisibility(View.VISIBLE);

            setSelectedViews(discountTv, discountCursor);
        } else {
            AuthDialog authDialog = AuthDialog.newInstance(SdkCashierAuth.AUTHID_MODIFY_RECEIPT_DST);
            authDialog.setAuthCallback(new AuthDialog.AuthCallback() {
                @Override
                public void onAuthSuccess(SdkCashier sdkCashier) {
                    hasDiscountAuth = true;
                    CheckoutActivity.this.onClick(discountSwitchBtn);
                }

                @Override
                public void onCancel() {
                }
            });
            authDialog.show(this);
        }
    }

    /**
     * Shows the coupon row in the shared panel and hides the discount row.
     */
    private void showCouponLayout() {
        couponDiscountBtnLl.setVisibility(View.GONE);
        couponDiscountLl.setVisibility(View.VISIBLE);
        discountLl.setVisibility(View.GONE);
        discountDv.setVisibility(View.VISIBLE);
        couponLl.setVisibility(View.VISIBLE);
        cancelIb.setVisibility(View.VISIBLE);
    }

    /**
     * Each request code handles one returned screen and returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Applies the chosen points to the sale in exchange mode 1 and recalculates, redrawing all
        // fields afterwards.
        if (requestCode == 17) {
            if (resultCode == RESULT_OK) {
                usePoint = data.getFloatExtra("usePoint", 0.0F);
                if (usePoint > 0.0F) {
                    pointExTv.setText(R.string.point_has_ex);
                    pointExTv.setActivated(true);
                    pointDv.setVisibility(View.VISIBLE);
                    pointLl.setVisibility(View.VISIBLE);

                    exPointTv.setText(getString(R.string.point_ex, NumberUtils.format(usePoint)));
                    exMoneyTv.setText(NumberUtils.format(RamStatic.sellingManager.sellingData.appliedMoneyFromCustomerPoint));
                } else {
                    pointExTv.setText(R.string.use_point);
                    pointExTv.setActivated(false);
                    pointDv.setVisibility(View.GONE);
                    pointLl.setVisibility(View.GONE);
                }

                sellingData.appliedCustomerPoint = new BigDecimal(usePoint);
                sellingData.customerPointToUse = new BigDecimal(usePoint);
                sellingData.pointExchangeMode = 1;

                refreshUiAfterRehandle = true;
                rerunPromotion();
            }
            return;
        }

        // Both result codes store the remark; 1056 came from OK, so OK is sent again on the UI
        // queue.
        if (requestCode == 42 || requestCode == 1056) {
            if (resultCode == RESULT_OK) {
                remarks = data.getStringExtra("remark");
                if (!StringUtils.isEmpty(remarks)) {
                    remarkTv.setActivated(true);
                } else {
                    remarkTv.setActivated(false);
                }

                remarkConfirmed = true;

                if (requestCode == 1056) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            InputEvent inputEvent = new InputEvent();
                            inputEvent.setData("OK");
                            onKeyboardEvent(inputEvent);
                        }
                    });
                }
            }
            return;
        }

        // A guider with uid 0 counts as none for the button state.
        if (requestCode == 41) {
            if (resultCode == RESULT_OK) {
                selectGuider = (SdkGuider) data.getSerializableExtra("singleGuider");
                if (selectGuider != null && selectGuider.getUid() != 0L) {
                    guiderTv.setActivated(true);
                } else {
                    guiderTv.setActivated(false);
                }
            }
            return;
        }

        // Both result codes store remark and mark number and confirm both; 1058 came from OK and
        // resumes it after the keypad frame's next pass.
        if (requestCode == 1030 || requestCode == 1058) {
            if (resultCode == RESULT_OK) {
                remarks = data.getStringExtra("intent_remark");
                markNo = data.getStringExtra("intent_markno");
                if (!StringUtils.isEmpty(remarks)) {
                    remarkTv.setActivated(true);
                } else {
                    remarkTv.setActivated(false);
                }

                markNoConfirmed = true;
                remarkConfirmed = true;

                if (requestCode == 1058) {
                    keyboardFl.post(new Runnable() {
                        @Override
                        public void run() {
                            InputEvent inputEvent = new InputEvent();
                            inputEvent.setData("OK");
                            onKeyboardEvent(inputEvent);
                        }
                    });
                }
            }
            return;
        }

        // A member was picked: load its discount, mark the member as changed and recalculate, so
        // the result redoes the pay-method selection.
        if (requestCode == 27) {
            if (resultCode == RESULT_OK) {
                checkCustomerPayAuth();
                refreshCoupons();
                sellingData.loginMember = RamStatic.sellingManager.sellingData.loginMember;
                saveCustomerDiscount(sellingData.loginMember);
                customerChanged = true;
                needRefreshCustomer = true;
                rerunPromotion();
            }
            return;
        }

        // Handled whatever the result code is, recalculating with the member treated as changed.
        if (requestCode == 28) {
            refreshCoupons();
            customerChanged = true;
            rerunPromotion();
            return;
        }

        // Pay authorisation succeeded, so both auth flags clear and OK runs again.
        if (requestCode == 43) {
            if (resultCode == RESULT_OK) {
                needCustomerPayAuth = false;
                needCustomerConfirm = false;
                handleKeyInput("OK");
            }
            return;
        }

        // A scanned code starts the online payment with a timeout of 10.
        if (requestCode == 58) {
            if (resultCode == RESULT_OK) {
                thirdPartyNumber = data.getStringExtra("qrCode");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startOnlinePayFlow(10);
                    }
                });
            }
            return;
        }

        // Result of the external payment app: success stores its payment and serial, then re-runs
        // OK; failure shows the error and takes a new ticket uid.
        if (requestCode == CheckoutLauncher.REQUEST_CODE) {
            AppLogger.debug("resultCode = " + resultCode);
            if (data == null) {
                // The payment app was left without an answer: the next attempt gets a new ticket uid.
                RamStatic.sellingManager.preTicketUid = NumberUtils.newTicketUid();
                return;
            }
            PayResultData payResultData = (PayResultData) data.getSerializableExtra("payResultData");
            thirdPayResultCode = payResultData.getResultCode();
            if (resultCode == RESULT_OK) {
                if (thirdPayResultCode == 0) {
                    toast(R.string.pay_success);
                } else {
                    showWarningDialog(getString(R.string.order_pay_unconfirm_warning));
                }

                thirdTicketPayment = (SdkTicketPayment) data.getSerializableExtra("pay_type");
                needThirdPay = false;

                thirdPartyPayments = payResultData.getThirdPartyPayments();
                if (ListUtils.isNotEmpty(thirdPartyPayments)) {
                    if ("WPOS-MINI".equals(Build.MODEL)) {
                        mobileInputPayCode = thirdPartyPayments.get(0).getPayCode();
                        mobileInputPayName = thirdPartyPayments.get(0).getPayName();
                    }

                    String sn = thirdPartyPayments.get(0).getSn();
                    AppLogger.debug("checkout", "thirdPaySn >>> " + sn);
                    // Example: remarks "table 5" and serial "A1" give "table 5(A1)"; with no
                    // remarks the serial alone.
                    remarks = remarks != null ? remarks + "(" + sn + ")" : sn;
                }

                onlinePayFinished = true;
                handleKeyInput("OK");
            } else {
                toast(payResultData.getErrorMsg());
                RamStatic.sellingManager.preTicketUid = NumberUtils.newTicketUid();
            }
            return;
        }

        // Any result carrying data sets the delivery type, which may be null.
        if (requestCode == 78) {
            if (data != null) {
                sdkTicketDeliveryType = (SdkTicketDeliveryType) data.getSerializableExtra("deliveryType");
                AppLogger.debug("checkout", "deliveryType = "
                        + (sdkTicketDeliveryType == null ? null : sdkTicketDeliveryType.getName()));
                if (sdkTicketDeliveryType == null) {
                    deliveryTypeTv.setActivated(false);
                } else {
                    deliveryTypeTv.setActivated(true);
                }
            }
            return;
        }

        if (requestCode == 141) {
            if (resultCode == RESULT_OK) {
                String cardNo = data.getStringExtra("card_no");
                AppLogger.debug("checkout", ">>>>>>>>>> -------- " + prePay);
                // Marks the card payment as prepaid for the next submission. The online method
                // and its amount are checked.
                prePay = 1;
                // The loading dialog uses the check tag, so its outcome reaches the online branch
                // of onLoadingEvent.
                SdkCustomerPayMethod payMethod = onlinePayMethod;
                String checkTag = tag + "generalCodeCheckRequest";
                OnlinePayApi.generalCodeCheck(RamStatic.sellingManager.preTicketUid, onlinePayAmount, payMethod.getName(), cardNo,
                        checkTag, ApiRequest.getPayRetryPolicy());
                addRequestTag(checkTag);
                loadingDialog = LoadingDialog.newInstance(checkTag, UiHelper.getString(R.string.online_pay_ing), 3, 10);
                loadingDialog.show(this);
            }
            return;
        }

        // The outer customer may come back null, which clears it.
        if (requestCode == 174) {
            if (resultCode == RESULT_OK) {
                outerCustomer = (OuterCustomer) data.getSerializableExtra("OUT_CUSTOMER");
                if (outerCustomer != null) {
                    outerCustomerTv.setActivated(true);
                } else {
                    outerCustomerTv.setActivated(false);
                }
            }
            return;
        }

        // Coupons picked: points to use are reset and the sale recalculated. No coupons, or a
        // cancel with none left, closes the open panel and refreshes the label.
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                coupons = sellingData.usedCoupons;
                inputType = noneInput;
                if (ListUtils.isNotEmpty(coupons)) {
                    sellingData.customerPointToUse = BigDecimal.ZERO;
                    refreshCoupons();
                    rerunPromotion();
                } else {
                    if (cancelIb.getVisibility() == View.VISIBLE) {
                        resetToRealTake();
                    }
                    refreshCoupons();
                    rerunPromotion();
                }
            } else if (ListUtils.isEmpty(coupons)) {
                if (cancelIb.getVisibility() == View.VISIBLE) {
                    resetToRealTake();
                }
                refreshCoupons();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back leaves the screen; every key is swallowed while keys are locked, the list is not ready
     * or a recalculation runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!keyLocked && viewReady && !SellingManager.recalculating) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                exitCheckout();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * onKeyboardEvent's discount branch reads discountTv, so writing 100 there and sending an
     * empty key resets the sale's whole-ticket discount and recalculates. The previous input type
     * is restored afterwards.
     */
    private void clearDiscountInput() {
        refreshUiAfterRehandle = true;

        int selectedInputType = inputType;

        inputType = discountInput;
        firstInput = false;
        discountTv.setText(NumberUtils.format(ViewUtils.normalizeDiscount(NumberUtils.ONE_HUNDRED)));
        InputEvent inputEvent = new InputEvent();
        inputEvent.setData("");
        onKeyboardEvent(inputEvent);

        inputType = selectedInputType;
        firstInput = true;
    }

    /**
     * Drops all coupons and points to use, posts a SaleEvent of type 3 and recalculates;
     * clearCouponText also clears the label and asks for a full redraw.
     */
    private void resetCoupon(boolean clearCouponText) {
        AppLogger.debug("resetCoupon");
        isCouponTextMode = false;
        if (clearCouponText) {
            refreshUiAfterRehandle = true;
            couponTv.setText("");
        }
        coupons = null;
        sellingData.usedCoupons = null;
        sellingData.customerPointToUse = BigDecimal.ZERO;
        SaleEvent saleEvent = new SaleEvent();
        saleEvent.setType(3);
        BusProvider.getInstance().post(saleEvent);
        rerunPromotion();
    }

    /**
     * Redeems one coupon for the current ticket uid and member (0 without member); the reply comes
     * to onHttpRespond under the use_coupon tag.
     */
    private void useCoupon(CustomerPromotionCoupon coupon) {
        showLoading();

        String url = ApiConfig.getUrl("auth/promotioncouponcode/use/");
        Map<String, Object> paramMap = new HashMap<>(ApiConfig.commonParams);
        paramMap.put("code", coupon.getCode());
        paramMap.put("customerUid", sellingData.loginMember == null ? 0L : sellingData.loginMember.getUid());
        paramMap.put("ticketUid", RamStatic.sellingManager.preTicketUid);
        paramMap.put("promotionCouponUid", coupon.getPromotionCouponUid());

        String useCouponTag = tag + "use_coupon";
        ApiRequest request = new ApiRequest<>(url, paramMap, null, useCouponTag);
        PosApplication.getRequestQueue().add(request);

        addRequestTag(useCouponTag);
    }

    /**
     * Sends an online payment. Codes 79 and 78 go through the code check, the others through the
     * pay-online endpoint, with Alipay product lines added for code 11. The loading dialog uses
     * the onlinePay tag so its outcome returns to onLoadingEvent.
     */
    public void startOnlinePay(long ticketUid, String onlineAuthCode, BigDecimal onlinePayMoney, SdkCustomerPayMethod customerPayMethod, int timeout) {
        int onlinePayCode = customerPayMethod.getCode();
        String onlinePayName = customerPayMethod.getName();
        String onlinePayTag = tag + "onlinePay";

        if (onlinePayCode != 79 && onlinePayCode != 78) {
            String url = ApiConfig.getUrl(ApiConfig.hostUrl, "pos/v1/payment/PayOnline/");

            Map<String, Object> paramMap = new HashMap<>(ApiConfig.commonParams);
            paramMap.put("ticketUid", ticketUid);
            paramMap.put("code", onlineAuthCode);
            paramMap.put("totalAmount", onlinePayMoney.toPlainString());
            paramMap.put("paymethodCode", onlinePayCode);
            if (onlinePayCode == 11) {
                List<AliPayProductItem> aliPayProductItems = OnlinePayApi.toAliPayItems(sellingData.resultPlus);
                if (ListUtils.isNotEmpty(aliPayProductItems)) {
                    paramMap.put("products", aliPayProductItems);
                }
            }

            ApiRequest request = new ApiRequest<>(url, paramMap, null, onlinePayTag);
            // Codes 11 and 13 use the pay retry policy, the others the online-pay retry policy.
            if (onlinePayCode != 11 && onlinePayCode != 13) {
                request.setRetryPolicy(ApiRequest.getOnlinePayRetryPolicy());
            } else {
                request.setRetryPolicy(ApiRequest.getPayRetryPolicy());
            }
            PosApplication.getRequestQueue().add(request);

            addRequestTag(onlinePayTag);
        } else {
            OnlinePayApi.generalCodeCheck(ticketUid, onlinePayMoney, onlinePayName, onlineAuthCode, onlinePayTag,
                    ApiRequest.getCodeCheckRetryPolicy());
            addRequestTag(onlinePayTag);
        }

        loadingDialog = LoadingDialog.newInstance(tag + "onlinePay", UiHelper.getString(R.string.online_pay_ing), 3, timeout);
        loadingDialog.show(this);
    }

    /**
     * 在线支付
     *
     * @param timeout
     */
    private void startOnlinePayFlow(int timeout) {
        if (onlinePayMethod != null) {
            AppLogger.debug("checkout", "startOnlinePay name = >>> " + onlinePayMethod.getName());
            if (onlinePayMethod.isGeneralOpenPay()) {
                String checkTag = tag + "generalCodeCheckRequest";
                OnlinePayApi.generalCodeCheck(RamStatic.sellingManager.preTicketUid, onlinePayAmount,
                        onlinePayMethod.getName(), thirdPartyNumber, checkTag, ApiRequest.getPayRetryPolicy());
                addRequestTag(checkTag);

                loadingDialog = LoadingDialog.newInstance(checkTag, UiHelper.getString(R.string.online_pay_ing), 3, timeout);
                loadingDialog.show(this);
            } else {
                startOnlinePay(RamStatic.sellingManager.preTicketUid, thirdPartyNumber, onlinePayAmount, onlinePayMethod, timeout);
            }
        }
    }

    /**
     * Marks payment done and closes the screen when OK was already pressed or the keep-window
     * option is 0; otherwise the screen stays until OK.
     */
    private void finishPayment() {
        HangReceiptPrinter.onCheckoutFinish();
        payFinished = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLogger.debug("hasClickedOK = " + hasClickedOK);
                AppLogger.debug("getBalanceKeepWindow = " + RamStatic.userOption.getBalanceKeepWindow());
                if (hasClickedOK || RamStatic.userOption.getBalanceKeepWindow() == 0) {
                    setResult(RESULT_OK);
                    finish();
                    postTakeOutPay();
                }
            }
        });
    }

    /**
     * Snapshots the products on the calling thread, then builds and submits the session on a new
     * thread.
     */
    private void submitOrder(final SdkTicketPayment ticketPayment) {
        ticketProducts = new ArrayList<>(sellingData.resultPlus.size());
        for (Product product : sellingData.resultPlus) {
            ticketProducts.add(product.deepCopy());
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                BigDecimal change = NumberUtils.parse(changeTv.getText().toString());
                List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>(2);

                // Without a stored third-party payment, one row is built per selected method in
                // slot order.
                if (ticketPayment == null) {
                    List<Integer> selectedPositions = payMethodAdapter.getSelectedPositions();
                    for (int i = 0; i < selectedPositions.size(); i++) {
                        if (selectedPositions.get(i) != null) {
                            SdkCustomerPayMethod one = payMethods.get(selectedPositions.get(i));

                            SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
                            sdkTicketPayment.setPayMethod(one.getApiName());
                            sdkTicketPayment.setName(one.getName());

                            if ("WPOS-MINI".equals(Build.MODEL) && mobileInputPayName != null) {
                                sdkTicketPayment.setPayMethodCode(mobileInputPayCode);
                                sdkTicketPayment.setPayMethod(mobileInputPayName);
                            } else {
                                sdkTicketPayment.setPayMethodCode(one.getCode());
                            }

                            BigDecimal payAmount;
                            if (i == 0) {
                                payAmount = firstPay;
                            } else {
                                payAmount = secondPay;
                            }

                            /**
                             * 现金支付需要减去找零金额
                             */
                            if (one.getCode().intValue() == 1) {
                                payAmount = payAmount.subtract(change);
                            }

                            sdkTicketPayment.setAmount(payAmount);
                            sdkTicketPayments.add(sdkTicketPayment);
                        }
                    }
                } else {
                    sdkTicketPayments.add(ticketPayment);
                }

                // When no row was built, a zero row with the first of all pay methods is added, so
                // the ticket always has a payment.
                if (sdkTicketPayments.size() == 0) {
                    SdkCustomerPayMethod sdkCustomerPayMethod = RamStatic.allPayMethods.get(0);
                    SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
                    sdkTicketPayment.setPayMethod(sdkCustomerPayMethod.getName());
                    sdkTicketPayment.setPayMethodCode(sdkCustomerPayMethod.getCode());
                    sdkTicketPayment.setAmount(BigDecimal.ZERO);
                    sdkTicketPayments.add(sdkTicketPayment);
                }

                checkoutSession = new CheckoutSession(RamStatic.sellingManager.preTicketUid,
                        originalAmount,
                        canDiscountAmount,
                        discountAmount,
                        change,
                        sdkTicketPayments);

                checkoutSession.setReturn(isReturn);
                checkoutSession.setPrintLabel(false);
                checkoutSession.setProducts(ticketProducts);
                checkoutSession.setThirdPartyPayments(thirdPartyPayments);
                checkoutSession.setFromTakeout(isFromTakeout);
                checkoutSession.setWebOrderNo(webOrderNo);
                checkoutSession.setReservationTime(reservationTime);

                // A single third-party row also counts as prepaid.
                if (ListUtils.isNotEmpty(sdkTicketPayments) && sdkTicketPayments.size() == 1
                        && OnlinePayApi.isThirdPartyCode(sdkTicketPayments.get(0).getPayMethodCode())) {
                    checkoutSession.setPrePayAmount(sdkTicketPayments.get(0).getAmount());
                }

                if (sellingData.loginMember != null) {
                    SdkCustomer comparedCustomer;
                    try {
                        comparedCustomer = (SdkCustomer) sellingData.loginMember.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        comparedCustomer = null;
                    }

                    // A clone of the member goes into the session with the applied points and
                    // their money value.
                    if (comparedCustomer != null) {
                        BigDecimal applyPoint = sellingData.appliedCustomerPoint.add(BigDecimal.ZERO);
                        BigDecimal applyMoneyFromPoint = sellingData.appliedMoneyFromCustomerPoint.add(BigDecimal.ZERO);
                        checkoutSession.setCustomer(comparedCustomer, BigDecimal.ZERO, applyPoint, BigDecimal.ZERO, applyMoneyFromPoint);
                    }
                }

                checkoutSession.setRestaurantTables(restaurantTables);
                checkoutSession.setSdkGuider(selectGuider);
                AppLogger.debug("selectGuider = " + String.valueOf(selectGuider));

                checkoutSession.setSdkTicketDeliveryType(sdkTicketDeliveryType);

                String markNoStr = AppSettings.markNoPrefix + markNo;
                AppLogger.debug("checkout", "markNOStr == " + markNoStr);
                // The prefix is joined to the mark number; only an empty result becomes "0".
                String finalMarkNo = markNoStr.equals("") ? "0" : markNoStr;
                checkoutSession.setMarkNO(finalMarkNo);

                // A toggled print setting is saved for later checkouts.
                boolean printReceipt = printLl.isActivated();
                if (AppSettings.receiptPrint != printReceipt) {
                    TokenStore.saveReceiptPrint(printReceipt);
                    AppSettings.receiptPrint = printReceipt;
                }

                checkoutSession.setPrintReceipt(printReceipt);
                checkoutSession.setHangTicket(sellingManager.isHangTicket);
                checkoutSession.setCombineTable(sellingManager.isCombineTable);
                checkoutSession.setSplitTable(sellingManager.isSplitTable);

                // 网络订单备注加上来源
                String remark;
                // Example: web remark "A" and remarks "B" give "A  B"; an outer customer adds its
                // mobile number in square brackets.
                if (!TextUtils.isEmpty(webRemark)) {
                    remark = webRemark + (remarks == null ? "" : "  " + remarks);
                } else {
                    remark = remarks;
                }

                if (outerCustomer != null) {
                    if (remark != null) {
                        remark = remark + "[" + outerCustomer.getMobile() + "]";
                    } else {
                        remark = "[" + outerCustomer.getMobile() + "]";
                    }
                }

                checkoutSession.setRemark(remark);
                checkoutSession.setSellTicketUid(sellingManager.sellTicketUid);

                if (sellingData.discountResult != null) {
                    checkoutSession.setTaxFee(sellingData.discountResult.getTaxFee());
                    checkoutSession.setServiceFee(sellingData.discountResult.getServiceFee());
                    checkoutSession.setRounding(sellingData.discountResult.getRounding());
                }

                checkoutSession.setThirdPayResultCode(thirdPayResultCode);
                checkoutSession.setPaidFirst(isPaidFirst);
                checkoutSession.setPrePay(prePay);
                checkoutSession.setStockFlowType(stockFlowType);
                checkoutSession.setWarehouseUserName(warehouseUserName);
                checkoutSession.setWarehouseUserId(warehouseUserId);
                checkoutSession.setOrderSource(orderSource);
                checkoutSession.setShippingFee(shippingFee);

                checkoutSession.submit();

                // The prepaid flag applies to this submission only.
                prePay = 0;

                TokenStore.setTicketChanged(true);

                // Payments that need confirmation keep the screen open with a wait dialog;
                // onTicketUploadEvent watches the ticket uid stored here.
                if (!checkoutSession.needWaitPay()) {
                    finishPayment();
                } else {
                    DataUploader.currentCheckTicketUid = RamStatic.sellingManager.preTicketUid;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog = LoadingDialog.newInstance(CheckoutActivity.this.tag + "waitPay", getString(R.string.paying));
                            loadingDialog.show(CheckoutActivity.this);
                        }
                    });
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Ignored while a recalculation runs, before initialisation, before the default member
     * selection, and while inactive unless an online payment finished.
     */
    @Subscribe
    public void onKeyboardEvent(InputEvent inputEvent) {
        AppLogger.debug("onKeyboardEvent isActive = " + isActive);
        AppLogger.debug("checkout", "onKeyboardEvent hasInitCustomerPay===+" + hasInitCustomerPay);
        AppLogger.debug("checkout", "onKeyboardEvent hasIninted===+" + hasInited);
        if ((!onlinePayFinished && !isActive) || SellingManager.recalculating || !hasInited || !hasInitCustomerPay) {
            return;
        }

        String event = inputEvent.getData();
        AppLogger.debug("onKeyboardEvent = " + event);
        if (handleKeyInput(event)) {
            if (inputType == amountInput) {
                // The typed payable sets the discount: (amount - non-discountable) × 100 /
                // discountable. Example: 84, 20 and 80 give 80. The sale gets it as a manual
                // amount with no whole-ticket discount.
                discountAmount = NumberUtils.parse(currentInputTv.getText().toString());
                discount = discountAmount.subtract(cannotDiscountAmount).multiply(NumberUtils.ONE_HUNDRED)
                        .divide(canDiscountAmount, 9, RoundingMode.HALF_EVEN);

                sellingData.entireDiscount = NumberUtils.ONE_HUNDRED;
                sellingData.manualAmount = discountAmount;
                sellingData.customerPointToUse = BigDecimal.ZERO;
                rerunPromotion();
            }

            if (inputType == discountInput) {
                // An unparsable percent counts as 100, and it then replaces any manual amount.
                discount = NumberUtils.parse(discountTv.getText().toString(), NumberUtils.ONE_HUNDRED);
                discount = ViewUtils.normalizeDiscount(discount);

                sellingData.manualAmount = null;
                sellingData.entireDiscount = discount;
                sellingData.customerPointToUse = BigDecimal.ZERO;
                rerunPromotion();
            }

            if (inputType == realTakeInput) {
                AppLogger.debug("payAfterPointEx = " + payAfterPointEx);

                // Non-cash tender is capped at the payable. Example: payable 85 and card 90 give
                // 85, and the field is rewritten.
                firstPay = NumberUtils.parse(currentInputTv.getText().toString());

                // 非现金支付实收不能超过应收
                if (firstPay.compareTo(payAfterPointEx) > 0
                        && payMethods.get(payMethodAdapter.getSelectedPositions().get(0).intValue()).getCode().intValue() != 1) {
                    firstPay = payAfterPointEx;
                    currentInputTv.setText(NumberUtils.format(firstPay));
                }

                // With two methods the second takes what the first leaves. Example: payable 100
                // and first 30 give 70.
                if (combinePayLl.isActivated() && payMethodAdapter.getSelectedPositions().size() > 1
                        && firstPay.compareTo(payAfterPointEx) < 0) {
                    secondPay = payAfterPointEx.subtract(firstPay);
                } else {
                    secondPay = BigDecimal.ZERO;
                }

                updatePayUI();
            }

            if (inputType == secondPayInput) {
                if (payMethodAdapter.getSelectedPositions().size() == 2) {
                    // The second amount is capped at the payable and the first takes the rest.
                    // Example: payable 100 and second 130 give 100 and 0.
                    secondPay = NumberUtils.parse(currentInputTv.getText().toString());
                    if (secondPay.compareTo(payAfterPointEx) > 0) {
                        secondPay = payAfterPointEx;
                        firstPay = payAfterPointEx.subtract(secondPay);
                        currentInputTv.setText(NumberUtils.format(secondPay));
                    } else {
                        firstPay = payAfterPointEx.subtract(secondPay);
                    }
                } else {
                    secondPay = BigDecimal.ZERO;
                    firstPay = payAfterPointEx.add(BigDecimal.ZERO);
                }

                updatePayUI();
            }
        }
    }

    /**
     * Handles only replies whose tag this screen registered; success and failure are split by
     * request.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String respondTag = apiRespondData.getTag();

        AppLogger.debug("PayFragment respondTag = " + respondTag);

        if (!requestTags.contains(respondTag)) {
            return;
        }

        AppLogger.debug("data.isSuccess() = " + apiRespondData.isSuccess());

        hideLoading();
        if (apiRespondData.isSuccess()) {
            // A redeemed coupon is removed; the next is redeemed, or OK re-runs once none remain.
            if (respondTag.equals(tag + "use_coupon")) {
                if (coupons.size() > 0) {
                    coupons.remove(0);
                }

                if (coupons.size() > 0) {
                    useCoupon(coupons.get(0));
                } else {
                    isCouponTextMode = false;
                    hasConfirmedCoupon = true;
                    handleKeyInput("OK");
                }
            } else if (respondTag.equals(tag + "onlinePay") || respondTag.equals(tag + "generalCodeCheckRequest")) {
                // A success while the trade-number dialog is open completes the payment directly.
                if (tradeNoInputDialog != null && tradeNoInputDialog.isAdded()) {
                    AppLogger.debug("checkout", "forceCheckoutDialog isAdd >>> " + tradeNoInputDialog.isAdded());
                    tradeNoInputDialog.dismissAllowingStateLoss();
                    onlinePayFinished = true;
                    InputEvent inputEvent = new InputEvent();
                    inputEvent.setData("OK");
                    onKeyboardEvent(inputEvent);
                    return;
                }

                if (loadingDialog != null) {
                    LoadingEvent loadingEvent = new LoadingEvent();
                    loadingEvent.setTag(respondTag);
                    loadingEvent.setStatus(1);
                    loadingEvent.setMsg(UiHelper.getString(R.string.pay_success));
                    BusProvider.getInstance().post(loadingEvent);
                }
            } else if (respondTag.equals(tag + "waitOnlinePayStatus")) {
                return;
            } else if (respondTag.equals(tag + "searchCustomers")) {
                hideLoading();
                SdkCustomer newCustomer = (SdkCustomer) apiRespondData.getResult();

                if (newCustomer == null) {
                    hideLoading();
                    toast(R.string.search_no_customers);
                    return;
                }

                sellingData.loginMember = newCustomer;
                needRefreshCustomer = false;

                saveCustomerDiscount(sellingData.loginMember);

                InputEvent inputEvent = new InputEvent();
                inputEvent.setData("OK");
                onKeyboardEvent(inputEvent);
            } else if (respondTag.equals(tag + "onlinePayCancel")) {
                requestTags.remove(respondTag);
                SdkOnlinePayCancelResult cancelResult = (SdkOnlinePayCancelResult) apiRespondData.getResult();
                AppLogger.debug("cancelResult = " + cancelResult);
                if (cancelResult != null) {
                    if (cancelResult.isPayed()) {
                        if (loadingDialog != null) {
                            LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(respondTag);
                            loadingEvent.setStatus(3);
                            loadingEvent.setMsg(UiHelper.getString(R.string.pay_success_already));
                            BusProvider.getInstance().post(loadingEvent);
                        }
                    } else if (loadingDialog != null) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(respondTag);
                        loadingEvent.setStatus(1);
                        loadingEvent.setMsg(UiHelper.getString(R.string.pay_cancel_already));
                        BusProvider.getInstance().post(loadingEvent);
                    }
                } else if (loadingDialog != null) {
                    LoadingEvent loadingEvent = new LoadingEvent();
                    loadingEvent.setTag(respondTag);
                    loadingEvent.setStatus(1);
                    loadingEvent.setMsg(getString(R.string.pay_cancel_already));
                    BusProvider.getInstance().post(loadingEvent);
                }
            }
        } else {
            // Network failures show the network dialogs; server errors report through the loading
            // dialog or a toast.
            prePay = 0;
            VolleyError volleyError = apiRespondData.getVolleyError();
            AppLogger.debug("volleyError = " + volleyError);
            if (volleyError != null) {
                if (respondTag.equals(tag + "waitOnlinePayStatus")) {
                    if (loadingDialog != null) {
                        loadingDialog.dismissAllowingStateLoss();
                    }

                    // A status request that timed out is asked again; other errors post
                    // ClientDisplayEvent 6.
                    if (volleyError.getClass() == TimeoutError.class) {
                        String statusTag = tag + "waitOnlinePayStatus";
                        OnlinePayApi.queryOnlinePayStatus(localOrderNo, statusTag);
                        addRequestTag(statusTag);
                    } else {
                        ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(6);
                        BusProvider.getInstance().post(clientDisplayEvent);
                        ServiceEventBus.post(clientDisplayEvent);
                    }
                    return;
                }

                AppLogger.debug("loadingDialog dismiss");

                hideLoading();
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }

                if (respondTag.equals(tag + "use_coupon")) {
                    // A coupon failure after an online payment drops coupons and continues to
                    // submit; otherwise coupons reset.
                    if (onlinePayFinished) {
                        couponTv.setText("");
                        coupons = null;
                        sellingData.usedCoupons = null;
                        InputEvent inputEvent = new InputEvent();
                        inputEvent.setData("OK");
                        onKeyboardEvent(inputEvent);
                        return;
                    }

                    resetCoupon(true);
                }

                if (isActive) {
                    if (!respondTag.equals(tag + "onlinePay") && !respondTag.equals(tag + "generalCodeCheckRequest")) {
                        AccountDialogHelper.newInstance().show(this);
                    } else {
                        showNetError();
                    }
                } else {
                    toast(R.string.net_error_warning);
                }
            } else {
                requestTags.remove(respondTag);

                if (respondTag.equals(tag + "onlinePay")
                        || respondTag.equals(tag + "onlinePayCancel")
                        || respondTag.equals(tag + "generalCodeCheckRequest")) {
                    LoadingEvent loadingEvent = new LoadingEvent();
                    loadingEvent.setTag(respondTag);
                    loadingEvent.setStatus(2);
                    loadingEvent.setMsg(apiRespondData.getAllErrorMessage());
                    BusProvider.getInstance().post(loadingEvent);
                    return;
                }

                toast(apiRespondData.getAllErrorMessage());

                if (respondTag.equals(tag + "use_coupon")) {
                    if (onlinePayFinished) {
                        couponTv.setText("");
                        coupons = null;
                        sellingData.usedCoupons = null;
                        InputEvent inputEvent = new InputEvent();
                        inputEvent.setData("OK");
                        onKeyboardEvent(inputEvent);
                        return;
                    }

                    resetCoupon(true);
                } else if (respondTag.equals(tag + "waitOnlinePayStatus")) {
                    ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(6);
                    BusProvider.getInstance().post(clientDisplayEvent);
                    ServiceEventBus.post(clientDisplayEvent);
                } else if (respondTag.equals(tag + "searchCustomers")) {
                    hideLoading();
                }
            }
        }
    }

    /**
     * Acts on what the cashier did with a loading dialog, matched by its tag.
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        final String loadingTag = loadingEvent.getTag();
        AppLogger.debug("CheckoutActivity onLoadingEvent = " + loadingEvent);

        // Callback 1 confirms the wait-pay and finishes; 2 reports failure and unlocks inputs for
        // another try.
        if (loadingTag.equals(tag + "waitPay")) {
            if (loadingEvent.getCallBackCode() == 1) {
                checkoutSession.onWaitPaySuccess();
                finishPayment();
            } else if (loadingEvent.getCallBackCode() == 2) {
                checkoutSession.onWaitPayFail();
                hasSubmitOrderToServer = false;
                enableInputs();
            }
        } else if (loadingTag.equals(tag + "onlinePay") || loadingTag.equals(tag + "generalCodeCheckRequest")) {
            if (loadingEvent.getCallBackCode() == 1) {
                onlinePayFinished = true;
                InputEvent inputEvent = new InputEvent();
                inputEvent.setData("OK");
                onKeyboardEvent(inputEvent);
                return;
            }

            // Action 3 retries while active, else cancels the screen; 5 asks for a trade number; 1
            // asks whether to cancel or continue.
            if (loadingEvent.getActionCode() == 3) {
                if (isActive) {
                    startOnlinePayFlow(10);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                return;
            }

            if (loadingEvent.getActionCode() == 5) {
                showTradeNoDialog(loadingTag);
                return;
            }

            if (loadingEvent.getActionCode() == 1) {
                ConfirmDialog2 confirmDialog2 = ConfirmDialog2.newInstance(R.string.online_cancel_warning);
                confirmDialog2.setBackCancelable(false);
                confirmDialog2.setCancelText(getString(R.string.online_pay_cancel));
                confirmDialog2.setConfirmText(getString(R.string.online_pay_continue));
                confirmDialog2.setCallback(new DialogCallbacks.DialogCallback() {
                    @Override
                    public void onCancel() {
                        PosApplication.getRequestQueue().cancelAll(loadingTag);
                        requestTags.remove(loadingTag);

                        loadingDialog = LoadingDialog.newInstance(CheckoutActivity.this.tag + "onlinePayCancel",
                                UiHelper.getString(R.string.cancel));
                        loadingDialog.show(CheckoutActivity.this);

                        OnlinePayApi.cancelOnlinePay("" + RamStatic.sellingManager.preTicketUid, null, CheckoutActivity.this.tag);
                        addRequestTag(CheckoutActivity.this.tag + "onlinePayCancel");
                    }

                    @Override
                    public void onConfirm(Intent intent) {
                        PosApplication.getRequestQueue().cancelAll(loadingTag);
                        requestTags.remove(loadingTag);
                        startOnlinePayFlow(0);
                    }

                    @Override
                    public void onClose() {
                    }
                });
                confirmDialog2.show(this);
            }
        } else if (loadingTag.equals(tag + "onlinePayCancel")) {
            AppLogger.debug("TAG_ONLINE_PAY_CANCEL = " + loadingEvent);

            // Callback 1 takes a new ticket uid, 2 retries the payment, and 4 treats the payment
            // as done.
            int callBackCode = loadingEvent.getCallBackCode();
            if (callBackCode == 1) {
                RamStatic.sellingManager.preTicketUid = NumberUtils.newTicketUid();
            } else if (callBackCode == 2) {
                startOnlinePayFlow(10);
            } else if (callBackCode == 4) {
                onlinePayFinished = true;
                InputEvent inputEvent = new InputEvent();
                inputEvent.setData("OK");
                onKeyboardEvent(inputEvent);
            }
        }
    }

    /**
     * 网络异常弹窗
     */
    private void showNetError() {
        if (accountDialogHelper != null && accountDialogHelper.isAdded()) {
            return;
        }

        isShowingAccountDialog = false;

        accountDialogHelper = AccountDialogHelper.newInstance();
        accountDialogHelper.setCallback(new DialogCallbacks.DialogCallback() {
            @Override
            public void onCancel() {
                startOnlinePayFlow(10);
            }

            @Override
            public void onConfirm(Intent intent) {
                // 取消所有接口请求的tag
                for (String requestTag : requestTags) {
                    AppLogger.debug("showNetError tag = " + requestTag);
                    PosApplication.getRequestQueue().cancelAll(requestTag);
                }
                requestTags.clear();

                isShowingAccountDialog = true;
                startNetworkCheckedTime = System.currentTimeMillis();

                accountDialogHelper.dismiss();

                showLoading(R.string.checking_network);
            }

            @Override
            public void onClose() {
                startOnlinePayFlow(10);
            }
        });
        accountDialogHelper.show(this);
    }

    /**
     * Only device 5 is handled; type 1 resumes a payment paused by showNetError.
     */
    @Subscribe
    public void onDeviceChange(DeviceEvent deviceEvent) {
        AppLogger.debug("onDeviceChange event = " + deviceEvent);

        if (deviceEvent.getDevice() == 5) {
            final int type = deviceEvent.getType();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActive) {
                        // 网络恢复
                        if (type == 1) {
                            if (isShowingAccountDialog) {
                                hideLoading();
                                isShowingAccountDialog = false;
                                startOnlinePayFlow(10);
                            }
                        } else if (isShowingAccountDialog
                                && System.currentTimeMillis() - startNetworkCheckedTime > 300000L) {
                            // 超过5分钟不重新连接网络提示失败
                            hideLoading();
                            toast(R.string.online_pay_fail);
                            if (isActive) {
                                showNetError();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 重新计算小票
     *
     * @param event
     */
    @Subscribe
    public void onRerunPromotion(RefreshEvent event) {
        AppLogger.debug("CheckoutActivity onRerunPromotion type = " + event.getType());

        // Only a finished recalculation (type 19) is applied, and only while this screen is ready,
        // active and not finishing. A type 19 event that cannot be applied sets hasPendingRefresh,
        // and onResume recalculates.
        if (viewReady && event.getType() == 19 && isActive && !isFinishing()) {
            hideLoading();

            AppLogger.debug("onRerunPromotion sellingData.amount = " + sellingData.amount);

            discountAmount = sellingData.amount;
            roundDiscountAmount();

            AppLogger.debug("onRerunPromotion discountAmount = " + discountAmount);

            payAfterPointEx = discountAmount.add(BigDecimal.ZERO);
            firstPay = discountAmount.add(BigDecimal.ZERO);
            secondPay = BigDecimal.ZERO;

            AppLogger.debug("onRerunPromotion firstPay = " + firstPay);

            if (sellingData.loginMember != null && ListUtils.isNotEmpty(sellingData.sdkShoppingCards)) {
                equivalentShoppingCardMoney = CheckoutSession.forShoppingCard(payAfterPointEx, sellingData.resultPlus, true)
                        .getShoppingCardMoney();
            }

            AppLogger.debug("onRerunPromotion equivalentShoppingCardMoney = " + equivalentShoppingCardMoney);
            AppLogger.debug("onRerunPromotion appliedMoneyFromCustomerPoint = " + sellingData.appliedMoneyFromCustomerPoint);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 会员切换后重新初始化支付方式
                    if (customerChanged) {
                        customerChanged = false;
                        originalAmount = discountAmount.add(BigDecimal.ZERO);
                        setupPayMethodSelection();
                        setPayData();

                        AppLogger.debug("customerTargetType = " + customerTargetType);
                        if (customerTargetType == targetPointEx) {
                            CheckoutActivity.this.onClick(pointExTv);
                        }
                        customerTargetType = targetNone;
                        return;
                    }

                    if (payMethodChanged) {
                        payMethodChanged = false;
                        setPayData();
                        if (needCheckBalance) {
                            checkCustomerBalance();
                        }
                        return;
                    }

                    if (refreshUiAfterRehandle) {
                        inputType = noneInput;
                    }

                    updatePayUI();

                    if (refreshUiAfterRehandle) {
                        refreshUiAfterRehandle = false;
                        if (combinePayLl.isActivated()) {
                            realTakeTv.performClick();
                            AppLogger.debug("payMethod1Ll.performClick()");
                        } else {
                            realTakeLl.performClick();
                            AppLogger.debug("realTakeLl.performClick()");
                        }
                    }

                    AppLogger.debug("appliedMoneyFromCustomerPoint = " + sellingData.appliedMoneyFromCustomerPoint);

                    if (sellingData.appliedMoneyFromCustomerPoint.compareTo(BigDecimal.ZERO) > 0) {
                        new StringBuilder(10).append(AppConstants.currencySymbol)
                                .append(NumberUtils.format(sellingData.appliedMoneyFromCustomerPoint));
                        pointExTv.setActivated(true);
                    } else {
                        pointExTv.setActivated(false);
                    }

                    // Coupons the result did not use are dropped with a message, or all when none
                    // were used.
                    if (ListUtils.isNotEmpty(coupons)) {
                        List<Long> promotionCouponUids = sellingData.discountResult.getUsedPromotionCouponUids();
                        if (ListUtils.isNotEmpty(promotionCouponUids)) {
                            Iterator<CustomerPromotionCoupon> iterator = coupons.iterator();
                            while (iterator.hasNext()) {
                                CustomerPromotionCoupon coupon = iterator.next();
                                if (!promotionCouponUids.contains(coupon.getPromotionCouponUid())) {
                                    isCouponTextMode = false;
                                    toast(getString(R.string.coupon_can_not_use, coupon.getCode()));
                                    iterator.remove();
                                    sellingData.usedCoupons.remove(coupon);

                                    int couponCount = sellingData.usedCoupons.size();
                                    couponTv.setText(getString(R.string.coupon_use_num, Integer.valueOf(couponCount)));
                                }
                            }
                        } else {
                            for (CustomerPromotionCoupon coupon : coupons) {
                                isCouponTextMode = false;
                                toast(getString(R.string.coupon_can_not_use, coupon.getCode()));
                                coupons = null;
                                sellingData.usedCoupons = null;
                            }
                            refreshCoupons();

                            couponDiscountLl.setVisibility(View.GONE);
                            couponLl.setVisibility(View.GONE);
                            cancelIb.setVisibility(View.GONE);
                            couponDiscountBtnLl.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            return;
        }

        if (event.getType() == 19) {
            hasPendingRefresh = true;
        }
    }

    /**
     * Only the ticket waited on counts: status 0 posts success to the wait-pay dialog, status 9
     * failure.
     */
    @Subscribe
    public void onTicketUploadEvent(TicketUploadEvent event) {
        AppLogger.debug("onTicketUploadEvent = " + event.getTicketStatusMap());
        if (DataUploader.currentCheckTicketUid != RamStatic.sellingManager.preTicketUid) {
            return;
        }

        HashMap<Long, Integer> ticketStatusMap = event.getTicketStatusMap();
        for (Long ticketUid : ticketStatusMap.keySet()) {
            if (ticketUid.longValue() == RamStatic.sellingManager.preTicketUid) {
                Integer status = ticketStatusMap.get(ticketUid);
                if (status.intValue() == 0) {
                    DataUploader.currentCheckTicketUid = 0L;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                LoadingEvent loadingEvent = new LoadingEvent();
                                loadingEvent.setTag(CheckoutActivity.this.tag + "waitPay");
                                loadingEvent.setStatus(1);
                                loadingEvent.setMsg(UiHelper.getString(R.string.pay_success));
                                BusProvider.getInstance().post(loadingEvent);
                            }
                        }
                    });
                    continue;
                }
                if (status.intValue() == 9) {
                    DataUploader.currentCheckTicketUid = 0L;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                LoadingEvent loadingEvent = new LoadingEvent();
                                loadingEvent.setTag(CheckoutActivity.this.tag + "waitPay");
                                loadingEvent.setStatus(2);
                                loadingEvent.setMsg(UiHelper.getString(R.string.pay_fail));
                                BusProvider.getInstance().post(loadingEvent);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Tells other parts of the app a takeout payment finished.
     */
    private void postTakeOutPay() {
        TakeOutPayEvent takeOutPayEvent = new TakeOutPayEvent();
        BusProvider.getInstance().post(takeOutPayEvent);
    }

    /**
     * Never-prompt and use-other both select the second method, as does back; set-now opens the
     * member search.
     */
    private void showCustomerSettingHint() {
        ThreeButtonDialog threeButtonDialog = ThreeButtonDialog.newInstance(R.string.customer_setting_desc);
        threeButtonDialog.setCancelText(getString(R.string.no_longer_prompt));
        threeButtonDialog.setCloseText(getString(R.string.use_other_pay));
        threeButtonDialog.setConfirmText(getString(R.string.set_now));
        threeButtonDialog.setCallback(new DialogCallbacks.DialogCallback() {
            @Override
            public void onCancel() {
                TokenStore.setShowCustomerPayHint(false);
                if (payMethods.size() > 1) {
                    payMethodRv.findViewHolderForAdapterPosition(1).itemView.performClick();
                }
            }

            @Override
            public void onConfirm(Intent intent) {
                customerTargetType = targetCustomerPay;
                ActivityNavigator.startCustomerSearch(CheckoutActivity.this);
            }

            @Override
            public void onClose() {
                if (payMethods.size() > 1) {
                    payMethodRv.findViewHolderForAdapterPosition(1).itemView.performClick();
                }
            }
        });
        threeButtonDialog.setBackListener(new ThreeButtonDialog.BackListener() {
            @Override
            public void onBack() {
                if (payMethods.size() > 1) {
                    payMethodRv.findViewHolderForAdapterPosition(1).itemView.performClick();
                }
            }
        });
        threeButtonDialog.show(this);
    }

    private void showWarningDialog(String message) {
        ConfirmDialog2 confirmDialog2 = ConfirmDialog2.newInstance(message);
        confirmDialog2.setHideCancel(true);
        confirmDialog2.show(this);
    }

    /**
     * Confirm with input marks the payment forced complete, replacing remarks with the trade
     * number.
     */
    private void showTradeNoDialog(final String onlinePayTag) {
        tradeNoInputDialog = new TradeNoInputDialog();
        tradeNoInputDialog.setTitle(getString(R.string.history_order_pay_input_trade_no));
        tradeNoInputDialog.setHint(getString(R.string.history_order_pay_input_trade_no_warning));
        tradeNoInputDialog.setConfirmWarning(getString(R.string.history_order_pay_force_complete_confirm_warning));
        tradeNoInputDialog.setCallback(new DialogCallbacks.DialogCallback() {
            @Override
            public void onCancel() {
                PosApplication.getRequestQueue().cancelAll(onlinePayTag);
                requestTags.remove(onlinePayTag);
                startOnlinePayFlow(0);
            }

            @Override
            public void onConfirm(Intent data) {
                if (data != null) {
                    toast(R.string.pay_success);

                    String tradeNo = data.getStringExtra("input_result");
                    remarks = getString(R.string.history_order_pay_force_completed_remark, tradeNo);
                    onlinePayFinished = true;

                    InputEvent inputEvent = new InputEvent();
                    inputEvent.setData("OK");
                    onKeyboardEvent(inputEvent);
                }
            }

            @Override
            public void onClose() {
                PosApplication.getRequestQueue().cancelAll(onlinePayTag);
                requestTags.remove(onlinePayTag);
                startOnlinePayFlow(0);
            }
        });
        tradeNoInputDialog.show(this);
    }

    /**
     * Single selection, preselecting the current guider when there is one.
     */
    private void chooseGuider() {
        Intent intent = new Intent(this, GuiderChooseActivity.class);
        if (selectGuider != null) {
            intent.putExtra("singleGuider", selectGuider);
        }
        intent.putExtra("singleSelect", true);
        ActivityNavigator.startGuiderChoose(this, intent);
    }

    /**
     * Builds the order JSON for the payment app.
     */
    private String buildThirdPayOrderInfo(SdkCustomerPayMethod payMethod) {
        ThirdPayOrderInfo thirdPayOrderInfo = new ThirdPayOrderInfo();
        thirdPayOrderInfo.setTicketStoreAppIdOrAccount(RamStatic.sdkUser.getAccount());
        thirdPayOrderInfo.setDateTime(DateUtils.getDateTimeStr());
        thirdPayOrderInfo.setTotalAmount(sellingData.amount);
        thirdPayOrderInfo.setExternalOrderNo("" + RamStatic.sellingManager.preTicketUid);
        if (sellingData.discountResult != null) {
            thirdPayOrderInfo.setRounding(sellingData.discountResult.getRounding());
        }
        thirdPayOrderInfo.setTicketType("SELL");
        thirdPayOrderInfo.setDiscount(sellingData.entireDiscount);

        List<ThirdPayOrderInfo.ThirdPayment> thirdPayments = new ArrayList<>(1);
        ThirdPayOrderInfo.ThirdPayment thirdPayment = thirdPayOrderInfo.new ThirdPayment();
        thirdPayment.setAmount(sellingData.amount);
        thirdPayment.setName(payMethod.getName());
        thirdPayments.add(thirdPayment);
        thirdPayOrderInfo.setThirdPayments(thirdPayments);

        List<ThirdPayOrderInfo.ThirdProductItem> productItems = new ArrayList<>(sellingData.resultPlus.size());
        for (Product product : sellingData.resultPlus) {
            SdkProduct sdkProduct = product.getSdkProduct();
            ThirdPayOrderInfo.ThirdProductItem productItem = thirdPayOrderInfo.new ThirdProductItem();
            productItem.setName(sdkProduct.getName());
            productItem.setSellPrice(sdkProduct.getSellPrice());
            productItem.setQuantity(product.getQty());
            List<SdkDiscountDetail> discountDetails = product.getDiscountDetails();
            if (ListUtils.isNotEmpty(discountDetails)) {
                for (SdkDiscountDetail discountDetail : discountDetails) {
                    if (discountDetail.getDiscountType().equals(DiscountType.CUSTOMER_DISCOUNT.name())) {
                        productItem.setCustomerDiscount(discountDetail.getDiscountRate());
                        productItem.setUseCustomerDiscount(BigDecimal.ONE);
                        continue;
                    }
                    productItem.setDiscount(discountDetail.getDiscountRate());
                }
            }
            productItem.setTotalAmount(product.getAmount());
            productItem.setProductUid(sdkProduct.getUid());
            List<SdkProductAttribute> tags = product.getTags();
            if (ListUtils.isNotEmpty(tags)) {
                List<ThirdPayOrderInfo.ThirdProductItem.ProductAttribute> attributes = new ArrayList<>(tags.size());
                for (SdkProductAttribute sdkProductAttribute : tags) {
                    ThirdPayOrderInfo.ThirdProductItem.ProductAttribute attribute = productItem.new ProductAttribute();
                    attribute.setAttributeName(sdkProductAttribute.getAttributeName());
                    attribute.setAttributeValue(sdkProductAttribute.getAttributeValue());
                    attributes.add(attribute);
                }
                productItem.setAttributes(attributes);
            }
            productItems.add(productItem);
        }
        thirdPayOrderInfo.setThirdProductItems(productItems);
        return JsonUtil.getInstance().toJson(thirdPayOrderInfo);
    }

    /**
     * A member category's discount takes precedence over the member's own.
     */
    private void saveCustomerDiscount(SdkCustomer sdkCustomer) {
        if (sdkCustomer.getSdkCustomerCategory() != null) {
            customerDiscount = sdkCustomer.getSdkCustomerCategory().getDiscount();
        } else {
            customerDiscount = sdkCustomer.getDiscount();
        }
    }

    private void setMemberDiscount(BigDecimal memberDiscount) {
        if (sellingData.loginMember.getSdkCustomerCategory() != null) {
            sellingData.loginMember.getSdkCustomerCategory().setDiscount(memberDiscount);
        } else {
            sellingData.loginMember.setDiscount(memberDiscount);
        }
    }

    /**
     * 根据所选支付方式设置会员价，有会员时返回true
     */
    private boolean updateCustomerPrice() {
        if (sellingData.loginMember != null) {
            // When member price is tied to balance pay, it applies only when balance is the sole
            // method; otherwise the discount is set to 100.
            if (AppSettings.customerPriceOnlyBalancePay) {
                List<SdkCustomerPayMethod> selectedPayMethods = new ArrayList<>(2);
                for (Integer position : payMethodAdapter.getSelectedPositions()) {
                    selectedPayMethods.add(payMethods.get(position.intValue()));
                }
                if (selectedPayMethods.size() == 1 && selectedPayMethods.get(0).getCode().equals(2)) {
                    setMemberDiscount(customerDiscount);
                    setProductsCustomerPrice(true);
                    return true;
                }
                setMemberDiscount(NumberUtils.ONE_HUNDRED);
                setProductsCustomerPrice(false);
                return true;
            }
            setMemberDiscount(customerDiscount);
            setProductsCustomerPrice(true);
            return true;
        }
        return false;
    }

    /**
     * Balance check after a method change; choosing credit sets creditConfirmed.
     */
    private void checkCustomerBalance() {
        checkBalance(null, new DialogCallbacks.DialogCallback() {
            @Override
            public void onCancel() {
                creditConfirmed = creditEnable;
            }

            @Override
            public void onConfirm(Intent intent) {
                openCustomerDetail();
            }

            @Override
            public void onClose() {
            }
        });
    }

    /**
     * Sets member pricing on every selling product line; the next recalculation applies it.
     */
    private void setProductsCustomerPrice(boolean useCustomerPrice) {
        for (Product product : sellingData.sellingProducts) {
            product.setUseCustomerPrice(useCustomerPrice);
        }
    }
}
