/*
 * Keeps one point-of-sale session: the basket lines in the shared SellingData, their priced and
 * grouped result, the member, and the stock-taking list. Basket edits change state.basketProducts
 * and then call recalculateDelayed, which runs calculateDiscounts and buildGroupedProducts on an
 * AsyncTask. The task turns the engine's DiscountResult into priced Product lines through
 * groupBasketItems and toSellingProduct, then stores them in state.resultPlus and posts bus
 * events. The class also fills RamStatic with category, combo, pass-product and recommendation
 * lists read from the local database, checks stock against the priced lines, and rebuilds,
 * reverses or kitchen-prints saved tickets. backupSelling must run before restoreSelling, and
 * category loading fills the combo lists that later filtering reads.
 */
package cn.valririo.www.checkout;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.discount.rule.TimeRuleMatcher;
import cn.garravan.valririo.checkout.model.PassProduct;
import cn.garravan.valririo.checkout.model.PointExchangeRule;
import cn.garravan.valririo.checkout.discount3.BasketItems;
import cn.garravan.valririo.checkout.vo.AdditionalPriceItem;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountGroup;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountMergeType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.PropertyBag;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.CategoryOptionDao;
import cn.valririo.www.database.CustomerPassProductDao;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductTagMappingDao;
import cn.valririo.www.database.PromotionComboDao;
import cn.valririo.www.database.PromotionComboGroupDao;
import cn.valririo.www.database.PromotionRuleTable;
import cn.valririo.www.database.RecommendationCriteriaTable;
import cn.valririo.www.database.RecommendationProductTable;
import cn.valririo.www.database.RecommendationRuleTable;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.hardware.manager.HardwareManager;
import cn.valririo.www.hardware.payment_equipment.ThirdPayOrderInfo;
import cn.valririo.www.hardware.printer.PrintRouteKey;
import cn.valririo.www.hardware.print.receipt.KitchenPrintTask;
import cn.valririo.www.hardware.print.receipt.LabelPrintTask;
import cn.valririo.www.hardware.print.receipt.OrderStatusPrintTask;
import cn.valririo.www.helper.HangReceiptPrinter;
import cn.valririo.www.helper.ProductPrinter;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.RepertoryUser;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.service.upload.HardwareService;
import cn.valririo.www.service.upload.ServiceEventBus;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.l.json.JsonUtil;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductTagMapping;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkRecommenDationCriteria;
import cn.valririo.www.vo.SdkRecommenDationProduct;
import cn.valririo.www.vo.SdkRecommenDationRule;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.TicketItemPackage;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Instances are Serializable; the transient fields (discountEngine and both AsyncTask fields) come
 * back null after Java deserialization, because this class's constructor is not run then.
 */
public class SellingManager implements Serializable {
    private static final long serialVersionUID = 8478252279650498993L;
    /**
     * Static, so every instance shares this list; setPendingProducts swaps the list for all of
     * them, and clearSellingList empties it.
     */
    public static List<Product> pendingProducts = new LinkedList<>();
    public static List<Product> tempProducts = new ArrayList<>();
    public static RepertoryUser repertoryUser;
    public static int saleModeDefault = 1;
    /**
     * Static scratch list rebuilt by getRecommendProducts: it is cleared and then refilled with
     * the product uids of the single-line groups in groupProducts.
     */
    public static List<Long> mainProductUids = new ArrayList<>();
    /**
     * Set true in the recalculation task's onPreExecute and false in its onPostExecute; AsyncTask
     * skips onPostExecute for a cancelled task, so the flag is cleared only when a task that was
     * not cancelled finishes.
     */
    public static boolean recalculating = false;
    /**
     * Snapshot of state.basketProducts taken at the start of each calculateDiscounts run; it is
     * the list passed to the discount engine and searched by toSellingProduct.
     */
    public List<Product> sellingProducts;
    /**
     * Current mutable sale state. Callers also name it sellingData, saleData, shoppingCar,
     * sessionState, loginInfo and payInfo: all hold the same object, set once in the constructor.
     */
    public SellingData state, sellingData, saleData, shoppingCar, sessionState, loginInfo, payInfo;
    /** Ticket uids pre-allocated by the checkout, pass-card and QR-pay screens. */
    public long preTicketUid, ticketUid, saleSn;
    /** out_trade_no of a WeChat face payment. */
    public long outTradeNo;
    /** Same as saleMode (set with it). */
    public int mode;
    public boolean isHangTicket, isCombineTable, isSplitTable;
    public boolean orderCommitted;
    // Stock-taking and search options.
    public int runningMode;
    public boolean checkZero, hideUnitName, zeroUncheckedStock;
    public int unpackEnabled;
    public int searchScope, searchOption;
    /** Products handed from the product editors to label printing and to the checkout. */
    public List<Product> labelPrintProducts = new ArrayList<>();
    public List<Product> checkoutProducts = new ArrayList<>();
    // The static list, for callers that reach it through an instance (Kotlin: loginData.pendingProducts).
    public List<Product> getPendingProducts() { return pendingProducts; }
    /**
     * Replaces the static list itself, so every instance, and the clear in clearSellingList, then
     * works on the list passed in here.
     */
    public void setPendingProducts(List<Product> products) { pendingProducts = products; }
    /**
     * Current sale mode.
     */
    public int saleMode;
    /**
     * Read by loadCategories as part of the isAll filter, by needsStockCheck (it is read there
     * through RamStatic.sellingMrg), and by addFunProduct to drop counted items that match stock.
     */
    public boolean stockLimited;
    /**
     * Discount calculation engine.
     */
    public transient CheckoutBasketManager discountEngine;
    public String sellStatus;
    public boolean dirty;
    public long sellSerial;
    public String sellRemark;
    public boolean priceChanged;
    /**
     * Per-sale price overrides checked by applyCurrentPrice; clearSellingList empties the list so
     * overrides do not carry into the next sale.
     */
    public List<SdkCurrentPrice> currentPrices;
    /**
     * Both flags are set by restoreFromTicket (hangRecovered follows the ticket's hang-receipt
     * flag) and reset to false by clearSellingList.
     */
    public boolean editing;
    public boolean hangRecovered;
    public List<HangReceipt> hangReceipts, pendingHangReceipts;
    /**
     * -1 marks "no external order number"; buildThirdPayOrderJson writes this value as a decimal
     * string, so an unset number goes out as "-1".
     */
    public long externalOrderNo;
    public long sellTicketUid;
    public HangReceipt hangReceipt;
    public List<SdkTicketPayment> ticketPayments, sellTicketPayments;
    /**
     * The three names are assigned together from loadPromotionCombos inside loadCategoryOptions;
     * loadCategories reads comboGroups right after to decide whether the combo category stays.
     */
    public List<SdkPromotionComboGroup> comboGroups, promotionComboGroups, sdkPromotionComboGroups;
    /**
     * The product last passed to an add or update call, or the line last removed; for adds this is
     * the caller's object, not the deep copy placed in the basket.
     */
    public Product currentProduct;
    public Product selectedProduct;
    /**
     * Reset to -1 by clearSellingList, meaning no line is selected.
     */
    public int selectedPosition;
    /**
     * When false, recalculateDelayed returns at once, so basket edits stay unpriced until it is
     * set true again and a recalculation is requested.
     */
    public boolean recalcEnabled = true;
    /**
     * Filled by getPassProductItems while loading categories outside sale mode 2; findPassProduct,
     * containsPassProduct and getPassProductUidBySdkUid search it.
     */
    public List<Product> passProducts;
    public boolean discountChanged;
    /**
     * Stock-taking entries; addFunProduct finds and replaces them with indexOf, so Product.equals
     * decides which entries count as the same item.
     */
    public List<Product> funProducts;
    public SdkCustomer backupMember;
    /**
     * Both names share one list object; buildGroupedProducts assigns a new list to both on every
     * recalculation, so a caller holding the old object keeps the previous grouping.
     */
    public CopyOnWriteArrayList<GroupProduct> groupProducts, shoppingCarItems;
    /**
     * Priced lines saved by backupSelling and put back into the basket by restoreSelling.
     */
    private List<Product> backupProducts;
    private List<Long> categoryUids;
    private transient AsyncTask<Void, Void, List<Product>> recalcTask;
    /**
     * Discounted total including additional prices, minus any pending payment, written by
     * calculateDiscounts; buildGroupedProducts subtracts the pass-product part from it to get
     * state.amount.
     */
    private BigDecimal amount;
    private BigDecimal totalQty;
    /**
     * These five fields hold member-related state values across a side sale; backupSelling writes
     * them and restoreSelling copies them back into state.
     */
    private int savedPassCount;
    private int savedCustomerLevel;
    private BigDecimal savedCustomerPoint;
    private int savedPointMode;
    private List<SdkShoppingCard> savedShoppingCards;
    private List<SdkProduct> recommendProducts;
    private List<SdkRecommenDationRule> recommendRules;
    private List<Long> productTagUids;

    /**
     * Creates a new sale session with empty usage-related collections.
     */
    public SellingManager() {
        // All seven names point to the same SellingData, so a write through any one of them is
        // seen through the others; assigning a new object to just one name would end that sharing.
        state = sellingData = saleData = shoppingCar = sessionState = loginInfo = payInfo = new SellingData();
        sellingProducts = null;
        // Sale mode 1 is one of the modes isRetailSaleMode accepts, so a new session starts out
        // priced by the discount engine.
        saleMode = mode = 1;
        stockLimited = false;
        // The engine is transient and set only here, so a deserialized instance has no engine
        // until one is assigned.
        discountEngine = CheckoutBasketManager.getDefault();
        sellStatus = "0";
        dirty = false;
        sellSerial = 0;
        sellRemark = "";
        priceChanged = false;
        currentPrices = new ArrayList<>();
        editing = false;
        hangRecovered = false;
        // -1 is the "no external order" value that clearSellingList also restores.
        externalOrderNo = -1L;
        sellTicketUid = 0L;
        recalcEnabled = true;
        passProducts = new ArrayList<>();
        discountChanged = false;
        amount = BigDecimal.ZERO;
        totalQty = BigDecimal.ZERO;
        funProducts = new LinkedList<>();
        backupProducts = new ArrayList<>();
        backupMember = null;
        // One CopyOnWriteArrayList under both names, matching how buildGroupedProducts later
        // replaces them together.
        groupProducts = shoppingCarItems = new CopyOnWriteArrayList<>();
        categoryUids = new ArrayList<>();
        recommendProducts = new ArrayList<>();
        recommendRules = new ArrayList<>();
        productTagUids = new ArrayList<>();
    }

    /**
     * Turning recalculation off lets a caller make several basket edits without starting a pricing
     * task for each one.
     */
    public void setRecalcEnabled(boolean enabled) {
        recalcEnabled = enabled;
    }

    /**
     * 合并购物车
     */
    private void mergeSellingProducts() {

        // 未开启购物车合并时直接返回
        if (!AppSettings.shoppingCarCombined) {
            return;
        }

        // Builds a new list in basket order. Lines with groupUid > 0 and lines whose
        // disableMergeAndSplit is 1 pass through unchanged. Any other line is looked up with
        // indexOf (Product.equals); if an equal line is already in the new list, its quantity
        // grows and the later line is dropped. Example: A(2), B(1), A(3) becomes A(5), B(1).
        List<Product> newSellingProducts = new LinkedList<>();
        for (Product product : state.basketProducts) {
            AppLogger.debug("XXXXXX salingPlu = " + product.getSdkProduct().getName());
            if (product.getGroupUid() > 0) {
                newSellingProducts.add(product);
                continue;
            }

            //是否允许合并购物车商品
            if (product.getDisableMergeAndSplit() == 1) {
                newSellingProducts.add(product);
                continue;
            }

            int pos = newSellingProducts.indexOf(product);
            if (pos > -1) {
                Product oldProduct = newSellingProducts.get(pos);
                BigDecimal newQty = oldProduct.getQty().add(product.getQty());
                // The earlier Product object is changed in place, so the surviving line is the
                // first occurrence, carrying the summed quantity.
                oldProduct.setQty(newQty);
            } else {
                newSellingProducts.add(product);
            }
        }

        // Clearing and refilling keeps the same list object, so other references to
        // state.basketProducts stay valid.
        state.basketProducts.clear();
        state.basketProducts.addAll(newSellingProducts);
    }

    /**
     * The basket gets a deep copy, so later changes to the caller's product object do not change
     * the basket line.
     */
    private void addCopiedProduct(Product product) {
        Product cProduct = product.deepCopy();
        state.basketProducts.add(cProduct);
    }

    public boolean addProductToTop(Product product) {
        currentProduct = product;
        // In the wholesale industry the new line goes to the top of the basket; otherwise it is
        // appended to the end.
        if (RamStatic.isWholesaleIndustry()) {
            Product cProduct = product.deepCopy();
            state.basketProducts.add(0, cProduct);
        } else {
            Product cProduct = product.deepCopy();
            state.basketProducts.add(cProduct);
        }

        // Every add schedules a fresh pricing pass; the totals and resultPlus change only when
        // that background task finishes.
        recalculateDelayed();
        return true;
    }

    public boolean addProducts(List<Product> products) {
        // Both branches append a deep copy of each product; one recalculation is scheduled for the
        // whole batch. An empty list leaves currentProduct unchanged but still schedules a
        // recalculation.
        for (Product product : products) {
            currentProduct = product;
            if (AppSettings.shoppingCarCombined) {
                addCopiedProduct(product);
            } else {
                Product cProduct = product.deepCopy();
                state.basketProducts.add(cProduct);
            }
        }

        recalculateDelayed();
        return true;
    }

    public boolean setProductAt(Product product, int pos) {
        // Replaces with merging and a refreshed merge flag, so the basket is merged and repriced
        // afterwards.
        return updateProduct(product, pos, true, true);
    }

    /**
     * Unlike the add methods, the given object itself goes into the basket, not a copy, so the
     * caller keeps a live reference to the basket line. merge decides whether the basket is merged
     * and repriced; updateMergeFlag refreshes the line's merge flag from its SdkProduct.
     */
    public boolean updateProduct(Product product, int pos, boolean merge, boolean updateMergeFlag) {


        // 更新商品是否可合并标志位
        if (updateMergeFlag) {
            // The flag becomes 1 when the SdkProduct says merge and split are ignored; a line
            // flagged 1 is passed through unmerged by mergeSellingProducts.
            product.setDisableMergeAndSplit(product.getSdkProduct().ignoreMergeOrSplit() ? 1 : 0);
        }

        currentProduct = product;
        AppLogger.debug("QQQQQ pos = " + pos);

        List<Product> selling = state.basketProducts;

        // With pos > -1 the line at pos is replaced by the given object, and a negative pos
        // appends it; a pos past the end makes List.set throw IndexOutOfBoundsException.
        if (AppSettings.shoppingCarCombined || saleMode == 3 || saleMode == 4 || saleMode == 9) {
            if (pos > -1) {
                selling.set(pos, product);
            } else {
                selling.add(product);
            }
        } else {
            if (pos > -1) {
                selling.set(pos, product);
            } else {
                selling.add(product);
            }
        }

        // The four aliases receive the summed line quantity, not money. Example: lines of 2 and
        // 1.5 give 3.5. This interim figure is overwritten by buildGroupedProducts once pricing
        // finishes.
        state.sellingAmount = state.totalQuantity = state.totalQty = state.qty = BigDecimal.ZERO;
        for (Product item : selling) {
            state.sellingAmount = state.totalQuantity = state.totalQty = state.qty = state.sellingAmount.add(item.getQty());
        }

        // With merge false the basket and counts change but nothing is merged or repriced; the
        // caller has to schedule a recalculation itself.
        if (merge) {
            mergeSellingProducts();
            recalculateDelayed();

        }
        return true;
    }

    public boolean setProductByGroupIndex(Product product, int groupIndex) {
        // Replaces the first basket line whose groupIndex matches and returns false when none
        // does; the replacement goes through setProductAt, so it is merged and repriced.
        int len = state.basketProducts.size();
        for (int i = 0; i < len; ++i) {
            Product pro = state.basketProducts.get(i);
            if (pro.getGroupIndex() == groupIndex) {
                return setProductAt(product, i);
            }
        }

        return false;
    }

    public boolean setGroupProduct(Product product, int groupIndex, int position) {
        // A line matches only if both groupIndex and groupPosition match; the first such line is
        // replaced, and false means no line matched.
        AppLogger.debug("setGroupProduct groupIndex = " + groupIndex + ", position = " + position);
        int len = state.basketProducts.size();
        for (int i = 0; i < len; ++i) {
            Product pro = state.basketProducts.get(i);
            AppLogger.debug("product groupIndex = " + pro.getGroupIndex() + ", groupPosition = " + pro.getGroupPosition());
            if (pro.getGroupIndex() == groupIndex && pro.getGroupPosition() == position) {
                return setProductAt(product, i);
            }
        }

        return false;
    }

