/*
 * Builds the Intent for each screen with the extras that screen receives and starts it, in most
 * cases with startActivityForResult under a fixed request code that the caller's onActivityResult
 * has to test. Many public methods only forward to another one, so they share its extras and its
 * request code. Screens addressed by relative class name go through named(), and some methods show
 * notInApp's toast instead of starting anything. Nothing is stored between calls; the label-print
 * launchers read their product lists from RamStatic.loginData at the moment they are called.
 */
package cn.valririo.www.android_phone_pos.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.text.InputType;
import android.widget.Toast;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.activity.comm.InputActivity;
import cn.valririo.www.android_phone_pos.activity.comm.ScanActivity;
import cn.valririo.www.android_phone_pos.activity.comm.SingleSelectActivity;
import cn.valririo.www.android_phone_pos.activity.customer.BackPassProductActivity;
import cn.valririo.www.android_phone_pos.activity.customer.BuyPassProductActivity;
import cn.valririo.www.android_phone_pos.activity.customer.BuyShoppingCardActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerRechargeActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerSearchActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerTagEditActivity;
import cn.valririo.www.android_phone_pos.activity.customer.GuiderChooseActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PayTypeChooseActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopPayInfoActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PassProductRefundActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopRemarkInputActivity;
import cn.valririo.www.android_phone_pos.activity.customer.ShoppingCardListActivity;
import cn.valririo.www.android_phone_pos.activity.customer.UsePassProductActivity;
import cn.valririo.www.android_phone_pos.activity.history.HistoryOrderDetailActivity;
import cn.valririo.www.android_phone_pos.activity.history.RefundProductActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.AccountLoginActivity;
import cn.valririo.www.android_phone_pos.activity.main.ComboSelectActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.UploadPictureActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.CtgCheckJoinActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.CtgCheckStartActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck.PopProductHasChecked;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.CheckCtgProductActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.PopMultiCheckSubCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ProjectJoinActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode.CheckingModeActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.android_phone_pos.activity.product.CategoryAddActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowSupplierSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowSyncDetailActivity;
import cn.valririo.www.android_phone_pos.activity.product.LabelPrintActivity;
import cn.valririo.www.android_phone_pos.activity.setting.FunActivity;
import cn.valririo.www.android_phone_pos.activity.setting.FunSelectActivity;
import cn.valririo.www.android_phone_pos.activity.setting.HardwareSettingActivity;
import cn.valririo.www.android_phone_pos.activity.wholesale.ProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.wholesale.WarehouseSelectActivity;
import cn.valririo.www.android_phone_pos.activity.wholesale.WholeSaleActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;

/**
 * Opens the app's screens with the extras each screen reads and the request code its caller
 * handles. Screens that are not part of this app show a short message instead.
 */
public class ActivityNavigator {

    /**
     * Prefix for named(): "product.PopColorSelector" becomes the full class name under this
     * package. A wrong relative name is not caught at compile time and only fails when the
     * activity is started, with ActivityNotFoundException.
     */
    private static final String PKG = "cn.valririo.www.android_phone_pos.activity.";

    /** Shown for a screen that this app does not have. */
    public static void notInApp(Activity activity) {
        // Callers that do nothing else start no screen, so no onActivityResult call follows for
        // them.
        Toast.makeText(activity, "This screen is not part of this app", Toast.LENGTH_SHORT).show();
    }

    // Screens written in Kotlin are named by class name.
    private static Intent named(Activity activity, String className) {
        // setClassName with the activity as context resolves the class inside this app's package,
        // checked only at start time, unlike the Class-based constructors used elsewhere in this
        // class.
        return new Intent().setClassName(activity, PKG + className);
    }

    private static ArrayList<Object> toArrayList(List<?> list) {
        // putExtra needs a Serializable, which ArrayList is and List is not, so lists are copied
        // into one; null stays null, so the target gets a null extra rather than an empty list.
        return list == null ? null : new ArrayList<Object>(list);
    }

    // Generic starters.
    public static void start(Activity activity, Intent intent) {
        // start and startActivity are the same plain start with no result callback.
        activity.startActivity(intent);
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void open(Activity activity, Intent intent) {
        // The four result starters differ only in request code: open 9, navigate 22,
        // startActivityForResult 84 and startActivityFromContext 8. Code 8 is also what
        // startProductSelect uses, so one caller using both sees the same number.
        activity.startActivityForResult(intent, 9);
    }

    public static void navigate(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, 22);
    }

