/*
 * Lets the user choose how many units of each line of a past sale to return, then builds and
 * settles a refund order for them. onCreate loads the sale's lines and sets qtys to their full
 * quantities; the row controls change qtys, and refreshTotals reprices the selection through a
 * preview run of calculateRefundAmount. checkoutRefund picks a path from the original payment: a
 * reversal over HTTP, a payment-device refund, or processRefund directly. processRefund may
 * refresh the member before calculateRefundAmount builds and settles pendingCheckout. When
 * settlement stays pending, bus events decide whether that order is saved or rolled back.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.AccountDialogHelper;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.Constants;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.BitmapUtils;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.PaymentFormatter;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.CheckoutSession;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.CustomerPassProductDao;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.database.TicketItemDao;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.order.CouponConverter;
import cn.valririo.www.order.ReverseRequester;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.TicketUploadEvent;
import cn.valririo.www.service.upload.DataUploader;
import cn.valririo.www.view.NonScrollListView;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;

import com.android.volley.toolbox.NetworkImageView;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * Keeps qtys and amounts in parallel with sdkTicketItems, and holds the checkout state that the
 * dialogs, HTTP callbacks and bus subscribers share.
 */
public class RefundProductActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.checkout_btn)
    TextView checkoutBtn;
    @Bind(R.id.car_info_ll)
    LinearLayout carInfoLl;

    /**
     * Lines of the sold ticket, read from TicketItemDao; index i here matches index i in qtys, in
     * amounts and in the adapter's rows.
     */
    private List<SdkTicketItem> sdkTicketItems;
    private ProductAdapter productAdapter;

    /**
     * Quantity chosen for return on each line, starting at the line's full quantity. The row
     * buttons keep it between 0 and the original quantity, and the editor result is capped at the
     * original.
     */
    private List<BigDecimal> qtys;
    /**
     * Pro-rated amount for each chosen quantity; for example, 2 of 3 units on a 30.00 line gives
     * 20.000000000. The shown totals are not summed from this list.
     */
    private List<BigDecimal> amounts;
    /**
     * Row whose quantity editor was opened last; -1 means none, and onActivityResult drops results
     * for positions outside the list.
     */
    public int selectedPosition = -1;

    /**
     * First payment of the sale; its pay method code decides the refund path in checkoutRefund.
     */
    private SdkTicketPayment payment;
    private SdkTicket sdkTicket;
    /**
     * Member of the sale. It is replaced by the lookup result before the refund is built, and a
     * null member or one with uid 0 skips the member-only steps.
     */
    private SdkCustomer sdkCustomer;

    private Ticket ticket;

    /**
     * Refund order built by a non-preview calculateRefundAmount; onLoadingEvent later saves it or
     * rolls it back.
     */
    private CheckoutSession pendingCheckout;
    /**
     * Set by processRefund and read in onHttpResponse when the member lookup answers.
     */
    private boolean refundInCash;
    /**
     * Dialog shown while the settled refund is still pending; its tag ends in waitPay.
     */
    private LoadingDialog waitPayLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_product);
        ButterKnife.bind(this);

        // initViews runs before the ticket and its lines are loaded, so nothing it touches can
        // rely on them yet.
        initViews();

        // The caller must pass the sold Ticket as the serializable extra "ticket"; without it, the
        // next line fails with a null pointer.
        ticket = (Ticket) getIntent().getSerializableExtra("ticket");

        // The lines come from the local database by the ticket's uid, not from the Ticket object
        // itself.
        sdkTicketItems = TicketItemDao.getInstance().queryByTicketUid(ticket.getSdkTicket().getUid());

        sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        List<SdkTicketPayment> temps = ticket.getSdkTicketpayments();
        // Only the first payment is used, so the sale must carry at least one payment.
        payment = temps.get(0);
        sdkTicket = ticket.getSdkTicket();
        titleTv.setText(R.string.return_goods);

        // Every quantity starts at the full sold quantity, so by default the whole sale is
        // selected for return.
        qtys = new ArrayList<>(sdkTicketItems.size());
        amounts = new ArrayList<>(sdkTicketItems.size());
        for (int i = 0; i < sdkTicketItems.size(); i++) {
            SdkTicketItem item = sdkTicketItems.get(i);
            qtys.add(item.getQuantity());
            amounts.add(item.getTotalAmount());
        }

        // This check runs after the lists are built, which are simply empty in this case; finish
        // closes the activity, but onCreate still returns normally.
        if (ListUtils.isEmpty(sdkTicketItems)) {
            showToastResource(R.string.no_refund_products);
            finish();
        }
    }

    /**
     * Shows the selected quantity and the refund amount. The quantity is summed from qtys, so [1,
     * 0, 2] shows 3. The amount comes from calculateRefundAmount(false, true), which already
     * covers every line plus tax, service fee and rounding, and it stays zero when the list is
     * empty.
     */
    private void refreshTotals() {
        BigDecimal totalQty = BigDecimal.ZERO;
        BigDecimal totalAmount = BigDecimal.ZERO;

        for (int i = 0; i < sdkTicketItems.size(); i++) {
            totalQty = totalQty.add(qtys.get(i));
            totalAmount = calculateRefundAmount(false, true);
        }

        amountTv.setText(getString(R.string.shopping_car_amount, AppConstants.currencySymbol + NumberUtils.formatNumber(totalAmount)));
        qtyTv.setText(getString(R.string.shopping_car_qty, totalQty + ""));
    }

    @Override
    protected boolean initData() {
        // Needs sdkTicketItems and qtys from onCreate, because both the adapter and refreshTotals
        // read them directly.
        productAdapter = new ProductAdapter();
        productLs.setAdapter(productAdapter);

        refreshTotals();

        return super.initData();
    }

    // doNotNotice 为 true 时只计算并返回退款金额，否则生成退货单
    private synchronized BigDecimal calculateRefundAmount(boolean updateDb, boolean doNotNotice) {
        // Works in three phases: it scales each selected line to its return quantity, adds the
        // matching share of tax, service fee and rounding, and, outside preview, builds and
        // settles a refund CheckoutSession. updateDb true makes the refund a new cash payment;
        // false reuses the sale's first payment. Lines with a null or non-positive quantity are
        // skipped. Because the method is synchronized, two calls on this activity never
        // interleave.
        List<SdkTicketItem> returnTicketItems = new ArrayList<>();
        BigDecimal totalAmount = BigDecimal.ZERO;
        BigDecimal totalProfit = BigDecimal.ZERO;
        BigDecimal passProductAmount = BigDecimal.ZERO;
        SdkTicketItem sdkTicketItem;
        BigDecimal qty;
        BigDecimal taxSingleValue;
        BigDecimal customerRewardPoint;
        BigDecimal realAmount;

        for (int i = 0; i < sdkTicketItems.size(); i++) {
            qty = qtys.get(i);
            if (qty == null || qty.compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }

            sdkTicketItem = sdkTicketItems.get(i);
            sdkTicketItem.setHasRefund(true);

            try {
                // Works on a clone, so the sale's line keeps its original quantity and amounts.
                // The clone becomes the return line and records the original quantity in oldQty.
                SdkTicketItem returnTicketItem = (SdkTicketItem) sdkTicketItem.clone();
                BigDecimal oldQty = sdkTicketItem.getQuantity();
                BigDecimal oldAmount = sdkTicketItem.getTotalAmount();
                BigDecimal oldProfit = sdkTicketItem.getTotalProfit();
                taxSingleValue = sdkTicketItem.getTaxFee();
                BigDecimal itemServiceFee = sdkTicketItem.getServiceFee();
                returnTicketItem.setOldQty(oldQty);

                // A partial return scales amount, profit, tax and service fee by qty/oldQty at 9
                // decimals, half up; for example, 2 of 3 units on a 30.00 line gives 20.000000000.
                // A full return keeps the original values unchanged.
                if (oldQty.compareTo(qty) != 0) {
                    returnTicketItem.setQuantity(qty);
                    oldAmount = oldAmount.multiply(qty);
                    oldAmount = oldAmount.divide(oldQty, 9, BigDecimal.ROUND_HALF_UP);

                    oldProfit = oldProfit.multiply(qty);
                    oldProfit = oldProfit.divide(oldQty, 9, BigDecimal.ROUND_HALF_UP);

                    // Zero or missing tax and service fees are left as they are instead of being
                    // scaled.
                    if (taxSingleValue != null && taxSingleValue.compareTo(BigDecimal.ZERO) != 0) {
                        taxSingleValue = taxSingleValue.multiply(qty);
                        taxSingleValue = taxSingleValue.divide(oldQty, 9, BigDecimal.ROUND_HALF_UP);
                    }

                    if (itemServiceFee != null && itemServiceFee.compareTo(BigDecimal.ZERO) != 0) {
                        itemServiceFee = itemServiceFee.multiply(qty);
                        itemServiceFee = itemServiceFee.divide(oldQty, 9, BigDecimal.ROUND_HALF_UP);
                    }
                }

                returnTicketItem.setTotalAmount(oldAmount);
                returnTicketItem.setTotalProfit(oldProfit);
                returnTicketItem.setTaxFee(taxSingleValue);
                returnTicketItem.setServiceFee(itemServiceFee);
                totalAmount = totalAmount.add(returnTicketItem.getTotalAmount());
                totalProfit = totalProfit.add(returnTicketItem.getTotalProfit());
                returnTicketItems.add(returnTicketItem);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        SdkTicket sdkTicket = ticket.getSdkTicket();
        // ticketTotalAmount becomes the sale's goods base: the total minus tax (only when kitchen
        // merge is off), minus the service fee and minus the rounding. It serves as the gate below
        // and as the divisor for the rounding share.
        BigDecimal ticketTotalAmount = sdkTicket.getTotalAmount();
        BigDecimal taxFee = sdkTicket.getTaxFee();
        BigDecimal serviceFee = sdkTicket.getServiceFee();
        // rounding holds the negated stored rounding, so subtracting it adds the stored value
        // back. For example, a stored 0.20 gives -0.20, and a 100.00 total becomes a base of
        // 100.20.
        BigDecimal rounding = sdkTicket.getRounding().negate();
        BigDecimal taxAmount = BigDecimal.ZERO;
        BigDecimal busAmount = BigDecimal.ZERO;
        BigDecimal roundingAmount = BigDecimal.ZERO;
        BigDecimal pointAmount = BigDecimal.ZERO;
        BigDecimal pointBase = BigDecimal.ZERO;
        customerRewardPoint = ticket.getCustomerRewardPoint();

        if (!AppSettings.enableKitchenMerge) {
            if (taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
                ticketTotalAmount = ticketTotalAmount.subtract(taxFee);
            }
        }

        if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) {
            ticketTotalAmount = ticketTotalAmount.subtract(serviceFee);
        }

        if (rounding != null && rounding.compareTo(BigDecimal.ZERO) != 0) {
            ticketTotalAmount = ticketTotalAmount.subtract(rounding);
        }

        // The tax, service fee and rounding shares are only worked out when the base is positive;
        // otherwise they stay zero and the refund is just the scaled line amounts.
        if (ticketTotalAmount.compareTo(BigDecimal.ZERO) > 0) {
            if (taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
                // Sums the already scaled per-line tax of the return lines, not a share of the
                // ticket tax.
                for (SdkTicketItem returnTicketItem : returnTicketItems) {
                    taxAmount = taxAmount.add(returnTicketItem.getTaxFee());
                }
            }

            if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) {
                for (SdkTicketItem returnTicketItem : returnTicketItems) {
                    busAmount = busAmount.add(returnTicketItem.getServiceFee());
                }
            }

            // With table merge on, an extra amount of busAmount × getTaxFeeRate ÷
            // NumberUtils.PERCENT_DIVISOR is added to taxAmount, at scale 5 with rounding mode 6,
            // which is BigDecimal.ROUND_HALF_EVEN.
            BigDecimal serviceRatio = RamStatic.userOption.getTaxFeeRate();
            BigDecimal realServiceAmount = BigDecimal.ZERO;
            if (AppSettings.enableTableMerge && busAmount != null && busAmount.compareTo(BigDecimal.ZERO) != 0
                    && serviceRatio != null && serviceRatio.compareTo(BigDecimal.ZERO) != 0) {
                realServiceAmount = busAmount.multiply(serviceRatio).divide(NumberUtils.PERCENT_DIVISOR, 5, 6);
            }

            taxAmount = taxAmount.add(realServiceAmount);

            if (rounding != null && rounding.compareTo(BigDecimal.ZERO) != 0) {
                // The rounding share follows the refunded part of the base. Continuing the example
                // of 0.20 stored on a 100.20 base, returning 50.10 gives -0.20 × 50.10 ÷ 100.20 =
                // -0.10000.
                roundingAmount = rounding.multiply(totalAmount).divide(ticketTotalAmount, 5, BigDecimal.ROUND_HALF_UP);
            }
        }

        AppLogger.log("rounding = " + rounding + ",backRounding = " + roundingAmount);

        // 加上税费、服务费和舍入金额
        if (!AppSettings.enableKitchenMerge) {
            // Tax is added only when kitchen merge is off, matching the subtraction above; the
            // service fee and the rounding share are added in every case. In the example, 50.10 +
            // (-0.10000) gives 50.00000.
            if (taxAmount != null && taxAmount.compareTo(BigDecimal.ZERO) != 0) {
                totalAmount = totalAmount.add(taxAmount);
            }
        }

        if (busAmount != null && busAmount.compareTo(BigDecimal.ZERO) != 0) {
            totalAmount = totalAmount.add(busAmount);
        }

        if (roundingAmount != null && roundingAmount.compareTo(BigDecimal.ZERO) != 0) {
            totalAmount = totalAmount.add(roundingAmount);
        }

        // Preview returns before any of the payment, TicketItemDao write, session-state change or
        // checkout below.
        if (doNotNotice) {
            return totalAmount;
        }

        SdkTicketPayment refundPayment;
        // updateDb true means a cash refund: a new payment with pay method code 1 and the cash
        // label. Otherwise the sale's first payment object itself is given the refund amount and
        // carries it.
        if (updateDb) {
            refundPayment = new SdkTicketPayment();
            refundPayment.setPayMethod(getString(R.string.refund_product_cash));
            refundPayment.setName(getString(R.string.refund_product_cash));
            refundPayment.setPayMethodCode(1);
        } else {
            refundPayment = ticket.getSdkTicketpayments().get(0);
        }

        refundPayment.setAmount(totalAmount);
        List<SdkTicketPayment> refundPayments = new ArrayList<>();
        refundPayments.add(refundPayment);

        BigDecimal cashAmount = BigDecimal.ZERO;
        String payMethod = refundPayment.getPayMethod();
        // For the two pay methods named in this check, cashAmount stays zero; every other method
        // passes the full refund amount as cashAmount to the CheckoutSession.
        if (!payMethod.equals("次卡") && !payMethod.equals("赊账")) {
            cashAmount = refundPayment.getAmount();
        }

        // 类目退款金额map
        Map<Long, BigDecimal> ctgAmounts = new HashMap<>(10);
        BigDecimal ctgAmount;

        // For each return line, the line is written back through TicketItemDao with hasRefund set.
        // Then, for a member with a nonzero uid, pass products are handled and amounts are summed
        // per category. Reward points are tallied for members and non-members alike.
        for (SdkTicketItem returnTicketItem : returnTicketItems) {
            returnTicketItem.setHasRefund(true);
            TicketItemDao.getInstance().updateItem(returnTicketItem);
            if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
                CustomerPassProductDao customerPassProductDao = CustomerPassProductDao.getInstance();

                if (returnTicketItem.getDiscountTypes() != null) {
                    // Lines sold with the pass-product discount add to passProductAmount and get a
                    // fresh pass cost. It holds the pass product's uid, and its use time is the
                    // returned quantity truncated to an int, so 2.5 gives 2.
                    if (returnTicketItem.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT.name())) {
                        passProductAmount = passProductAmount.add(returnTicketItem.getTotalAmount());
                        SdkCustomerPassProductCost queryCost = returnTicketItem.getSdkCustomerPassProductCost();
                        long queryUid = queryCost.getUid();
                        List<SyncCustomerPassProduct> passProductList = customerPassProductDao.queryPassProducts("uid=?", new String[]{queryUid + ""});

                        if (ListUtils.isNotEmpty(passProductList)) {
                            SyncCustomerPassProduct sdkCustomerPassProduct = passProductList.get(0);
                            SdkCustomerPassProductCost sdkCustomerPassProductCost = new SdkCustomerPassProductCost();
                            sdkCustomerPassProductCost.setUid(sdkCustomerPassProduct.getUid());
                            sdkCustomerPassProductCost.setUseTime(returnTicketItem.getQuantity().intValue());
                            AppLogger.log("SdkCustomerPassProductCost = " + sdkCustomerPassProductCost.getUseTime());
                            returnTicketItem.setSdkCustomerPassProductCost(sdkCustomerPassProductCost);
                        }
                    }
                }

                SdkProduct sdkProduct = returnTicketItem.getSdkProduct();
                // The category falls back from categoryUid to the attached category's uid. A value
                // of 0 means none, and such lines are left out of ctgAmounts.
                Long ctgUid = sdkProduct.getCategoryUid();
                if (ctgUid == null || ctgUid == 0) {
                    if (sdkProduct.getSdkCategory() != null) {
                        ctgUid = sdkProduct.getSdkCategory().getUid();
                    } else {
                        ctgUid = 0L;
                    }
                }

                if (ctgUid != null && ctgUid != 0) {
                    // Amounts from several lines of one category add up; for example, two lines of
                    // 30 and 20 in category 7 store 50.
                    ctgAmount = ctgAmounts.get(ctgUid);
                    if (ctgAmount == null) {
                        ctgAmount = returnTicketItem.getTotalAmount();
                    } else {
                        ctgAmount = ctgAmount.add(returnTicketItem.getTotalAmount());
                    }

                    AppLogger.log("XXXXXX categoryUid = " + ctgUid + ", ctgAmount = " + ctgAmount);
                    ctgAmounts.put(ctgUid, ctgAmount);
                }
            }

            // Only lines whose product has isPoint null or 1 count toward the point share, and
            // only when the sale earned points.
            if (customerRewardPoint != null && customerRewardPoint.compareTo(BigDecimal.ZERO) > 0) {
                Integer point = returnTicketItem.getSdkProduct().getIsPoint();
                if (point == null || point == 1) {
                    pointAmount = pointAmount.add(returnTicketItem.getTotalAmount());
                }
            }
        }

        realAmount = totalAmount;

        // Points are pro-rated over the point-eligible amount of all the sale's lines. With 10
        // points, an eligible base of 100 and 40 returned, 40 × 10 ÷ 100 = 4 points go to the
        // refund.
        if (pointAmount.compareTo(BigDecimal.ZERO) > 0) {
            for (SdkTicketItem sdkTicketItem1 : sdkTicketItems) {
                Integer point = sdkTicketItem1.getSdkProduct().getIsPoint();
                if (point == null || point == 1) {
                    pointBase = pointBase.add(sdkTicketItem1.getTotalAmount());
                }
            }

            customerRewardPoint = pointAmount.multiply(customerRewardPoint).divide(pointBase, 9, BigDecimal.ROUND_HALF_UP);
        }

        // These values go into shared login state. ticketUid is a fresh uid for the refund order,
        // and onTicketUploadEvent matches against it later.
        RamStatic.loginData.sessionState.passProductAmount = passProductAmount;
        RamStatic.loginData.ticketUid = NumberUtils.generateUid();

        List<ShoppingCardCost> oldShoppingCardCosts = ticket.getShoppingCardCostList();
        AppLogger.log("oldShoppingCardCosts = " + oldShoppingCardCosts);
        List<ShoppingCardCost> currentShoppingCardCosts = new ArrayList<>();
        // Shopping-card spend is handed back per category. Each card of the sale gets the smaller
        // of the category's remaining refund and what that card paid, and the remainder moves on
        // to the next card of the same category. For example, an 80 refund in a category where
        // card A paid 50 and card B paid 60 gives A 50 and B 30.
        if (ListUtils.isNotEmpty(oldShoppingCardCosts)) {
            TicketDao ticketDao = TicketDao.getInstance();
            // Earlier refunds of this sale that are not reversed; their card amounts are added
            // back to the balances below.
            List<Ticket> reverseTickets = ticketDao.queryTickets("sellTicketUid=? AND reversed=0", new String[]{sdkTicket.getUid() + ""});

            for (ShoppingCardCost oldShoppingCardCost : oldShoppingCardCosts) {
                AppLogger.log("XXXXXX oldShoppingCardCost.getCategoryUid() = " + oldShoppingCardCost.getCategoryUid());
                ctgAmount = ctgAmounts.get(oldShoppingCardCost.getCategoryUid());
                AppLogger.log("XXXXXX ctgAmount = " + ctgAmount);
                if (ctgAmount != null && ctgAmount.compareTo(BigDecimal.ZERO) > 0) {
                    ShoppingCardCost shoppingCardCost = new ShoppingCardCost();
                    shoppingCardCost.setCategoryUid(oldShoppingCardCost.getCategoryUid());
                    shoppingCardCost.setCustomerUid(oldShoppingCardCost.getCustomerUid());
                    shoppingCardCost.setUid(oldShoppingCardCost.getUid());
                    shoppingCardCost.setTicketUid(RamStatic.loginData.ticketUid);
                    shoppingCardCost.setBalance(oldShoppingCardCost.getBalance());
                    shoppingCardCost.setStartUseDateTime(oldShoppingCardCost.getStartUseDateTime());
                    shoppingCardCost.setExpireDateTime(oldShoppingCardCost.getExpireDateTime());
                    shoppingCardCost.setName(oldShoppingCardCost.getName());
                    if (ctgAmount.compareTo(oldShoppingCardCost.getAmount()) <= 0) {
                        shoppingCardCost.setAmount(ctgAmount);
                    } else {
                        shoppingCardCost.setAmount(oldShoppingCardCost.getAmount());
                    }

                    currentShoppingCardCosts.add(shoppingCardCost);
                    ctgAmount = ctgAmount.subtract(shoppingCardCost.getAmount());
                    ctgAmounts.put(oldShoppingCardCost.getCategoryUid(), ctgAmount);
                }
            }

            // If any new card cost has no balance, the balances are left untouched.
            boolean attorn = false;
            for (ShoppingCardCost shoppingCardCost : currentShoppingCardCosts) {
                if (shoppingCardCost.getBalance() == null) {
                    attorn = true;
                    break;
                }
            }

            // Each balance becomes the card's stored balance, minus everything the sale spent with
            // that card uid, plus what each listed refund ticket returned to it.
            if (!attorn && ListUtils.isNotEmpty(currentShoppingCardCosts)) {
                BigDecimal amount;
                for (ShoppingCardCost shoppingCardCost : currentShoppingCardCosts) {
                    amount = BigDecimal.ZERO;
                    for (ShoppingCardCost oldShoppingCardCost : oldShoppingCardCosts) {
                        if (shoppingCardCost.getUid() == oldShoppingCardCost.getUid()) {
                            amount = amount.add(oldShoppingCardCost.getAmount());
                        }
                    }

                    shoppingCardCost.setBalance(shoppingCardCost.getBalance().subtract(amount));
                }

                if (ListUtils.isNotEmpty(reverseTickets)) {
                    for (Ticket sdkReverseTicket : reverseTickets) {
                        oldShoppingCardCosts = sdkReverseTicket.getShoppingCardCostList();
                        for (ShoppingCardCost shoppingCardCost : currentShoppingCardCosts) {
                            amount = BigDecimal.ZERO;
                            for (ShoppingCardCost oldShoppingCardCost : oldShoppingCardCosts) {
                                if (shoppingCardCost.getUid() == oldShoppingCardCost.getUid()) {
                                    amount = amount.add(oldShoppingCardCost.getAmount());
                                }
                            }

                            shoppingCardCost.setBalance(shoppingCardCost.getBalance().add(amount));
                        }
                    }
                }
            }
        }

        // The refund order carries the new uid, the cash amount and the single refund payment. It
        // copies table, delivery, guider, stock and order-source data from the sale, and stores
        // the rounding with its sign flipped back.
        pendingCheckout = new CheckoutSession(RamStatic.loginData.ticketUid, cashAmount, refundPayments);
        pendingCheckout.setPrintEnabled(true);
        pendingCheckout.setMarkNO(ticket.getMarkNO());
        pendingCheckout.setRestaurantTables(ticket.getSdkRestaurantTables());
        pendingCheckout.setSdkTicketDeliveryType(ticket.getSdkTicket().getSdkTicketDeliveryType());
        pendingCheckout.setSellTicketUid(ticket.getSdkTicket().getUid());
        pendingCheckout.setTaxFee(taxAmount);
        pendingCheckout.setServiceFee(busAmount);
        pendingCheckout.setCustomerRewardPoint(customerRewardPoint);
        if (roundingAmount != null) {
            pendingCheckout.setRounding(roundingAmount.negate());
        }

        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            // Member balances are passed as zero for the refund order.
            pendingCheckout.setCustomerAndBalances(sdkCustomer, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
        }

        Product product;
        List<Product> productList = new ArrayList<>();
        // Only the selected, scaled lines become products of the refund order.
        for (SdkTicketItem returnTicketItem : returnTicketItems) {
            product = SellingManager.toProductFromTicketItem(returnTicketItem);
            productList.add(product);
        }

        pendingCheckout.setProducts(productList);
        pendingCheckout.setRefund(true);
        pendingCheckout.setHangOrder(true);

        AppLogger.log("XXXXXX currentShoppingCardCosts = " + currentShoppingCardCosts);
        pendingCheckout.setShoppingCardCosts(currentShoppingCardCosts);
        pendingCheckout.setRemark(ticket.getRemark());
        pendingCheckout.setSdkGuider(ticket.getSdkGuider());
        pendingCheckout.setStockFlowType(ticket.getStockFlowType());
        pendingCheckout.setWarehouseUserId(ticket.getWarehouseUserId());
        ticket.setCustomerPoint(null);
        pendingCheckout.setOrderSource(ticket.getOrderSource());
        pendingCheckout.setWebOrderNo(sdkTicket.getWebOrderNo());
        // settle runs last, after every field above has been set. If it ends pending, the activity
        // waits for upload events; otherwise it clears the logged-in member and closes with
        // RESULT_OK.
        pendingCheckout.settle();

        if (pendingCheckout.isPendingSettle()) {
            // Recording the refund's uid in DataUploader.currentCheckTicketUid lets
            // onTicketUploadEvent recognise status updates for this order.
            DataUploader.currentCheckTicketUid = RamStatic.loginData.ticketUid;
            waitPayLoading = LoadingDialog.create(tag + "waitPay", getString(R.string.paying));
            waitPayLoading.show(this);
        } else {
            RamStatic.loginData.sessionState.loginMember = null;
            setResult(Activity.RESULT_OK);
            finish();
        }

        // Returns the total including tax, service fee and rounding share.
        return realAmount;
    }

    /**
     * Requests a fresh copy of the member by uid. The reply arrives in onHttpResponse under the
     * searchCustomers tag, which trackRequest registers so that the reply is not dropped.
     */
    private void searchCustomer(SdkCustomer sdkCustomer) {
        showLoading();
        String tag = this.tag + "searchCustomers";
        CouponConverter.queryCustomer(sdkCustomer.getUid() + "", tag);
        trackRequest(tag);
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        // Replies whose tag was not registered through trackRequest are dropped.
        if (!pendingTags.contains(apiRespondData.getTag())) {
            return;
        }

        hideLoading();
        if (apiRespondData.isSuccess()) {
            if (apiRespondData.getTag().equals(tag + "searchCustomers")) {
                // The member is replaced by the lookup result, or cleared if the result is null,
                // before the refund is built with the remembered cash choice.
                sdkCustomer = null;
                SdkCustomer result = (SdkCustomer) apiRespondData.getResult();
                if (result != null) {
                    sdkCustomer = result;
                }

                calculateRefundAmount(refundInCash, false);
            } else if (apiRespondData.getTag().contains("orderReverse")
                    || apiRespondData.getTag().contains("generalPayReverse")) {
                // A successful reversal, whether by order or by general pay, continues with the
                // sale's own payment as the refund payment (updateDb false).
                showToastResource(R.string.refund_success);
                processRefund(false);
            }
        } else {
            // Server-side failures show their messages. Network failures show the account dialog
            // while the activity is active, and a network toast otherwise.
            if (apiRespondData.getVolleyError() == null) {
                showErrorMessage(apiRespondData.getAllErrorMessage());
            } else {
                if (isActive) {
                    AccountDialogHelper.getInstance().show(this);
                } else {
                    showToastResource(R.string.net_error_warning);
                }
            }
        }
    }

    @OnClick(R.id.checkout_btn)
    public void onClick() {
        // Checkout needs at least one line with a positive quantity; otherwise a toast is shown
        // and nothing else happens.
        boolean atLeastOne = false;
        for (BigDecimal qty : qtys) {
            if (qty != null && qty.compareTo(BigDecimal.ZERO) > 0) {
                atLeastOne = true;
                break;
            }
        }

        if (!atLeastOne) {
            showToastResource(R.string.return_null_error);
            return;
        }

        checkoutRefund();
    }

    /**
     * Starts building the refund. A member with a nonzero uid is looked up first and
     * onHttpResponse continues from there; everyone else goes straight to calculateRefundAmount,
     * with cash passed as updateDb.
     */
    private void processRefund(boolean cash) {
        refundInCash = cash; // the member lookup's answer goes on with the same choice
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            searchCustomer(sdkCustomer);
        } else {
            calculateRefundAmount(cash, false);
        }
    }

    /**
     * Chooses how the money goes back, based on the original payment's pay method code. The amount
     * is only a preview, so nothing is written before the user chooses.
     */
    private void checkoutRefund() {
        BigDecimal amount = calculateRefundAmount(false, true);
        final int oldPayCode = payment.getPayMethodCode();
        String oldPayName = PaymentFormatter.format(payment);

        // 这些支付方式可通过订单撤销接口原路退款
        if (oldPayCode == 11
                || oldPayCode == 13
                || oldPayCode == 15
                || oldPayCode == 14
                || oldPayCode == 17
                || oldPayCode == 8) {
            // For these codes, onLeft refunds in cash, and onConfirm asks the server to reverse
            // the order for the previewed amount; success comes back through onHttpResponse.
            ConfirmDialog2 cd = ConfirmDialog2.create(getString(R.string.refund_product_back_paymeth, oldPayName));
            cd.setLeftText(getString(R.string.refund_product_by_cash));
            cd.setRightText(getString(R.string.refund_product_ok));
            final BigDecimal finalAmount = amount;
            cd.setCallback(new DialogCallbacks.DialogCallback() {
                @Override
                public void onLeft() {
                    processRefund(true);
                }

                @Override
                public void onConfirm(Intent intent) {
                    String tag = RefundProductActivity.this.tag + "orderReverse";
                    ReverseRequester.requestOrderReverse(finalAmount, sdkTicket.getUid(), oldPayCode, sdkTicket.getWebOrderNo(), tag);
                    trackRequest(tag);
                    showLoading();
                }

                @Override
                public void onRight() {
                }
            });

            cd.show(this);
        } else if (payment.isGeneralOpenPay()) {
            // When the refund is below the amount paid, only the cash option is offered, for
            // example for 30 of a 50 payment. Otherwise the reversal request carries only the sale
            // uid, with no amount.
            if (amount.compareTo(payment.getAmount()) < 0) {
                ConfirmDialog2 cd;
                cd = ConfirmDialog2.create(getString(R.string.refund_product_not_arrow_online));
                cd.setMiddleText(getString(R.string.refund_product_cash));
                cd.setCancelable(true);
                cd.setCallback(new DialogCallbacks.DialogCallback() {
                    @Override
                    public void onConfirm(Intent intent) {
                        processRefund(true);
                    }

                    @Override
                    public void onLeft() {
                    }

                    @Override
                    public void onRight() {
                    }
                });

                cd.show(this);
            } else {
                ConfirmDialog2 cd = ConfirmDialog2.create(getString(R.string.refund_product_back_paymeth, oldPayName));
                cd.setLeftText(getString(R.string.refund_product_by_cash));
                cd.setRightText(getString(R.string.refund_product_ok));
                cd.setCallback(new DialogCallbacks.DialogCallback() {
                    @Override
                    public void onLeft() {
                        processRefund(true);
                    }

                    @Override
                    public void onConfirm(Intent intent) {
                        String tag = RefundProductActivity.this.tag + "generalPayReverse";
                        ReverseRequester.requestGeneralPayReverse(sdkTicket.getUid(), tag);
                        trackRequest(tag);
                        showLoading();
                    }

                    @Override
                    public void onRight() {
                    }
                });

                cd.show(this);
            }
        } else if ((oldPayCode == 3
                && !AppSettings.company.equals("sunmi"))
                || RamStatic.rechargeBlockedCodes.contains(oldPayCode)) {
            // This branch covers pay code 3 (unless the company setting has one particular value)
            // and any code in RamStatic.rechargeBlockedCodes. Constants.TRUE_FLAG_ALT decides
            // between refunding straight away with the sale's payment and asking whether to refund
            // through the payment device.
            if (!Constants.TRUE_FLAG_ALT) {
                processRefund(false);
            } else {
            ConfirmDialog2 cd = ConfirmDialog2.create(getString(R.string.refund_product_back_paymeth, oldPayName));
            cd.setLeftText(getString(R.string.refund_product_cash));
            cd.setRightText(getString(R.string.refund_product_ok));
            final BigDecimal finalAmount = amount;
            cd.setCallback(new DialogCallbacks.DialogCallback() {
                @Override
                public void onLeft() {
                    processRefund(true);
                }

                @Override
                public void onConfirm(Intent intent) {
                    // Hands the sale's sn, uid, previewed amount and pay code to the device
                    // checkout; its result arrives in onActivityResult under
                    // CheckoutLauncher.REQUEST_CODE.
                    CheckoutLauncher.launchCheckout(RefundProductActivity.this, ticket.getSdkTicket().getSn(), ticket.getSdkTicket().getUid(), finalAmount, oldPayCode);
                }

                @Override
                public void onRight() {
                }
            });

            cd.show(this);
            }
        } else {
            // Every other pay method refunds directly with the sale's own payment.
            processRefund(false);
        }
    }

    @Subscribe
    public void onTicketUploadEvent(TicketUploadEvent ticketUploadEvent) {
        AppLogger.log("onTicketUploadEvent = " + ticketUploadEvent.getTicketStatusMap());
        // Only events that arrive while this refund is pending are handled: currentCheckTicketUid
        // must equal the refund's uid, and it is reset to 0 once a final status arrives.
        if (DataUploader.currentCheckTicketUid != RamStatic.loginData.ticketUid) {
            return;
        }

        HashMap<Long, Integer> ticketStatusMap = ticketUploadEvent.getTicketStatusMap();
        for (Long ticketUid : ticketStatusMap.keySet()) {
            if (ticketUid.longValue() == RamStatic.loginData.ticketUid) {
                Integer ticketStatus = ticketStatusMap.get(ticketUid);
                // Status 0 posts a success LoadingEvent (status 1) to the waitPay dialog, and
                // status 9 posts a failure one (status 2); other statuses keep waiting. Posting
                // happens on the UI thread, and only if the dialog was created.
                if (ticketStatus.intValue() == 0) {
                    DataUploader.currentCheckTicketUid = 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (waitPayLoading != null) {
                                LoadingEvent loadingEvent = new LoadingEvent();
                                loadingEvent.setTag(tag + "waitPay");
                                loadingEvent.setStatus(1);
                                loadingEvent.setMsg(getString(R.string.pay_success));
                                BusProvider.getInstance().post(loadingEvent);
                            }
                        }
                    });
                } else if (ticketStatus.intValue() == 9) {
                    DataUploader.currentCheckTicketUid = 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (waitPayLoading != null) {
                                LoadingEvent loadingEvent = new LoadingEvent();
                                loadingEvent.setTag(tag + "waitPay");
                                loadingEvent.setStatus(2);
                                loadingEvent.setMsg(getString(R.string.pay_fail));
                                BusProvider.getInstance().post(loadingEvent);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Clears the logged-in member and returns RESULT_OK. It is wrapped in runOnUiThread so that
     * callers on any thread can use it.
     */
    private void finishRefund() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RamStatic.loginData.sessionState.loginMember = null;
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        if (!isActive) {
            return;
        }

        // For the waitPay dialog, callback code 1 saves the pending refund order and finishes with
        // RESULT_OK; code 2 rolls it back and finishes with RESULT_CANCELED.
        if (event.getTag().equals(tag + "waitPay")) {
            if (event.getCallBackCode() == 1) {
                pendingCheckout.saveOrder();
                finishRefund();
            } else if (event.getCallBackCode() == 2) {
                pendingCheckout.rollbackOrder();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 商品退货数量编辑返回
            case 22:
                // Handles the editor result for selectedPosition. A quantity below the original is
                // used and pro-rated; anything else is capped at the original. For example, a
                // 4-unit 40.00 line returned as 1 gives 10.000000000, and returned as 6 gives 4
                // and 40.00.
                if (resultCode == RESULT_OK) {
                    Product product = (Product) data.getSerializableExtra("product");
                    BigDecimal qty = product.getQty();
                    // A stale or unset selectedPosition drops the result, and the return also
                    // skips the switch below.
                    if (selectedPosition <= -1 || selectedPosition >= sdkTicketItems.size()) {
                        return;
                    }

                    SdkTicketItem sdkTicketItem = sdkTicketItems.get(selectedPosition);
                    BigDecimal itemAmount = sdkTicketItem.getTotalAmount();
                    if (qty.compareTo(sdkTicketItem.getQuantity()) < 0) {
                        qtys.set(selectedPosition, qty);
                        BigDecimal amount = itemAmount.multiply(qty);
                        amount = amount.divide(sdkTicketItem.getQuantity(), 9, BigDecimal.ROUND_HALF_UP);
                        amounts.set(selectedPosition, amount);
                    } else {
                        qtys.set(selectedPosition, sdkTicketItem.getQuantity());
                        amounts.set(selectedPosition, itemAmount);
                    }

                    productAdapter.notifyDataSetChanged();
                    refreshTotals();
                }
                break;
            default:
                break;
        }

        PayResultData payResultData;
        switch (requestCode) {
            // 支付设备原路退款返回
            case CheckoutLauncher.REQUEST_CODE:
                // If the device refund succeeded, the refund order is built with the sale's
                // payment. A failure that comes with data shows the device's error message, and a
                // cancel with no data does nothing.
                if (resultCode == Activity.RESULT_OK) {
                    showToastResource(R.string.refund_success);
                    processRefund(false);
                } else if (data != null) {
                    payResultData = (PayResultData) data.getSerializableExtra("payResultData");
                    showErrorMessage(payResultData.getErrorMessage());
                }

                break;
            default:
                break;
        }
    }

    /**
     * Shows one row per sale line, with minus, plus and quantity-edit controls that write into
     * qtys; an item's id is its position.
     */
    class ProductAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ProductAdapter() {
            this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return sdkTicketItems.size();
        }

        @Override
        public Object getItem(int position) {
            return sdkTicketItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the view tag. A new holder starts at position
            // -1, so it is always bound.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_refund_product, parent, false);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
            }

            // Full binding (image lookup, texts, listeners) only runs when the row shows a
            // different line. The quantity text below is refreshed on every call, because it
            // changes without the line changing.
            if (viewHolder.position != position) {
                viewHolder.bindData(position);
            }

            final BigDecimal qty = qtys.get(position);
            viewHolder.qtyEt.setText(NumberUtils.formatNumber(qty));

            convertView.setTag(viewHolder);
            return convertView;
        }

        /**
         * Kinds of row action, stored in each control's tag_type tag.
         */
        final int TYPE_SUBTRACT = -1;
        final int TYPE_EDIT = 0;
        final int TYPE_ADD = 1;

        /**
         * One listener serves all rows. It reads the row and the action from the view's tags set
         * in bindData, and ignores views without them.
         */
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer position = (Integer) v.getTag(R.id.tag_position);
                if (position == null) {
                    return;
                }
                Integer type = (Integer) v.getTag(R.id.tag_type);
                if (type == null) {
                    return;
                }

                final SdkTicketItem sdkTicketItem = sdkTicketItems.get(position);
                // Editing opens PopProductCheckActivity with the line as a product; the new
                // quantity comes back in onActivityResult for selectedPosition.
                if (type == TYPE_EDIT) {
                    selectedPosition = position;
                    Intent i = new Intent(RefundProductActivity.this, PopProductCheckActivity.class);
                    i.putExtra("product", SellingManager.toProductFromTicketItem(sdkTicketItem));
                    i.putExtra("tag_from", "RefundProduct");
                    ActivityNavigator.navigate(RefundProductActivity.this, i);
                    return;
                }

                BigDecimal qty = qtys.get(position);
                // Minus works only from 1 up, so qty never drops below 0. Plus works only while
                // qty ≤ original − 1, so it never passes the original; for example, a 3-unit line
                // already at 3 ignores plus.
                if (type == TYPE_SUBTRACT) {
                    if (qty.compareTo(BigDecimal.ONE) >= 0) {
                        qty = qty.subtract(BigDecimal.ONE);
                        updateItemQuantity(sdkTicketItem, position, qty);
                    }
                } else if (type == TYPE_ADD) {
                    if (qty.compareTo(sdkTicketItem.getQuantity().subtract(BigDecimal.ONE)) <= 0) {
                        qty = qty.add(BigDecimal.ONE);
                        updateItemQuantity(sdkTicketItem, position, qty);
                    }
                }

                // The list and the totals are refreshed even when the click changed nothing.
                AppLogger.log("ProduceAdapter position = " + position + ", qty = " + qty);
                notifyDataSetChanged();
                refreshTotals();
            }
        };

        /**
         * Stores qty and its pro-rated amount. A qty at or above the original is stored as the
         * original quantity and amount.
         */
        private void updateItemQuantity(SdkTicketItem sdkTicketItem, int position, BigDecimal qty) {
            sdkTicketItem.getSdkProductAttributes();
            BigDecimal amount = sdkTicketItem.getTotalAmount();
            if (qty.compareTo(sdkTicketItem.getQuantity()) < 0) {
                qtys.set(position, qty);
                amount = amount.multiply(qty);
                amount = amount.divide(sdkTicketItem.getQuantity(), 9, BigDecimal.ROUND_HALF_UP);
                amounts.set(position, amount);
            } else {
                qtys.set(position, sdkTicketItem.getQuantity());
                amounts.set(position, amount);
            }
        }

        /**
         * Holds one row's views; position records which line they show, so getView can skip
         * rebinding.
         */
        class ViewHolder {
            @Bind(R.id.img)
            NetworkImageView img;
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.price_tv)
            TextView priceTv;
            @Bind(R.id.subtract_iv)
            ImageView subtractIv;
            @Bind(R.id.qty_et)
            EditText qtyEt;
            @Bind(R.id.add_iv)
            ImageView addIv;
            @Bind(R.id.qty_ll)
            LinearLayout qtyLl;
            @Bind(R.id.discount_tv)
            TextView discountTv;
            @Bind(R.id.attrs_tv)
            TextView attrsTv;
            @Bind(R.id.group_product_ls)
            NonScrollListView groupProductLs;
            @Bind(R.id.ext_ll)
            LinearLayout extLl;
            @Bind(R.id.qty_tv)
            TextView qtyTv;

            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Fills the row from the line at position, and tags the three controls with that
             * position and their action.
             */
            void bindData(int position) {
                SdkTicketItem sdkTicketItem = sdkTicketItems.get(position);

                loadProductImage(sdkTicketItem.getSdkProduct());
                nameTv.setText(sdkTicketItem.getName());
                BigDecimal amount = sdkTicketItem.getTotalAmount();
                BigDecimal qty = sdkTicketItem.getQuantity();
                // The unit price is total ÷ quantity at 9 decimals, half up; for example, 10.00
                // for 3 gives 3.333333333.
                BigDecimal unitPrice = amount.divide(qty, 9, BigDecimal.ROUND_HALF_UP);
                priceTv.setText(AppConstants.currencySymbol + NumberUtils.formatNumber(unitPrice));

                qtyTv.setText(getString(R.string.shopping_car_qty, NumberUtils.formatNumber(qty)));

                subtractIv.setTag(R.id.tag_position, position);
                subtractIv.setTag(R.id.tag_type, TYPE_SUBTRACT);
                subtractIv.setOnClickListener(itemClickListener);

                addIv.setTag(R.id.tag_position, position);
                addIv.setTag(R.id.tag_type, TYPE_ADD);
                addIv.setOnClickListener(itemClickListener);

                qtyEt.setTag(R.id.tag_position, position);
                qtyEt.setTag(R.id.tag_type, TYPE_EDIT);
                qtyEt.setOnClickListener(itemClickListener);

                BigDecimal unitAttr = BigDecimal.ZERO;
                String remarks = sdkTicketItem.getRemarks();
                List<SdkProductAttribute> sdkProductAttributes = sdkTicketItem.getSdkProductAttributes();
                // The attribute line is hidden only when there are neither remarks nor attributes.
                if (StringUtils.isEmpty(remarks) && !ListUtils.isNotEmpty(sdkProductAttributes)) {
                    attrsTv.setText("");
                    attrsTv.setVisibility(View.GONE);
                } else {
                    StringBuffer attributesDescrip = new StringBuffer(20);
                    if (ListUtils.isNotEmpty(sdkProductAttributes)) {
                        int len = sdkProductAttributes.size();
                        for (int k = 0; k < len; k++) {
                            SdkProductAttribute attribute = sdkProductAttributes.get(k);
                            BigDecimal attributeValue = new BigDecimal(attribute.getAttributeValue());

                            unitAttr = unitAttr.add(attributeValue);
                            String priceStr = "";
                            // Positive values show as (+x), negative ones as (x), and zero shows
                            // nothing. Attributes are joined with commas and remarks come first,
                            // so remarks "less ice" with Large +2 and Mild 0 gives "less ice,
                            // Large(+2),Mild".
                            if (attributeValue.signum() == 1) {
                                priceStr = "(+" + NumberUtils.formatNumber(attributeValue) + ")";
                            } else if (attributeValue.signum() == -1) {
                                priceStr = "(" + NumberUtils.formatNumber(attributeValue) + ")";
                            }

                            attributesDescrip.append(attribute.getAttributeName() + priceStr);
                            if (k != len - 1) {
                                attributesDescrip.append(",");
                            }
                        }
                    }

                    String extStr = (StringUtils.isEmpty(remarks) ? "" : remarks + ", ") + attributesDescrip;
                    attrsTv.setText(extStr);
                    attrsTv.setVisibility(View.VISIBLE);
                }

                BigDecimal attrAmount = unitAttr.multiply(sdkTicketItem.getQuantity());
                sdkTicketItem.getTotalAmount().add(attrAmount);

                // The position is recorded last, so a failure above leaves the holder to be
                // rebound next time.
                this.position = position;
            }

            /**
             * Picks the product's cover image from the local ProductImageDao by barcode. When
             * several rows have a path, the last one wins, and its path is resolved through
             * BitmapUtils.
             */
            private void loadProductImage(SdkProduct product) {
                String condition = "barcode=? AND isCover=?";
                String[] args = {product.getBarcode(), "1"};
                ProductImageDao productImageDao = ProductImageDao.getInstance();
                List<SdkProductImage> sdkProductImages = productImageDao.queryCoverImages(condition, args);

                SdkProductImage validProductImage = null;
                if (sdkProductImages.size() > 0) {
                    for (SdkProductImage sdkProductImage : sdkProductImages) {
                        if (sdkProductImage.getPath() != null && !sdkProductImage.getPath().equals("")) {
                            sdkProductImage.setPath(BitmapUtils.resolvePath(sdkProductImage.getPath()));
                            validProductImage = sdkProductImage;
                        }
                    }
                }

                // The view's tag holds the path already loaded, so a reused row showing the same
                // image does not reload it. If there is no path, both the image URL and the tag
                // are cleared, leaving the placeholder.
                String oldImgPath = (String) img.getTag();
                img.setDefaultImageResId(UiHelper.getProductBgSmallRes());
                img.setErrorImageResId(UiHelper.getProductBgSmallRes());
                String curImgPath = validProductImage != null ? validProductImage.getPath() : null;
                if (StringUtils.isEmpty(curImgPath)) {
                    img.setImageUrl(null, PosApplication.getImageLoader());
                    img.setTag(null);
                } else {
                    if (StringUtils.isEmpty(oldImgPath) || !oldImgPath.equals(validProductImage.getPath())) {
                    // The request URL is the image base URL followed by the resolved path.
                    String path = ApiConfig.getImageBaseUrl() + validProductImage.getPath();
                    img.setImageUrl(path, PosApplication.getImageLoader());
                    img.setTag(validProductImage.getPath());
                    }
                }
            }
        }
    }
}