    public void removeProductAt(int pos) {
        // pos must be a valid index, since List.get throws otherwise; the removed line becomes
        // currentProduct.
        currentProduct = state.basketProducts.get(pos);

        // The remaining lines are merged again before repricing, so lines that were kept apart can
        // combine after the removal.
        state.basketProducts.remove(pos);
        /**
         * 购物车合并
         */
        mergeSellingProducts();

        recalculateDelayed();
    }

    public void removeFirstInGroup(int groupIndex) {
        int len = state.basketProducts.size();
        // The loop bound is fixed before removal, so the break after the first removal is what
        // keeps the loop from reading past the shortened list.
        for (int i = 0; i < len; ++i) {
            Product pro = state.basketProducts.get(i);
            if (pro.getGroupIndex() == groupIndex) {
                removeProductAt(i);
                break;
            }
        }
    }

    public void removeGroup(int groupIndex, boolean recal) {
        AppLogger.debug("delGroup = " + groupIndex);
        List<Integer> delPositions = new ArrayList<>();
        // Positions are collected from the end, so removing them in that order never shifts an
        // index still waiting to be removed. Example: matches at 1 and 3 give [3, 1]; 3 goes
        // first, then 1.
        for (int i = state.basketProducts.size() - 1; i > -1; --i) {
            if (state.basketProducts.get(i).getGroupIndex() == groupIndex) {
                delPositions.add(i);
            }
        }

        AppLogger.debug("delGroup delPositions = " + delPositions.size());

        if (delPositions.size() > 0) {
            for (Integer position : delPositions) {
                // intValue makes this the List.remove(int) overload, which removes by index,
                // instead of remove(Object), which would look for an element equal to the Integer.
                state.basketProducts.remove(position.intValue());
            }

            // With recal false the lines are removed without merging or repricing; the caller has
            // to recalculate later.
            if (!recal) {
                return;
            }

            /**
             * 购物车合并
             */
            mergeSellingProducts();
            recalculateDelayed();
        }
    }

    public void removeGroupProduct(int groupIndex, int groupPosition) {
        AppLogger.debug("delGroupProduct groupIndex = " + groupIndex + ", position = " + groupPosition);
        int len = state.basketProducts.size();
        // Only the first line matching both the group index and the position is removed, through
        // removeProductAt, which merges and reprices.
        for (int i = 0; i < len; ++i) {
            Product pro = state.basketProducts.get(i);
            AppLogger.debug("product groupIndex = " + pro.getGroupIndex() + ", groupPosition = " + pro.getGroupPosition());
            if (pro.getGroupIndex() == groupIndex && pro.getGroupPosition() == groupPosition) {
                removeProductAt(i);
                break;
            }
        }
    }

    public void recalculate() {
        // Goes through the same cancel-and-restart path as every basket edit, so calling it
        // repeatedly leaves only the last task able to publish results.
        recalculateDelayed();
    }

    public void calculateDiscounts(boolean resetHistory) {
        // Runs on the background thread; the copy is a separate list, so adds or removes on the
        // basket during pricing do not change which lines are priced, though the Product objects
        // are shared.
        sellingProducts = new LinkedList<>(state.basketProducts);
        // An empty basket clears the grouped lines and leaves state.discountResult as it was;
        // buildGroupedProducts then returns an empty list for the empty basket.
        if (sellingProducts.size() == 0) {
            groupProducts.clear();
            return;
        }

        // Modes 1, 2 and 6 (the modes isRetailSaleMode accepts) are priced by the engine; any
        // other mode copies the lines unpriced into state.pendingProducts.
        switch (saleMode) {
            case 1:
            case 2:
            case 6:
                state.discountResult = discountEngine.calculateDiscountWithCoupons(
                        sellingProducts, state.loginMember, state.usedCoupons, resetHistory
                );
                // Starts from the engine's total after discounts, which includes additional prices
                // such as attribute add-ons.
                amount = state.discountResult.getTotalAmountAfterDiscountAppliedWithAdditionalPrice();

                // A pending payment is subtracted from the total. Example: a total of 100 with a
                // pending payment of 30 leaves 70.
                if (state.pendingPayment != null) {
                    amount = amount.subtract(state.pendingPayment.getAmount());
                }

                // Point redemption figures come from the engine only when a member is logged in;
                // without one both are zeroed, so stale values from an earlier member are not
                // kept.
                if (state.loginMember != null) {
                    state.appliedCustomerPoint = state.discountResult.getAppliedCustomerPoint();
                    state.appliedMoneyFromCustomerPoint = state.discountResult.getAppliedMoneyFromCustomerPoint();
                } else {
                    state.appliedCustomerPoint = BigDecimal.ZERO;
                    state.appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
                }

                break;
            default:
                // This is the SellingData's own pendingProducts list, not the static field of this
                // class; it is refilled in place.
                state.pendingProducts.clear();
                state.pendingProducts.addAll(sellingProducts);
                break;
        }
    }

    /**
     * 错边折扣结果转换成固定的销售商品列表
     *
     * @param basketItemDiscount 一笔折扣结果
     * @param basketItem         购物车项目
     * @param products           完整商品集合
     * @return 固定的销售商品
     */
    public static Product toSellingProduct(BasketItemDiscount basketItemDiscount, BasketItem basketItem, List<Product> products) {
        // tagsPrice sums the discounted attribute add-on prices times quantity and goes into the
        // line amount; originalTagsPrice sums the undiscounted values and is used only for the
        // service fee when it is not based on the discount.
        BigDecimal tagsPrice = BigDecimal.ZERO;
        BigDecimal originalTagsPrice = BigDecimal.ZERO;
        // 商品属性
        PropertyBag pb = basketItem.getPropertyBag();
        // The cast is unchecked: the property bag must hold a list of SdkProductAttribute under
        // "tags", or a ClassCastException appears later when the elements are read.
        List<SdkProductAttribute> propertyTags = (List<SdkProductAttribute>) pb.getProperty("tags");
        List<SdkProductAttribute> tags = new ArrayList<>();


        // Each additional-price key is parsed as an attribute uid (a non-numeric key throws
        // NumberFormatException) and matched to the line's tags. The first matching tag gets the
        // discounted add-on price written into its attributeValue, and a deep copy of it is kept.
        // The tag object in the property bag is changed as well.
        if (ListUtils.isNotEmpty(propertyTags)) {
            for (AdditionalPriceItem api : basketItem.getAdditionalPriceItems()) {
                long uid = Long.parseLong(api.getKey());
                for (SdkProductAttribute sdk : propertyTags) {
                    if (sdk.getUid() == uid) {
                        // With kitchen merge on, the add-on price includes tax; otherwise the
                        // price without tax is used.
                        BigDecimal addPrice = AppSettings.enableKitchenMerge ?
                                basketItemDiscount.getSingleBasketItemAdditionalPriceAfterDiscountWithTax(basketItem, api.getKey()) :
                                basketItemDiscount.getSingleBasketItemAdditionalPriceAfterDiscountWithoutTax(basketItem, api.getKey());
                        sdk.setAttributeValue(NumberUtils.format(addPrice));
                        tags.add(sdk.deepCopy());
                        break;
                    }
                }
            }
        }

        // Missing hang properties default to 0, so lines that were not loaded from a held order
        // carry zero uids and flag.
        Long basketItemUid = (Long) pb.getProperty("hang_item_uid", 0L);
        Long orderTicketUid = (Long) pb.getProperty("hang_ticket_uid", 0L);

        List<SdkGuider> sdkSaleGuiders = (List<SdkGuider>) pb.getProperty("guider");
        Integer flag = (Integer) pb.getProperty("hang_item_flag", 0);

        Product sellingProduct = null;
        SdkProduct sdkProduct = null;
        boolean isWeigh = false;
        long promotionPassProductUid = 0;
        // The first product in the list with the basket item's product uid supplies the
        // SdkProduct, the weighed (no-code) flag and the pass-product uid; if none matches the
        // method returns null, and callers skip null lines.
        for (Product product : products) {
            if (basketItem.getProductUid() == product.getSdkProduct().getUid()) {
                sdkProduct = product.getSdkProduct();
                isWeigh = product.getIsNoCode();
                promotionPassProductUid = product.getPromotionPassProductUid();
                break;
            }
        }

        // 没有商品时返回空
        if (sdkProduct == null) {
            return null;
        }

        // The price is written onto the SdkProduct object taken from products, so that shared
        // object carries the basket item's sell price from here on.
        sdkProduct.setSellPrice(basketItem.getSellPrice());
        // 初始化商品数量
        BigDecimal qty = basketItem.getQuantity();
        sellingProduct = new Product(sdkProduct, qty);
        sellingProduct.setPromotionPassProductUid(promotionPassProductUid);

        // 设置折扣
        List<DiscountType> discountTypes = basketItemDiscount.getDiscountTypes();


        if (ListUtils.isNotEmpty(tags)) {
            for (SdkProductAttribute tag : tags) {
                // Each tag adds its value times the line quantity. Example: an add-on of "2.00" on
                // a quantity of 3 adds 6.00 to tagsPrice.
                BigDecimal tagWithTax = new BigDecimal(tag.getAttributeValue()).multiply(qty);
                tagsPrice = tagsPrice.add(tagWithTax);

                BigDecimal tagHasNoTax = new BigDecimal(tag.getOriginalAttributeValue()).multiply(qty);
                originalTagsPrice = originalTagsPrice.add(tagHasNoTax);
            }
        }

        List<DiscountComposite> discountComposites = basketItemDiscount.getDiscountComposites();
        // Each composite becomes one SdkDiscountDetail; the rule uid is copied only when the
        // credential has one, so details of discounts without a rule keep the default uid.
        if (ListUtils.isNotEmpty(discountComposites)) {
            List<SdkDiscountDetail> details = new ArrayList<>(discountComposites.size());
            for (DiscountComposite composite : discountComposites) {
                SdkDiscountDetail discountDetail = new SdkDiscountDetail();
                discountDetail.setDiscountAmount(composite.getDiscountPrice());
                discountDetail.setDiscountRate(composite.getDiscount());
                discountDetail.setDiscountType(composite.getDiscountType().name());
                if (composite.getPromotionRuleCredential().getPromotionRuleUid() != null) {
                    discountDetail.setDiscountRuleUid(composite.getPromotionRuleCredential().getPromotionRuleUid());
                }

                details.add(discountDetail);
            }

            sellingProduct.setDiscountDetails(details);
        }

        boolean hasDiscount = false;
        // A line counts as discounted if any type other than NONE is present, or if a NONE entry
        // comes with a discount percentage other than 100; a null or empty type list means no
        // discount.
        if (discountTypes != null && discountTypes.size() > 0) {
            for (DiscountType type : discountTypes) {
                if (!type.equals(DiscountType.NONE)) {
                    hasDiscount = true;
                    break;
                } else {
                    if (basketItemDiscount.getDiscount().compareTo(NumberUtils.HUNDRED) != 0) {
                        hasDiscount = true;
                        break;
                    }
                }
            }
        }

        if (hasDiscount) {
            // The amount is unit price × quantity × percentage / 100 plus tags. Example: price 10,
            // quantity 2, discount 80 and tags 4 give 10 × 2 × 80 / 100 + 4 = 20. Dividing by 100
            // always gives a terminating decimal, so divide without a scale cannot throw here.
            BigDecimal amountAfterDiscount = basketItemDiscount.getBasketItemSellPrice()
                    .multiply(qty)
                    .multiply(basketItemDiscount.getDiscount())
                    .divide(NumberUtils.HUNDRED)
                    .add(tagsPrice);

            sellingProduct.setAmount(amountAfterDiscount);
            sellingProduct.setDiscountTypes(discountTypes);
            // A manual discount keeps the manual rate, a pass-product discount keeps the amount
            // without tags (16 in the example above), and any other discount keeps the promotion
            // percentage.
            if (discountTypes.contains(DiscountType.ITEM_MANUAL_DISCOUNT)) {
                sellingProduct.setManualDiscount(basketItem.getManualDiscount());
            } else if (discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                sellingProduct.setPassProductAmount(amountAfterDiscount.subtract(tagsPrice));
            } else {
                sellingProduct.setPromotionDiscount(basketItemDiscount.getDiscount());
            }

            sellingProduct.setPromotionUid(basketItemDiscount.getPromotionRuleUid() == null ? 0 : basketItemDiscount.getPromotionRuleUid());
            sellingProduct.setPromotionDiscount(basketItemDiscount.getDiscount());

            if (isWeigh) {
                // Weighed items get a buy price of unit price × percentage / 100 at scale 9,
                // rounding mode 4 (HALF_UP). Example: 12.5 at 90 gives 11.250000000.
                sdkProduct.setBuyPrice(basketItemDiscount.getBasketItemSellPrice().multiply(basketItemDiscount.getDiscount()).divide(NumberUtils.HUNDRED, 9, 4));
            }
        } else {
            // Undiscounted lines are price × quantity + tags, with promotion uid 0 and a
            // percentage of 100, meaning full price.
            BigDecimal amount = basketItemDiscount.getBasketItemSellPrice()
                    .multiply(qty)
                    .add(tagsPrice);
            sellingProduct.setAmount(amount);
            sellingProduct.setDiscountTypes(discountTypes);
            sellingProduct.setPromotionUid(0L);
            sellingProduct.setPromotionDiscount(NumberUtils.HUNDRED);
        }

        sellingProduct.setTags(tags);

        String s = pb.getProperty("remarks", String.class);
        sellingProduct.setRemarks(s);
        sellingProduct.setHangItemUid(basketItemUid);
        sellingProduct.setHangReceiptUid(orderTicketUid);
        sellingProduct.setSdkGuiders(sdkSaleGuiders);
        sellingProduct.setFlag(flag);
        sellingProduct.setIsNoCode(isWeigh);

        //基于折扣计算商品税费
        BigDecimal productTax = basketItemDiscount.getTotalBasketItemsPriceAfterDiscount().subtract(basketItemDiscount.getTotalBasketItemsPriceAfterDiscountWithoutTax());
        BigDecimal basketCount = basketItemDiscount.getQuantity();
        BigDecimal productQuantity = basketItemDiscount.getQuantity();
        //防止基数为0,商品税费设置错误
        if (basketCount.compareTo(BigDecimal.ZERO) > 0) {
            productTax = productTax.multiply(qty).divide(basketCount, 5, 6);
        }

        sellingProduct.setTaxFee(productTax);

        //计算商品服务费
        BigDecimal serviceFeeRate = RamStatic.userOption.getServiceFeeRate();
        if (serviceFeeRate != null && serviceFeeRate.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal serviceFee = BigDecimal.ZERO;
            // With the discount-based setting the fee is taken from the line's share of the
            // discounted total without tax; otherwise from price plus original tags. Example for
            // the latter: (10 + 2) × quantity 2 × rate 10 / 100 = 2.40000.
            if (AppSettings.serviceFeeBaseOnDiscountResult) {
                if (basketCount.compareTo(BigDecimal.ZERO) > 0) {
                    BigDecimal productDiscountPrice = basketItemDiscount.getTotalBasketItemsPriceAfterDiscountWithoutTax();
                    // The entry's discounted total without tax is shared out by quantity, as the
                    // tax was; this branch runs only for a positive entry quantity, so the divisor
                    // is never zero.
                    productDiscountPrice = productDiscountPrice.multiply(qty).divide(productQuantity, 5, 6);
                    serviceFee = productDiscountPrice.multiply(serviceFeeRate).divide(NumberUtils.HUNDRED, 5, 6);
                }
            } else {
                BigDecimal productPriceWithAttribute = basketItem.getSellPrice().add(originalTagsPrice);
                serviceFee = productPriceWithAttribute.multiply(qty).multiply(serviceFeeRate).divide(NumberUtils.HUNDRED, 5, 6);
            }
            sellingProduct.setServiceFee(serviceFee);
        } else {
            sellingProduct.setServiceFee(BigDecimal.ZERO);
        }

        //是否允许合并购物车商品
        sellingProduct.setDisableMergeAndSplit(basketItem.getDisableMergeAndSplit());

        //添加批量设置的页面号
        if (basketItemDiscount.getGroupPage() != null) {
            // Lines priced under a batch-set page carry that page as their package uid.
            sellingProduct.setPackageUid(basketItemDiscount.getGroupPage().getRulePageInGroup());
        }

        Long passProductCostUid = basketItemDiscount.getAppliedCustomerPassProductUid();
        // A pass-product cost record is attached only for a non-zero pass uid. A combo uses one
        // pass use; other lines use their quantity, with any fraction dropped by intValue.
        if (passProductCostUid != null && passProductCostUid != 0) {
            SdkCustomerPassProductCost sdkCustomerPassProductCost = new SdkCustomerPassProductCost();
            sdkCustomerPassProductCost.setUid(passProductCostUid);
            if (discountTypes.contains(DiscountType.PROMOTION_COMBO)) {
                sdkCustomerPassProductCost.setUseTime(1);
            } else {
                sdkCustomerPassProductCost.setUseTime(basketItem.getQuantity().intValue());
            }

            sellingProduct.setSdkCustomerPassProductCost(sdkCustomerPassProductCost);
        }

        //scaleWeighing 赋值
        sellingProduct.setScaleWeighing(basketItem.isScaleWeighing());
        return sellingProduct;
    }