    public static void startActivityForResult(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, 84);
    }

    public static void startActivityFromContext(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, 8);
    }

    // Login and main.
    public static void startMain(Activity activity) {
        // No intent flags are set, unlike afterPlanExit, which adds CLEAR_TOP and SINGLE_TOP to go
        // back to a MainActivity already in the task.
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    public static void startRegister(Activity activity) {
        notInApp(activity);
    }

    /** The caller finishes after this: the login screen opens again, so a screen stays. */
    public static void startQuickLogin(Activity activity) {
        notInApp(activity);
        // The toast is shown first and the login screen then starts over it; both happen on every
        // call.
        activity.startActivity(new Intent(activity, AccountLoginActivity.class));
    }

    // Settings.
    public static void toFunSetting(Activity activity) {
        activity.startActivity(new Intent(activity, FunActivity.class));
    }

    public static void toGeneralSetting(Activity activity) {
        notInApp(activity);
    }

    public static void toHardwareSetting(Activity activity) {
        activity.startActivity(new Intent(activity, HardwareSettingActivity.class));
    }

    public static void toAboutSetting(Activity activity) {
        notInApp(activity);
    }

    public static void startFunSelect(Activity activity) {
        // The function picker answers under 63; the two settings screens above start with no
        // result.
        activity.startActivityForResult(new Intent(activity, FunSelectActivity.class), 63);
    }

    public static void startPromotion(Activity activity) {
        notInApp(activity);
    }

    /** The host's IP address; "ip" under 65. */
    public static void startHostIpInput(Activity activity, String current, String title, int type) {
        // InputActivity serves several methods here and is configured only by extras: title, text,
        // inputType, resultKey and, in some, resultType, hint, message, max or expected.
        Intent intent = new Intent(activity, InputActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("text", current);
        intent.putExtra("inputType", InputType.TYPE_CLASS_PHONE);
        intent.putExtra("resultKey", "ip");
        activity.startActivityForResult(intent, 65);
    }

    public static void startSingleSelect(Activity activity, String title, String[] items, int position) {
        Intent intent = new Intent(activity, SingleSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("items", items);
        // position travels as defaultPosition; startSingleChoice only forwards here, so both
        // answer under 75.
        intent.putExtra("defaultPosition", position);
        activity.startActivityForResult(intent, 75);
    }

    public static void startSingleChoice(Activity activity, String title, String[] items, int position) {
        startSingleSelect(activity, title, items, position);
    }

    // Customers.
    public static void startCustomerDetail(Activity activity, Intent intent) {
        // setClass replaces only the component of the caller's intent and keeps its extras, so the
        // caller fills the extras and this method fixes the target and request code 28.
        intent.setClass(activity, CustomerDetailActivity.class);
        activity.startActivityForResult(intent, 28);
    }

    public static void startCustomerSearch(Activity activity) {
        // startCustomerSelect forwards here, so search and select both answer under 27.
        activity.startActivityForResult(new Intent(activity, CustomerSearchActivity.class), 27);
    }

    public static void startCustomerSelect(Activity activity) {
        startCustomerSearch(activity);
    }

    /** The member confirms the payment with the pay password; RESULT_OK under 43 when it matches. */
    public static void startCustomerPayAuth(Activity activity, SdkCustomer customer) {
        Intent intent = new Intent(activity, InputActivity.class);
        // customer must be non-null: its name becomes the title and its stored password travels as
        // "expected" for InputActivity to compare with. toCustomerPasswordCheck and
        // goToCustomerPasswordCheck forward here, so all three answer under 43.
        intent.putExtra("title", customer.getName());
        intent.putExtra("hint", "******");
        // CLASS_NUMBER with NUMBER_VARIATION_PASSWORD gives a digit keyboard whose text is masked.
        intent.putExtra("inputType", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        intent.putExtra("resultKey", "password");
        intent.putExtra("expected", customer.getPassword());
        activity.startActivityForResult(intent, 43);
    }

    public static void toCustomerPasswordCheck(Activity activity, SdkCustomer customer) {
        startCustomerPayAuth(activity, customer);
    }

    public static void goToCustomerPasswordCheck(Activity activity, SdkCustomer customer) {
        startCustomerPayAuth(activity, customer);
    }

    public static void toCustomerEdit(Activity activity, SdkCustomer customer) {
        notInApp(activity);
    }

    public static void toCustomerHistoryOrders(Activity activity, SdkCustomer customer) {
        notInApp(activity);
    }

    public static void toShoppingCards(Activity activity, SdkCustomer customer, List<?> shoppingCards) {
        Intent intent = new Intent(activity, ShoppingCardListActivity.class);
        // Every customer screen here gets the customer under "sdkCustomer"; the card list is
        // copied by toArrayList, so a null list arrives as a null extra.
        intent.putExtra("sdkCustomer", customer);
        intent.putExtra("shoppingCard", toArrayList(shoppingCards));
        activity.startActivityForResult(intent, 37);
    }

    public static void toCustomerTags(Activity activity, SdkCustomer customer, List<?> customerTags) {
        Intent intent = new Intent(activity, CustomerTagEditActivity.class);
        // Tags use the same pair of extras with their own key "customerTags", answering under 45.
        intent.putExtra("sdkCustomer", customer);
        intent.putExtra("customerTags", toArrayList(customerTags));
        activity.startActivityForResult(intent, 45);
    }

    public static void toCustomerRecharge(Activity activity, SdkCustomer customer, List<?> shoppingCards) {
        // Recharge sends the same two extras as the card list, answering under 31 instead of 37.
        Intent intent = new Intent(activity, CustomerRechargeActivity.class);
        intent.putExtra("sdkCustomer", customer);
        intent.putExtra("shoppingCard", toArrayList(shoppingCards));
        activity.startActivityForResult(intent, 31);
    }

    public static void toBuyPassProduct(Activity activity, SdkCustomer customer) {
        Intent intent = new Intent(activity, BuyPassProductActivity.class);
        // openAddPassProduct forwards here, so both open the pass-product purchase under 32.
        intent.putExtra("sdkCustomer", customer);
        activity.startActivityForResult(intent, 32);
    }

    public static void openAddPassProduct(Activity activity, SdkCustomer customer) {
        toBuyPassProduct(activity, customer);
    }

    public static void toBuyShoppingCard(Activity activity, SdkCustomer customer) {
        Intent intent = new Intent(activity, BuyShoppingCardActivity.class);
        intent.putExtra("sdkCustomer", customer);
        activity.startActivityForResult(intent, 38);
    }

    public static void toPassProduct(Activity activity, Intent intent) {
        // The caller's intent has to name its target already; only request code 33 is added.
        // startDelivery (78), startMultiCheck (102) and startProductSelect (8) work the same way.
        activity.startActivityForResult(intent, 33);
    }

    public static void openPassProduct(Activity activity, Serializable passProduct, SdkCustomer customer) {
        // passProduct must be Serializable for this putExtra overload, which the parameter type
        // already enforces.
        Intent intent = new Intent(activity, UsePassProductActivity.class);
        intent.putExtra("passProduct", passProduct);
        intent.putExtra("sdkCustomer", customer);
        activity.startActivityForResult(intent, 34);
    }

    public static void openBackPassProduct(Activity activity, SdkCustomer customer, List<?> passProducts) {
        // The whole pass-product list is copied for the return screen, which answers under 35.
        Intent intent = new Intent(activity, BackPassProductActivity.class);
        intent.putExtra("sdkCustomer", customer);
        intent.putExtra("passProducts", toArrayList(passProducts));
        activity.startActivityForResult(intent, 35);
    }

    public static void openCustomerCategory(Activity activity, Serializable category) {
        activity.startActivityForResult(new Intent(activity, CustomerCategoryActivity.class), 44);
    }

    /** Coupons of the sale (201) or of a customer (136); the screen reads fromCustomerCenter as an int. */
    public static void startCoupon(Activity activity, boolean fromCustomerCenter, List<?> coupons) {
        // Trace: true puts 1 and requests 136, false puts 0 and requests 201. A null coupon list
        // puts no customerCoupons extra at all, unlike the list methods above that put a null one.
        // toCustomerCoupons forwards here unchanged.
        Intent intent = named(activity, "customer.CustomerCouponSelectActivity");
        intent.putExtra("fromCustomerCenter", fromCustomerCenter ? 1 : 0);
        if (coupons != null) {
            intent.putExtra("customerCoupons", toArrayList(coupons));
        }
        activity.startActivityForResult(intent, fromCustomerCenter ? 136 : 201);
    }

    public static void toCustomerCoupons(Activity activity, boolean fromCustomerCenter, List<?> coupons) {
        startCoupon(activity, fromCustomerCenter, coupons);
    }

    public static void startCouponDetail(Activity activity, Serializable coupon) {
        Intent intent = named(activity, "customer.PopCouponDetailActivity");
        // The coupon travels as "args_coupon" and the detail answers under 202, one above the
        // sale's coupon list.
        intent.putExtra("args_coupon", coupon);
        activity.startActivityForResult(intent, 202);
    }

    // Guiders: all return under 41.
    public static void startGuiderChoose(Activity activity, Intent intent) {
        // setClass keeps the caller's extras here too; the three one-line methods below all
        // forward to this.
        intent.setClass(activity, GuiderChooseActivity.class);
        activity.startActivityForResult(intent, 41);
    }

    public static void openGuiderChooser(Activity activity, Intent intent) { startGuiderChoose(activity, intent); }
    public static void toGuiderChoose(Activity activity, Intent intent) { startGuiderChoose(activity, intent); }
    public static void navigateForResult(Activity activity, Intent intent) { startGuiderChoose(activity, intent); }

    // Payment pop-ups.
    public static void selectPayMethod(Activity activity, BigDecimal amount, int type, boolean singleSelect) {
        Intent intent = new Intent(activity, PopPayInfoActivity.class);
        // amount goes as BigDecimal, a Serializable, so no float rounding happens on the way.
        // startPayMethodSelect forwards unchanged and startPayTypeSelect forces singleSelect true,
        // so all three answer under 39.
        intent.putExtra("amount", amount);
        intent.putExtra("type", type);
        intent.putExtra("singleSelect", singleSelect);
        activity.startActivityForResult(intent, 39);
    }

    public static void startPayMethodSelect(Activity activity, BigDecimal amount, int type, boolean singleSelect) {
        selectPayMethod(activity, amount, type, singleSelect);
    }

    public static void startPayTypeSelect(Activity activity, BigDecimal amount, int type) {
        selectPayMethod(activity, amount, type, true);
    }

    public static void startPayMethodChoose(Activity activity, BigDecimal amount, SdkCustomerPayMethod payType, int type) {
        // The full choose screen takes the current method as "payType" besides amount and type,
        // and answers under 40.
        Intent intent = new Intent(activity, PayTypeChooseActivity.class);
        intent.putExtra("amount", amount);
        intent.putExtra("payType", payType);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, 40);
    }

    /** The card reader types the card number; "card_no" under 141. */
    public static void startSwipeCard(Activity activity) {
        Intent intent = new Intent(activity, InputActivity.class);
        // Only resultKey is set, so InputActivity gets no title, text or inputType here.
        intent.putExtra("resultKey", "card_no");
        activity.startActivityForResult(intent, 141);
    }

    public static void startDelivery(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, 78);
    }

    /** The customer of an outside platform by mobile number; "OUT_CUSTOMER" under 174. */
    public static void startOuterCustomer(Activity activity, OuterCustomer outerCustomer) {
        Intent intent = new Intent(activity, InputActivity.class);
        intent.putExtra("inputType", InputType.TYPE_CLASS_PHONE);
        intent.putExtra("resultKey", "OUT_CUSTOMER");
        intent.putExtra("resultType", "outerCustomer");
        // A null outerCustomer leaves the "text" extra out; otherwise the mobile number is the
        // starting text.
        if (outerCustomer != null) {
            intent.putExtra("text", outerCustomer.getMobile());
        }
        activity.startActivityForResult(intent, 174);
    }

    /** Member points to use, at most the member's points; float "usePoint" under 17. */
    public static void startPointExchange(Activity activity, float usePoint, BigDecimal memberPoint, BigDecimal discountAmount) {
        Intent intent = new Intent(activity, InputActivity.class);
        // toPlainString avoids exponent notation, e.g. 1E+3 shows as "1000"; memberPoint must be
        // non-null.
        intent.putExtra("message", memberPoint.toPlainString());
        // Trace: usePoint 12.5 gives "12.5", while 0 or a negative value gives an empty string.
        intent.putExtra("text", usePoint > 0 ? String.valueOf(usePoint) : "");
        intent.putExtra("inputType", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        intent.putExtra("resultKey", "usePoint");
        intent.putExtra("resultType", "float");
        // The cap is memberPoint as a float, so a 50 point balance allows at most 50.0.
        intent.putExtra("max", memberPoint.floatValue());
        activity.startActivityForResult(intent, 17);
    }

    /** The items of one combo; they go into the sale, RESULT_OK under 10. */
    public static void toComboSelect(Activity activity, String comboName, List<?> combos, BigDecimal price, BigDecimal priceMax, int position) {
        Intent intent = new Intent(activity, ComboSelectActivity.class);
        intent.putExtra("comboName", comboName);
        // combos is copied like the other lists; price and priceMax go as BigDecimal and position
        // as int.
        intent.putExtra("combos", toArrayList(combos));
        intent.putExtra("price", price);
        intent.putExtra("priceMax", priceMax);
        intent.putExtra("position", position);
        activity.startActivityForResult(intent, 10);
    }

    public static void openRefund(Activity activity, Serializable passProduct) {
        // Two overloads share the name openRefund and Java picks by the argument's static type: a
        // variable declared as Ticket calls the one below (product refund, 57), one declared as
        // Serializable calls this (pass-product refund, 36).
        Intent intent = new Intent(activity, PassProductRefundActivity.class);
        intent.putExtra("passProduct", passProduct);
        activity.startActivityForResult(intent, 36);
    }

    // History.
    public static void openTicketDetail(Activity activity, long uid) {
        Intent intent = new Intent(activity, HistoryOrderDetailActivity.class);
        // Only the ticket's uid travels, as a long; the detail answers under 56.
        intent.putExtra("uid", uid);
        activity.startActivityForResult(intent, 56);
    }

    public static void openRefund(Activity activity, Ticket ticket) {
        Intent intent = new Intent(activity, RefundProductActivity.class);
        intent.putExtra("ticket", ticket);
        activity.startActivityForResult(intent, 57);
    }

    // Product line editing.
    public static void openCoverPicker(Activity activity, Intent intent) {
        // Same setClass pattern as the customer detail: the caller's extras stay and the picker
        // answers under 172.
        intent.setClass(activity, UploadPictureActivity.class);
        activity.startActivityForResult(intent, 172);
    }

    public static void openRemarkEditor(Activity activity, String remark) {
        Intent intent = new Intent(activity, PopRemarkInputActivity.class);
        // openRemark forwards here, so both answer under 42.
        intent.putExtra("remark", remark);
        activity.startActivityForResult(intent, 42);
    }

    public static void openRemark(Activity activity, String remark) {
        openRemarkEditor(activity, remark);
    }

    /** The wholesale gift quantity of the product; "product" under 173. */
    public static void openGiftEditor(Activity activity, Product product) {
        // Gift quantity starts from product.getQty() with resultType "qty"; product must be
        // non-null.
        openProductNumberEditor(activity, R.string.wholesale_gift, product.getQty(), "qty", product, 173);
    }

    /** InputActivity for one number of the product ("qty" or "discount"), answered as "product". */
    private static void openProductNumberEditor(Activity activity, int title, BigDecimal value, String resultType, Product product, int requestCode) {
        Intent intent = new Intent(activity, InputActivity.class);
        // title is a string resource id, turned into text here, so callers pass R.string
        // constants. The value is shown after NumberUtils.formatNumber, and the product itself
        // goes along under "product", the same key the answer comes back under.
        intent.putExtra("title", activity.getString(title));
        intent.putExtra("text", NumberUtils.formatNumber(value));
        intent.putExtra("inputType", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        intent.putExtra("resultKey", "product");
        intent.putExtra("resultType", resultType);
        intent.putExtra("product", product);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The product's editor, whose stock field the wholesale detail's stock button is for. */
    public static void openStockEditor(Activity activity, Product product) {
        // Plain start without result: the caller gets no callback when the editor closes.
        activity.startActivity(named(activity, "product.SingleProductEditActivity").putExtra("product", product));
    }

    /** The line's manual discount in percent; "product" under 13. */
    public static void openDiscountEditor(Activity activity, Product product) {
        // Gift and discount answers both come back under "product", so the caller tells them apart
        // by request code, 173 against 13.
        openProductNumberEditor(activity, R.string.item_manual_discount, product.getManualDiscount(), "discount", product, 13);
    }

    // Wholesale.
    public static void startProductAdd(Activity activity, int stockFlowType, SdkGuider guider, boolean isRefund) {
        // The other startProductAdd takes a barcode String and opens the add-product form under
        // 102; this one opens wholesale under 144 with flow type, guider and refund flag.
        Intent intent = new Intent(activity, WholeSaleActivity.class);
        intent.putExtra("stockFlowType", stockFlowType);
        intent.putExtra("selectedGuider", guider);
        intent.putExtra("isRefund", isRefund);
        activity.startActivityForResult(intent, 144);
    }

    public static void startWarehouseSelect(Object warehouse, Activity activity) {
        Intent intent = new Intent(activity, WarehouseSelectActivity.class);
        // warehouse comes first, unlike the other methods' parameter order, and must be
        // Serializable or null, or the cast throws ClassCastException; it travels under
        // "selected_user".
        intent.putExtra("selected_user", (Serializable) warehouse);
        activity.startActivityForResult(intent, 143);
    }

    /** Shows the number of the placed wholesale order; closing answers under 147. */
    public static void openOrderSuccess(Activity activity, String orderNo) {
        Intent intent = new Intent(activity, InputActivity.class);
        // Only the title is set, so no resultKey or input type travels; the order number is the
        // title text.
        intent.putExtra("title", orderNo);
        activity.startActivityForResult(intent, 147);
    }

    public static void openProductSelect(Activity activity, String remark, int stockFlowType, SdkGuider guider, boolean isRefund) {
        Intent intent = new Intent(activity, ProductSelectActivity.class);
        // Same flow type, guider and refund extras as the wholesale start, plus the remark;
        // answers under 146, while wholesale is 144 and warehouse 143.
        intent.putExtra("remark", remark);
        intent.putExtra("stockFlowType", stockFlowType);
        intent.putExtra("selectedGuider", guider);
        intent.putExtra("isRefund", isRefund);
        activity.startActivityForResult(intent, 146);
    }

    // Scanner: camera or hardware scanner, both return "qrCode" under 58.
    public static void navigateHardware(Activity activity, int mode) {
        // Forwards unchanged, so both methods open ScanActivity and differ only by the mode the
        // caller passes.
        navigateDefault(activity, mode);
    }

    public static void navigateDefault(Activity activity, int mode) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, 58);
    }

    // Products.
    /** Label printing of the products the search picked (loginData.funProducts), RC 162. */
    public static void openSelection(Activity activity) {
        printLabels(activity, RamStatic.loginData.funProducts);
    }

    private static void printLabels(Activity activity, List<Product> products) {
        // Every label-print launcher ends here with one of RamStatic.loginData's lists, read when
        // called and copied, so RamStatic.loginData must be set by then; all of them answer under
        // 162, so the request code does not tell which list was printed.
        Intent intent = new Intent(activity, LabelPrintActivity.class);
        intent.putExtra("products", toArrayList(products));
        activity.startActivityForResult(intent, 162);
    }

    public static void startSupplierSelect(Activity activity, int fromMain) {
        Intent intent = new Intent(activity, FlowSupplierSelectActivity.class);
        // openSupplierSelector and openSupplierList call this with fromMain 0; all three answer
        // under 169.
        intent.putExtra("fromMain", fromMain);
        activity.startActivityForResult(intent, 169);
    }

    public static void openSupplierSelector(Activity activity, Object supplier) {
        startSupplierSelect(activity, 0);
    }

    public static void openSupplierList(Activity activity, Object supplier) {
        startSupplierSelect(activity, 0);
    }

    public static void startFlowWithSupplier(Activity activity, int type, Object supplier) {
        notInApp(activity);
    }

    /** A stock transfer's lines, accepted or refused; the list reloads under 106. */
    public static void startSyncDetail(Activity activity, Object sync) {
        Intent intent = new Intent(activity, FlowSyncDetailActivity.class);
        // sync must be Serializable or null, or the cast throws ClassCastException.
        intent.putExtra("sdkSync", (Serializable) sync);
        activity.startActivityForResult(intent, 106);
    }

    public static void startEditSameProducts(Activity activity, Product product) {
        Intent intent = named(activity, "product.MultiProductEditActivity");
        // The same "product" extra as openStockEditor, but with a result, under 184.
        intent.putExtra("product", product);
        activity.startActivityForResult(intent, 184);
    }

    public static void startCategorySelect(Activity activity, Serializable category) {
        Intent intent = named(activity, "product.PopCategorySelectActivity");
        // The three one-line methods below forward unchanged, so all four send "categorySelected"
        // and answer under 177.
        intent.putExtra("categorySelected", category);
        activity.startActivityForResult(intent, 177);
    }

    public static void openCategorySelector(Activity activity, Serializable category) { startCategorySelect(activity, category); }
    public static void openCategoryList(Activity activity, Serializable category) { startCategorySelect(activity, category); }
    public static void toCategorySelect(Activity activity, Serializable category) { startCategorySelect(activity, category); }

    /** A new category under parentUid; RESULT_OK under 118. */
    public static void openAddCategory(Activity activity, long parentUid) {
        activity.startActivityForResult(new Intent(activity, CategoryAddActivity.class).putExtra("parentUid", parentUid), 118);
    }

    public static void goColorSizeSelect(Activity activity, int type, ArrayList<?> items, Serializable selected) {
        // The single picker gets both the choices (intentData) and the current pick
        // (intentSelected) and answers under 181; the multi-select below gets only the picks and
        // answers under 178.
        Intent intent = named(activity, "product.PopColorSelector");
        intent.putExtra("intentType", type);
        intent.putExtra("intentData", items);
        intent.putExtra("intentSelected", selected);
        activity.startActivityForResult(intent, 181);
    }

    public static void toColorSizeSelect(Activity activity, int type, ArrayList<?> selected) {
        Intent intent = named(activity, "product.PopColorSizeMultiSelectActivity");
        intent.putExtra("intentType", type);
        intent.putExtra("intentSelected", selected);
        activity.startActivityForResult(intent, 178);
    }

    public static void openSelector(Activity activity, Fragment fragment, int type, ArrayList<?> selected) {
        // Started from the activity, so the answer reaches the activity's onActivityResult, not a
        // fragment's.
        toColorSizeSelect(activity, type, selected);
    }

    /**
     * Any other mode, e.g. 1 or 4, opens the batch editor; both targets get the same three extras
     * and answer under 179, and openColorSizeSetting forwards here.
     */
    public static void toMultiProductDetail(Activity activity, int mode, ArrayList<?> colors, ArrayList<?> sizes) {
        // 3 (add form) and 5 (variant editor): the variants one by one, barcodes
        Intent intent = named(activity, mode == 3 || mode == 5 ? "product.MultiProductDetailActivity" : "product.PopColorSizeBatchEditActivity");
        intent.putExtra("intentTypeSetting", mode);
        intent.putExtra("colorSelected", colors);
        intent.putExtra("sizeSelected", sizes);
        activity.startActivityForResult(intent, 179);
    }

    public static void openColorSizeSetting(Activity activity, Fragment fragment, int mode, ArrayList<?> colors, ArrayList<?> sizes) {
        toMultiProductDetail(activity, mode, colors, sizes);
    }

    public static void startLabelPrint(Activity activity) { printLabels(activity, RamStatic.loginData.labelPrintProducts); }
    public static void toLabelPrint(Activity activity) { printLabels(activity, RamStatic.loginData.labelPrintProducts); }
    public static void openCashier(Activity activity) { printLabels(activity, RamStatic.loginData.checkoutProducts); }
    /**
     * getPendingProducts() runs each time this is called, while the three lines above read fields.
     */
    public static void openProductList(Activity activity) { printLabels(activity, RamStatic.loginData.getPendingProducts()); }

    // Stock taking.
    public static void startProductCheck(Activity activity, Product product) {
        Intent intent = new Intent(activity, PopProductHasChecked.class);
        // startProductEdit forwards here, so both open PopProductHasChecked under 137.
        intent.putExtra("product", product);
        activity.startActivityForResult(intent, 137);
    }

    public static void startProductEdit(Activity activity, Product product) {
        startProductCheck(activity, product);
    }

    public static void startMultiCheck(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, 102);
    }

    public static void openSubCategories(Activity activity, List<?> categories, int from) {
        Intent intent = new Intent(activity, PopMultiCheckSubCategoryActivity.class);
        // Sub-categories are copied like the other lists and answer under 104; from passes the
        // caller's int on.
        intent.putExtra("categories", toArrayList(categories));
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, 104);
    }

    /** The counted products of one category (CheckCtgActivity's "from"); request 98. */
    public static void openProductCheck(Activity activity, int from, Object category, Object plan) {
        Intent intent = new Intent(activity, CheckCtgProductActivity.class);
        // category and plan must be Serializable or null, or their casts throw ClassCastException.
        intent.putExtra("from", from);
        intent.putExtra("category", (Serializable) category);
        intent.putExtra("plan", (Serializable) plan);
        activity.startActivityForResult(intent, 98);
    }

    /** A case product is not counted: the message the scanner's count gives for it. */
    public static void startCaseProduct(Activity activity, Product product) {
        // Only a toast: no screen starts, so no result follows. startProductOutOfScope below works
        // the same way.
        Toast.makeText(activity, R.string.case_product_can_not_check, Toast.LENGTH_SHORT).show();
    }

    /** A product outside the plan's categories: the message the scanner's count gives for it. */
    public static void startProductOutOfScope(Activity activity, Product product) {
        Toast.makeText(activity, R.string.product_under_other_category, Toast.LENGTH_SHORT).show();
    }

    public static void startProductSelect(Activity activity, Intent intent) {
        // Request 8 is shared with startActivityFromContext; toProductSelect forwards here.
        activity.startActivityForResult(intent, 8);
    }

    public static void toProductSelect(Activity activity, Intent intent) {
        startProductSelect(activity, intent);
    }

    /** The add-product form with the barcode filled in; the added product returns under 102. */
    public static void startProductAdd(Activity activity, String barcode) {
        Intent intent = named(activity, "product.ProductAddNewActivity");
        // The barcode goes as "prebarcode"; request 102 is also startMultiCheck's, so a caller
        // using both gets one code for both.
        intent.putExtra("prebarcode", barcode);
        activity.startActivityForResult(intent, 102);
    }

    public static void startCommitConfirm(Activity activity, String msg) {
        Intent intent = named(activity, "newCheck.CommitConfirmActivity");
        intent.putExtra("msg", msg);
        activity.startActivityForResult(intent, 195);
    }

    /** The counting screen's review: my counted items per category (CheckCtgActivity, from 0). */
    public static void toCheckedItems(Activity activity) {
        Intent intent = named(activity, "newCheck.multiCheck.CheckCtgActivity");
        // Same "from" key as openProductCheck, here fixed at 0; answers under 193.
        intent.putExtra("from", 0);
        activity.startActivityForResult(intent, 193);
    }

    /** The plan was left: back to the main screen, closing the stock-taking screens above it. */
    public static void afterPlanExit(Activity activity) {
        // CLEAR_TOP finishes the activities above an existing MainActivity in the task, and
        // SINGLE_TOP lets that instance take the intent through onNewIntent instead of being
        // recreated; with no MainActivity in the task a new one starts.
        activity.startActivity(new Intent(activity, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public static void toCheckSearch(Activity activity, int page) {
        // page travels as "from"; plain start, no result.
        Intent intent = named(activity, "newCheck.newDesign.CheckProductSearchActivity");
        intent.putExtra("from", page);
        activity.startActivity(intent);
    }

    public static void startStockTaking(Activity activity, int checkType, Serializable plan) {
        // checkType travels as "from"; goToCheck forwards here, and no result comes back.
        Intent intent = new Intent(activity, CheckingModeActivity.class);
        intent.putExtra("from", checkType);
        intent.putExtra("plan", plan);
        activity.startActivity(intent);
    }

    public static void goToCheck(Activity activity, int checkType, Serializable plan) {
        startStockTaking(activity, checkType, plan);
    }

    public static void startPlanSelect(Activity activity, Serializable plan) {
        Intent intent = new Intent(activity, ProjectJoinActivity.class);
        intent.putExtra("plan", plan);
        // Plan selection answers under 189.
        activity.startActivityForResult(intent, 189);
    }

    public static void startPlanCheck(Activity activity, Serializable plan) {
        // Passes autoContinue false, so ProgressActivity gets autoContinueCheck false.
        startSelectedPlanCheck(activity, plan, false);
    }

    public static void startSelectedPlanCheck(Activity activity, Serializable plan, boolean autoContinue) {
        Intent intent = new Intent(activity, ProgressActivity.class);
        intent.putExtra("plan", plan);
        intent.putExtra("autoContinueCheck", autoContinue);
        // autoContinueCheck is a boolean extra; startPlanCheck always passes false here, other
        // callers choose.
        activity.startActivity(intent);
    }

    /** Stock taking: the data download and the running plan (main menu). */
    public static void toStockTaking(Activity activity) {
        // Plain start by class name; no result comes back.
        activity.startActivity(named(activity, "newCheck.newDesign.CheckDataGetActivity"));
    }

    /** A group plan runs, but no sub-plan of it is the cashier's: join one or start one. */
    public static void startWithoutAvailablePlan(Activity activity) {
        // Plain starts like this one give the caller no result callback; the next screens open the
        // same way.
        activity.startActivity(new Intent(activity, CtgCheckJoinActivity.class));
    }

    /** No plan runs: start a group plan. */
    public static void startWithoutPlan(Activity activity) {
        activity.startActivity(new Intent(activity, CtgCheckStartActivity.class));
    }

    /** A category sub-plan of the group plan. */
    public static void startCtgCheck(Activity activity, Serializable plan) {
        // Same screen as startWithoutPlan; the only difference is the "plan" extra, absent there
        // and set here.
        activity.startActivity(new Intent(activity, CtgCheckStartActivity.class).putExtra("plan", plan));
    }
}
