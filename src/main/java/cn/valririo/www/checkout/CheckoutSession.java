/*
 * Turns a cart of Product lines, its payments and customer data into a stored sale or refund
 * ticket, then records what follows from it and queues its printouts. settle() advances the global
 * order sequence and builds the Ticket through createTicket() and createTicketItem(). It then
 * rewrites the payment list for pass-product and shopping-card parts and stores the ticket with
 * ProductPrinter.saveTicket. If nothing needs confirming it calls saveOrder() at once; otherwise
 * pendingSettle stays true and the caller must finish with saveOrder() or undo with
 * rollbackOrder(). saveOrder() writes receipt data, stock, coupons and third-party payments and
 * queues receipt, kitchen and label jobs, with much state shared through RamStatic such as
 * cashierNum, loginData and the printer lists.
 */
package cn.valririo.www.checkout;

import android.text.TextUtils;

import cn.garravan.valririo.checkout.model.PassProduct;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncShoppingCardBasis;
import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.CouponDao;
import cn.valririo.www.database.CustomerPassProductDao;
import cn.valririo.www.database.PassProductDao;
import cn.valririo.www.database.PromotionRuleTable;
import cn.valririo.www.database.ShoppingCardBasisDao;
import cn.valririo.www.database.ShoppingCardRuleDao;
import cn.valririo.www.database.ThirdPartyPaymentStore;
import cn.valririo.www.database.TicketCustomerDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.hardware.payment_equipment.PaymentCallback;
import cn.valririo.www.hardware.payment_equipment.PaymentDevice;
import cn.valririo.www.hardware.payment_equipment.PaymentRequest;
import cn.valririo.www.hardware.printer.PrintRouteKey;
import cn.valririo.www.hardware.print.receipt.BasePrinter;
import cn.valririo.www.hardware.print.receipt.EmptyPrinter;
import cn.valririo.www.hardware.print.receipt.KitchenPrintTask;
import cn.valririo.www.hardware.print.receipt.LabelPrintTask;
import cn.valririo.www.hardware.print.receipt.OrderStatusPrintTask;
import cn.valririo.www.hardware.print.receipt.PassProductDeductTask;
import cn.valririo.www.hardware.print.receipt.TemplatePrintTask;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.helper.HangReceiptPrinter;
import cn.valririo.www.util.LogUtil;
import cn.valririo.www.helper.ProductPrinter;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.CommissionRuleSourceType;
import cn.valririo.www.mo.HangOrderDel;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.PromotionPassProductData;
import cn.valririo.www.mo.SaleGuiderType;
import cn.valririo.www.mo.SdkCreateCoupon;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkSchemeCommission;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.service.upload.HangOrderManager;
import cn.valririo.www.service.upload.HardwareService;
import cn.valririo.www.service.upload.ServiceEventBus;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CheckoutSession {
    /**
     * Holds RamStatic.cashierNum as it was just before the latest refreshOrderSequence(), and
     * rollbackOrder() writes it back. It is static, so a settle() in any other session overwrites
     * it.
     */
    private static int lastOrderSequence;

    /**
     * Cart lines. createTicket() swaps this for a new LinkedList holding the same Product objects,
     * and rollbackOrder() empties it.
     */
    private List<Product> products;
    /**
     * Rebuilt by every createTicket() call, one item per product in cart order, and saved together
     * with the ticket in settle().
     */
    private List<SdkTicketItem> ticketItems;
    /**
     * Becomes the uid of the SdkTicket that createTicket() builds.
     */
    private long ticketUid;
    private boolean refund = false;
    private boolean isReversed = false;
    private BigDecimal amount = BigDecimal.ZERO;
    /**
     * Owned and changed by settle(): a pass-product line may be appended, a zero line removed and
     * a shopping-card line split out, so the list passed in is modified in place and must accept
     * additions and removals.
     */
    private List<SdkTicketPayment> payments;
    private long sellTicketUid;

    /**
     * Set by settle(). saveOrder() and rollbackOrder() dereference it, so neither may run before
     * settle().
     */
    private Ticket soldTicket;
    private SdkCustomer customer;
    private BigDecimal allDiscount = BigDecimal.ZERO;
    /**
     * Base of the ticket total in createTicket(). The constructor that takes only amount and
     * payments seeds it with amount.
     */
    private BigDecimal changePay = BigDecimal.ZERO;
    /**
     * Added on top of the payment sum to form the paid amount stored on the ticket.
     */
    private BigDecimal chargeMoney = BigDecimal.ZERO;
    /**
     * createTicket() overwrites it with the amount of the payment that matches pay method index 1,
     * when such a payment exists.
     */
    private BigDecimal customerBalance = BigDecimal.ZERO;
    private BigDecimal customerPoint = BigDecimal.ZERO;

    private BigDecimal customerMoney = BigDecimal.ZERO;

    /**
     * Copied from the shared sale state at construction. It is added to the ticket total and
     * becomes the amount of the code-4 payment line in settle().
     */
    private BigDecimal passProductAmount = BigDecimal.ZERO;

    /**
     * Passed through unchanged to the ticket as the money value of customer points already
     * applied.
     */
    private BigDecimal appliedMoneyFromCustomerPoint = BigDecimal.ZERO;

    /**
     * The global login data from RamStatic and, below it, its sale state. Both are read live, so
     * values such as discountResult and pendingPayment reflect whatever the screen left there.
     */
    private SellingManager saleContext;
    private SellingData saleData;
    /**
     * A deep copy of the logged-in cashier. settle() takes a fresh copy and rollbackOrder() sets
     * it to null.
     */
    private SdkCashier cashier;

    private List<SdkThirdPartyPayment> thirdPartyPayments;

    private String remark;
    private String webOrderNo;

    private BigDecimal taxFee = BigDecimal.ZERO;
    private BigDecimal serviceFee = BigDecimal.ZERO;
    /**
     * Null unless set, and passed to the ticket as is.
     */
    private BigDecimal rounding;
    /**
     * Null means createTicket() derives it from the discount result, falling back to zero, but
     * only for orders that are not hang orders.
     */
    private BigDecimal customerRewardPoint;

    /**
     * Either skip flag stops coupon issue in saveOrder(). skipReceiptPrint also ends saveOrder()
     * after the kitchen template check, before kitchen and label printing.
     */
    private boolean skipCouponIssue;
    private boolean skipReceiptPrint;

    /**
     * Summed in createTicket() over point-exchange products and subtracted from the ticket total.
     * createTicket() does not reset it, so each call adds to what is already there.
     */
    private BigDecimal customerPointExchangeDiscount = BigDecimal.ZERO;

    /**
     * Amount paid before checkout. It starts from the pending payment in the shared sale state and
     * is added straight into the ticket total.
     */
    private BigDecimal presetAmount = BigDecimal.ZERO;

    private SdkGuider sdkGuider;

    /**
     * The NULL delivery type by default, which leaves the ticket's spend-out-store flag at 0.
     */
    private SdkTicketDeliveryType sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType();

    /**
     * Copied onto the ticket unchanged.
     */
    private String markNO = "0";

    private boolean printEnabled = true;

    private List<SdkRestaurantTable> restaurantTables;

    /**
     * Set by createTicket() when a product of a known customer uses a pass-product discount.
     * settle() then adds the code-4 payment line and defers saving.
     */
    private boolean hasPassProduct = false;

    private boolean hangReceipt = false;
    private boolean hangOrder = false;
    /**
     * 0 for a normal order. 1 makes the ticket's sent state 10, makes saveOrder() return at once,
     * and has settle() write the coupon and third-party payment rows itself.
     */
    private int orderStatus = 0;

    private boolean skipStockCheck = false;

    private boolean skipPrint;

    /**
     * These three stock-flow values are copied onto the ticket unchanged.
     */
    private String warehouseUserName;
    private int stockFlowType;
    private long warehouseUserId;

    /**
     * A source containing ZIYING_WHOLESALE, together with a web order number, makes that web order
     * number the ticket number.
     */
    private String orderSource;

    /**
     * Copied onto the ticket unchanged.
     */
    private List<Long> userTicketTagUids;

    /**
     * Replaced in settle() by the allocation result when a code-2 payment is present on a sale,
     * then stored on the ticket.
     */
    private List<ShoppingCardCost> shoppingCardCosts = new ArrayList<>();

    /**
     * When true, the ticket number uses the fixed suffix 9999 instead of the cashier sequence.
     */
    private boolean ticketSnOverride = false;

    private int prePay = 0;

    /**
     * Their amounts are added to the ticket total, and each entry is stamped with the ticket
     * number.
     */
    private List<PrepaidCardCost> prepaidCardCosts = new ArrayList<>();

    private String reservationTime;

    private BigDecimal shippingFee;

    /**
     * Copied onto the ticket unchanged.
     */
    private BigDecimal changeSave = BigDecimal.ZERO;

    /**
     * Appended to the self-service remark when managerCommType is 4.
     */
    private String selfServiceTag = "";

    private String platformOrderNo = "";

    /**
     * Adds a face-scan marker to the self-service remark when true.
     */
    private boolean faceScanPay = false;
    private String externalOrderNo;
    private String localOrderNo;

    private PromotionRuleTable promotionRuleDao;

    /**
     * Subtracted from profit when positive, and copied onto the ticket.
     */
    private BigDecimal surchargeAmount = BigDecimal.ZERO;

    /**
     * Running totals rebuilt by each createTicket() call. soldAmount holds item amounts plus
     * attribute extras; tagAmount holds only the extras.
     */
    private BigDecimal soldAmount = BigDecimal.ZERO;
    private BigDecimal tagAmount = BigDecimal.ZERO;

    public void setSelfServiceTag(String selfServiceTag) {
        this.selfServiceTag = selfServiceTag;
    }

    public void setPlatformOrderNo(String platformOrderNo) {
        this.platformOrderNo = platformOrderNo;
    }

    /**
     * Pass-product deduction slips built in createTicket(). saveOrder() queues and then clears
     * them. settle() and rollbackOrder() clear them too, so a retried checkout never prints slips
     * left from an earlier attempt.
     */
    private List<BasePrinter> pendingPassProductTasks = new ArrayList<>(4);

    /**
     * True after settle() when saving was deferred. The caller then chooses between saveOrder()
     * and rollbackOrder().
     */
    private boolean pendingSettle;

    /**
     * settled lets saveOrder() run at most once. released lets settle() run at most once until
     * rollbackOrder() resets it.
     */
    private boolean settled = false;
    private boolean released = false;

    // Options the checkout screen passes on.
    private boolean printLabel = true;
    private boolean fromTakeout;
    private boolean paidFirst;
    private int thirdPayResultCode;
    private boolean combineTable;
    private boolean splitTable;

    /**
     * When false, dispatchPrintTask() queues no label print at the end of saveOrder().
     */
    public void setPrintLabel(boolean printLabel) {
        this.printLabel = printLabel;
    }

    public void setFromTakeout(boolean fromTakeout) {
        this.fromTakeout = fromTakeout;
    }

    public void setPaidFirst(boolean paidFirst) {
        this.paidFirst = paidFirst;
    }

    public void setThirdPayResultCode(int thirdPayResultCode) {
        this.thirdPayResultCode = thirdPayResultCode;
    }

    public void setCombineTable(boolean combineTable) {
        this.combineTable = combineTable;
    }

    public void setSplitTable(boolean splitTable) {
        this.splitTable = splitTable;
    }

    // Other names the checkout screen uses for members below.
    public void submit() {
        settle();
    }

    /**
     * True when settle() stored the ticket but left saveOrder() to the caller. That happens when a
     * member's point or money amount, a pass product, or a code 2 or 19 payment was involved.
     */
    public boolean needWaitPay() {
        return isPendingSettle();
    }

    /**
     * Completes a deferred checkout. saveOrder() still returns early if it already ran or if
     * orderStatus is not 0.
     */
    public void onWaitPaySuccess() {
        saveOrder();
    }

    /**
     * Undoes a deferred checkout: pass-product uses are given back and the stored ticket is
     * deleted.
     */
    public void onWaitPayFail() {
        rollbackOrder();
    }

    public void setReturn(boolean refund) {
        setRefund(refund);
    }

    public void setHangTicket(boolean hangTicket) {
        setHangReceipt(hangTicket);
    }

    public void setPrintReceipt(boolean printReceipt) {
        setPrintEnabled(printReceipt);
    }

    /** A payment made before checkout (e.g. one third-party line) counted as already paid. */
    public void setPrePayAmount(BigDecimal prePayAmount) {
        // Null is turned into zero because createTicket() adds this value straight into the ticket
        // total.
        presetAmount = prePayAmount == null ? BigDecimal.ZERO : prePayAmount;
    }

    public void setCustomer(SdkCustomer customer, BigDecimal customerBalance, BigDecimal customerPoint,
                            BigDecimal customerMoney, BigDecimal appliedMoneyFromCustomerPoint) {
        setCustomerAndBalances(customer, customerBalance, customerPoint, customerMoney, appliedMoneyFromCustomerPoint);
    }

    /**
     * Static entry to the card allocation. It reads the shopping cards in RamStatic's sale state
     * but no field of any session.
     */
    public static CardCostResult forShoppingCard(BigDecimal amount, List<Product> products, boolean refundFromOnline) {
        return allocateShoppingCardCosts(amount, products, refundFromOnline);
    }

    /**
     * Reads RamStatic.loginData, its state and the logged-in cashier, so a login must exist before
     * a session is created.
     */
    public CheckoutSession() {
        promotionRuleDao = PromotionRuleTable.getInstance();
        saleContext = RamStatic.loginData;
        saleData = saleContext.state;
        cashier = RamStatic.cashierData.getLoginCashier().deepCopy();
        sdkGuider = new SdkGuider(0);
        passProductAmount = saleData.passProductAmount.add(BigDecimal.ZERO);
        if (saleData.pendingPayment != null) {
            // A pending payment in the shared state overrides the zero default of presetAmount.
            presetAmount = saleData.pendingPayment.getAmount();
        }
        pendingSettle = false;
    }

    /**
     * changePay starts equal to amount, so the ticket total is built from the amount given here.
     */
    public CheckoutSession(long ticketUid, BigDecimal amount, List<SdkTicketPayment> payments) {
        this();
        this.ticketUid = ticketUid;
        this.amount = amount;
        this.changePay = amount;
        this.payments = payments;
        pendingSettle = false;
    }

    /**
     * Takes every money value explicitly. Here changePay, not amount, drives the ticket total in
     * createTicket().
     */
    public CheckoutSession(long ticketUid, BigDecimal amount, BigDecimal allDiscount,
                           BigDecimal changePay, BigDecimal chargeMoney, List<SdkTicketPayment> payments) {
        this();
        this.ticketUid = ticketUid;
        this.amount = amount;
        this.allDiscount = allDiscount;
        this.changePay = changePay;
        this.chargeMoney = chargeMoney;
        this.payments = payments;

        AppLogger.info("TicketUtil uid = " + ticketUid + ", amount = " + amount + ", allDiscount = " + allDiscount
                + ", changePay = " + changePay + ", chargeMoney = " + chargeMoney);
        pendingSettle = false;
    }

    public void setChangePay(BigDecimal changePay) {
        this.changePay = changePay;
    }

    /**
     * A refund reverses the direction of the pass-product count change and skips coupon issue,
     * shopping-card splitting and device payment. It also makes saveOrder() stop before kitchen
     * printing.
     */
    public void setRefund(boolean refund) {
        this.refund = refund;
    }

    /**
     * A reversed ticket is flagged as such, and saveOrder() stops before kitchen and label
     * printing.
     */
    public void setReversed(boolean reversed) {
        isReversed = reversed;
    }

    public void setSdkGuider(SdkGuider sdkGuider) {
        this.sdkGuider = sdkGuider;
    }

    public void setSdkTicketDeliveryType(SdkTicketDeliveryType sdkTicketDeliveryType) {
        this.sdkTicketDeliveryType = sdkTicketDeliveryType;
    }

    public void setRestaurantTables(List<SdkRestaurantTable> restaurantTables) {
        this.restaurantTables = restaurantTables;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    /**
     * When false, saveOrder() prints no receipt and no pass-product slips. It queues only an empty
     * job, and only when a code-1 payment is present.
     */
    public void setPrintEnabled(boolean printEnabled) {
        this.printEnabled = printEnabled;
    }

    /**
     * A hang receipt is flagged on the ticket, and saveOrder() stops right after the receipt step,
     * before kitchen and label printing.
     */
    public void setHangReceipt(boolean hangReceipt) {
        this.hangReceipt = hangReceipt;
    }

    /**
     * A hang order bypasses the incomplete-discount check in settle() and createTicket() and keeps
     * customerRewardPoint as set, even null. It also stops saveOrder() before kitchen printing.
     */
    public void setHangOrder(boolean hangOrder) {
        this.hangOrder = hangOrder;
    }

    public void setSkipStockCheck(boolean skipStockCheck) {
        this.skipStockCheck = skipStockCheck;
    }

    public void setThirdPartyPayments(List<SdkThirdPartyPayment> thirdPartyPayments) {
        this.thirdPartyPayments = thirdPartyPayments;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public void setSellTicketUid(long sellTicketUid) {
        this.sellTicketUid = sellTicketUid;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }

    public void setSkipCouponIssue(boolean skipCouponIssue) {
        this.skipCouponIssue = skipCouponIssue;
    }

    public void setSkipReceiptPrint(boolean skipReceiptPrint) {
        this.skipReceiptPrint = skipReceiptPrint;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setTicketSnOverride(boolean ticketSnOverride) {
        this.ticketSnOverride = ticketSnOverride;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public void setPrePay(int prePay) {
        this.prePay = prePay;
    }

    public void setWarehouseUserName(String warehouseUserName) {
        this.warehouseUserName = warehouseUserName;
    }

    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public void setWarehouseUserId(long warehouseUserId) {
        this.warehouseUserId = warehouseUserId;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    /**
     * When true, saveOrder() stops after the receipt step, before kitchen and label printing.
     */
    public void setSkipPrint(boolean skipPrint) {
        this.skipPrint = skipPrint;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    /**
     * The customer is stored through clone(). If cloning throws, the trace is printed and the
     * earlier customer stays. The money and point values are stored as given; settle() compares
     * customerPoint and customerMoney, so they must not be null there.
     */
    public void setCustomerAndBalances(SdkCustomer customer, BigDecimal customerBalance, BigDecimal customerPoint,
                                       BigDecimal customerMoney, BigDecimal appliedMoneyFromCustomerPoint) {
        try {
            this.customer = (SdkCustomer) customer.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        this.customerBalance = customerBalance;
        this.customerPoint = customerPoint;
        this.customerMoney = customerMoney;
        this.appliedMoneyFromCustomerPoint = appliedMoneyFromCustomerPoint;

        AppLogger.info("XXXXXXX222 customerPoint = " + customerPoint);
        AppLogger.info("XXXXXXX222 appliedMoneyFromCustomerPoint = " + appliedMoneyFromCustomerPoint);
    }

    public void setShoppingCardCosts(List<ShoppingCardCost> shoppingCardCosts) {
        this.shoppingCardCosts = shoppingCardCosts;
    }

    /**
     * Returns the index of the first payment whose type matches RamStatic.payMethods at
     * methodIndex. It returns -1 when nothing matches or the list is empty. For payments [A, B]
     * where only B matches, it returns 1.
     */
    private int findPaymentIndex(int methodIndex) {
        int index = -1;
        int size = payments.size();

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                SdkTicketPayment sdkTicketPayment = payments.get(i);

                if (sdkTicketPayment.sameType(RamStatic.payMethods.get(methodIndex))) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Builds one ticket line from a cart product, copying prices, discounts, fees, guiders and
     * promotion data. As a side effect it adds the line's amount and attribute extras to
     * soldAmount and tagAmount.
     */
    private SdkTicketItem createTicketItem(Product product, BigDecimal ticketDiscount) {
        SdkProduct sdkProduct = product.getSdkProduct();

        SdkTicketItem ticketItem = new SdkTicketItem(NumberUtils.generateUid());
        ticketItem.setBuyPrice(sdkProduct.getBuyPrice());
        ticketItem.setCustomerDiscount(NumberUtils.HUNDRED);
        ticketItem.setCustomerPrice(sdkProduct.getCustomerPrice());

        List<DiscountType> discountTypes = product.getDiscountTypes();

        AppLogger.info("KKKKKK name = " + sdkProduct.getName());
        AppLogger.info("KKKKKK discountTypes = " + discountTypes);
        AppLogger.info("KKKKKK product.getManualDiscount() = " + product.getManualDiscount());
        // Products that allow discounts always take the promotion discount. Discount-disabled
        // products take it only when the customer's point value is positive; otherwise their
        // discount is HUNDRED.
        if (!product.getSdkProduct().isDisableDiscountProduct()) {
            ticketItem.setDiscount(product.getPromotionDiscount());
        } else {
            if (customerPoint != null && customerPoint.compareTo(BigDecimal.ZERO) > 0) {
                ticketItem.setDiscount(product.getPromotionDiscount());
            } else {
                ticketItem.setDiscount(NumberUtils.HUNDRED);
            }
        }

        ticketItem.setIsCustomerDiscount(sdkProduct.getIsCustomerDiscount());
        ticketItem.setName(sdkProduct.getName());
        ticketItem.setSdkProduct(sdkProduct);
        ticketItem.setSellPrice(sdkProduct.getSellPrice());

        BigDecimal itemAmount = product.getAmount();
        BigDecimal attributeAmount = BigDecimal.ZERO;

        // 计算出属性总价=属性单价x数量
        List<SdkProductAttribute> tags = product.getTags();
        if (tags != null && tags.size() > 0) {
            for (SdkProductAttribute sdkProductAttribute : tags) {
                // Example: tags valued 2 and 3 on a product of quantity 4 give an attribute amount
                // of (2 + 3) × 4 = 20.
                attributeAmount = attributeAmount.add(new BigDecimal(sdkProductAttribute.getAttributeValue()).multiply(product.getQty()));
            }
        }

        // Only the extras go to tagAmount, while soldAmount gets the amount plus the extras. A
        // line of 30 with extras of 20 adds 50 to soldAmount.
        tagAmount = tagAmount.add(attributeAmount);
        soldAmount = soldAmount.add(itemAmount).add(attributeAmount);

        ticketItem.setTotalAmount(itemAmount);
        product.setAmount(itemAmount);

        // Profit is the line amount minus buy price times quantity; attribute extras are not part
        // of it. For example, 30 − 8 × 3 gives 6.
        ticketItem.setTotalProfit(itemAmount.subtract(sdkProduct.getBuyPrice().multiply(product.getQty())));
        long promotionUid = product.getPromotionUid();
        // A non-zero promotion uid with no matching rule leaves the line's rule unset. A zero uid
        // gets a placeholder rule with uid 0.
        if (promotionUid != 0) {
            ArrayList<SdkPromotionRule> result = promotionRuleDao.query("uid=?", new String[]{"" + promotionUid});
            if (result.size() > 0) {
                ticketItem.setSdkPromotionRule(result.get(0));
            }
        } else {
            ticketItem.setSdkPromotionRule(new SdkPromotionRule(0));
        }

        ticketItem.setQuantity(product.getQty());
        ticketItem.setProductAttribute1(sdkProduct.getAttribute1());
        ticketItem.setProductAttribute2(sdkProduct.getAttribute2());
        ticketItem.setRemarks(product.getRemarks());
        ticketItem.setSdkProductAttributes(product.getTags());

        List<String> mDiscountType = new ArrayList<>();
        // The product's discount type list must not be null here. Each type is stored by its enum
        // name.
        for (DiscountType discountType : discountTypes) {
            mDiscountType.add(discountType.name());
        }

        ticketItem.setDiscountTypes(mDiscountType);
        ticketItem.setSdkCustomerPassProductCost(product.getSdkCustomerPassProductCost());
        ticketItem.setKitchenOrderItemUid(product.getHangItemUid());
        ticketItem.setTaxFee(product.getTaxFee());
        ticketItem.setServiceFee(product.getServiceFee());
        ticketItem.setDisableMergeAndSplit(product.getDisableMergeAndSplit());
        List<SdkDiscountDetail> discountDetails = product.getDiscountDetails();
        ticketItem.setDiscountDetails(discountDetails);
        ticketItem.setPromotionPassProductUid(product.getPromotionPassProductUid());
        ticketItem.setProductionDate(sdkProduct.getProductionDate());
        ticketItem.setShelfLife(sdkProduct.getShelfLife());

        boolean usePassProduct = false;
        // Any pass-product discount detail switches the guider commission source from product sale
        // to service work.
        if (ListUtils.isNotEmpty(discountDetails)) {
            for (SdkDiscountDetail sdkDiscountDetail : discountDetails) {
                if (sdkDiscountDetail.getDiscountType().equals(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT.toString())) {
                    usePassProduct = true;
                    break;
                }
            }
        }

        List<SdkGuider> sdkGuiders = product.getSdkGuiders();
        // With offline mode and balance refund both on, each guider becomes a sale-guider record
        // with exactly one RANDOM commission entry, and an empty guider list attaches nothing.
        // Otherwise the guider list is attached as it is.
        if (AppSettings.enableOfflineMode && AppSettings.enableCustomerBalanceRefund) {
            if (ListUtils.isNotEmpty(sdkGuiders)) {
                List<SdkSaleGuider> sdkSaleGuiders = new ArrayList<>(sdkGuiders.size());
                for (SdkGuider sdkGuider : sdkGuiders) {
                    SdkSaleGuider sdkSaleGuider = new SdkSaleGuider();
                    sdkSaleGuider.setGuiderUid(sdkGuider.getUid());
                    sdkSaleGuider.setGuiderName(sdkGuider.getName());
                    sdkSaleGuider.setGuiderJobNumber(sdkGuider.getJobNumber());
                    sdkSaleGuider.setGuiderType(SaleGuiderType.RANDOM.toString());
                    sdkSaleGuider.setAppendMode(0);

                    SdkSchemeCommission sdkSchemeCommission = new SdkSchemeCommission();
                    sdkSchemeCommission.setGuiderType(SaleGuiderType.RANDOM.toString());
                    if (usePassProduct) {
                        sdkSchemeCommission.setCommissionRuleSourceType(CommissionRuleSourceType.SERVICE_WORK.toString());
                    } else {
                        sdkSchemeCommission.setCommissionRuleSourceType(CommissionRuleSourceType.PRODUCT_SELL.toString());
                    }

                    List<SdkSchemeCommission> sdkSchemeCommissions = new ArrayList<>(1);
                    sdkSchemeCommissions.add(sdkSchemeCommission);

                    sdkSaleGuider.setSdkSchemeCommissions(sdkSchemeCommissions);
                    sdkSaleGuiders.add(sdkSaleGuider);
                }

                ticketItem.setSdkSaleGuiders(sdkSaleGuiders);
            }
        } else {
            ticketItem.setSdkGuiders(sdkGuiders);
        }

        ticketItem.setPackageUid(product.getPackageUid());

        return ticketItem;
    }

    /**
     * Builds the Ticket from the current fields and products, and writes pass-product use counts
     * to the database along the way. It returns null when the order is not a hang order and the
     * discount result has no result items, which is the case settle() rejects first.
     */
    private synchronized Ticket createTicket() {
        AppLogger.info("createTicketDataNew = " + amount + ", entireDiscount = " + saleData.entireDiscount);

        String lastProductPackageUid = null;
        if (!hangOrder && saleData.discountResult != null && saleData.discountResult.getResultItems() == null) {
            return null;
        }

        ticketItems = new ArrayList<>();
        BigDecimal buyPriceTotal = BigDecimal.ZERO;
        // Pay method index 1 selects the payment whose amount becomes customerBalance.
        int customerIndex = findPaymentIndex(1);
        if (customerIndex > -1) {
            customerBalance = payments.get(customerIndex).getAmount().add(BigDecimal.ZERO);
        }

        BigDecimal ticketDiscount = saleData.entireDiscount;
        // Reset so that the totals reflect only the items of this call.
        soldAmount = BigDecimal.ZERO;
        tagAmount = BigDecimal.ZERO;

        List<Product> newProducts = new LinkedList<>();
        for (Product product : products) {
            // 次卡使用与积分兑换处理
            if (customer != null && customer.getUid() != 0) {

                List<DiscountType> discountTypeList = product.getDiscountTypes();
                if (discountTypeList != null) {
                    if (discountTypeList.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {

                        hasPassProduct = true;

                        // 检查组合商品套包使用的是否一个次卡，同一次卡只减一次
                        if (discountTypeList.contains(DiscountType.PROMOTION_COMBO) && lastProductPackageUid != null && lastProductPackageUid.equals(product.getPackageUid())) {
                            // Only the first combo line of a package deducts from the card; later
                            // lines of the same package get a use time of 0. Only the last package
                            // uid is remembered, so this holds only while a package's lines sit
                            // next to each other in the cart.
                            SdkCustomerPassProductCost sdkCustomerPassProductCost = product.getSdkCustomerPassProductCost();
                            sdkCustomerPassProductCost.setUseTime(0);
                            product.setSdkCustomerPassProductCost(sdkCustomerPassProductCost);
                        } else {
                            lastProductPackageUid = product.getPackageUid();
                            CustomerPassProductDao customerPassProductDao = CustomerPassProductDao.getInstance();
                            PassProductDao passProductDao = PassProductDao.getInstance();
                            List<SyncCustomerPassProduct> syncCustomerPassProductList = customerPassProductDao.query("uid=?", new String[]{"" + product.getSdkCustomerPassProductCost().getUid()});
                            if (syncCustomerPassProductList != null && syncCustomerPassProductList.size() > 0) {
                                SyncCustomerPassProduct syncCustomerPassProduct = syncCustomerPassProductList.get(0);
                                // A combo uses the card once; other lines use their quantity as an
                                // int, so 2.5 becomes 2. A sale of 3 on 10 available leaves 7; a
                                // refund of 3 gives 13.
                                int actualUseTimes = 1;
                                if (!discountTypeList.contains(DiscountType.PROMOTION_COMBO)) {
                                    actualUseTimes = product.getQty().intValue();
                                }
                                int oldTime = syncCustomerPassProduct.getAvailableTimes();
                                int availableTimes;
                                if (!refund) {
                                    availableTimes = oldTime - actualUseTimes;
                                } else {
                                    availableTimes = oldTime + actualUseTimes;
                                }
                                syncCustomerPassProduct.setAvailableTimes(availableTimes);
                                // The new count is written before the ticket is stored, which is
                                // why rollbackOrder() has to reverse it when the checkout fails.
                                customerPassProductDao.update(syncCustomerPassProduct);

                                // Slips are built only when printing is on. They are printed in
                                // saveOrder(), not here.
                                if (printEnabled) {
                                    List<PassProduct> passProductList = passProductDao.query("uid=?", new String[]{"" + syncCustomerPassProduct.getPassProductUid()});
                                    if (passProductList != null && passProductList.size() > 0) {
                                        PassProduct passProduct = passProductList.get(0);

                                        PassProductDeductTask passProductDeductTask = new PassProductDeductTask(RamStatic.cashierData.getLoginCashier().deepCopy(), customer, passProduct, actualUseTimes, availableTimes);
                                        pendingPassProductTasks.add(passProductDeductTask);
                                    }
                                }
                            }
                        }
                    } else if (discountTypeList.contains(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT)) {
                        BigDecimal attributeAmount = BigDecimal.ZERO;

                        List<SdkProductAttribute> tags = product.getTags();
                        if (tags != null && tags.size() > 0) {
                            for (SdkProductAttribute sdkProductAttribute : tags) {
                                attributeAmount = attributeAmount.add(new BigDecimal(sdkProductAttribute.getAttributeValue()).multiply(product.getQty()));
                            }
                        }

                        // The product amount less its attribute extras counts as the
                        // point-exchange discount. A line of 25 with extras of 5 adds 20.
                        customerPointExchangeDiscount = customerPointExchangeDiscount.add(product.getAmount().subtract(attributeAmount));
                    }
                }
            }

            // Each line gets an item uid once. It becomes the ticket item's kitchen order item uid
            // and stays on the product for later calls.
            if (product.getHangItemUid() == 0) {
                product.setHangItemUid(NumberUtils.generateUid());
            }

            newProducts.add(product);
            SdkTicketItem sdkTicketItem = createTicketItem(product, NumberUtils.HUNDRED);
            ticketItems.add(sdkTicketItem);

            buyPriceTotal = buyPriceTotal.add(product.getSdkProduct().getBuyPrice().multiply(product.getQty()));
        }

        AppLogger.info("soldTicketItems.size = " + ticketItems.size());
        products = newProducts;

        SdkTicket sdkTicket = new SdkTicket(ticketUid);

        // Auth lists are emptied on the cashier copy before it goes on the ticket.
        cashier.setSdkCashierAuths(new ArrayList<>());
        sdkTicket.setSdkCashier(cashier);
        if (customer != null) {
            sdkTicket.setSdkCustomer(customer);
        } else {
            AppLogger.info("DDDDDD BBK8888");
            // Without a customer, the ticket gets a placeholder customer with uid 0 and a fixed
            // creation time.
            SdkCustomer defaultCustomer = new SdkCustomer(0);
            defaultCustomer.setUid(0);
            defaultCustomer.setCreatedDate("1970-01-01 00:00:00");
            sdkTicket.setSdkCustomer(defaultCustomer);
        }
        sdkTicket.setDatetime(DateUtils.getDateTimeStr());

        AppLogger.info("FFFFFFFF ticketDiscount = " + ticketDiscount);
        sdkTicket.setDiscount(ticketDiscount);
        sdkTicket.setLocked(0);
        sdkTicket.setRefund(refund ? 1 : 0);
        sdkTicket.setReversed(isReversed ? 1 : 0);
        sdkTicket.setWebOrderNo(webOrderNo);
        sdkTicket.setShippingFee(shippingFee);

        BigDecimal prepaidCardAmount = BigDecimal.ZERO;
        if (prepaidCardCosts != null && prepaidCardCosts.size() > 0) {
            for (PrepaidCardCost prepaidCardCost : prepaidCardCosts) {
                prepaidCardAmount = prepaidCardAmount.add(prepaidCardCost.getAmount());
            }
        }

        // Example: changePay 50, pass products 20, preset 10, prepaid cards 5 and point exchange
        // 15 give a total of 50 + 20 + 10 + 5 − 15 = 70.
        BigDecimal calculatedAmount = changePay.add(passProductAmount).add(presetAmount).add(prepaidCardAmount).subtract(customerPointExchangeDiscount);
        sdkTicket.setTotalAmount(calculatedAmount);

        AppLogger.info("FFFFFFFF amount = " + amount + ", changePay = " + changePay);

        sdkTicket.setRounding(rounding);

        // Profit subtracts the cost total, then tax only when kitchen merge is off, then the
        // service fee and surcharge, each only if positive. A total of 70 with cost 30, tax 5 and
        // service 3 gives 32.
        BigDecimal profit = calculatedAmount.subtract(buyPriceTotal);

        if (!AppSettings.enableKitchenMerge && taxFee != null && taxFee.compareTo(BigDecimal.ZERO) > 0) {
            profit = profit.subtract(taxFee);
        }

        if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) > 0) {
            profit = profit.subtract(serviceFee);
        }

        if (surchargeAmount != null && surchargeAmount.compareTo(BigDecimal.ZERO) > 0) {
            profit = profit.subtract(surchargeAmount);
        }

        sdkTicket.setTotalProfit(profit);
        sdkTicket.setSdkTicketDeliveryType(sdkTicketDeliveryType);
        // The number is the date prefix plus cashierNum padded to four digits, so 7 gives 0007 and
        // 12345 stays 12345. The override forces 9999, and wholesale orders with a web order
        // number use that number instead; the later rule wins.
        DecimalFormat Df = new DecimalFormat("0000");
        String datePrefix = DateUtils.getSnDatePrefix();
        String ticketNo = datePrefix + Df.format(RamStatic.cashierNum);

        if (ticketSnOverride) {
            ticketNo = datePrefix + "9999";
        }

        if (orderSource != null && orderSource.contains("ZIYING_WHOLESALE") && !TextUtils.isEmpty(webOrderNo)) {
            ticketNo = webOrderNo;
        }

        sdkTicket.setSn(ticketNo);

        sdkTicket.setTaxFee(taxFee);
        sdkTicket.setServiceFee(serviceFee);
        // Only the SEND and TAKE delivery types mark the ticket as spent out of store.
        sdkTicket.setSpendOutStore(sdkTicketDeliveryType != null && sdkTicketDeliveryType != SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType() &&
                (sdkTicketDeliveryType == SdkTicketDeliveryTypeEnum.SEND.getSdkTicketDeliveryType() ||
                        sdkTicketDeliveryType == SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType()) ? 1 : 0);

        // The people count comes from the shared state only when that state is dirty.
        if (saleContext.dirty) {
            sdkTicket.setPeopleNum(RamStatic.loginData.state.cnt);
        }

        for (SdkTicketItem sdkTicketItem : ticketItems) {
            sdkTicketItem.setSdkTicket(sdkTicket);
        }

        // A local copy of the field, taken after the payment lookup above may have replaced it.
        BigDecimal customerBalance = this.customerBalance;

        // The paid amount is the sum of all payments plus chargeMoney. For example, payments of 40
        // and 30 with a charge of 5 give 75.
        BigDecimal ticketPaymentAmount = BigDecimal.ZERO;
        for (SdkTicketPayment sdkTicketPayment : payments) {
            ticketPaymentAmount = ticketPaymentAmount.add(sdkTicketPayment.getAmount());
        }
        ticketPaymentAmount = ticketPaymentAmount.add(chargeMoney);

        AppLogger.info("XXXXXXX333 customerPoint = " + customerPoint);

        // For a web order without a customer, the customer saved under that order number is taken
        // from the first row. All matching rows are then deleted, so they are used only once.
        if (!TextUtils.isEmpty(webOrderNo) && customer == null) {
            List<TicketCustomer> ticketCustomers = TicketCustomerDao.getInstance().query("sn=?", new String[]{webOrderNo});
            AppLogger.debug("chl", ">>>>>>>>>>>>>ticketCustomers size >>>>> " + ticketCustomers.size());
            if (ticketCustomers.size() > 0) {
                SdkCustomer sdkCustomer = ticketCustomers.get(0).getSdkCustomer();
                for (TicketCustomer ticketCustomer : ticketCustomers) {
                    TicketCustomerDao.getInstance().delete(ticketCustomer);
                }
                sdkTicket.setSdkCustomer(sdkCustomer);
            }
        }

        // orderStatus 1 gives sent state 10; any other value gives 1.
        int sentState = 1;
        if (orderStatus == 1) {
            sentState = 10;
        }

        AppLogger.debug("chl", "sentState ==== " + sentState);

        Ticket ticket = new Ticket(sdkTicket, ticketPaymentAmount, chargeMoney, customerBalance, customerPoint, sentState, -999);

        AppLogger.info("XXXXX saveTables = " + restaurantTables);
        ticket.setSdkRestaurantTables(restaurantTables);
        ticket.setMarkNO(markNO);
        ticket.setSdkGuider(sdkGuider);

        ticket.setAlreadyCalculatePointToMoney(1);
        ticket.setSellTicketUid(sellTicketUid);

        AppLogger.info("222 SellTicketUid = " + ticket.getSellTicketUid());

        // Hang orders keep whatever customerRewardPoint holds, even null. Other orders fall back
        // to the discount result and then to zero.
        if (!hangOrder) {
            if (customerRewardPoint == null) {
                if (saleData.discountResult != null) {
                    customerRewardPoint = saleData.discountResult.getCustomerRewardPoint();
                }
                AppLogger.debug("chl", "XXXXXX customerRewardPoint = " + customerRewardPoint);
                if (customerRewardPoint == null) {
                    customerRewardPoint = BigDecimal.ZERO;
                }
            }
        }

        ticket.setCustomerRewardPoint(customerRewardPoint);
        ticket.setAppliedMoneyFromCustomerPoint(appliedMoneyFromCustomerPoint);
        AppLogger.info("QQQQQ sdkTicketpayments set");

        // In self-service mode (managerCommType 4) the remark is built from a resource string, the
        // tag and optional face-scan and platform order suffixes. The remark passed in by the
        // caller is not used in that mode.
        if (AppSettings.managerCommType == 4) {
            String selfServiceRemark = PosApplication.getInstance().getString(R.string.self_service) + selfServiceTag;

            if (faceScanPay) {
                selfServiceRemark += "(刷脸支付)";
            }

            if (!StringUtils.isNullOrEmpty(platformOrderNo)) {
                selfServiceRemark += "(支付平台单号:" + platformOrderNo + ")";
            }

            ticket.setRemark(selfServiceRemark);
        } else {
            ticket.setRemark(remark);
        }

        ticket.setUserTicketTagUids(userTicketTagUids);
        ticket.setSurchargeAmount(surchargeAmount);
        ticket.setReservationTime(reservationTime);
        ticket.setPrePay(prePay);
        ticket.setWarehouseUserName(warehouseUserName);
        ticket.setStockFlowType(stockFlowType);
        ticket.setWarehouseUserId(warehouseUserId);
        ticket.setChangeSave(changeSave);
        ticket.setExternalOrderNo(externalOrderNo);
        ticket.setLocalOrderNo(localOrderNo);
        ticket.setOrderSource(orderSource);

        ticket.setIsHangReceipt(hangReceipt ? 1 : 0);

        // Prepaid card costs take the ticket number so they can be matched to this ticket.
        if (prepaidCardCosts != null && prepaidCardCosts.size() > 0) {
            for (PrepaidCardCost prepaidCardCost : prepaidCardCosts) {
                prepaidCardCost.setSn(sdkTicket.getSn());
            }
            ticket.setPrepaidCardCostList(prepaidCardCosts);
        }

        // The reservation time becomes the first 16 characters of begin and end joined by a dash,
        // so both strings must be at least that long. It replaces any time set earlier through
        // setReservationTime().
        if (saleContext.discountChanged && saleContext.state.appointment != null) {
            ticket.setPickupType(saleContext.state.appointment.getPickupType());
            String beginDateTime = saleContext.state.appointment.getBeginDateTime();
            String endDateTime = saleContext.state.appointment.getEndDateTime();
            if (!TextUtils.isEmpty(beginDateTime) && !TextUtils.isEmpty(endDateTime)) {
                ticket.setReservationTime(beginDateTime.substring(0, 16) + "-" + endDateTime.substring(0, 16));
            }
        }

        return ticket;
    }

    /**
     * Completes a stored checkout in order: receipt data, stock, coupon, third-party payments,
     * cashier data, then printing. It runs at most once, does nothing for a non-zero orderStatus,
     * and needs the soldTicket that settle() created.
     */
    public void saveOrder() {
        if (settled || orderStatus != 0) {
            return;
        }
        settled = true;

        RamStatic.cashierData.saveReceiptData(false, refund, changePay, payments, webOrderNo, taxFee, serviceFee, buildPassProductData(products));

        // The second argument follows the sale direction: true for a sale, false for a refund.
        ProductPrinter.updateStock(products, !refund);

        Coupon hitCoupon = null;
        // Coupons are issued only for sales with neither skip flag set, and
        // saleData.discountResult must not be null here. In split-bill mode the coupon goes into
        // the shared coupon info and display event 12 is posted on both buses; otherwise a coupon
        // row with send state 0 is stored and the coupon is passed to the receipt.
        if (!refund && !skipCouponIssue && !skipReceiptPrint) {
            Coupon discountCoupon = saleData.discountResult.getCoupon();
            AppLogger.info("GGGGGGG saveLocalOrder coupon = " + discountCoupon);
            if (discountCoupon != null) {
                if (AppSettings.enableSplitBill) {
                    RamStatic.couponTicketInfo.coupon = discountCoupon;
                    RamStatic.couponTicketInfo.ticketUid = soldTicket.getSdkTicket().getUid();
                    RamStatic.couponTicketInfo.customerUid = saleData.loginMember == null ? 0 : saleData.loginMember.getUid();
                    ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(12);
                    BusProvider.getInstance().post(clientDisplayEvent);
                    //send display coupon info
                    ServiceEventBus.post(clientDisplayEvent);
                } else {
                    SdkCreateCoupon createCoupon = new SdkCreateCoupon();
                    createCoupon.setCode(discountCoupon.getCode());
                    createCoupon.setTicketUid(soldTicket.getSdkTicket().getUid());
                    createCoupon.setCustomerUid(saleData.loginMember == null ? 0 : saleData.loginMember.getUid());
                    createCoupon.setPromotionCouponUid(discountCoupon.getPromotionCoupon().getUid());
                    createCoupon.setSendState(0);
                    CouponDao.getInstance().insert(createCoupon);
                    hitCoupon = discountCoupon;
                }

                AppLogger.info("GGGGGGG has coupon");
            }
        }

        // 三方支付
        if (thirdPartyPayments != null && thirdPartyPayments.size() > 0) {
            for (SdkThirdPartyPayment sdkPayment : thirdPartyPayments) {
                // Each third-party payment takes the ticket number. Sales reset its status to 0,
                // while refunds keep the status it had.
                sdkPayment.setSn(soldTicket.getSdkTicket().getSn());
                if (!refund) {
                    sdkPayment.setStatus(0);
                }

                ThirdPartyPaymentStore.getInstance().insert(sdkPayment);
            }
        }

        CashierData.saveCashierData();

        HardwareService service = HardwareService.getInstance();

        // With printing off, only a code-1 payment causes a print job, and that job is an empty
        // one.
        if (!printEnabled) {
            boolean hasAccountPay = false;
            for (SdkTicketPayment payment : payments) {
                if (payment.getPayMethodCode().intValue() == 1) {
                    hasAccountPay = true;
                    break;
                }
            }

            if (hasAccountPay) {
                service.addPrintJob(EmptyPrinter.create());
            }
        } else {
            // Pass-product slips are queued first and then cleared, so they cannot print twice.
            if (ListUtils.isNotEmpty(pendingPassProductTasks)) {
                for (BasePrinter task : pendingPassProductTasks) {
                    service.addPrintJob(task);
                }
                pendingPassProductTasks.clear();
            }

            // In self-service mode with category printers, products are grouped by the printer
            // uids listed on their categories, and one product can land in several groups. Each
            // group prints on the local printer with that uid, which is named on the receipt; uids
            // with no local printer are skipped.
            if (AppSettings.managerCommType == 4 && TokenStore.hasCategoryPrinters()) {
                CategoryDao categoryDao = CategoryDao.getInstance();
                Map<Long, List<Product>> printerProductMap = new HashMap<>();
                for (Product product : products) {
                    List<SyncCate> mSelectedCategorylist = categoryDao.query("productUid=?", new String[]{"" + product.getSdkProduct().getUid()});
                    if (mSelectedCategorylist.size() > 0) {
                        for (SyncCate mSyncCategory : mSelectedCategorylist) {
                            String printerUids = mSyncCategory.getPrinterUids();
                            if ((printerUids != null) && (!printerUids.equals(""))) {
                                String[] pInt = printerUids.split(",");
                                Long pUid;
                                for (String item : pInt) {
                                    // Every comma-separated entry must parse as a long, or
                                    // parseLong throws and the rest of saveOrder() does not run.
                                    pUid = Long.parseLong(item);
                                    List<Product> printerProducts = printerProductMap.get(pUid);
                                    if (printerProducts == null) {
                                        printerProducts = new ArrayList<>(5);
                                    }
                                    printerProducts.add(product);
                                    printerProductMap.put(pUid, printerProducts);
                                }
                            }
                        }
                    }
                }


                Set<Long> printerUidKeys = printerProductMap.keySet();
                for (Long printerUid : printerUidKeys) {
                    List<Product> printerProducts = printerProductMap.get(printerUid);
                    if (printerProducts == null || printerProducts.size() == 0) {
                        continue;
                    }

                    for (LocalUserPrinter localUserPrinter : RamStatic.localUserPrinters) {
                        if (localUserPrinter.getSyncUserPrinter().getUid() == printerUid.longValue()) {
                            service.addPrintJob(new OrderStatusPrintTask(soldTicket, printerProducts, 0, hitCoupon, localUserPrinter.getSyncUserPrinter().getName()));
                            break;
                        }
                    }
                }
            } else if ("针式基础模板".equals(AppSettings.printPaperWidth)) {
                // One specific paper-width setting selects the template receipt; every other case
                // prints the standard receipt.
                TemplatePrintTask templatePrintTask = new TemplatePrintTask(soldTicket, products);
                service.addPrintJob(templatePrintTask);
            } else {
                OrderStatusPrintTask orderStatusPrintTask = new OrderStatusPrintTask(soldTicket, products, 0, hitCoupon);
                service.addPrintJob(orderStatusPrintTask);
            }
        }

        // Hang receipts, reversals, hang orders, refunds and skipPrint all end here, before
        // kitchen and label printing.
        if (hangReceipt) {
            return;
        }

        if (isReversed || hangOrder || refund) {
            return;
        }

        if (skipPrint) {
            return;
        }

        int hangType = 0;
        if (refund) {
            hangType = -164133;
        }

        boolean isRefund = refund;

        // The kitchen template follows the narrow-printer flag. It is checked before
        // skipReceiptPrint can end the method.
        String chosenKitchenTemplate;
        if (AppSettings.isW58Kitchen) {
            chosenKitchenTemplate = AppSettings.kitchenPrinterTemplate;
        } else {
            chosenKitchenTemplate = AppSettings.kitchenPrinterTemplate80;
        }

        StringUtils.checkTemplate(chosenKitchenTemplate);

        if (skipReceiptPrint) {
            return;
        }

        // Without barcode scan mode, kitchens 1 to 3 take products whose attribute 2, 3 or 4 is y,
        // ignoring case, and the combined list takes each such product once. A product with
        // attributes 2 and 4 set goes to kitchens 1 and 3 and appears once in the combined list.
        if (!AppSettings.enableBarcodeScan) {
            List<Product> printKitchenProducts = new ArrayList<>();
            List<Product> kitchen1Products = new ArrayList<>();
            List<Product> kitchen2Products = new ArrayList<>();
            List<Product> kitchen3Products = new ArrayList<>();
            for (Product product : products) {
                boolean isAdd = false;
                String attri2 = product.getSdkProduct().getAttribute2();
                if ((attri2 != null) && (attri2.equalsIgnoreCase("y"))) {
                    kitchen1Products.add(product);
                    printKitchenProducts.add(product);
                    isAdd = true;
                }
                String attri3 = product.getSdkProduct().getAttribute3();
                if ((attri3 != null) && (attri3.equalsIgnoreCase("y"))) {
                    kitchen2Products.add(product);
                    if (!isAdd) {
                        printKitchenProducts.add(product);
                        isAdd = true;
                    }
                }

                String attri4 = product.getSdkProduct().getAttribute4();
                if ((attri4 != null) && (attri4.equalsIgnoreCase("y"))) {
                    kitchen3Products.add(product);
                    if (!isAdd) {
                        printKitchenProducts.add(product);
                    }
                }
            }
            // One key pair is reused for every kitchen. Its index is moved to each kitchen number
            // before checking for a hang-receipt printer and a kitchen printer, and both can print
            // the same list.
            PrintRouteKey key = new PrintRouteKey(KitchenPrintTask.class, 1);
            PrintRouteKey hangKey = new PrintRouteKey(KitchenOrder.class, 1);
            if (kitchen1Products.size() > 0) {
                if (service.hasPrinter(hangKey)) {
                    HangReceiptPrinter.print(soldTicket, kitchen1Products, null, 1, hangType, null, null);
                }

                if (service.hasPrinter(key)) {
                    KitchenPrintTask kitchenPrintTask = new KitchenPrintTask(soldTicket, kitchen1Products, 1);
                    kitchenPrintTask.setRefundState(isRefund ? 1 : 0);
                    service.addKitchenPrintJob(kitchenPrintTask, 1);
                }
            }
            if (kitchen2Products.size() > 0) {
                key.setIndex(2);
                hangKey.setIndex(2);
                if (service.hasPrinter(hangKey)) {
                    HangReceiptPrinter.print(soldTicket, kitchen2Products, null, 2, hangType, null, null);
                }
                if (service.hasPrinter(key)) {
                    KitchenPrintTask kitchenPrintTask = new KitchenPrintTask(soldTicket, kitchen2Products, 2);
                    kitchenPrintTask.setRefundState(isRefund ? 1 : 0);
                    service.addKitchenPrintJob(kitchenPrintTask, 2);
                }
            }
            if (kitchen3Products.size() > 0) {
                key.setIndex(3);
                hangKey.setIndex(3);
                if (service.hasPrinter(hangKey)) {
                    HangReceiptPrinter.print(soldTicket, kitchen3Products, null, 3, hangType, null, null);
                }
                if (service.hasPrinter(key)) {
                    KitchenPrintTask kitchenPrintTask = new KitchenPrintTask(soldTicket, kitchen3Products, 3);
                    kitchenPrintTask.setRefundState(isRefund ? 1 : 0);
                    service.addKitchenPrintJob(kitchenPrintTask, 3);
                }
            }
            // The combined list goes to index 0, after the three single kitchens.
            if (printKitchenProducts.size() > 0) {
                key.setIndex(0);
                hangKey.setIndex(0);
                if (service.hasPrinter(hangKey)) {
                    HangReceiptPrinter.print(soldTicket, printKitchenProducts, null, 0, hangType, null, null);
                }
                if (service.hasPrinter(key)) {
                    KitchenPrintTask kitchenPrintTask = new KitchenPrintTask(soldTicket, printKitchenProducts, 0);
                    kitchenPrintTask.setRefundState(isRefund ? 1 : 0);
                    service.addKitchenPrintJob(kitchenPrintTask, 0);
                }
            }
        } else {
            // In barcode scan mode, products are grouped by category printer uids as in the
            // self-service receipt case. Printers of device type 0 get a kitchen task; other
            // device types get a hang-receipt print.
            CategoryDao mCategoryDao = CategoryDao.getInstance();
            Map<Long, List<Product>> printerProductMap = new HashMap<>();
            for (Product product : products) {
                List<SyncCate> mSelectedCategorylist = mCategoryDao.query("productUid=?", new String[]{"" + product.getSdkProduct().getUid()});
                if (mSelectedCategorylist.size() > 0) {
                    for (SyncCate mSyncCategory : mSelectedCategorylist) {
                        String printerUids = mSyncCategory.getPrinterUids();
                        if ((printerUids != null) && (!printerUids.equals(""))) {
                            String[] pInt = printerUids.split(",");
                            Long key;
                            for (String item : pInt) {
                                key = Long.parseLong(item);
                                List<Product> printerProducts = printerProductMap.get(key);
                                if (printerProducts == null) {
                                    printerProducts = new ArrayList<>(5);
                                }
                                printerProducts.add(product);
                                printerProductMap.put(key, printerProducts);
                            }
                        }
                    }
                }
            }


            Set<Long> kitchenUidKeys = printerProductMap.keySet();
            for (Long mUid : kitchenUidKeys) {
                List<Product> printerProducts = printerProductMap.get(mUid);
                if (printerProducts == null || printerProducts.size() == 0) {
                    continue;
                }

                for (LocalUserPrinter localUserPrinter : RamStatic.localUserPrinters) {
                    if (localUserPrinter.getSyncUserPrinter().getUid() == mUid.longValue()) {
                        AppLogger.info("localUserPrinter.getDeviceType() = " + localUserPrinter.getDeviceType());
                        if (localUserPrinter.getDeviceType() == 0) {
                            KitchenPrintTask kitchenPrintTask = new KitchenPrintTask(soldTicket, printerProducts, mUid.longValue());
                            kitchenPrintTask.setRefundState(isRefund ? 1 : 0);
                            service.addKitchenPrintJob(kitchenPrintTask, mUid.longValue());
                        } else {
                            HangReceiptPrinter.print(soldTicket, printerProducts, null, mUid.longValue(), hangType, null, null);
                        }

                        break;
                    }
                }
            }
        }

        // Labels are the last step. They run only when none of the early returns above was taken.
        dispatchPrintTask();
    }

    /**
     * Gives back pass-product uses as createTicket() took them (or takes them again for a refund). It then deletes
     * and logs the ticket, drops the session's references and restores the previous sequence
     * number. After this, products is empty and settle() may run again.
     */
    public void rollbackOrder() {
        String lastProductPackageUid = null;
        for (Product product : products) {
            if (customer != null && customer.getUid() != 0) {
                List<DiscountType> discountTypeList = product.getDiscountTypes();
                if (discountTypeList != null && discountTypeList.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                    // Mirrors createTicket(): later combo lines of the same package were not
                    // counted there, so they are skipped here.
                    if (discountTypeList.contains(DiscountType.PROMOTION_COMBO) && lastProductPackageUid != null && lastProductPackageUid.equals(product.getPackageUid())) {
                        continue;
                    }
                    lastProductPackageUid = product.getPackageUid();

                    CustomerPassProductDao customerPassProductDao = CustomerPassProductDao.getInstance();
                    List<SyncCustomerPassProduct> syncCustomerPassProductList = customerPassProductDao.query("uid=?", new String[]{"" + product.getSdkCustomerPassProductCost().getUid()});
                    if (ListUtils.isNotEmpty(syncCustomerPassProductList)) {

                        SyncCustomerPassProduct syncCustomerPassProduct = syncCustomerPassProductList.get(0);
                        // This is the inverse of createTicket(): a sale that took 3 uses from 10,
                        // leaving 7, goes back to 10, and a refund subtracts instead. It relies on
                        // products and customer being unchanged since settle().
                        int actualUseTimes = discountTypeList.contains(DiscountType.PROMOTION_COMBO) ? 1 : product.getQty().intValue();
                        int oldTime = syncCustomerPassProduct.getAvailableTimes();
                        int availableTimes = !refund ? oldTime + actualUseTimes : oldTime - actualUseTimes;
                        syncCustomerPassProduct.setAvailableTimes(availableTimes);
                        customerPassProductDao.update(syncCustomerPassProduct);
                    }
                }
            }
        }

        pendingPassProductTasks.clear();

        // soldTicket must be set. The stored ticket is deleted and then logged with code 9.
        TicketDao.getInstance().deleteTicket(soldTicket);
        LogUtil.logTicket(soldTicket, 9);
        soldTicket = null;
        released = false;
        cashier = null;
        customer = null;
        products.clear();
        // lastOrderSequence is static, so this restores the number saved by the most recent
        // settle() of any session.
        RamStatic.cashierNum = lastOrderSequence;
    }

    /**
     * Builds and stores the checkout, and completes it unless it must be deferred. It does nothing
     * if it already ran, or if the discount result is incomplete for an order that is not a hang
     * order.
     */
    public synchronized void settle() {
        if (released) {
            return;
        }

        if (!hangOrder && saleData.discountResult != null && saleData.discountResult.getResultItems() == null) {
            return;
        }

        // Set before any other work, so a second call is ignored even while this one defers
        // saving.
        released = true;
        pendingPassProductTasks.clear();

        // When managerCommType is 1 and the shared state is dirty, the hang orders behind the
        // current hang receipts are deleted, each sameId once, with kitchen printing suppressed.
        if (AppSettings.managerCommType == 1) {
            if (RamStatic.loginData.dirty) {
                HangOrderDel hangOrderDel = new HangOrderDel();
                hangOrderDel.setIsNotKitchenPrint(true);
                List<Long> deleteReceiptUids = new ArrayList<>();

                for (HangReceipt hangReceipt : RamStatic.loginData.hangReceipts) {
                    if (!deleteReceiptUids.contains(hangReceipt.getSameId())) {
                        deleteReceiptUids.add(hangReceipt.getSameId());
                    }
                }

                hangOrderDel.setDeleteReceiptUids(deleteReceiptUids);

                HangOrderManager.deleteHangOrders(hangOrderDel);
            }
        }

        // The sequence must advance before createTicket() reads cashierNum for the ticket number.
        refreshOrderSequence();

        if (!AppSettings.enableLogSave) {
            // Example with start 1 and max 99: a shift number of 99 becomes 100, which is above
            // the max, so it resets to 1.
            RamStatic.shiftNum = RamStatic.shiftNum + 1;
            if (RamStatic.shiftNum > TokenStore.getShiftNumMax()) {
                RamStatic.shiftNum = TokenStore.getShiftNumStart();
            }
        }

        // A fresh copy replaces the one taken at construction.
        cashier = RamStatic.cashierData.getLoginCashier().deepCopy();

        if (!refund) {
            // On a sale with a logged-in member, the customer becomes a clone of that member, and
            // a non-zero point or money amount defers saving.
            if (saleData.loginMember != null) {
                try {
                    customer = (SdkCustomer) saleData.loginMember.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                if (customerPoint.compareTo(BigDecimal.ZERO) != 0 || customerMoney.compareTo(BigDecimal.ZERO) != 0) {
                    pendingSettle = true;
                }
            }
        }

        // The null case of createTicket() was excluded by the check at the top, so soldTicket is
        // set here.
        soldTicket = createTicket();

        AppLogger.info("DDDDD soldTicket.profit = " + soldTicket.getSdkTicket().getTotalProfit());

        // A sale with pass products, or with a non-zero pass-product amount, gets a code-4 payment
        // line for passProductAmount and is deferred.
        if (!refund && (hasPassProduct || (passProductAmount != null && passProductAmount.compareTo(BigDecimal.ZERO) != 0))) {
            SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
            sdkTicketPayment.setPayMethod("次卡");
            sdkTicketPayment.setName("次卡");
            sdkTicketPayment.setPayMethodCode(4);
            sdkTicketPayment.setAmount(passProductAmount);
            payments.add(sdkTicketPayment);

            if (payments.size() > 1) {
                // 去掉第一笔金额为零的非次卡支付
                int indexPos = -1;
                for (int i = 0; i < payments.size(); i++) {
                    SdkTicketPayment payment = payments.get(i);
                    if (payment.getPayMethodCode().equals(4)) {
                        continue;
                    }

                    if (payment.getAmount().compareTo(BigDecimal.ZERO) == 0) {
                        indexPos = i;
                        break;
                    }
                }

                // Example: [code 1 with 0, code 4 with 20] becomes [code 4 with 20]. A non-zero
                // line stays, and a lone code-4 line is never removed.
                if (indexPos > -1) {
                    payments.remove(indexPos);
                }
            }

            pendingSettle = true;
        }

        List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>();
        BigDecimal shoppingCardPayAmount = BigDecimal.ZERO;

        int activatedIndex = -1;

        // Every payment is copied in order into the ticket's list, and codes 2 and 19 defer
        // saving. On a sale, a code-2 payment is spread over the member's shopping cards, and
        // activatedIndex keeps the last such payment.
        for (int i = 0; i < payments.size(); i++) {
            SdkTicketPayment sdkTicketPayment = payments.get(i);
            sdkTicketPayments.add(sdkTicketPayment);

            if ((sdkTicketPayment.getPayMethodCode().intValue() == 2) || (sdkTicketPayment.getPayMethodCode().intValue() == 19)) {
                pendingSettle = true;
            }

            if (!refund) {
                if (sdkTicketPayment.getPayMethodCode().intValue() == 2) {
                    AppLogger.info("xxxx sdkTicketPayment amount = " + sdkTicketPayment.getAmount());

                    CardCostResult cardCostResult = allocateShoppingCardCosts(sdkTicketPayment.getAmount(), products, false);
                    shoppingCardPayAmount = NumberUtils.round(cardCostResult.getCardCostAmount());
                    shoppingCardCosts = cardCostResult.getShoppingCardCosts();

                    if (shoppingCardCosts != null) {
                        for (ShoppingCardCost shoppingCardCost : shoppingCardCosts) {
                            // customer must be set when a code-2 payment is present, since its uid
                            // goes on each card cost.
                            shoppingCardCost.setCustomerUid(customer.getUid());
                            shoppingCardCost.setTicketUid(soldTicket.getSdkTicket().getUid());
                        }
                    }

                    activatedIndex = i;
                }
            }
        }

        soldTicket.setShoppingCardCostList(shoppingCardCosts);
        soldTicket.setPrepaidCardCostList(prepaidCardCosts);

        // The card part becomes a code-19 line, and activatedIndex is set whenever that part is
        // positive. If the part equals the code-2 payment, it replaces that payment in both lists,
        // which share indexes because the copy kept the order. If the part is smaller, the code-2
        // amount is reduced: 100 with 60 from cards leaves 40 plus a code-19 line of 60.
        if (!refund) {
            if (shoppingCardPayAmount.compareTo(BigDecimal.ZERO) > 0) {
                SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
                sdkTicketPayment.setPayMethod("购物卡");
                sdkTicketPayment.setName("购物卡");
                sdkTicketPayment.setPayMethodCode(19);
                sdkTicketPayment.setAmount(shoppingCardPayAmount);

                AppLogger.info("xxxx 购物卡 = " + shoppingCardPayAmount);
                BigDecimal paymentAmount = payments.get(activatedIndex).getAmount();
                if (shoppingCardPayAmount.compareTo(paymentAmount) == 0) {
                    payments.remove(activatedIndex);
                    sdkTicketPayments.remove(activatedIndex);
                } else {
                    if (shoppingCardPayAmount.compareTo(paymentAmount) < 0) {
                        payments.get(activatedIndex).setAmount(paymentAmount.subtract(shoppingCardPayAmount));
                    }
                }

                payments.add(sdkTicketPayment);
                sdkTicketPayments.add(sdkTicketPayment);
            }
        }

        soldTicket.setSdkTicketpayments(sdkTicketPayments);

        // The ticket is stored before saveOrder(), so a deferred checkout already has a stored
        // ticket, which rollbackOrder() deletes.
        ProductPrinter.saveTicket(soldTicket, ticketItems);

        if (!pendingSettle) {
            saveOrder();
        }

        // saveOrder() returns at once for orderStatus 1, so the coupon and third-party payment
        // rows are written here instead. discountResult must not be null.
        if (orderStatus == 1) {
            Coupon hitCoupon = saleData.discountResult.getCoupon();
            if (hitCoupon != null) {
                SdkCreateCoupon createCoupon = new SdkCreateCoupon();
                createCoupon.setCode(hitCoupon.getCode());
                createCoupon.setTicketUid(soldTicket.getSdkTicket().getUid());
                createCoupon.setCustomerUid(saleData.loginMember == null ? 0 : saleData.loginMember.getUid());
                createCoupon.setPromotionCouponUid(hitCoupon.getPromotionCoupon().getUid());
                createCoupon.setSendState(0);
                CouponDao.getInstance().insert(createCoupon);
            }

            if (thirdPartyPayments != null && thirdPartyPayments.size() > 0) {
                for (SdkThirdPartyPayment sdkPayment : thirdPartyPayments) {
                    sdkPayment.setSn(soldTicket.getSdkTicket().getSn());
                    sdkPayment.setStatus(0);
                    ThirdPartyPaymentStore.getInstance().insert(sdkPayment);
                }
            }
        }

        // Only sales reach the payment device, and only after the ticket is stored.
        if (!refund) {
            sendToPaymentDevice(payments);
        }
    }

    /**
     * Result of allocateShoppingCardCosts(). Both money getters return the same total.
     */
    public static class CardCostResult {
        private List<ShoppingCardCost> shoppingCardCosts;
        private BigDecimal cardCostAmount;

        public BigDecimal getShoppingCardMoney() {
            return cardCostAmount;
        }

        public BigDecimal getCardCostAmount() {
            return cardCostAmount;
        }

        public void setCardCostAmount(BigDecimal cardCostAmount) {
            this.cardCostAmount = cardCostAmount;
        }

        public List<ShoppingCardCost> getShoppingCardCosts() {
            return shoppingCardCosts;
        }

        public void setShoppingCardCosts(List<ShoppingCardCost> shoppingCardCosts) {
            this.shoppingCardCosts = shoppingCardCosts;
        }
    }

    /**
     * Saves the current number, then advances it on the same login day, or on a new day restarts
     * at 1 with a new day key and the starting shift number. With cashierNum 41 on the same day it
     * becomes 42, and 41 is kept for rollbackOrder().
     */
    public static synchronized void refreshOrderSequence() {
        lastOrderSequence = RamStatic.cashierNum;

        if (RamStatic.loginDateKey != null && DateUtils.getDateStr().equals(RamStatic.loginDateKey)) {
            RamStatic.cashierNum++;
        } else {
            RamStatic.cashierNum = 1;
            RamStatic.loginDateKey = DateUtils.getDateStr();
            RamStatic.shiftNum = TokenStore.getShiftNumStart();
        }
    }

    /**
     * 分配消费总金额到购物卡
     */
    public static CardCostResult allocateShoppingCardCosts(BigDecimal amount, List<Product> products, boolean refundFromOnline) {
        List<ShoppingCardCost> shoppingCardCosts = new ArrayList<>();

        // Category totals leave out pass-product lines and lines without a category. A product
        // takes its own category uid, or its category object's uid when that is 0. Lines of 30 and
        // 20 in category 5 give 5 → 50.
        Map<Long, BigDecimal> categoryAmountMap = new HashMap<>(10);
        for (Product product : products) {
            if (!product.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                SdkProduct sdkProduct = product.getSdkProduct();

                long categoryUid = sdkProduct.getCategoryUid();
                if (categoryUid == 0) {
                    SdkCategory sdkCategory = sdkProduct.getSdkCategory();
                    if (sdkCategory != null) {
                        categoryUid = sdkCategory.getUid();
                    } else {
                        categoryUid = 0;
                    }
                }

                if (categoryUid != 0) {
                    BigDecimal categoryAmountOld = categoryAmountMap.get(categoryUid);
                    BigDecimal amountNew;
                    if (categoryAmountOld == null) {
                        amountNew = product.getAmount();
                    } else {
                        amountNew = categoryAmountOld.add(product.getAmount());
                    }

                    AppLogger.info("XXXXXX categoryUid = " + categoryUid + ", amount = " + amountNew);
                    categoryAmountMap.put(categoryUid, amountNew);
                }
            }
        }

        BigDecimal shoppingCardCostAmount = BigDecimal.ZERO;

        // A card is usable when enabled, with a positive balance, and within its start and expiry
        // times. The times are compared as strings, so they must share the format of
        // DateUtils.getDateTimeStr().
        List<SdkShoppingCard> shoppingCardList = RamStatic.loginData.state.sdkShoppingCards;
        if (ListUtils.isNotEmpty(shoppingCardList)) {
            ShoppingCardBasisDao shoppingCardBasisDao = ShoppingCardBasisDao.getInstance();
            String nowDateTime = DateUtils.getDateTimeStr();

            for (SdkShoppingCard sdkShoppingCard : shoppingCardList) {
                AppLogger.info("sdkShoppingCard = " + sdkShoppingCard.getUid() + ", banlance = " + sdkShoppingCard.getBalance());

                BigDecimal balance = sdkShoppingCard.getBalance().add(BigDecimal.ZERO);

                String startUseDateTime = sdkShoppingCard.getStartUseDateTime();
                String expireDateTime = sdkShoppingCard.getExpireDateTime();

                if (sdkShoppingCard.getEnable() != 0 && sdkShoppingCard.getBalance().compareTo(BigDecimal.ZERO) > 0 &&
                        (StringUtils.isNullOrEmpty(startUseDateTime) || startUseDateTime.compareTo(nowDateTime) <= 0) &&
                        (StringUtils.isNullOrEmpty(expireDateTime) || expireDateTime.compareTo(nowDateTime) >= 0)) {

                    List<SyncShoppingCardBasis> shoppingCardBasises = shoppingCardBasisDao.query("shoppingCardRuleUid=?", new String[]{"" + sdkShoppingCard.getShoppingCardRuleUid()});

                    AppLogger.info("shoppingCardRuleUid = " + sdkShoppingCard.getShoppingCardRuleUid() + ", shoppingCardBasises = " + shoppingCardBasises.size());
                    BigDecimal costAmount;
                    long shoppingCardUid = sdkShoppingCard.getUid();
                    boolean hasOverflow = false;

                    // For each category the card's rule covers, the card pays the smaller of its
                    // balance and the category's remainder, cut to what is left of amount. Both
                    // the category remainder and the balance shrink, so later cards pay only what
                    // is still open.
                    for (SyncShoppingCardBasis shoppingCardBasis : shoppingCardBasises) {
                        BigDecimal categoryAmount = categoryAmountMap.get(shoppingCardBasis.getCategoryUid());
                        if (categoryAmount != null && categoryAmount.compareTo(BigDecimal.ZERO) > 0 && balance.compareTo(BigDecimal.ZERO) > 0) {
                            if (balance.compareTo(categoryAmount) >= 0) {
                                costAmount = categoryAmount;
                            } else {
                                costAmount = balance;
                            }

                            AppLogger.info("xxxx shoppingCardCostAmount = " + shoppingCardCostAmount + ", costAmount = " + costAmount);
                            // Example: amount 80, with categories 5 and 7 totalling 50 and 40.
                            // Card A with balance 60 pays 50, then 10, and stops at zero balance.
                            // Card B covering category 7 could pay 30, but 60 + 30 exceeds 80, so
                            // it pays 20 and allocation ends at 80.
                            if (shoppingCardCostAmount.add(costAmount).compareTo(amount) > 0) {
                                costAmount = amount.subtract(shoppingCardCostAmount);
                                hasOverflow = true;
                            }

                            AppLogger.info("xxxx hasOverflow = " + hasOverflow);

                            boolean hasSame = false;
                            // A second charge on the same card and category is merged into its
                            // existing entry.
                            for (ShoppingCardCost shoppingCardCost : shoppingCardCosts) {
                                if (shoppingCardCost.getUid() == shoppingCardUid && shoppingCardCost.getCategoryUid() == shoppingCardBasis.getCategoryUid()) {
                                    shoppingCardCost.setAmount(shoppingCardCost.getAmount().add(costAmount));
                                    AppLogger.info("hasSame, amount = " + shoppingCardCost.getAmount());
                                    hasSame = true;
                                    break;
                                }
                            }

                            if (!hasSame) {
                                ShoppingCardCost shoppingCardCost = new ShoppingCardCost();
                                shoppingCardCost.setUid(shoppingCardUid);
                                shoppingCardCost.setAmount(costAmount);
                                shoppingCardCost.setCategoryUid(shoppingCardBasis.getCategoryUid());
                                // The recorded balance is the card's balance before this
                                // allocation.
                                shoppingCardCost.setBalance(sdkShoppingCard.getBalance());
                                shoppingCardCost.setExpireDateTime(sdkShoppingCard.getExpireDateTime());
                                shoppingCardCost.setStartUseDateTime(sdkShoppingCard.getStartUseDateTime());
                                List<SyncShoppingCardRule> syncShoppingCardRules = ShoppingCardRuleDao.getInstance().query("uid=?", new String[]{"" + sdkShoppingCard.getShoppingCardRuleUid()});
                                if (syncShoppingCardRules != null && syncShoppingCardRules.size() > 0) {
                                    shoppingCardCost.setName(syncShoppingCardRules.get(0).getName());
                                }
                                shoppingCardCosts.add(shoppingCardCost);
                            }

                            categoryAmountMap.put(shoppingCardBasis.getCategoryUid(), categoryAmount.subtract(costAmount));

                            balance = balance.subtract(costAmount);

                            AppLogger.info("xxxx shoppingCardCost uid = " + shoppingCardUid + ", amount = " + costAmount);
                            shoppingCardCostAmount = shoppingCardCostAmount.add(costAmount);

                            // The card stops at overflow or at zero balance, and overflow also
                            // ends the outer card loop below.
                            if (hasOverflow || balance.compareTo(BigDecimal.ZERO) == 0) {
                                break;
                            }
                        }
                    }

                    if (hasOverflow) {
                        break;
                    }
                }
            }
        }

        CardCostResult cardCostResult = new CardCostResult();
        cardCostResult.setCardCostAmount(shoppingCardCostAmount);
        cardCostResult.setShoppingCardCosts(shoppingCardCosts);

        return cardCostResult;
    }

    public boolean isPendingSettle() {
        return pendingSettle;
    }

    /**
     * Maps an online payment method name, ignoring case, to a payment with a fixed code: Cash 6,
     * CustomerBalance 7, AliPay and FastAliPay 8, Wxpay 17. Any other name is kept with code
     * -20000. methodName must not be null.
     */
    public static SdkTicketPayment createPlatformPayment(String methodName) {
        SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();

        if (methodName.equalsIgnoreCase("Cash")) {
            sdkTicketPayment.setPayMethod("货到付款");
            sdkTicketPayment.setPayMethodCode(6);

        } else if (methodName.equalsIgnoreCase("CustomerBalance")) {
            sdkTicketPayment.setPayMethod("网店会员储值");
            sdkTicketPayment.setPayMethodCode(7);

        } else if (methodName.equalsIgnoreCase("AliPay") || methodName.equalsIgnoreCase("FastAliPay")) {
            sdkTicketPayment.setPayMethod("网店支付宝");
            sdkTicketPayment.setPayMethodCode(8);

        } else if (methodName.equalsIgnoreCase("Wxpay")) {
            sdkTicketPayment.setPayMethod("网店微信");
            sdkTicketPayment.setPayMethodCode(17);
        } else {
            sdkTicketPayment.setPayMethod(methodName);
            sdkTicketPayment.setPayMethodCode(-20000);
        }

        return sdkTicketPayment;
    }

    /**
     * Collects quantity and amount for each product tied to a promotion pass product. Null or
     * empty input gives null, while input with no such product gives an empty list.
     */
    public static List<PromotionPassProductData> buildPassProductData(List<Product> products) {
        if (ListUtils.isNotEmpty(products)) {
            List<PromotionPassProductData> dataList = new ArrayList<>(products.size());
            for (Product product : products) {
                AppLogger.debug("chl", ">>>>>> product promotionpassProductUid == " + product.getPromotionPassProductUid());
                if (product.getPromotionPassProductUid() != 0) {
                    PromotionPassProductData promotionPassProductData = new PromotionPassProductData();
                    promotionPassProductData.totalQty = product.getQty();
                    promotionPassProductData.totalAmount = product.getAmount();
                    dataList.add(promotionPassProductData);
                }
            }

            return dataList;
        }

        return null;
    }

    /**
     * Works like buildPassProductData(), but reads saved ticket items instead of cart products.
     */
    public static List<PromotionPassProductData> buildPassProductDataFromItems(List<SdkTicketItem> items) {
        if (ListUtils.isNotEmpty(items)) {
            List<PromotionPassProductData> dataList = new ArrayList<>(items.size());
            for (SdkTicketItem ticketItem : items) {
                AppLogger.debug("chl", ">>>>>> SdkTicketItem promotionpassProductUid == " + ticketItem.getPromotionPassProductUid());
                if (ticketItem.getPromotionPassProductUid() != 0) {
                    PromotionPassProductData data = new PromotionPassProductData();
                    data.totalQty = ticketItem.getQuantity();
                    data.totalAmount = ticketItem.getTotalAmount();
                    dataList.add(data);
                }
            }

            return dataList;
        }

        return null;
    }

    /**
     * Sends a payment to the configured device only when there is exactly one payment line and its
     * code is 1, 2 or 48. The request uses the sale amount from the shared state, the shared
     * external order number, and the pay method with the same code from the sorted list, left
     * unset when none matches.
     */
    private void sendToPaymentDevice(List<SdkTicketPayment> payments) {
        if (ListUtils.isEmpty(payments)) {
            return;
        }

        PaymentDevice paymentDevice = PosApplication.payMethodManager.getPaymentDevice(PosApplication.getInstance());
        if (paymentDevice == null || payments.size() != 1) {
            return;
        }

        SdkTicketPayment payment = payments.get(0);
        Integer method = payment.getPayMethodCode();

        if (method.intValue() == 1 || method.intValue() == 2 || method.intValue() == 48) {
            String orderInfo = saleContext.buildOrderInfo(payment.getName());
            PaymentRequest request = new PaymentRequest();
            request.setAmount(saleData.amount);
            request.setOrderNo("" + RamStatic.loginData.externalOrderNo);

            for (SdkCustomerPayMethod sdkCustomerPayMethod : RamStatic.sortedPayMethods) {
                if (sdkCustomerPayMethod.getCode().equals(method)) {
                    request.setPayMethod(sdkCustomerPayMethod);
                    break;
                }
            }

            request.setOrderInfo(orderInfo);

            paymentDevice.pay(request, new PaymentCallback() {
            });
        }
    }

    /**
     * Queues a label task for the ticket's products and also hands the same ticket and products to
     * RamStatic.printLabels. Nothing happens when printLabel is false.
     */
    private void dispatchPrintTask() {
        if (!printLabel) {
            return;
        }
        LabelPrintTask labelPrintTask = new LabelPrintTask(soldTicket, products, 0);
        HardwareService.getInstance().addPrintJob(labelPrintTask);
        RamStatic.printLabels(soldTicket, products, 0);
    }
}