    public List<Product> buildGroupedProducts() {
        // Runs on the background thread right after calculateDiscounts. It returns an empty list
        // for an empty basket, and null for non-retail modes or when the current task is
        // cancelled; onPostExecute handles null and empty the same way.
        AppLogger.debug("sallingData.salingPlus.size() = " + state.basketProducts.size());
        List<Product> result = new LinkedList<>();
        if (state.basketProducts.size() == 0) {
            return result;
        }

        switch (saleMode) {
            case 1:
            case 2:
            case 6:
                // Both names receive a newly built list rather than a cleared one, so UI holders
                // of the old list keep the old grouping until they read the field again.
                groupProducts = shoppingCarItems = groupBasketItems(state.discountResult, state.basketProducts);


                // 检查task是否被cancel
                if (recalcTask.isCancelled()) {
                    return null;
                }
                totalQty = BigDecimal.ZERO;
                BigDecimal passProductAmount = BigDecimal.ZERO;
                // Groups are numbered in result order: a single line gets groupIndex i and
                // position 0, and combo members get index i and positions 0, 1, 2, and so on.
                int size = groupProducts.size();
                for (int i = 0; i < size; ++i) {
                    GroupProduct groupProduct = groupProducts.get(i);
                    Product mainProduct = groupProduct.getMainProduct();
                    if (mainProduct != null) {
                        mainProduct.setGroupIndex(i);
                        mainProduct.setGroupPosition(0);

                        result.add(mainProduct);
                        totalQty = totalQty.add(mainProduct.getQty());

                        BigDecimal passProductItemPrice = mainProduct.getPassProductAmount();
                        if (passProductItemPrice != null && passProductItemPrice.compareTo(BigDecimal.ZERO) != 0) {
                            passProductAmount = passProductAmount.add(passProductItemPrice);
                        }

                        continue;
                    }

                    List<Product> groupProducts1 = groupProduct.getGroupProducts();
                    // A fresh batch uid is made for each combo on every recalculation, so batch
                    // uids are not stable from one pricing pass to the next.
                    long groupedBatchUid = NumberUtils.generateUid();
                    SdkPromotionComboGroup promotionComboGroup = groupProduct.getPromotionComboGroup();
                    for (int j = 0; j < groupProducts1.size(); ++j) {
                        Product product = groupProducts1.get(j);
                        product.setGroupIndex(i);
                        product.setGroupPosition(j);
                        product.setGroupUid(groupProduct.getGroupUid());
                        product.setGroupBatchUId(groupedBatchUid);

                        // Every member of a combo gets its own package object, built from the
                        // combo group and the group quantity.
                        TicketItemPackage ticketItemPackage =
                                TicketItemPackage.createTicketItemPackage(promotionComboGroup, groupProduct.getGroupQty());
                        product.setTicketItemPackage(ticketItemPackage);

                        result.add(product);
                        totalQty = totalQty.add(product.getQty());

                        BigDecimal passProductItemPrice = product.getPassProductAmount();
                        if (passProductItemPrice != null && passProductItemPrice.compareTo(BigDecimal.ZERO) != 0) {
                            passProductAmount = passProductAmount.add(passProductItemPrice);
                        }

                    }
                }

                // The checks read the recalcTask field, which names the newest task; a newer
                // request that cancels it makes this pass drop its result.
                if (recalcTask == null || recalcTask.isCancelled()) {
                    return null;
                }

                // state.amount is the total minus the rounded pass-product amount. Example: a
                // total of 50 with pass-product lines worth 16 gives 34.
                passProductAmount = NumberUtils.round(passProductAmount);
                state.amount = amount.subtract(passProductAmount);
                // The quantity summed over priced lines replaces the interim figure from
                // updateProduct.
                state.sellingAmount = state.totalQuantity = state.totalQty = state.qty = totalQty;
                state.passProductAmount = passProductAmount;
                break;

            default:
                return null;
        }

        return result;
    }

    public void addFunProduct(Product funProduct) {

        AppLogger.debug("CCCCC funProduct.qty = " + funProduct.getQty());
        // When stock is limited and the cashier has this auth, a counted quantity equal to the
        // recorded stock removes the entry and returns, so only differences are kept.
        if (stockLimited && RamStatic.hasAuth(1369619075620456481L)) {

            //如果是盘点并且盘点数量与库存一致,则移除
            if (funProduct.getQty().compareTo(funProduct.getSdkProduct().getStock()) == 0) {
                int pos = funProducts.indexOf(funProduct);
                if (pos > -1) {
                    funProducts.remove(pos);
                }

                return;
            }
        }

        // An entry equal to an existing one replaces it; otherwise it is appended.
        int pos = funProducts.indexOf(funProduct);
        if (pos > -1) {
            funProducts.set(pos, funProduct);
        } else {
            funProducts.add(funProduct);
        }
    }

    public void saveFunProduct(Product funProduct) {
        AppLogger.debug("CCCCC saveOrUpdateFunProduct.qty = " + funProduct.getQty());
        // Null uids are passed to the conversion, and the resulting record is inserted or updated
        // through ProductCheckDao.
        SdkProductCK sdkProductCK = funProduct.productConvert2Ck(null, null);
        ProductCheckDao.getInstance().saveOrUpdate(sdkProductCK);
    }

    public void saveFunProductNoUid(Product funProduct) {
        AppLogger.debug("CCCCC saveOrUpdateFunProduct.qty = " + funProduct.getQty());
        // Same as saveFunProduct but passes -1 for both uids to the conversion.
        SdkProductCK sdkProductCK = funProduct.productConvert2Ck(-1L, -1L);
        ProductCheckDao.getInstance().saveOrUpdate(sdkProductCK);
    }

    public BigDecimal sumFunProductQty() {
        // Sums quantities of the stock-taking entries; an empty list gives 0.
        BigDecimal qty = BigDecimal.ZERO;
        for (Product funProduct : funProducts) {
            qty = qty.add(funProduct.getQty());
        }

        return qty;
    }

    public void recalculateDelayed() {

        // With recalculation turned off, nothing is scheduled and totals and results stay as they
        // were.
        if (!recalcEnabled) {
            return;
        }

        AppLogger.debug("XXXXXX delayRecaculateDiscount");
        // Cancelling the previous task with interruption means AsyncTask will not call its
        // onPostExecute, so its result is never published; its background work may still run to
        // the end.
        if (recalcTask != null) {
            recalcTask.cancel(true);
        }

        // AsyncTask must be created and executed on the main thread; onPreExecute and
        // onPostExecute run there, and doInBackground runs on a worker thread.
        recalcTask = new AsyncTask<Void, Void, List<Product>>() {
            @Override
            protected void onPreExecute() {
                recalculating = true;
                super.onPreExecute();
            }

            @Override
            protected List<Product> doInBackground(Void... params) {
                AppLogger.debug("delayRecaculateDiscount doInBackground");
                // resetHistory true asks the engine to price from a clean history on every
                // scheduled pass.
                calculateDiscounts(true);

                // Grouping is skipped when the task named by the field was cancelled during
                // pricing.
                return recalcTask != null && !recalcTask.isCancelled() ? buildGroupedProducts() : null;
            }

            @Override
            protected void onPostExecute(List<Product> result) {
                AppLogger.debug("delayRecaculateDiscount onPostExecute");

                // A null or empty result zeroes the quantity and amount, empties resultPlus, and
                // clears the rounding and additional-price totals.
                if (result == null || result.size() == 0) {
                    state.sellingAmount = state.totalQuantity = state.totalQty = state.qty = BigDecimal.ZERO;
                    state.amount = BigDecimal.ZERO;

                    // 重置商品消息
                    state.resultPlus.clear();

                    resetDiscountFields();
                } else {
                    // The priced lines are the sale's result (the list object stays).
                    state.resultPlus.clear();
                    state.resultPlus.addAll(result);
                }

                // 任务已被取消时不发送结算结果
                boolean finished = recalcTask != null && !recalcTask.isCancelled();
                // not for the saved sale brought back after a paying screen's (resetOrder), which it would settle too
                boolean announce = finished && recalcTask != restoreTask;
                if (finished) {
                    // CaculateEvent carries the result list, which may be empty, to bus
                    // subscribers.
                    BusProvider.getInstance().post(new CaculateEvent(result));
                }

                super.onPostExecute(result);

                // The flag is cleared before RefreshEvent 19 goes out, so listeners reacting to it
                // see no recalculation running.
                recalculating = false;

                // the screens that settle a sale wait for "calculation finished" (RefreshEvent 19), posted once
                // the recalculation is marked done so that the clicks they make then are taken
                if (announce) {
                    RefreshEvent calculated = new RefreshEvent();
                    calculated.setType(19);
                    BusProvider.getInstance().post(calculated);
                }
            }
        };

        // Starts the task; the result lands in state.resultPlus only when onPostExecute runs.
        recalcTask.execute();
    }

    public boolean applyCurrentPrice(SdkProduct product) {
        // The first override for the product's uid is written into its sell price; false means no
        // override exists and the price is left alone.
        for (SdkCurrentPrice sdkCurrentPrice : currentPrices) {
            if (sdkCurrentPrice.getProductUid() == product.getUid()) {
                product.setSellPrice(sdkCurrentPrice.getCurrentPrice());
                return true;
            }
        }

        return false;
    }

    /**
     * 获取可用的的计次商品
     */
    public List<PassProduct> getAvailablePassProducts(SdkProduct sdkProduct) {
        ArrayList<PassProduct> passProducts = new ArrayList<>(4);
        // Only a logged-in member's checked pass products are considered; without a member the
        // list is empty.
        if (state.loginMember != null) {
            List<CheckedPassProduct> checkedPassProducts = state.loginCheckedPassProducts;
            if (checkedPassProducts != null && checkedPassProducts.size() > 0) {
                for (CheckedPassProduct checkedPassProduct : checkedPassProducts) {
                    PassProduct passProduct = checkedPassProduct.getPassProduct();
                    String endTime = passProduct.getEndTime();
                    // A pass applies when it is for this product, enabled, unexpired, outside sale
                    // mode 2, has at least one use left, and is marked usable. End times are
                    // compared as strings against DateUtils.getDateTimeStr, so both need the same
                    // format; a null or empty end time means no expiry.
                    if (passProduct.getProductUid() == sdkProduct.getUid()
                            && passProduct.getEnable() == 1
                            && (StringUtils.isNullOrEmpty(endTime) || endTime.compareTo(DateUtils.getDateTimeStr()) >= 0)
                            && saleMode != 2
                            && passProduct.getAvailableTimes() >= 1
                            && checkedPassProduct.getCanUse() == 1
                    ) {
                        // Usage limit type 0 means no period limit; otherwise uses since the count
                        // start must be below the limit. Example: limit 3 with 2 uses gives
                        // available, with 3 uses gives not.
                        if (passProduct.getUsageLimitType() == 0) {
                            passProducts.add(passProduct);
                        } else if (checkedPassProduct.getUseTimesFromCountStartTime() < passProduct.getUsageLimitTimes()) {
                            passProducts.add(passProduct);
                        }
                    }
                }
            }
        }

        return passProducts;
    }

    public boolean canExchangeByPoint(SdkProduct sdkProduct) {
        // Point exchange needs a logged-in member.
        if (state.loginMember == null) {
            return false;
        }

        if (RamStatic.systemConfig != null) {
            int pointExchange = RamStatic.systemConfig.getPointExchangeEnable();
            // Only exchange enable 1 with exchange type 2 allows this check. The member's points
            // must first reach the config's one-product threshold; then the first rule for the
            // product decides. Example: 500 points, threshold 300, rule 600 gives false.
            if (pointExchange == 1 && RamStatic.systemConfig.getPointExchangeType() == 2) {
                // 现在是按商品积分兑换
                if (state.loginMember.getPoint().compareTo(RamStatic.systemConfig.getPointExchangeOneProduct()) >= 0) {
                    //积分能够兑换一个商品了
                    List<PointExchangeRule> pointExchangeRules = RamStatic.couponGroups;

                    for (PointExchangeRule pointExchangeRule : pointExchangeRules) {
                        if (pointExchangeRule.getProductUid() == sdkProduct.getUid()) {
                            return state.loginMember.getPoint().compareTo(pointExchangeRule.getPointExchangeOneProduct()) >= 0;
                        }
                    }
                }
            }
        }


        return false;
    }

    public boolean rejectIfManager() {
        // In modes 1, 2 and 6 a master account shows a toast and gets true, and callers stop the
        // sale; other modes and non-master accounts get false.
        if ((saleMode == 1 || saleMode == 6 || saleMode == 2) && RamStatic.valririoAccount.getIsMaster()) {
            PosApplication.getInstance().showToastResourceDefault(R.string.manager_account_can_not_sale);
            return true;
        }


        return false;
    }

