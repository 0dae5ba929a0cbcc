/*
 * Serializable state for one selling session, mostly public fields that other code reads and
 * writes directly. The constructor sets counters and amounts to zero, the entire discount to
 * DEFAULT_VALUE, and creates the pass-product and promotion lists. Several product-list fields are
 * aliases of one list, and the discount result is transient.
 */
package cn.valririo.www.checkout;

import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.CustomerPets;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketPayment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SellingData implements Serializable {
    private static final long serialVersionUID = -6891101554783502879L;

    /**
     * Static, so it is shared by every instance and not part of the serialized state.
     */
    public static int sessionCounter = 0;

    public String selectedMode;
    public BigDecimal amount;
    public BigDecimal sellingAmount;
    /** Same as sellingAmount (the item count); SellingManager sets them together. */
    public BigDecimal totalQuantity, totalQty, qty;
    public BigDecimal entireDiscount;
    public BigDecimal discountAmount;
    public BigDecimal appliedCustomerPoint;
    public BigDecimal appliedMoneyFromCustomerPoint;
    public BigDecimal expectedTotalAmountWithAdditionalPrice;
    public List<CustomerPromotionCoupon> usedCoupons;
    public List<SdkPromotionCombo> promotionCombos;
    // 已勾选的抵现商品
    public List<CheckedPassProduct> loginCheckedPassProducts;
    public List<CustomerCoupon> customerCoupons;

    public int passProductChoice;
    public int exchangeProductChoice;

    public int pointExchangeMode;

    /**
     * products, items, productList and sellingProducts are set to this same LinkedList object. Any
     * of them sees changes made through the others as long as no field is reassigned; assigning a
     * new list to one of them breaks the sharing.
     */
    public List<Product> basketProducts = new LinkedList<>();
    public List<Product> resultPlus = new LinkedList<>();
    // Other names callers use for the basket (never replaced, only cleared and refilled); sellingProducts
    // is what the engine prices, so a member price marked there is charged.
    public List<Product> products = basketProducts, items = basketProducts, productList = basketProducts;
    public List<Product> sellingProducts = basketProducts;

    public BigDecimal passProductAmount;

    /**
     * Created empty with small initial capacity rather than left null.
     */
    public List<Long> expectedPassProductUids;

    public String showName;

    // 用于积分兑换
    public BigDecimal customerPointToUse;


    public SdkCustomer loginMember;
    public List<CustomerPets> customerPets;

    /**
     * Starts as an empty list, unlike most list fields here, which stay null until assigned.
     */
    public List<Product> pendingProducts = new LinkedList<>();

    public List<ExpectPromotion> expectPromotions;
    public List<ExpectPromotion> pendingPromotions;

    /**
     * Transient, so it is null after deserialization and has to be recalculated.
     */
    public transient DiscountResult discountResult;

    public int cnt;

    public Appointment appointment;

    // 桌台
    public List<SdkRestaurantTable> sdkRestaurantTables;

    public SyncSelfServiceOrder selfServiceOrder;

    public String remark;

    // 开单员
    public SdkGuider guider;

    public SdkTicketPayment pendingPayment;
    public String statusText;

    // 储值
    public List<SdkShoppingCard> sdkShoppingCards;

    public BigDecimal roundedRemainder;

    public BigDecimal roundedAmount;

    public BigDecimal surchargeAmount;

    public BigDecimal additionalPriceTotal;

    public long warehouseUserId;
    public String warehouseUserName;

    public int stockFlowType;

    public List<CustomerTagMapping> customerTagMappings;
    public List<Object> customerExtras, loginCustomerExtras;

    // Checkout screen state.
    public String markNo;
    public BigDecimal manualAmount;
    public BigDecimal appliedPointAmount;
    public int appliedPointType;
    public int amountProcessType;
    public int saleMode;
    public int earnedPoints;
    public int usedPoints;
    public int usedBalance;

    public SellingData() {
        selectedMode = "0";

        amount = BigDecimal.ZERO;
        // Chained assignment gives all five fields the same BigDecimal.ZERO, which is safe to
        // share because BigDecimal is immutable.
        sellingAmount = totalQuantity = totalQty = qty = BigDecimal.ZERO;
        // The entire discount starts at DEFAULT_VALUE, the same neutral value the basket manager
        // uses for a missing manual discount, rather than at zero.
        entireDiscount = NumberUtils.DEFAULT_VALUE;
        discountAmount = BigDecimal.ZERO;
        appliedCustomerPoint = BigDecimal.ZERO;
        appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
        passProductChoice = 0;
        exchangeProductChoice = 0;
        pointExchangeMode = 0;
        passProductAmount = BigDecimal.ZERO;
        expectedPassProductUids = new ArrayList<>(4);
        customerPointToUse = BigDecimal.ZERO;
        // Both promotion lists start empty, never null.
        expectPromotions = new ArrayList<>(8);
        pendingPromotions = new ArrayList<>(8);

        surchargeAmount = BigDecimal.ZERO;
        additionalPriceTotal = BigDecimal.ZERO;
    }
}