    public boolean hasStock(SdkProduct sdkProduct, BigDecimal qty) {
        // Wholesale and time products always pass the stock check.
        if (RamStatic.isWholesaleIndustry()) {
            return true;
        }

        if (sdkProduct.isTimeProduct()) {
            return true;
        }

        if (AppSettings.scanTypeOverride == 1) {
            // With scan type override 1, any category row for the product with sellState 1 makes
            // it unavailable.
            List<SyncCate> syncCates = CategoryDao.getInstance().query("productUid=? AND sellState=?", new String[]{"" + sdkProduct.getUid(), "1"});
            if (syncCates.size() > 0) {
                return false;
            }
        }

        // Quantity checks apply only in modes 1 and 6 and only when the user option stockBelowZero
        // is 1; any other case falls through to true.
        if (saleMode == 1 || saleMode == 6) {
            List<Product> caseProducts;
            if (RamStatic.userOption.getStockBelowZero() == 1) {
                // The count comes from state.resultPlus, the priced lines, so lines added after
                // the last finished recalculation are not counted.
                BigDecimal qtyInSellingList = countInSelling(sdkProduct);
                if (!ListUtils.isNotEmpty(caseProducts = sdkProduct.getCaseProducts())) {

                    // Outside override values 0 and 2, a product flagged noStock always passes.
                    // Example: stock 5 with 4 already in the result fails when adding 2, since 6 >
                    // 5.
                    if (AppSettings.scanTypeOverride != 0 && AppSettings.scanTypeOverride != 2) {
                        if (sdkProduct.getNoStock() == 1) {
                            return true;
                        }

                        if (qtyInSellingList.add(qty).compareTo(sdkProduct.getStock()) > 0) {
                            return false;
                        }
                    } else {
                        if (qtyInSellingList.add(qty).compareTo(sdkProduct.getStock()) > 0) {
                            return false;
                        }
                    }
                } else {
                    /**
                     * 套餐商品，检测是否能满足商品的需求
                     */
                    AppLogger.debug("caseProducts = " + caseProducts);
                    boolean result;
                    for (Product product : caseProducts) {
                        SdkProduct product1 = product.getSdkProduct();
                        AppLogger.debug("caseProduct.getSdkProduct().name = " + product1.getName() + ", stock=" + product.getSdkProduct().getStock());
                        // A case product passes only if each component has enough stock: component
                        // quantity per case × requested cases + quantity already used ≤ stock.
                        // Example: 2 per case, 3 cases, 1 already used and stock 6 gives 7 > 6, so
                        // false.
                        result = product.getQty().multiply(qty).add(countAsCaseComponent(product1)).compareTo(product1.getStock()) <= 0;
                        AppLogger.debug("result = " + result);
                        if (!result) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    public BigDecimal countInSelling(SdkProduct sdkProduct) {
        // Counts the product in the priced lines: a direct line adds its quantity, and a case line
        // adds the first matching component's quantity × the line quantity. SdkProduct.equals
        // decides matches.
        BigDecimal qty = BigDecimal.ZERO;
        List<Product> caseProducts;
        for (Product plusProduct : state.resultPlus) {
            SdkProduct plusSdkProduct = plusProduct.getSdkProduct();
            if (plusSdkProduct.equals(sdkProduct)) {
                qty = qty.add(plusProduct.getQty());
            } else if (ListUtils.isNotEmpty(caseProducts = plusSdkProduct.getCaseProducts())) {
                for (Product product : caseProducts) {
                    if (product.getSdkProduct().equals(sdkProduct)) {
                        qty = qty.add(product.getQty().multiply(plusProduct.getQty()));
                        break;
                    }
                }
            }
        }

        return qty;
    }

    public BigDecimal countAsCaseComponent(SdkProduct product) {
        // Like countInSelling, but a line that has components is searched only among its
        // components, even when the line's own product is the one asked about.
        BigDecimal qty = BigDecimal.ZERO;
        List<Product> caseProducts;
        for (Product plusProduct : state.resultPlus) {
            if (ListUtils.isNotEmpty(caseProducts = plusProduct.getSdkProduct().getCaseProducts())) {
                for (Product product2 : caseProducts) {
                    if (product2.getSdkProduct().equals(product)) {
                        qty = qty.add(product2.getQty().multiply(plusProduct.getQty()));
                        break;
                    }
                }
            } else if (product.equals(plusProduct.getSdkProduct())) {
                qty = qty.add(plusProduct.getQty());
            }
        }

        return qty;
    }

    public boolean hasStockFor(Product product) {
        // Checks the product's own quantity as a new addition on top of what the priced lines
        // already use.
        return hasStock(product.getSdkProduct(), product.getQty());
    }

    public List<SdkPromotionComboGroup> loadPromotionCombos() {
        List<SdkPromotionComboGroup> sdkPromotionCombos = new ArrayList<>();


        // The same timestamp is bound to both placeholders, so a rule must have started and not
        // yet ended; the datetimes are compared as the stored text.
        String startTime = DateUtils.getDateTimeStr();
        Cursor cursor = DbHelper.getDatabase().rawQuery(
                "select g.id, g.uid, g.id, g.promotionRuleUid, g.comboName, g.comboPrice, g.showInCategory, g.defaultImagePath "
                        + "from promotioncombogroup g inner join promotionrule pr where g.showInCategory = 1 AND "
                        + "promotionRuleUid = pr.uid AND pr.type like 'promotioncombo' AND pr.enable = 1 AND pr.startDatetime <= ? AND "
                        + "pr.endDatetime >= ?",
                new String[]{
                        startTime, startTime
                }
        );

        // A null or empty cursor yields an empty list; the loop moves the cursor itself, so every
        // path through it must call moveToNext.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            PromotionRuleTable promotionRuleTable = PromotionRuleTable.getInstance();
            boolean comboError;
            while (!cursor.isAfterLast()) {
                // Columns are read by position, in the order the select names them. Columns 0
                // and 2 are read and discarded.
                cursor.getLong(0);
                long uid = cursor.getLong(1);
                cursor.getLong(2);
                long promotionRuleUid = cursor.getLong(3);
                String name = cursor.getString(4);
                String priceStr = cursor.getString(5);
                int showInCategory = cursor.getInt(6);
                String defaultIamgePath = cursor.getString(7);
                AppLogger.debug("comboName = " + name);

                // The rule is loaded again by uid; a missing rule leaves promotionRule null and
                // sends the row into the price-range branch.
                ArrayList<SdkPromotionRule> promotionRules = promotionRuleTable.query("uid=?", new String[]{"" + promotionRuleUid});
                SdkPromotionRule promotionRule = null;
                if (promotionRules.size() > 0) {
                    promotionRule = promotionRules.get(0);
                }

                SdkPromotionComboGroup combo = new SdkPromotionComboGroup();
                combo.setUid(uid);
                combo.setSdkPromotionRule(promotionRule);
                combo.setComboName(name);
                combo.setShowInCategory(showInCategory);
                // The stored combo price text must be numeric, since new BigDecimal throws on null
                // or non-numeric text.
                combo.setComboPrice(new BigDecimal(priceStr));
                combo.setDefaultImagePath(defaultIamgePath);

                AppLogger.debug("sdkPromotionRule = " + promotionRule);


                PromotionComboDao promotionComboDao = PromotionComboDao.getInstance();

                // A missing, disabled, coupon-bound or member-only rule, or one whose time rule
                // does not match now, gets a price range from its items instead of the fixed combo
                // price; the combo is still listed.
                if (promotionRule == null || promotionRule.getEnable() == 0 || promotionRule.getPromotionCouponUid() != 0
                        || promotionRule.getForCustomer() == 1
                        || !TimeRuleMatcher.isMatch(new Date(), promotionRule.getCronExpression(), promotionRule.getExcludeDateTime())) {


                    AppLogger.debug("!!!canUseRuleAtTheTime");
                    List<SdkPromotionCombo> sdkPromotionCombos2 = promotionComboDao.query("promotionComboGroupUid=?", new String[]{"" + uid});

                    comboError = false;

                    // 记录折扣区间价格
                    BigDecimal productsOriginalPrices = BigDecimal.ZERO;
                    Map<SyncPromotionOptionPackage, BigDecimal> minPrice = new HashMap<>(3);
                    Map<SyncPromotionOptionPackage, BigDecimal> maxPrice = new HashMap<>(3);

                    // Optional items (a package with non-zero optionQuantity) update that
                    // package's lowest and highest sell price; fixed items add price × quantity.
                    // An item without a product marks the combo as broken.
                    for (SdkPromotionCombo sc : sdkPromotionCombos2) {
                        SdkProduct sdkProduct1 = sc.getSdkProduct();
                        if (sdkProduct1 != null) {
                            SyncPromotionOptionPackage syncPromotionOptionPackage = sc.getSyncPromotionOptionPackage();

                            // 如果是可选商品
                            if (syncPromotionOptionPackage != null && syncPromotionOptionPackage.getOptionQuantity() != null &&
                                    syncPromotionOptionPackage.getOptionQuantity() != 0) {
                                // 根据套餐分组获取当前最大最小价格
                                BigDecimal tempMinPrice = minPrice.get(syncPromotionOptionPackage);
                                BigDecimal tempMaxPrice = maxPrice.get(syncPromotionOptionPackage);

                                AppLogger.debug("promotionCombo uid = " + sc.getUid() + ", sdkProduct = " + sdkProduct1);
                                // 如果最小价格为空或者大于当前值
                                if (tempMinPrice == null) {
                                    minPrice.put(syncPromotionOptionPackage, sdkProduct1.getSellPrice());
                                } else if (tempMinPrice.compareTo(sdkProduct1.getSellPrice()) > 0) {
                                    minPrice.put(syncPromotionOptionPackage, sdkProduct1.getSellPrice());
                                }

                                // 如果最大价格为空或者小于当前值
                                if (tempMaxPrice == null) {
                                    maxPrice.put(syncPromotionOptionPackage, sdkProduct1.getSellPrice());
                                } else if (tempMaxPrice.compareTo(sdkProduct1.getSellPrice()) < 0) {
                                    maxPrice.put(syncPromotionOptionPackage, sdkProduct1.getSellPrice());
                                }
                            } else {
                                productsOriginalPrices = productsOriginalPrices.add(sdkProduct1.getSellPrice().multiply(sc.getProductQuantity()));
                            }
                        } else {
                            comboError = true;
                            break;
                        }
                    }

                    AppLogger.debug("comboError = " + comboError);

                    // Broken combos are skipped; moveToNext must come before continue, because the
                    // while loop only stops once the cursor is past the last row.
                    if (comboError) {
                        cursor.moveToNext();
                        continue;
                    }


                    // Range = fixed total + each package's lowest (or highest) price × its option
                    // count. Example: fixed 20 and a pick-2 package priced 5 or 8 give 30 to 36.
                    BigDecimal minPriceReal = productsOriginalPrices;
                    BigDecimal maxPriceReal = productsOriginalPrices;

                    // 计算最小价格区间商品总价(包含固定商品总价)
                    if (minPrice.keySet().size() > 0) {
                        for (SyncPromotionOptionPackage syncPromotionOptionPackage : minPrice.keySet()) {
                            BigDecimal currentPrice = minPrice.get(syncPromotionOptionPackage);
                            int options = syncPromotionOptionPackage.getOptionQuantity();
                            minPriceReal = minPriceReal.add(currentPrice.multiply(new BigDecimal(options)));
                        }
                    }

                    // 计算最大价格区间商品总价(包含固定商品总价)
                    if (maxPrice.keySet().size() > 0) {
                        for (SyncPromotionOptionPackage syncPromotionOptionPackage : maxPrice.keySet()) {
                            BigDecimal currentPrice = maxPrice.get(syncPromotionOptionPackage);
                            int options = syncPromotionOptionPackage.getOptionQuantity();
                            maxPriceReal = maxPriceReal.add(currentPrice.multiply(new BigDecimal(options)));
                        }
                    }


                    // 计算出最大最小折扣价
                    combo.setComboPrice(minPriceReal);

                    combo.setComboPriceMax(maxPriceReal);
                    sdkPromotionCombos.add(combo);
                    cursor.moveToNext();

                } else {

                    // For a rule that applies now, only product presence is checked, and the combo
                    // is listed at its fixed price for both ends of the range.
                    List<SdkPromotionCombo> sdkPromotionCombos2 = promotionComboDao.query("promotionComboGroupUid=?", new String[]{"" + uid});

                    comboError = false;

                    for (SdkPromotionCombo sc : sdkPromotionCombos2) {
                        if (sc.getSdkProduct() == null) {
                            comboError = true;
                            break;
                        }
                    }

                    AppLogger.debug("comboError 222 = " + comboError);

                    if (comboError) {
                        cursor.moveToNext();
                        continue;
                    }

                    AppLogger.debug("canUseRuleAtTheTime");
                    combo.setComboPrice(new BigDecimal(priceStr));
                    combo.setComboPriceMax(new BigDecimal(priceStr));
                    sdkPromotionCombos.add(combo);
                    cursor.moveToNext();
                }
            }
        }

        // The cursor is closed on every path that reaches here.
        if (cursor != null) {
            cursor.close();
        }

        return sdkPromotionCombos;
    }

    public List<SdkCategoryOption> loadCategoryOptions(boolean withFunction, boolean isAll) {
        List<SdkCategoryOption> result = new LinkedList<>();

        if (withFunction) {
            // Besides building the list, this refreshes the three combo aliases and, outside mode
            // 2, passProducts.
            comboGroups = promotionComboGroups = sdkPromotionComboGroups = loadPromotionCombos();
            if (comboGroups.size() > 0) {
                // The combo category uses uid -998 and goes to the front; the pass-product
                // category below uses -997 and goes after it. Both use categoryUid 0 and order -1,
                // and loadCategories looks for these uids.
                SdkCategory sdkCategoryCombo = new SdkCategory(-998L);
                sdkCategoryCombo.setEnable(1);
                sdkCategoryCombo.setName(PosApplication.getInstance().getString(R.string.combo_ctg));
                SdkCategoryOption sdkCategoryOptionCombo = new SdkCategoryOption();
                sdkCategoryOptionCombo.setSdkCategory(sdkCategoryCombo);
                sdkCategoryOptionCombo.setDiscount(NumberUtils.HUNDRED);
                sdkCategoryOptionCombo.seteShopDisplayName(PosApplication.getInstance().getString(R.string.combo_ctg));
                sdkCategoryOptionCombo.setHideFromClient(0);
                sdkCategoryOptionCombo.setCategoryOrder(-1);
                sdkCategoryOptionCombo.setHideFromEShop(0);
                sdkCategoryOptionCombo.setCategoryUid(0L);

                result.add(0, sdkCategoryOptionCombo);
            }

            if (saleMode != 2) {
                passProducts = getPassProductItems();
                if (passProducts.size() > 0) {
                    SdkCategory sdkCategoryPassProduct = new SdkCategory(-997L);
                    sdkCategoryPassProduct.setEnable(1);
                    sdkCategoryPassProduct.setName(PosApplication.getInstance().getString(R.string.pay_type_pass_product));
                    SdkCategoryOption sdkCategoryOptionPassProduct = new SdkCategoryOption();
                    sdkCategoryOptionPassProduct.setSdkCategory(sdkCategoryPassProduct);
                    sdkCategoryOptionPassProduct.setDiscount(NumberUtils.HUNDRED);
                    sdkCategoryOptionPassProduct.seteShopDisplayName(PosApplication.getInstance().getString(R.string.pay_type_pass_product));
                    sdkCategoryOptionPassProduct.setHideFromClient(0);
                    sdkCategoryOptionPassProduct.setCategoryOrder(-1);
                    sdkCategoryOptionPassProduct.setHideFromEShop(0);
                    sdkCategoryOptionPassProduct.setCategoryUid(0L);

                    result.add(sdkCategoryOptionPassProduct);
                }
            }

        }

        // The product-update auth changes which options the DAO returns; the database options
        // follow any function categories.
        result.addAll(CategoryOptionDao.getInstance().queryCategoryOptions(isAll, RamStatic.hasAuth(SdkCashierAuth.AUTHID_UDPDATE_PRODUCT)));

        AppLogger.debug("XXXXXXX categoryOptions = " + result.size());
        // Every option's category is dereferenced here, so each returned option must carry an
        // SdkCategory.
        for (SdkCategoryOption obj : result) {
            AppLogger.debug("categoryOption = " + obj);
            AppLogger.debug("categoryOption.category = " + obj.getSdkCategory());
            AppLogger.debug("categoryOption.category.name = " + obj.getSdkCategory().getName());
        }

        return result;
    }

    public List<SdkCategoryOption> getCategoryOptions(long categoryUid, boolean allRemoveChild) {
        List<SdkCategoryOption> result = new LinkedList<>();

        // At most 60 subcategories are kept; the copy of the subList is taken so the result is not
        // a view of the longer list.
        result.addAll(CategoryOptionDao.getInstance().querySubCategoryOptions(categoryUid, allRemoveChild));
        if (result.size() > 60) {
            // 如果分类里有太多二级分类，则只显示前60个
            result = new LinkedList<>(result.subList(0, 60));
        }
        return result;
    }

    public void loadCategoryProducts(SdkCategoryOption categoryOption, int saleMode) {
        // RamStatic.products is replaced by this category's products for the given mode, with
        // needsStockCheck passed to the query.
        List<SdkProduct> products = ProductDao.getInstance().queryByCategory(saleMode, needsStockCheck(), new long[]{categoryOption.getSdkCategory().getUid()});
        fillResultProducts(products);
    }

    private void fillResultProducts(List<SdkProduct> products) {
        // Collapses variants into one tile in RamStatic.products, which is emptied first. Every
        // product needs a non-null barcode, since lastIndexOf is called on it.
        RamStatic.products.clear();

        for (SdkProduct sdk : products) {
            BigDecimal minPrice = sdk.getSellPrice();
            BigDecimal maxPrice = sdk.getSellPrice();

            String origin = sdk.getBarcode();
            int dashPos = origin.lastIndexOf("-");
            String originAttr5 = sdk.getAttribute5();

            // Two grouping keys: a non-empty attribute5 groups products with equal attribute5, and
            // otherwise a dash in the barcode groups by the prefix up to and including the last
            // dash. Example: "1001-S" and "1001-M" share "1001-".
            if (dashPos > -1 || !TextUtils.isEmpty(originAttr5)) {
                int len = RamStatic.products.size();
                boolean foundOne = false;

                // The attribute5 path has no break, so every existing tile with the same
                // attribute5 is marked; a product with attribute7 "1" becomes the shown product of
                // those tiles, with both shown prices set to its price.
                for (int i = 0; i < len; ++i) {
                    Product p = RamStatic.products.get(i);
                    if (!TextUtils.isEmpty(originAttr5)) {
                        String tAttr5 = p.getSdkProduct().getAttribute5();
                        String sdkAttribute7 = sdk.getAttribute7();

                        if (tAttr5 == null || !originAttr5.equals(tAttr5)) {
                            continue;
                        }

                        if (sdkAttribute7 != null && sdkAttribute7.equals("1")) {
                            p.setSdkProduct(sdk);
                            p.setShowMinPrice(minPrice);
                            p.setShowMaxPrice(minPrice);
                            p.setShowBarcode(origin);
                        }

                        p.setHasMore(true);
                        foundOne = true;
                    } else {
                        String showBarcode = origin.substring(0, dashPos + 1);
                        if (p.getSdkProduct().getBarcode().startsWith(showBarcode)) {
                            // Only one bound changes per product: a lower price updates the
                            // minimum, otherwise a higher one updates the maximum. Example: range
                            // 10–12 and a new price 15 gives 10–15.
                            if (minPrice.compareTo(p.getShowMinPrice()) < 0) {
                                p.setShowMinPrice(minPrice);
                            } else if (maxPrice.compareTo(p.getShowMaxPrice()) > 0) {
                                p.setShowMaxPrice(maxPrice);
                            }

                            p.setShowBarcode(showBarcode);
                            p.setHasMore(true);
                            foundOne = true;
                            break;
                        }
                    }
                }

                if (foundOne) {
                    continue;
                }
            }

            // A product that joined no tile gets its own single-price tile with quantity 1.
            Product newPlus = new Product(sdk, BigDecimal.ONE);
            newPlus.setShowMinPrice(minPrice);
            newPlus.setShowMaxPrice(maxPrice);
            newPlus.setShowBarcode(origin);
            newPlus.setHasMore(false);
            RamStatic.products.add(newPlus);
        }

        AppLogger.debug("result.size = " + RamStatic.products.size());

    }

    public void clearSelling(boolean clearMember) {
        // Always clears the customer display as well.
        clearSellingList(clearMember, true);

    }

    public void clearSellingList(boolean clearMember, boolean clearDisplay) {
        AppLogger.debug("SellingMrg clearSellingList");

        // Ends the current sale: the basket, priced lines, stock-taking entries, totals, coupons,
        // rounding and per-sale flags are reset. The member is kept unless clearMember is true.
        dirty = false;
        editing = false;
        hangRecovered = false;
        state.basketProducts.clear();
        state.resultPlus.clear();
        funProducts.clear();

        // The static list is shared by every instance, so this clear affects all of them.
        pendingProducts.clear();
        // state.pendingProducts gets a new list instead of being cleared, so holders of the old
        // list keep its contents.
        state.pendingProducts = new LinkedList<>();
        hangReceipt = null;
        state.sellingAmount = state.totalQuantity = state.totalQty = state.qty = BigDecimal.ZERO;
        state.amount = BigDecimal.ZERO;
        state.selectedMode = "0";
        sellSerial = 0;
        sellRemark = "";
        priceChanged = false;
        currentPrices.clear();

        if (clearMember) {
            resetMemberState();

        }
        currentProduct = null;

        state.sdkRestaurantTables = null;
        state.appliedCustomerPoint = BigDecimal.ZERO;
        state.appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
        selectedProduct = null;
        selectedPosition = -1;
        state.exchangeProductChoice = 0;
        state.passProductChoice = 0;
        state.pointExchangeMode = 0;

        state.passProductAmount = BigDecimal.ZERO;
        state.customerPointToUse = BigDecimal.ZERO;
        state.usedCoupons = null;
        state.entireDiscount = NumberUtils.HUNDRED;
        externalOrderNo = -1L;
        state.promotionCombos = null;
        state.selectedMode = "0";
        state.remark = null;
        sellTicketUid = 0L;
        // One new list is shared by both payment-list names.
        ticketPayments = sellTicketPayments = new ArrayList<>(2);
        state.statusText = null;
        groupProducts.clear();
        state.expectPromotions.clear();
        state.cnt = 0;
        state.guider = null;
        resetDiscountState();
        state.expectedPassProductUids.clear();
        state.selfServiceOrder = null;
        state.expectedTotalAmountWithAdditionalPrice = state.manualAmount = null;
        hangReceipts = pendingHangReceipts = null;
        resetDiscountFields();

        // The display clear command is sent only when requested, but ClientDisplayEvent 4 below is
        // posted on both buses either way.
        if (clearDisplay) {
            HardwareManager.sendCommand("cls", null, null);
        }

        ClientDisplayEvent event = new ClientDisplayEvent(4);
        BusProvider.getInstance().post(event);
        ServiceEventBus.post(event);
    }

    public void resetDiscountFields() {
        // Clears rounding results and zeroes the additional-price total; called whenever the
        // priced result is emptied.
        state.roundedAmount = null;
        state.roundedRemainder = null;
        state.additionalPriceTotal = BigDecimal.ZERO;
    }

    public void resetMemberState() {
        // Drops the logged-in member and everything loaded with it, including the exchange, pass
        // and point choices.
        state.loginMember = null;
        state.loginCheckedPassProducts = null;
        state.sdkShoppingCards = null;
        state.customerCoupons = null;
        state.customerTagMappings = null;
        state.customerPets = null;
        state.exchangeProductChoice = 0;
        state.passProductChoice = 0;
        state.pointExchangeMode = 0;
    }

    public void clearForNewSale() {
        // Unlike clearSellingList this keeps the member, totals and per-sale settings; it also
        // empties the expected pass-product uids.
        state.basketProducts.clear();
        state.resultPlus.clear();
        funProducts.clear();
        state.pendingProducts = new LinkedList<>();
        state.passProductAmount = BigDecimal.ZERO;
        state.expectedPassProductUids.clear();
        HardwareManager.sendCommand("cls", null, null);
        ClientDisplayEvent event = new ClientDisplayEvent(4);
        BusProvider.getInstance().post(event);
        ServiceEventBus.post(event);
    }

    /**
     * 清空购物车
     */
    public void clearCartOnly() {
        // Same as clearForNewSale except that the expected pass-product uids are kept.
        state.basketProducts.clear();
        state.resultPlus.clear();
        funProducts.clear();
        state.pendingProducts = new LinkedList<>();

        state.passProductAmount = BigDecimal.ZERO;
        HardwareManager.sendCommand("cls", null, null);
        ClientDisplayEvent event = new ClientDisplayEvent(4);
        BusProvider.getInstance().post(event);
        ServiceEventBus.post(event);
    }

    public List<SdkProduct> searchProducts(String keyword, int saleMode) {
        // The mode argument is passed as the second DAO parameter, and the session's own sale mode
        // (read through RamStatic.sellingMrg) as the fourth.
        return ProductDao.getInstance().searchList(keyword, saleMode, 0, RamStatic.sellingMrg.saleMode);
    }

    public void backupSelling() {
        // The priced lines, not the raw basket, are saved, and they are appended to whatever
        // backupProducts already holds; restoreSelling later puts them into the basket.
        List<Product> salingPlusResult = state.resultPlus;
        if (salingPlusResult != null && salingPlusResult.size() > 0) {
            for (Product p : salingPlusResult) {
                backupProducts.add(p);
            }
        }
        // The member, the choice fields and the shopping cards are kept in the saved fields by
        // value or reference, so restoreSelling can put them back unchanged.
        backupMember = state.loginMember;
        savedPassCount = state.exchangeProductChoice;
        savedCustomerLevel = state.passProductChoice;
        savedCustomerPoint = state.appliedCustomerPoint;
        savedPointMode = state.pointExchangeMode;
        savedShoppingCards = state.sdkShoppingCards;

        // Both lists are emptied so the side sale starts with an empty basket.
        state.basketProducts.clear();
        state.resultPlus.clear();
    }

    public void restoreSelling() {
        // The basket and result are emptied first, so the side sale's lines do not mix with the
        // restored ones.
        state.basketProducts.clear();
        state.resultPlus.clear();

        if (backupProducts.size() > 0) {
            for (Product p : backupProducts) {
                state.basketProducts.add(p);
            }
            backupProducts.clear();
        }
        // The saved member and choices are put back, and the saved fields are then cleared so a
        // later restore without a new backup brings back no member.
        state.loginMember = backupMember;
        state.exchangeProductChoice = savedPassCount;
        state.passProductChoice = savedCustomerLevel;
        state.appliedCustomerPoint = savedCustomerPoint;
        state.pointExchangeMode = savedPointMode;
        state.sdkShoppingCards = savedShoppingCards;

        savedCustomerPoint = BigDecimal.ZERO;
        backupProducts = new ArrayList<>();
        backupMember = null;
        savedCustomerPoint = null;
        savedShoppingCards = null;

        // The restored lines are announced at once for display; recalculate then schedules the
        // pricing task that resetOrder records as restoreTask.
        BusProvider.getInstance().post(new CaculateEvent(state.basketProducts));
        recalculate();
    }

    public static final Product toProductFromTicketItem(SdkTicketItem sdkTicketItem) {
        // Returns null when the ticket item has no product; otherwise the line is rebuilt with the
        // stored amount, discounts, tags, fees and package uid.
        SdkProduct sdkProduct = sdkTicketItem.getSdkProduct();
        if (sdkProduct != null) {
            // A product without a barcode takes the name stored on the ticket item.
            if (TextUtils.isEmpty(sdkProduct.getBarcode()) && !TextUtils.isEmpty(sdkTicketItem.getName())) {
                sdkProduct.setName(sdkTicketItem.getName());
            }

            Product product = new Product(sdkProduct, sdkTicketItem.getQuantity());
            product.setAmount(sdkTicketItem.getTotalAmount());
            product.setSdkGuiders(sdkTicketItem.getSdkGuiders());

            List<String> discountTypesStr = sdkTicketItem.getDiscountTypes();
            DiscountType discountType;
            List<DiscountType> discountTypes = new ArrayList<>();
            if (discountTypesStr != null && discountTypesStr.size() > 0) {
                for (int i = 0; i < discountTypesStr.size(); i++) {
                    // Enum valueOf throws IllegalArgumentException for an unknown name and does
                    // not return null, so every stored type name must be a DiscountType constant.
                    discountType = DiscountType.valueOf(discountTypesStr.get(i));
                    if (discountType != null) {
                        discountTypes.add(discountType);
                    }
                }
            }

            List<SdkDiscountDetail> discountDetails = sdkTicketItem.getDiscountDetails();
            if (ListUtils.isNotEmpty(discountDetails)) {
                product.setDiscountDetails(discountDetails);
            }
            product.setDiscountTypes(discountTypes);
            product.setPromotionDiscount(sdkTicketItem.getDiscount());
            product.setRemarks(sdkTicketItem.getRemarks());
            product.setTags(sdkTicketItem.getSdkProductAttributes());
            product.setSdkCustomerPassProductCost(sdkTicketItem.getSdkCustomerPassProductCost());
            product.setOldQty(sdkTicketItem.getOldQty());
            product.setHangItemUid(sdkTicketItem.getKitchenOrderItemUid());
            product.setTaxFee(sdkTicketItem.getTaxFee());
            product.setServiceFee(sdkTicketItem.getServiceFee());

            product.setPackageUid(sdkTicketItem.getPackageUid());

            //商品导购员
            List<SdkGuider> sdkGuiders = sdkTicketItem.getSdkGuiders();
            // A full guider list on the item wins; otherwise each sale guider's uid is looked up
            // in RamStatic.sdkGuiders, and uids with no loaded guider are skipped.
            if (ListUtils.isNotEmpty(sdkGuiders)) {
                product.setSdkGuiders(sdkGuiders);
            } else {
                // 没有完整的导购员信息时，按 guiderUid 从已加载的导购员中查找
                List<SdkSaleGuider> sdkSaleGuiders = sdkTicketItem.getSdkSaleGuiders();
                if (ListUtils.isNotEmpty(sdkSaleGuiders)) {
                    sdkGuiders = new ArrayList<>(sdkSaleGuiders.size());
                    for (SdkSaleGuider sdkSaleGuider : sdkSaleGuiders) {
                        for (SdkGuider guider : RamStatic.sdkGuiders) {
                            if (sdkSaleGuider.getGuiderUid() == guider.getUid()) {
                                sdkGuiders.add(guider);
                                break;
                            }
                        }
                    }
                }
                product.setSdkGuiders(sdkGuiders);
            }

            return product;
        }

        return null;
    }

    /**
     * 后厨打印
     *
     * @param ticket          SdkTicket
     * @param sdkTicketItems  商品列表
     * @param kitchenPrintFor 打印类型
     */
    public static void printKitchenOrders(Ticket ticket, List<SdkTicketItem> sdkTicketItems, int kitchenPrintFor) {

        // Runs in two stages: order-status printing for every kitchenPrintFor value except 4, then
        // kitchen, label and product-label printing only for values other than 0, 1, 3 and 5.
        HardwareService service = HardwareService.getInstance();


        if (kitchenPrintFor != 4) {
            //打订单状态的
            if (AppSettings.managerCommType == 4 && TokenStore.isAvailable()) {
                CategoryDao categoryDao = CategoryDao.getInstance();

                Map<Long, List<SdkTicketItem>> categoryPrinters = new HashMap<>();

                for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
                    List<SyncCate> syncCates = categoryDao.query("productUid=?", new String[]{"" + sdkTicketItem.getSdkProduct().getUid()});
                    if (syncCates.size() > 0) {
                        for (SyncCate syncCategory : syncCates) {
                            String printerStr = syncCategory.getPrinterUids();

                            if (printerStr != null && !printerStr.equals("")) {
                                String[] printers = printerStr.split(",");
                                for (String printer : printers) {
                                    // printerUids must be comma-separated digits without spaces,
                                    // since Long.parseLong throws on anything else.
                                    Long printUid = Long.parseLong(printer);
                                    List<SdkTicketItem> sdkTicketItems1 = categoryPrinters.get(printUid);
                                    if (sdkTicketItems1 == null) {
                                        sdkTicketItems1 = new ArrayList<>(5);
                                    }
                                    sdkTicketItems1.add(sdkTicketItem);
                                    categoryPrinters.put(printUid, sdkTicketItems1);
                                }
                            }
                        }
                    }
                }

                for (Long uid : categoryPrinters.keySet()) {
                    List<SdkTicketItem> items = categoryPrinters.get(uid);
                    if (items == null || items.size() == 0) {
                        continue;
                    }

                    for (LocalUserPrinter userPrinter : RamStatic.localUserPrinters) {
                        if (userPrinter.getSyncUserPrinter().getUid() == uid) {
                            OrderStatusPrintTask task = new OrderStatusPrintTask(ticket, items, kitchenPrintFor, null, userPrinter.getSyncUserPrinter().getName());
                            service.addPrintTask(task);
                            break;
                        }
                    }
                }
            } else {
                OrderStatusPrintTask task = new OrderStatusPrintTask(ticket, sdkTicketItems, kitchenPrintFor, null);
                service.addPrintTask(task);
            }
        }

        if (kitchenPrintFor != 1 && kitchenPrintFor != 3 && kitchenPrintFor != 0 && kitchenPrintFor != 5) {

            // Print type 6 for a held receipt stops before kitchen and label printing.
            if (kitchenPrintFor == 6 && ticket.getIsHangReceipt() == 1) {
                return;
            }

            int ticketType = 0;
            if (kitchenPrintFor == 1) {
                ticketType = -1;
            }

            // For type 6, the ticket type depends on whether the ticket has a web order number.
            if (kitchenPrintFor == 6) {
                if (!TextUtils.isEmpty(ticket.getSdkTicket().getWebOrderNo())) {
                    ticketType = -164135;
                } else {
                    ticketType = -164134;
                }
            }

            int copiesCommon = 0;
            if (kitchenPrintFor == 1 || kitchenPrintFor == 6) {
                copiesCommon = 1;
            }

            // 选择后厨打印模板
            String kitchenTemplate = AppSettings.isW58Kitchen ? AppSettings.kitchenPrinterTemplate : AppSettings.kitchenPrinterTemplate80;
            StringUtils.isNotEmpty(kitchenTemplate);

            if (!AppSettings.enableBarcodeScan) {
                // With barcode scanning off, products flagged "y" in attribute2, 3 or 4 go to
                // stations 1, 2 and 3, and any flagged item also goes once to station 0. Example:
                // an item flagged in attribute3 and attribute4 lands in lists 2, 3 and 0.
                List<SdkTicketItem> meatItems = new ArrayList<>();
                List<SdkTicketItem> meatSelection1Items = new ArrayList<>();
                List<SdkTicketItem> meatSelection2Items = new ArrayList<>();
                List<SdkTicketItem> meatSelection3Items = new ArrayList<>();

                for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
                    boolean hasMeat = false;

                    String tagSelection1 = sdkTicketItem.getSdkProduct().getAttribute2();
                    if (tagSelection1 != null && tagSelection1.equalsIgnoreCase("y")) {
                        meatSelection1Items.add(sdkTicketItem);
                        meatItems.add(sdkTicketItem);
                        hasMeat = true;
                    }

                    String tagSelection2 = sdkTicketItem.getSdkProduct().getAttribute3();
                    if (tagSelection2 != null && tagSelection2.equalsIgnoreCase("y")) {
                        meatSelection2Items.add(sdkTicketItem);
                        if (!hasMeat) {
                            meatItems.add(sdkTicketItem);
                            hasMeat = true;
                        }
                    }

                    String tagSelection3 = sdkTicketItem.getSdkProduct().getAttribute4();
                    if (tagSelection3 != null && tagSelection3.equalsIgnoreCase("y")) {
                        meatSelection3Items.add(sdkTicketItem);
                        if (!hasMeat) {
                            meatItems.add(sdkTicketItem);
                        }
                    }
                }

                boolean labelPrintState = true;
                // The two route keys are reused, with their index changed before each station; a
                // station prints only where a printer is registered for that key.
                PrintRouteKey printRouteKey = new PrintRouteKey(KitchenPrintTask.class, 1L);
                PrintRouteKey orderStatusRouteKey = new PrintRouteKey(KitchenOrder.class, 1L);


                //打印后厨
                if (meatSelection1Items.size() > 0) {
                    if (service.hasPrinter(orderStatusRouteKey)) {
                        HangReceiptPrinter.printKitchenOrder(ticket, null, meatSelection1Items, 1L, ticketType, null, null);
                    }
                    if (service.hasPrinter(printRouteKey)) {
                        KitchenPrintTask task1 = new KitchenPrintTask(ticket, meatSelection1Items, 1L, labelPrintState);
                        task1.setCopies(copiesCommon);
                        service.addKitchenTask(task1, 1L);
                    }
                }

                if (meatSelection2Items.size() > 0) {
                    printRouteKey.setIndex(2L);
                    orderStatusRouteKey.setIndex(2L);

                    // 在发出打印命令之前，检测对应打印机是否可用，不可用则忽略打印
                    if (service.hasPrinter(orderStatusRouteKey)) {
                        HangReceiptPrinter.printKitchenOrder(ticket, null, meatSelection2Items, 2L, ticketType, null, null);
                    }
                    if (service.hasPrinter(printRouteKey)) {
                        KitchenPrintTask task2 = new KitchenPrintTask(ticket, meatSelection2Items, 2L, labelPrintState);
                        task2.setCopies(copiesCommon);
                        service.addKitchenTask(task2, 2L);
                    }

                }

                if (meatSelection3Items.size() > 0) {
                    printRouteKey.setIndex(3L);
                    orderStatusRouteKey.setIndex(3L);

                    // 在发出打印命令之前，检测对应打印机是否可用，不可用则忽略打印
                    if (service.hasPrinter(orderStatusRouteKey)) {
                        HangReceiptPrinter.printKitchenOrder(ticket, null, meatSelection3Items, 3L, ticketType, null, null);
                    }

                    if (service.hasPrinter(printRouteKey)) {
                        KitchenPrintTask task3 = new KitchenPrintTask(ticket, meatSelection3Items, 3L, labelPrintState);
                        task3.setCopies(copiesCommon);
                        service.addKitchenTask(task3, 3L);
                    }
                }

                if (meatItems.size() > 0) {
                    printRouteKey.setIndex(0L);
                    orderStatusRouteKey.setIndex(0L);

                    // 在发出打印命令之前，检测对应打印机是否可用，不可用则忽略打印
                    if (service.hasPrinter(orderStatusRouteKey)) {
                        HangReceiptPrinter.printKitchenOrder(ticket, null, meatItems, 0L, ticketType, null, null);
                    }

                    if (service.hasPrinter(printRouteKey)) {
                        KitchenPrintTask task0 = new KitchenPrintTask(ticket, meatItems, 0L, labelPrintState);
                        task0.setCopies(copiesCommon);
                        service.addKitchenTask(task0, 0L);
                    }
                }


            } else {
                // With barcode scanning on, items are routed by their category's printer uids;
                // device type 0 gets a kitchen task, and other devices print through
                // HangReceiptPrinter.
                CategoryDao categoryDao = CategoryDao.getInstance();

                Map<Long, List<SdkTicketItem>> categoryPrinters = new HashMap<>();
                for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
                    List<SyncCate> syncCates = categoryDao.query("productUid=?", new String[]{"" + sdkTicketItem.getSdkProduct().getUid()});
                    if (syncCates.size() > 0) {
                        for (SyncCate syncCategory : syncCates) {
                            String printerStr = syncCategory.getPrinterUids();

                            if (printerStr != null && !printerStr.equals("")) {
                                String[] printers = printerStr.split(",");
                                for (String printer : printers) {
                                    Long printUid = Long.parseLong(printer);
                                    List<SdkTicketItem> sdkTicketItems1 = categoryPrinters.get(printUid);
                                    if (sdkTicketItems1 == null) {
                                        sdkTicketItems1 = new ArrayList<>(5);
                                    }
                                    sdkTicketItems1.add(sdkTicketItem);
                                    categoryPrinters.put(printUid, sdkTicketItems1);
                                }
                            }
                        }
                    }
                }

                for (Long uid : categoryPrinters.keySet()) {
                    List<SdkTicketItem> items = categoryPrinters.get(uid);
                    if (items == null || items.size() == 0) {
                        continue;
                    }

                    for (LocalUserPrinter userPrinter : RamStatic.localUserPrinters) {
                        long index = userPrinter.getSyncUserPrinter().getUid();
                        if (index == uid) {
                            if (userPrinter.getDeviceType() == 0) {
                                KitchenPrintTask task = new KitchenPrintTask(ticket, items, uid, true);
                                task.setCopies(copiesCommon);
                                service.addKitchenTask(task, uid);
                            } else {
                                HangReceiptPrinter.printKitchenOrder(ticket, null, items, index, ticketType, null, null);
                            }

                            break;
                        }
                    }
                }
            }

            {
                // Each ticket item is rebuilt as a Product for the label task and the per-product
                // labels, using the same copy count as the kitchen tasks.
                List<Product> productList = new ArrayList<>(sdkTicketItems.size());
                for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
                    Product product = toProductFromTicketItem(sdkTicketItem);
                    productList.add(product);
                }

                // 标签打印
                LabelPrintTask labelPrintTask = new LabelPrintTask(ticket, productList, 0L);
                labelPrintTask.setCopies(copiesCommon);
                service.addPrintTask(labelPrintTask);

                // 商品标签打印
                RamStatic.printLabels(ticket, productList, copiesCommon);
            }
        }
    }

    public void restoreFromTicket(Ticket ticket, List<SdkTicketItem> sdkTicketItems) {
        // Rebuilds the basket from ticket items as new lines; taxes, fees and pass costs are not
        // copied, so the recalculation at the end computes them again.
        List<Product> products = new LinkedList<>();
        for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
            Product product = new Product(sdkTicketItem.getSdkProduct(), sdkTicketItem.getQuantity());
            product.setAmount(sdkTicketItem.getTotalAmount());
            List<String> discountTypes = sdkTicketItem.getDiscountTypes();
            DiscountType discountType;
            List<DiscountType> discountTypes1 = new ArrayList<>();
            if (discountTypes != null && discountTypes.size() > 0) {
                for (String discountType1 : discountTypes) {
                    discountType = DiscountType.valueOf(discountType1);
                    if (discountType != null) {
                        discountTypes1.add(discountType);
                    }
                }
            }

            product.setDiscountTypes(discountTypes1);
            product.setPromotionDiscount(sdkTicketItem.getDiscount());
            product.setRemarks(sdkTicketItem.getRemarks());
            product.setSdkGuiders(sdkTicketItem.getSdkGuiders());
            product.setTags(sdkTicketItem.getSdkProductAttributes());
            product.setDisableMergeAndSplit(sdkTicketItem.getDisableMergeAndSplit());
            product.setPromotionPassProductUid(sdkTicketItem.getPromotionPassProductUid());

            products.add(product);
        }

        // The basket is replaced in place, keeping the same list object.
        state.basketProducts.clear();
        state.basketProducts.addAll(products);

        // 会员信息
        SdkCustomer sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        // The member is replaced only when the ticket has a customer with a non-zero uid;
        // otherwise the current member stays.
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            state.loginMember = sdkCustomer;
        }


        // editing marks the basket as an edit of a saved ticket, and hangRecovered follows the
        // ticket's hang-receipt flag.
        editing = true;
        if (ticket.getIsHangReceipt() == 1) {
            hangRecovered = true;
        } else {
            hangRecovered = false;
        }


        // The wholesale industry also restores the guider, stock flow type and warehouse user.
        if (RamStatic.isWholesaleIndustry()) {
            state.guider = ticket.getSdkGuider();
            state.stockFlowType = ticket.getStockFlowType();

            state.warehouseUserId = ticket.getWarehouseUserId();
            state.warehouseUserName = ticket.getWarehouseUserName();
        }

        recalculateDelayed();
    }

    public void reverseTicket(Ticket ticket, List<SdkTicketItem> sdkTicketItems) {
        // 已经反结账，直接返回
        if (ticket.getSdkTicket().getReversed() == 1) {
            return;
        }

        ticket.getSdkTicket().setReversed(1);


        AppLogger.debug("DDDDDD sdkTicketItems.size = " + sdkTicketItems.size());
        // The items are passed to ProductPrinter.handleReverse, with the ticket's refund flag.
        ProductPrinter.handleReverse(sdkTicketItems, ticket.getSdkTicket().getRefund() == 1);
        List<SdkTicketPayment> ticketPayments = ticket.getSdkTicketpayments();

        // 不计入次卡和赊账支付
        BigDecimal totalPaid = BigDecimal.ZERO;
        // Payments whose method equals either of the two listed names are left out of totalPaid;
        // every other payment is added.
        for (SdkTicketPayment ticketPayment : ticketPayments) {
            String payMethod = ticketPayment.getPayMethod();
            if (!(payMethod.equals("\u6b21\u5361") ||
                    payMethod.equals("\u8d4a\u8d26"))) {
                totalPaid = totalPaid.add(ticketPayment.getAmount());
            }
        }

        SdkTicket sdkTicket = ticket.getSdkTicket();
        // The reversal is recorded through the cashier data with the refund flag, paid total,
        // payments, web order number, fees and pass-product data.
        RamStatic.cashierData.saveReceiptData(true, sdkTicket.getRefund() == 1, totalPaid, ticketPayments
                , sdkTicket.getWebOrderNo(), sdkTicket.getTaxFee(), sdkTicket.getServiceFee()
                , CheckoutSession.buildPassProductDataFromItems(sdkTicketItems));


        AppLogger.debug("DDDDDD uuuu selectedOrder.getSentState() = " + ticket.getSentState());
        ticket.setReverCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
        ticket.setReverTime(DateUtils.getDateTimeStr());
        // A sent state of 0 becomes 5, and any other value becomes 1; the ticket is then written
        // back.
        ticket.setSentState(ticket.getSentState() == 0 ? 5 : 1);
        TicketDao.getInstance().updateTicket(ticket);

        // 使用了次卡的单子
        SdkCustomer sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        // Pass uses are returned for a sale (available + quantity) and taken again for a refund
        // (available − quantity). Example: 3 available with an item quantity of 2 gives 5 on a
        // sale. Quantity fractions are dropped by intValue.
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            CustomerPassProductDao customerPassProductDao = CustomerPassProductDao.getInstance();
            for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
                List<String> discountTypes = sdkTicketItem.getDiscountTypes();
                if (discountTypes != null && discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT.name())) {
                    List<SyncCustomerPassProduct> syncCustomerPassProducts = customerPassProductDao.query("uid=?", new String[]{"" + sdkTicketItem.getSdkCustomerPassProductCost().getUid()});
                    if (syncCustomerPassProducts.size() > 0) {
                        SyncCustomerPassProduct syncCustomerPassProduct = syncCustomerPassProducts.get(0);
                        Integer availableTimes = syncCustomerPassProduct.getAvailableTimes();
                        if (availableTimes != null) {
                            if (ticket.getSdkTicket().getRefund() == 0) {
                                syncCustomerPassProduct.setAvailableTimes(availableTimes + sdkTicketItem.getQuantity().intValue());
                            } else {
                                syncCustomerPassProduct.setAvailableTimes(availableTimes - sdkTicketItem.getQuantity().intValue());
                            }
                            customerPassProductDao.update(syncCustomerPassProduct);
                        }
                    }
                }
            }
        }
    }

    public static String getProductSpecText(SdkProduct product) {
        // attribute6 wins when set; otherwise attribute1 and attribute2 are joined with a comma,
        // skipping "y" and "n", which printKitchenOrders uses as station flags. Example: "Red" and
        // "y" give "Red". No spec gives "".
        StringBuilder sb = new StringBuilder(16);
        String attribute6 = product.getAttribute6();
        if (!StringUtils.isNullOrEmpty(attribute6)) {
            sb.append(attribute6);
        } else {
            String customSpec1 = product.getAttribute1();
            String customSpec2 = product.getAttribute2();
            if (customSpec1 != null && (customSpec1.equalsIgnoreCase("y") || customSpec1.equalsIgnoreCase("n"))) {
                customSpec1 = null;
            }
            if (customSpec2 != null && (customSpec2.equalsIgnoreCase("y") || customSpec2.equalsIgnoreCase("n"))) {
                customSpec2 = null;
            }
            if (StringUtils.isNullOrEmpty(customSpec1) && StringUtils.isNullOrEmpty(customSpec2)) {
                // 没有规格, return empty
            } else {
                boolean appendComma = false;
                if (!StringUtils.isNullOrEmpty(customSpec1)) {
                    sb.append(customSpec1);
                    appendComma = true;
                }
                if (!StringUtils.isNullOrEmpty(customSpec2)) {
                    if (appendComma) {
                        sb.append(",");
                    }
                    sb.append(customSpec2);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Get the product display name.
     *
     * @param product constructed product
     * @param spec    whether to show the spec parts if exists
     * @return product display name
     */
    public static String getProductDisplayName(SdkProduct product, boolean spec) {
        // Same rules as getProductSpecText, but the spec is added in brackets after the name.
        // Example: "Tea(Large,Hot)"; with spec false only the name is returned.
        StringBuilder sb = new StringBuilder(16);
        String pname = product.getName();
        sb.append(pname);
        if (spec) {
            String attribute6 = product.getAttribute6();
            if (!StringUtils.isNullOrEmpty(attribute6)) {
                sb.append("(").append(attribute6).append(")");
            } else {
                String customSpec1 = product.getAttribute1();
                String customSpec2 = product.getAttribute2();
                if (customSpec1 != null && (customSpec1.equalsIgnoreCase("y") || customSpec1.equalsIgnoreCase("n"))) {
                    customSpec1 = null;
                }
                if (customSpec2 != null && (customSpec2.equalsIgnoreCase("y") || customSpec2.equalsIgnoreCase("n"))) {
                    customSpec2 = null;
                }
                if (StringUtils.isNullOrEmpty(customSpec1) && StringUtils.isNullOrEmpty(customSpec2)) {
                    // 没有规格, return empty
                } else {
                    sb.append("(");
                    boolean appendComma = false;
                    if (!StringUtils.isNullOrEmpty(customSpec1)) {
                        sb.append(customSpec1);
                        appendComma = true;
                    }
                    if (!StringUtils.isNullOrEmpty(customSpec2)) {
                        if (appendComma) {
                            sb.append(",");
                        }
                        sb.append(customSpec2);
                    }
                    sb.append(")");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Group basket items by the rule
     *
     * @param discountResult result of the discount
     * @param products       current selling products
     * @return grouped list of selling products
     */
    public static CopyOnWriteArrayList<GroupProduct> groupBasketItems(DiscountResult discountResult, List<Product> products) {
        // A discount group with a non-zero rule uid whose first discount has a supported type
        // becomes one combo GroupProduct; every other line becomes its own GroupProduct. Merge or
        // split follows the combined-basket setting.
        AppLogger.debug("AppSettings.shoppingCarCombined = " + AppSettings.shoppingCarCombined);
        // 获取产品组
        List<BasketItemDiscountGroup> discountGroups = discountResult.getDiscountGroups();
        CopyOnWriteArrayList<GroupProduct> newGroupProducts = new CopyOnWriteArrayList<>();

        // 遍历产品
        for (BasketItemDiscountGroup basketItemDiscountGroup : discountGroups) {
            // 获取折扣规则
            Long promotionRuleUid = basketItemDiscountGroup.getPromotionRuleUid();
            if (promotionRuleUid != null && promotionRuleUid != 0) {

                List<BasketItemDiscount> basketItemDiscounts = basketItemDiscountGroup.getBasketItemDiscounts(
                        AppSettings.shoppingCarCombined ? BasketItemDiscountMergeType.MERGE : BasketItemDiscountMergeType.SPLIT);
                // A group with a rule must contain at least one discount, since get(0) is read
                // unconditionally.
                BasketItemDiscount tempBasketItemDiscount = basketItemDiscounts.get(0);
                List<DiscountComposite> discountComposites = tempBasketItemDiscount.getDiscountComposites();


                List<SdkPromotionComboGroup> promotionComboGroups = null;
                String supportedDiscountType = null;

                /**
                 * 一笔折扣可能有多种折扣类型, 按支持的折扣类型依次匹配
                 */
                for (String discountType1 : GroupProduct.supportDiscountTypes) {
                    for (DiscountComposite discountComposite : discountComposites) {
                        if (discountType1.equals(discountComposite.getDiscountType().name())) {
                            promotionComboGroups = PromotionComboGroupDao.getInstance()
                                    .query("promotionRuleUid=?"
                                            , new String[]{"" + discountComposite.getPromotionRuleCredential().getPromotionRuleUid()});
                            supportedDiscountType = discountType1;
                            break;
                        }
                    }
                }

                if (supportedDiscountType != null) {
                    // 创建集合
                    GroupProduct groupProduct = new GroupProduct();

                    // The rule's first combo group names the group, so the query must return at
                    // least one row.
                    SdkPromotionComboGroup sdkPromotionComboGroup = promotionComboGroups.get(0);



                    /*
                     * 产品组基本信息
                     */
                    groupProduct.setGroupUid(sdkPromotionComboGroup.getUid());                  // 组Uid
                    groupProduct.setGroupName(sdkPromotionComboGroup.getComboName());           // 组名
                    groupProduct.setPromotionComboGroup(sdkPromotionComboGroup);                // 组对象
                    groupProduct.setGroupType(supportedDiscountType);                           // 组折扣类型
                    groupProduct.setGroupQty(basketItemDiscountGroup.getQuantity());            // 组数量
                    groupProduct.setGroupSubtotal(basketItemDiscountGroup.
                            getTotalAmountAfterDiscountAppliedWithAdditionalPrice());           // 组总金额



                    // Members are always read merged, whatever the basket setting, so one combo
                    // shows one line per product.
                    basketItemDiscounts = basketItemDiscountGroup.getBasketItemDiscounts(BasketItemDiscountMergeType.MERGE);
                    List<Product> subProlucts = new ArrayList<>(basketItemDiscounts.size());     // 子商品List

                    BigDecimal tagsPrice = BigDecimal.ZERO;
                    for (BasketItemDiscount sBasketItemDiscount : basketItemDiscounts) {

                        for (BasketItem basketItem : sBasketItemDiscount.getBasketItems()) {
                            Product sProduct = SellingManager.toSellingProduct(sBasketItemDiscount, basketItem, products);
                            if (sProduct != null) {

                                subProlucts.add(sProduct);

                                List<SdkProductAttribute> tags = sProduct.getTags();
                                if (ListUtils.isNotEmpty(tags)) {
                                    for (SdkProductAttribute sdkProductAttribute : tags) {
                                        BigDecimal addPrice = NumberUtils.parse(sdkProductAttribute.getAttributeValue());
                                        if (addPrice.compareTo(BigDecimal.ZERO) != 0) {
                                            tagsPrice = tagsPrice.add(addPrice.multiply(sProduct.getQty()));
                                        }
                                    }
                                }
                            }
                        }

                        AppLogger.debug("subProducts = " + subProlucts.size());
                        // The same list is set after each discount; once the loop ends it holds
                        // every member.
                        groupProduct.setGroupProducts(subProlucts);
                    }
                    // Original price = subtotal minus add-ons. Example: subtotal 30 with two units
                    // of a 1.5 add-on gives 27.
                    groupProduct.setGroupOriginalPrice(groupProduct.getGroupSubtotal().subtract(tagsPrice));

                    newGroupProducts.add(groupProduct);

                } else {
                    // 遍历不需要分组的商品
                    for (BasketItemDiscount basketItemDiscount : basketItemDiscountGroup.getBasketItemDiscounts(
                            AppSettings.shoppingCarCombined ? BasketItemDiscountMergeType.MERGE : BasketItemDiscountMergeType.SPLIT)) {
                        for (BasketItem basketItem : basketItemDiscount.getBasketItems()) {
                            Product product = SellingManager.toSellingProduct(basketItemDiscount, basketItem, products);
                            if (product != null) {
                                GroupProduct groupProduct = new GroupProduct();
                                groupProduct.setMainProduct(product);
                                newGroupProducts.add(groupProduct);
                            }
                        }
                    }
                }
            } else {
                // 遍历不需要分组的商品
                for (BasketItemDiscount basketItemDiscount : basketItemDiscountGroup.getBasketItemDiscounts(
                        AppSettings.shoppingCarCombined ? BasketItemDiscountMergeType.MERGE : BasketItemDiscountMergeType.SPLIT)) {
                    for (BasketItem basketItem : basketItemDiscount.getBasketItems()) {
                        Product product = SellingManager.toSellingProduct(basketItemDiscount, basketItem, products);
                        if (product != null) {
                            AppLogger.debug("product = " + product.getSdkProduct().getName() + ", qty = " + basketItem.getQuantity());
                            GroupProduct groupProduct = new GroupProduct();
                            groupProduct.setMainProduct(product);
                            newGroupProducts.add(groupProduct);
                        }
                    }
                }
            }
        }

        return newGroupProducts;
    }

    public void loadCategories() {
        AppLogger.debug("loadCategory");
        // withFunction ends up true for modes below 3 and for mode 6. It turns on the combo and
        // pass-product function categories and the isAll filter.
        boolean withFunction = RamStatic.sellingMrg.saleMode >= 3 && RamStatic.sellingMrg.saleMode != 6;
        withFunction = !withFunction;
        // isAll is true when stock is limited or function categories are wanted.
        RamStatic.categoryOptions = loadCategoryOptions(withFunction, RamStatic.sellingMrg.stockLimited || withFunction);

        // 用来存放每个一级分类下的二级分类
        RamStatic.categoryOptionsByUid.clear();
        for (Iterator<SdkCategoryOption> iterator = RamStatic.categoryOptions.iterator(); iterator.hasNext(); ) {
            SdkCategoryOption categoryOption = iterator.next();
            List<SdkCategoryOption> categoryOptions = CategoryOptionDao.getInstance().querySubCategoryOptions(categoryOption.getCategoryUid(), withFunction);
            if (categoryOptions.size() > 0) {
                RamStatic.categoryOptionsByUid.put(categoryOption.getCategoryUid(), categoryOptions);
            }

            // When the company setting equals this code (ignoring case), the list is pruned: the
            // combo category stays only if combos exist, the pass category is always removed, and
            // categories with no products are removed.
            if (AppSettings.company.equalsIgnoreCase("elc")) {
                if (categoryOption.getSdkCategory().getUid() == -998L) {
                    if (comboGroups.size() == 0) {
                        iterator.remove();
                    }
                    continue;
                } else if (categoryOption.getSdkCategory().getUid() == -997L) {
                    iterator.remove();
                    continue;
                }

                boolean hasProduct = false;
                // loadCategoryProducts is used as a probe and refills RamStatic.products, so after
                // the loop that list holds the last probed category's products.
                RamStatic.sellingMrg.loadCategoryProducts(categoryOption, RamStatic.sellingMrg.saleMode);
                if (RamStatic.products.size() > 0) {
                    hasProduct = true;
                }

                if (categoryOptions.size() == 0 && !hasProduct) {
                    iterator.remove();
                    continue;
                }
                // Empty subcategories are removed from the list and from the map; one product
                // found in the parent or any subcategory keeps the parent.
                for (Iterator<SdkCategoryOption> subIterator = categoryOptions.iterator(); subIterator.hasNext(); ) {
                    SdkCategoryOption subCategoryOption = subIterator.next();
                    RamStatic.sellingMrg.loadCategoryProducts(subCategoryOption, RamStatic.sellingMrg.saleMode);
                    if (RamStatic.products.size() > 0) {
                        hasProduct = true;
                    } else {
                        subIterator.remove();
                        RamStatic.categoryOptionsByUid.remove(subCategoryOption.getCategoryUid());
                    }
                }

                if (!hasProduct) {
                    iterator.remove();
                    RamStatic.categoryOptionsByUid.remove(categoryOption.getCategoryUid());
                }
            }
        }
    }

    /**
     * 获取推荐商品
     */
    public List<Product> getRecommendProducts() {

        // All working sets are cleared first, so each call uses only the current grouped basket.
        mainProductUids.clear();
        categoryUids.clear();
        recommendProducts.clear();
        recommendRules.clear();
        productTagUids.clear();

        recommendRules = RecommendationRuleTable.getInstance().query(null, null);

        List<Product> result = new ArrayList<>();


        if (ListUtils.isEmpty(recommendRules)) {
            return result;
        }

        // 获取主货mainProduct的uid、分类category的uid、商品标签productTagMapping的uid
        int grSize = groupProducts.size();
        for (int i = 0; i < grSize; i++) {
            if (groupProducts.get(i) != null && groupProducts.get(i).getMainProduct() != null) {
                mainProductUids.add(groupProducts.get(i).getMainProduct().getSdkProduct().getUid());
            }
        }

        for (int j = 0; j < groupProducts.size(); j++) {
            if (groupProducts.get(j) != null && groupProducts.get(j).getMainProduct() != null) {
                long productCategoryUid = groupProducts.get(j).getMainProduct().getSdkProduct().getCategoryUid();
                if (!categoryUids.contains(productCategoryUid)) {
                    categoryUids.add(productCategoryUid);
                }
            }
        }


        // Tag uids of every main product are gathered; duplicates are kept, which only affects
        // contains checks.
        if (mainProductUids != null && mainProductUids.size() > 0) {
            for (int jj = 0; jj < mainProductUids.size(); jj++) {
                long productUid = mainProductUids.get(jj);
                List<SdkProductTagMapping> productTagMappings =
                        ProductTagMappingDao.getInstance().query("productUid=?", new String[]{"" + productUid});
                for (SdkProductTagMapping productTagMapping : productTagMappings) {
                    productTagUids.add(productTagMapping.getProductTagUid());
                }
            }

        }

        if (recommendRules != null && recommendRules.size() > 0) {
            // Each rule's criteria are checked three ways, and every passing check adds that
            // rule's products.
            for (int x = 0; x < recommendRules.size(); x++) {
                long ruleUid = recommendRules.get(x).getUid();


                List<SdkRecommenDationCriteria> sdkRecommenDationCriterias =
                        RecommendationCriteriaTable.getInstance().query("ruleUid=?", new String[]{"" + ruleUid});

                if (sdkRecommenDationCriterias != null && sdkRecommenDationCriterias.size() > 0) {
                    // 主货商品在一个include正货集合内，推荐对应排除商品
                    //商品分类兼容，判断分类是否正货或排除
                    // 商品标签兼容兼容，判断商品标签是否正货或排除
                    addRecommendByMainProducts(sdkRecommenDationCriterias);
                    addRecommendByCategory(sdkRecommenDationCriterias);
                    addRecommendByTag(sdkRecommenDationCriterias);
                }

            }
        }


        if (recommendProducts != null && recommendProducts.size() > 0) {


            // Products already in the basket as main products are skipped; each recommendation
            // becomes a single-price tile of quantity 1.
            for (SdkProduct sdkRecommenDationProduct : recommendProducts) {

                if (mainProductUids.contains(sdkRecommenDationProduct.getUid())) {
                    continue;
                }
                Product product = new Product(sdkRecommenDationProduct, BigDecimal.ONE);
                BigDecimal price = sdkRecommenDationProduct.getSellPrice();
                product.setShowMinPrice(price);
                product.setShowMaxPrice(price);
                product.setShowBarcode(sdkRecommenDationProduct.getBarcode());
                product.setHasMore(false);

                result.add(product);
            }
        }
        return result;


    }

    private void addRecommendByTag(List<SdkRecommenDationCriteria> sdkRecommenDationCriterias) {
        //商品标签兼容兼容，判断商品标签是否正货或排除
        for (int p = 0; p < sdkRecommenDationCriterias.size(); p++) {
            SdkRecommenDationCriteria sdkRecommenDationCriteria = sdkRecommenDationCriterias.get(p);


            int criteriaIncludeType = sdkRecommenDationCriteria.getIncludeType();
            String criteriaEntityType = sdkRecommenDationCriteria.getEntityType();
            long criteriaEntityKey = sdkRecommenDationCriteria.getEntityKey();
            long criteriaRuleUid = sdkRecommenDationCriteria.getRuleUid();

            // Include type 2 with entity "productTag": the rule applies when no basket product has
            // that tag. Example: a criterion for tag 7 adds the rule's products unless some basket
            // product carries tag 7.
            if (criteriaIncludeType == 2 && "productTag".equalsIgnoreCase(criteriaEntityType)) {

                if (!productTagUids.contains(criteriaEntityKey)) {
                    addRecommendProducts(criteriaRuleUid);
                }

            }
        }
    }

    private void addRecommendByCategory(List<SdkRecommenDationCriteria> sdkRecommenDationCriterias) {

        for (int o = 0; o < sdkRecommenDationCriterias.size(); o++) {
            SdkRecommenDationCriteria sdkRecommenDationCriteria = sdkRecommenDationCriterias.get(o);


            int criteriaIncludeType = sdkRecommenDationCriteria.getIncludeType();
            String criteriaEntityType = sdkRecommenDationCriteria.getEntityType();
            long criteriaEntityKey = sdkRecommenDationCriteria.getEntityKey();
            long criteriaRuleUid = sdkRecommenDationCriteria.getRuleUid();

            // Same rule as for tags: include type 2 with entity "category" applies when no basket
            // main product is in that category.
            if (criteriaIncludeType == 2 && "category".equalsIgnoreCase(criteriaEntityType)) {

                if (!categoryUids.contains(criteriaEntityKey)) {

                    addRecommendProducts(criteriaRuleUid);
                }

            }

        }
    }

    private void addRecommendByMainProducts(List<SdkRecommenDationCriteria> sdkRecommenDationCriterias) {
        List<Long> includeMainProductsUids = new ArrayList<>();
        // 获取正货集合的商品uid
        long criteriaRuleUid = 0;
        // Every include-type-1 criterion, of any entity type, adds its key to the required set,
        // and the rule uid comes from the last such criterion.
        for (int mm = 0; mm < sdkRecommenDationCriterias.size(); mm++) {
            SdkRecommenDationCriteria sdkRecommenDationCriteria = sdkRecommenDationCriterias.get(mm);

            if (sdkRecommenDationCriteria.getIncludeType() == 1) {
                includeMainProductsUids.add(sdkRecommenDationCriteria.getEntityKey());
                criteriaRuleUid = sdkRecommenDationCriteria.getRuleUid();
            }

        }
        // The rule applies only when every required key is a basket main product uid; with no
        // include criteria nothing is added.
        if (includeMainProductsUids != null && includeMainProductsUids.size() > 0) {
            boolean mainGoodInclude = true;

            for (int nn = 0; nn < includeMainProductsUids.size(); nn++) {
                if (!mainProductUids.contains(includeMainProductsUids.get(nn))) {
                    mainGoodInclude = false;
                }
            }
            if (mainGoodInclude) {
                addRecommendProducts(criteriaRuleUid);

            }

        }

    }

    private void addRecommendProducts(long criteriaRuleUid) {
        // Each linked product is loaded enabled only; contains uses SdkProduct.equals, so a
        // product shared by several rules is listed once.
        List<SdkRecommenDationProduct> sdkRecommenDationProducts =
                RecommendationProductTable.getInstance().query("ruleUid=?", new String[]{"" + criteriaRuleUid});

        if (sdkRecommenDationProducts != null && sdkRecommenDationProducts.size() > 0) {
            for (SdkRecommenDationProduct sdkRecommenDationProduct : sdkRecommenDationProducts) {
                AppLogger.debug("sdkRecommenDationProduct....." + sdkRecommenDationProduct.toString());

                List<SdkProduct> recommendSdkProducts =
                        ProductDao.getInstance().query("uid=? AND enable=?", new String[]{"" + sdkRecommenDationProduct.getProductUid(), "1"});

                for (SdkProduct recommendSdkProduct : recommendSdkProducts) {
                    if (1 == recommendSdkProduct.getEnable() && !recommendProducts.contains(recommendSdkProduct)) {
                        recommendProducts.add(recommendSdkProduct);
                    }
                }

            }
        }

    }

    public SdkProduct getSdkProductByUid(long productUid) {
        // Returns the DAO result, which is null when the uid is unknown.
        SdkProduct sdkProduct = ProductDao.getInstance().queryByUid(productUid);
        if (sdkProduct != null) {
            return sdkProduct;
        }
        return null;
    }

    public boolean reduceProductByUid(long productUid) {
        SdkProduct sdkProduct = getSdkProductByUid(productUid);
        if (sdkProduct != null) {
            reduceProduct(sdkProduct);

            return true;
        }

        return false;
    }

    public void reduceProduct(SdkProduct sdkProduct) {
        // Removes the default quantity from a matching basket line, preferring the first line
        // without remarks or tags; a line with remarks or tags is used only when no plain line
        // matches.
        BigDecimal qty = RamStatic.getDefaultQty(sdkProduct);
        Product product = new Product(sdkProduct, qty);
        product.setShowBarcode(sdkProduct.getFirstPartBarcode());

        int pos = -1;
        int firstPosition = -1;
        List<Product> selling = state.basketProducts;
        for (int i = 0; i < selling.size(); i++) {
            Product p = selling.get(i);

            // && binds tighter than ||, so a line matches either by containing the tile barcode
            // when the new product has variants, or by isSameProduct.
            if (product.isHasMore() && p.getSdkProduct().getBarcode().contains(product.getShowBarcode())
                    || p.isSameProduct(product)) {
                if (!StringUtils.isNullOrEmpty(p.getRemarks()) || p.getTags() != null && p.getTags().size() != 0) {
                    // 商品带有备注、属性
                    if (firstPosition == -1) {
                        AppLogger.debug("GGGGG firstPosition = " + i);
                        firstPosition = i;
                    }
                    continue;
                }
                pos = i;

                AppLogger.debug("GGGGG delPosition = " + pos);
                break;
            }
        }

        if (pos == -1 && firstPosition != -1) {
            pos = firstPosition;
        }

        AppLogger.debug("GGGGGG delPosition = " + pos);
        if (pos != -1) {
            Product delProduct = selling.get(pos);
            AppLogger.debug("GGGGGG delProduct = " + delProduct.getQty());
            // A line holding no more than the default quantity is removed; otherwise it is
            // reduced. Example: default quantity 1 on a line of 3 leaves 2. The recalculation runs
            // even when nothing matched.
            if (delProduct.getQty().compareTo(qty) <= 0) {
                selling.remove(pos);
            } else {
                delProduct.setQty(delProduct.getQty().subtract(qty));
                selling.set(pos, delProduct);
            }
        }

        recalculateDelayed();
    }

    public void removeProduct(Product product) {
        // Removes the first line equal to the product; a recalculation is scheduled only if
        // something was removed.
        if (state.basketProducts.remove(product)) {
            recalculateDelayed();
        }
    }

    public boolean needsStockCheck() {
        // Scan type 0 or 2 never checks stock, and neither does type 1 in mode 3 with limited
        // stock. Otherwise modes 7 and 3 check, and so do 5, 9 and 4 unless the type is 1.
        // Example: type 1 in mode 4 gives false; type 3 in mode 4 gives true.
        int scanType = AppSettings.scanTypeOverride;
        if (scanType != 0 && scanType != 2
                && (scanType != 1 || saleMode != 3 || !RamStatic.sellingMrg.stockLimited)) {
            return saleMode == 7 || saleMode == 3
                    || scanType != 1 && (saleMode == 5 || saleMode == 9 || saleMode == 4);
        }
        return false;
    }

    public List<Product> getPassProductItems() {
        List<Product> passProducts = new ArrayList<>();

        // The join returns one row per enabled link between a pass product and an enabled product,
        // so a product linked to two pass products appears twice.
        Cursor cursor = DbHelper.getDatabase().rawQuery("select product.*, " +
                        "passProductPromotion.passProductUid from passProductPromotion " +
                        "INNER JOIN passproduct ON passProductPromotion.passProductUid=passproduct.uid " +
                        "INNER JOIN product ON product.uid=passProductPromotion.productUid where " +
                        "passProductPromotion.enable=1 AND (passproduct.showInRshop IS NULL OR passproduct.showInRshop=1) " +
                        "AND product.enable=1",
                null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                AppLogger.log("dev", "count >>>>>>>>>>> " + cursor.getCount());
                cursor.moveToFirst();
                SdkProduct sdkProduct;
                long passProductUid;
                while (!cursor.isAfterLast()) {
                    sdkProduct = ProductDao.getInstance().fromCursor(cursor, false);
                    // The pass uid is read by column name from the same row that fromCursor
                    // parsed.
                    passProductUid = cursor.getLong(cursor.getColumnIndex("passProductUid"));
                    if (sdkProduct != null) {
                        sdkProduct.setSdkCategory(null);

                        Product product = new Product(sdkProduct, BigDecimal.ONE);

                        BigDecimal price = sdkProduct.getSellPrice();
                        product.setShowMinPrice(price);
                        product.setShowMaxPrice(price);
                        product.setShowBarcode(sdkProduct.getBarcode());
                        product.setHasMore(false);
                        product.setPromotionPassProductUid(passProductUid);

                        passProducts.add(product);
                    }
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return passProducts;
    }

    public Product findPassProduct(long sdkProductUid) {
        // Returns the first pass-product tile for the product uid, or null.
        for (Product product : passProducts) {
            if (sdkProductUid == product.getSdkProduct().getUid()) {
                return product;
            }
        }

        return null;
    }

    public boolean containsPassProduct(PassProduct passProduct) {
        // Reads RamStatic.sellingMrg's list rather than this instance's; true when any tile was
        // built from the given pass product.
        if (ListUtils.isNotEmpty(RamStatic.sellingMrg.passProducts)) {
            for (Product product : RamStatic.sellingMrg.passProducts) {
                if (product.getPromotionPassProductUid() == passProduct.getUid()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 获取选中的passproduct的uid(多个passProduct对应一个商品)
     */
    public long getPassProductUidBySdkUid(long sdkUid) {
        if (ListUtils.isNotEmpty(RamStatic.sellingMrg.passProducts)) {
            // The first tile for the product wins; 0 means no tile exists.
            for (Product product : RamStatic.sellingMrg.passProducts) {
                if (sdkUid == product.getSdkProduct().getUid()) {
                    return product.getPromotionPassProductUid();
                }
            }
        }

        return 0;
    }

    public static boolean isRetailMode() {
        return isRetailSaleMode(RamStatic.sellingMrg.saleMode);
    }


    public static boolean isRetailSaleMode(int mode) {
        // Modes 1, 2 and 6 are the ones calculateDiscounts sends through the engine.
        return mode == 1 || mode == 2 || mode == 6;
    }

    public void addCustomerPassUid(long passUid) {
        // The uid is added only once, however often it is requested.
        if (!state.expectedPassProductUids.contains(passUid)) {
            state.expectedPassProductUids.add(passUid);
        }
    }

    public void addCustomerPassUids(List<PassProduct> passProducts) {
        for (PassProduct passProduct : passProducts) {
            addCustomerPassUid(passProduct.getCustomerPassProductUid());
        }
    }

    public void clearCustomerPassUids() {
        state.expectedPassProductUids.clear();
    }

    public String buildThirdPayOrderJson(String payName) {
        // The order uses state.amount as both the total and the single payment, and adds rounding
        // only once a discount result exists.
        ThirdPayOrderInfo thirdPayOrderInfo = new ThirdPayOrderInfo();
        thirdPayOrderInfo.setTicketStoreAppIdOrAccount(RamStatic.valririoAccount.getAccount());
        thirdPayOrderInfo.setDateTime(DateUtils.getDateTimeStr());
        thirdPayOrderInfo.setTotalAmount(state.amount);
        thirdPayOrderInfo.setExternalOrderNo("" + RamStatic.sellingMrg.externalOrderNo);

        if (state.discountResult != null) {
            thirdPayOrderInfo.setRounding(state.discountResult.getRounding());
        }

        thirdPayOrderInfo.setTicketType("SELL");
        thirdPayOrderInfo.setDiscount(state.entireDiscount);

        List<ThirdPayOrderInfo.ThirdPayment> thirdPayments = new ArrayList<>(1);
        ThirdPayOrderInfo.ThirdPayment thirdPayment = thirdPayOrderInfo.new ThirdPayment();
        thirdPayment.setAmount(state.amount);
        thirdPayment.setName(payName);
        thirdPayments.add(thirdPayment);
        thirdPayOrderInfo.setThirdPayments(thirdPayments);

        List<ThirdPayOrderInfo.ThirdProductItem> thirdProductItems = new ArrayList<>(state.resultPlus.size());
        // Item lines come from the priced result. A customer discount fills the customer fields
        // and sets the flag; any other detail overwrites the discount field, so the last such
        // detail wins.
        for (Product product : state.resultPlus) {
            SdkProduct sdkProduct = product.getSdkProduct();
            ThirdPayOrderInfo.ThirdProductItem thirdProductItem = thirdPayOrderInfo.new ThirdProductItem();
            thirdProductItem.setName(sdkProduct.getName());
            thirdProductItem.setSellPrice(sdkProduct.getSellPrice());
            thirdProductItem.setQuantity(product.getQty());

            List<SdkDiscountDetail> discountDetails = product.getDiscountDetails();
            if (ListUtils.isNotEmpty(discountDetails)) {
                for (SdkDiscountDetail sdkDiscountDetail : discountDetails) {
                    if (sdkDiscountDetail.getDiscountType().equals(DiscountType.CUSTOMER_DISCOUNT.name())) {
                        // 会员折扣
                        thirdProductItem.setCustomerDiscount(sdkDiscountDetail.getDiscountRate());
                        thirdProductItem.setUseCustomerDiscount(BigDecimal.ONE);
                    } else {
                        thirdProductItem.setDiscount(sdkDiscountDetail.getDiscountRate());
                    }
                }
            }

            thirdProductItem.setTotalAmount(product.getAmount());
            thirdProductItem.setProductUid(sdkProduct.getUid());

            List<SdkProductAttribute> tags = product.getTags();
            if (ListUtils.isNotEmpty(tags)) {

                List<ThirdPayOrderInfo.ThirdProductItem.ProductAttribute> tagItems = new ArrayList<>(tags.size());
                for (SdkProductAttribute tag : tags) {
                    ThirdPayOrderInfo.ThirdProductItem.ProductAttribute tagItem = thirdProductItem.new ProductAttribute();
                    tagItem.setAttributeName(tag.getAttributeName());
                    tagItem.setAttributeValue(tag.getAttributeValue());
                    tagItems.add(tagItem);
                }

                thirdProductItem.setAttributes(tagItems);
            }

            thirdProductItems.add(thirdProductItem);
        }
        thirdPayOrderInfo.setThirdProductItems(thirdProductItems);

        return JsonUtil.getInstance().toJson(thirdPayOrderInfo);
    }

    public void resetDiscountState() {
        discountChanged = false;
        state.pendingPayment = null;
        state.appointment = null;
    }

    public List<ExpectPromotion> groupComboItems(List<BasketItem> basketItems) {
        List<ExpectPromotion> results = new ArrayList<>();

        Map<Long, List<BasketItem>> comoboGroups = new HashMap<>();

        // Every item must carry a Long "combo_group_uid", since the cast unboxes it; items with a
        // positive uid are grouped by batch uid, and their batch property is reset to 0.
        for (BasketItem basketItem : basketItems) {
            long groupUid = (Long) basketItem.getPropertyBag().getProperty("combo_group_uid");
            if (groupUid > 0) {
                long groupBatchUid = (Long) basketItem.getPropertyBag().getProperty("combo_group_batch_uid");
                if (comoboGroups.containsKey(groupBatchUid)) {
                    basketItem.getPropertyBag().putProperty("combo_group_batch_uid", 0);

                    comoboGroups.get(groupBatchUid).add(basketItem);
                } else {
                    List<BasketItem> comboBasketItems = new ArrayList<>();
                    basketItem.getPropertyBag().putProperty("combo_group_batch_uid", 0);

                    comboBasketItems.add(basketItem);
                    comoboGroups.put(groupBatchUid, comboBasketItems);
                }
            }
        }

        for (List<BasketItem> basketItems1 : comoboGroups.values()) {
            ExpectPromotion expectPromotion;
            List<BasketItem> copyBasketItems;

            BasketItem firstBasketItem = basketItems1.get(0);
            TicketItemPackage ticketItemPackage = (TicketItemPackage) firstBasketItem.getPropertyBag().getProperty("combo_group_package");
            BigDecimal qty = ticketItemPackage.getQty();
            // A package quantity above 1 splits the item quantities by it (scale 1, HALF_EVEN),
            // and the same expectation is added that many times. Example: quantity 2 with items 4
            // and 2 gives 2.0 and 1.0, added twice.
            if (qty.compareTo(BigDecimal.ONE) > 0) {
                copyBasketItems = BasketItems.copyAll(basketItems1);
                for (BasketItem basketItem : copyBasketItems) {
                    basketItem.setQuantity(basketItem.getQuantity().divide(qty, 1, RoundingMode.HALF_EVEN));
                    firstBasketItem.getPropertyBag().putProperty("combo_group_package", null);
                }
                expectPromotion = new ExpectPromotion();
                expectPromotion.setPromotionRuleUid(ticketItemPackage.getGroupPromotionRuleUid());
                expectPromotion.setBasketItems(copyBasketItems);

                for (int i = 0; i < qty.intValue(); i++) {
                    results.add(expectPromotion);
                }
            } else {
                expectPromotion = new ExpectPromotion();
                expectPromotion.setPromotionRuleUid(ticketItemPackage.getGroupPromotionRuleUid());
                expectPromotion.setBasketItems(basketItems1);
                results.add(expectPromotion);
            }

            // The package property is cleared on the original items after they are grouped.
            for (BasketItem basketItem : basketItems1) {
                basketItem.getPropertyBag().putProperty("combo_group_package", null);
            }
        }

        return results;
    }

    // Other names callers use for the methods above.
    public boolean addProduct(Product product) {
        return addProductToTop(product);
    }

    public boolean hasEnoughStock(SdkProduct sdkProduct, BigDecimal qty) {
        return hasStock(sdkProduct, qty);
    }

    public List<SdkCategoryOption> getChildCategories(long categoryUid, boolean allRemoveChild) {
        return getCategoryOptions(categoryUid, allRemoveChild);
    }

    public void refreshCategories() {
        loadCategories();
    }

    public void refresh() {
        loadCategories();
    }

    public void refreshCategoryData() {
        loadCategories();
    }

    public List<SdkCategoryOption> getCategoryOptions(boolean withFunction, boolean isAll) {
        return loadCategoryOptions(withFunction, isAll);
    }

    public void reset(boolean clearMember) {
        clearSelling(clearMember);
    }

    public List<ExpectPromotion> buildExpectPromotions(List<BasketItem> basketItems) {
        return groupComboItems(basketItems);
    }

    public String buildOrderInfo(String payName) {
        return buildThirdPayOrderJson(payName);
    }

    /** Saves the current sale aside before a side sale (pass card, shopping card) is built. */
    public void prepareSale() {
        backupSelling();
    }

    public void startOrder() {
        backupSelling();
    }

    /** The recalculation of the saved sale that resetOrder brings back. */
    private transient AsyncTask<Void, Void, List<Product>> restoreTask;

    /** Drops the side sale and brings the saved sale back. */
    public void resetOrder() {
        // restoreSelling starts a new task through recalculate; recording it right after lets
        // onPostExecute skip RefreshEvent 19 for this restore. With recalculation off, the
        // previous task is recorded instead.
        restoreSelling();
        restoreTask = recalcTask;
    }

    public void clearPayment() {
        resetOrder();
    }

    public void clearSale() {
        clearCartOnly();
    }

    public void clearResult() {
        state.resultPlus.clear();
        state.discountResult = null;
    }

    public void clearCheckoutState() {
        resetDiscountState();
    }

    public void resetSaleState() {
        resetMemberState();
    }

    public void setOrderCommitted(boolean committed) {
        orderCommitted = committed;
    }

    public void setPassProductUid(long passUid) {
        addCustomerPassUid(passUid);
        // Marks the pass uid as expected and sets the pass choice to 1.
        state.passProductChoice = 1;
    }

    public boolean isPassProductDisabled(PassProduct passProduct) {
        return containsPassProduct(passProduct);
    }

    /** Prices the given products as the current basket (resultPlus; RefreshEvent 19 when done). */
    public void calculate(List<Product> products) {
        // The identity check matters: clearing the basket and then adding it to itself would leave
        // it empty.
        if (products != state.basketProducts) {
            state.basketProducts.clear();
            state.basketProducts.addAll(products);
        }
        recalculate();
    }

    public boolean containsProductUid(long productUid) {
        for (Product product : state.basketProducts) {
            if (product.getSdkProduct() != null && product.getSdkProduct().getUid() == productUid) {
                return true;
            }
        }
        return false;
    }

    public boolean addProductByUid(long productUid) {
        SdkProduct sdkProduct = getSdkProductByUid(productUid);
        if (sdkProduct == null) {
            return false;
        }
        // Adds the default quantity through addProductToTop, so the line is deep-copied and
        // repriced; an unknown uid gives false.
        return addProductToTop(new Product(sdkProduct, RamStatic.getDefaultQty(sdkProduct)));
    }

    public Product findRecommendedProduct(long productUid) {
        // Searches only the recommendations from the last getRecommendProducts call; returns null
        // when the product is not among them.
        for (SdkProduct sdkProduct : recommendProducts) {
            if (sdkProduct.getUid() == productUid) {
                return new Product(sdkProduct, RamStatic.getDefaultQty(sdkProduct));
            }
        }
        return null;
    }

    public boolean checkMinQuantity(SdkProduct sdkProduct) {
        // Checks a line of the product's default quantity against RamStatic's minimum-quantity
        // rule.
        return RamStatic.checkMinQuantity(new Product(sdkProduct, RamStatic.getDefaultQty(sdkProduct)));
    }
}
