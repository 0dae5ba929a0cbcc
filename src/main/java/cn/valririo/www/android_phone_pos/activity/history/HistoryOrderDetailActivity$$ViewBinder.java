/*
 * Connects the order-detail layout to the activity's fields: bind looks up each view by its
 * resource id inside the given source, casts it to the field's declared type and stores it on the
 * target, and unbind clears the same fields again. Four buttons (refund, reverse, print and query)
 * also get a debounced click listener that forwards to the target's single onClick, which then
 * branches on the view id. Every lookup goes through findRequiredView, so a layout that lacks any
 * of these ids makes bind fail at once instead of leaving a null field. bind must run after the
 * layout is set, and the fields hold views only between bind and unbind.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

public class HistoryOrderDetailActivity$$ViewBinder<T extends HistoryOrderDetailActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Called with the activity both as target and as source; the Finder decides how ids are
     * searched in that source. The quoted description strings only appear in the exception message
     * when an id is absent or its view has an unexpected type.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; its current value matters only to the cast and,
        // for buttons, to the listener call that follows it.
        View view;
        // Fields are bound in the order written here, and the first missing id stops bind, so
        // later fields stay unassigned.
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        // The cast type is inferred from the field's declared type (ImageView for leftIv), so if
        // the layout's widget type changes, bind fails here rather than at first use.
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
        target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
        view = finder.findRequiredView(source, R.id.table_tv, "field 'tableTv'");
        target.tableTv = finder.castView(view, R.id.table_tv, "field 'tableTv'");
        view = finder.findRequiredView(source, R.id.table_ll, "field 'tableLl'");
        target.tableLl = finder.castView(view, R.id.table_ll, "field 'tableLl'");
        view = finder.findRequiredView(source, R.id.customer_tv, "field 'customerTv'");
        target.customerTv = finder.castView(view, R.id.customer_tv, "field 'customerTv'");
        view = finder.findRequiredView(source, R.id.customer_ll, "field 'customerLl'");
        target.customerLl = finder.castView(view, R.id.customer_ll, "field 'customerLl'");
        view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
        target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
        view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl'");
        target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
        // historyOrderEls is declared as StaticExpandableListView, so the layout must use that
        // exact class or a subclass for the cast to succeed.
        view = finder.findRequiredView(source, R.id.history_order_els, "field 'historyOrderEls'");
        target.historyOrderEls = finder.castView(view, R.id.history_order_els, "field 'historyOrderEls'");
        view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
        target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
        view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
        target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");
        view = finder.findRequiredView(source, R.id.deliver_fee_tv, "field 'deliverFeeTv'");
        target.deliverFeeTv = finder.castView(view, R.id.deliver_fee_tv, "field 'deliverFeeTv'");
        view = finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv'");
        target.discountTv = finder.castView(view, R.id.discount_tv, "field 'discountTv'");
        view = finder.findRequiredView(source, R.id.pay_amount_tv, "field 'payAmountTv'");
        target.payAmountTv = finder.castView(view, R.id.pay_amount_tv, "field 'payAmountTv'");
        // paymentsLs must be a NonScrollListView in the layout; the activity later gives it a
        // PaymentAdapter.
        view = finder.findRequiredView(source, R.id.payments_ls, "field 'paymentsLs'");
        target.paymentsLs = finder.castView(view, R.id.payments_ls, "field 'paymentsLs'");
        view = finder.findRequiredView(source, R.id.real_take_tv, "field 'realTakeTv'");
        target.realTakeTv = finder.castView(view, R.id.real_take_tv, "field 'realTakeTv'");
        view = finder.findRequiredView(source, R.id.subtotal_ll, "field 'subtotalLl'");
        target.subtotalLl = finder.castView(view, R.id.subtotal_ll, "field 'subtotalLl'");
        // dataLs is the ScrollView holding the whole detail content.
        view = finder.findRequiredView(source, R.id.data_ls, "field 'dataLs'");
        target.dataLs = finder.castView(view, R.id.data_ls, "field 'dataLs'");
        // The description mentions both the field and onClick because this one lookup serves the
        // field assignment and the listener below.
        view = finder.findRequiredView(source, R.id.refund_btn, "field 'refundBtn' and method 'onClick'");
        target.refundBtn = finder.castView(view, R.id.refund_btn, "field 'refundBtn'");
        // DebouncingOnClickListener drops a click that arrives before the re-enable posted by the
        // previous click has run, and that state is shared by all such listeners, so a fast double
        // tap cannot start two refunds.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // target is final so the anonymous listener can capture it; all four buttons call
                // the same onClick with the clicked view.
                target.onClick(clickedView);
            }
        });
        // Same pattern as the refund button: field plus debounced forwarding to onClick.
        view = finder.findRequiredView(source, R.id.reverse_btn, "field 'reverseBtn' and method 'onClick'");
        target.reverseBtn = finder.castView(view, R.id.reverse_btn, "field 'reverseBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // The print button follows the same pattern; whether printing actually happens is decided
        // inside onClick.
        view = finder.findRequiredView(source, R.id.print_btn, "field 'printBtn' and method 'onClick'");
        target.printBtn = finder.castView(view, R.id.print_btn, "field 'printBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // carInfoLl and the refund fields below are plain lookups with no listener.
        view = finder.findRequiredView(source, R.id.car_info_ll, "field 'carInfoLl'");
        target.carInfoLl = finder.castView(view, R.id.car_info_ll, "field 'carInfoLl'");
        view = finder.findRequiredView(source, R.id.refund_dv, "field 'refundDv'");
        // refundDv is declared as a plain View, so the found view is stored without a cast.
        target.refundDv = view;
        view = finder.findRequiredView(source, R.id.refund_qty_tv, "field 'refundQtyTv'");
        target.refundQtyTv = finder.castView(view, R.id.refund_qty_tv, "field 'refundQtyTv'");
        view = finder.findRequiredView(source, R.id.refund_payment_tv, "field 'refundPaymentTv'");
        target.refundPaymentTv = finder.castView(view, R.id.refund_payment_tv, "field 'refundPaymentTv'");
        view = finder.findRequiredView(source, R.id.refund_amount_tv, "field 'refundAmountTv'");
        target.refundAmountTv = finder.castView(view, R.id.refund_amount_tv, "field 'refundAmountTv'");
        // refundLl is the container the activity makes visible when it shows a refund summary.
        view = finder.findRequiredView(source, R.id.refund_ll, "field 'refundLl'");
        target.refundLl = finder.castView(view, R.id.refund_ll, "field 'refundLl'");
        view = finder.findRequiredView(source, R.id.pay_ll, "field 'payLl'");
        target.payLl = finder.castView(view, R.id.pay_ll, "field 'payLl'");
        view = finder.findRequiredView(source, R.id.deliver_fee_ll, "field 'deliverFeeLl'");
        target.deliverFeeLl = finder.castView(view, R.id.deliver_fee_ll, "field 'deliverFeeLl'");
        view = finder.findRequiredView(source, R.id.tax_fee_ll, "field 'taxFeeLl'");
        target.taxFeeLl = finder.castView(view, R.id.tax_fee_ll, "field 'taxFeeLl'");
        view = finder.findRequiredView(source, R.id.tax_fee_tv, "field 'taxFeeTv'");
        target.taxFeeTv = finder.castView(view, R.id.tax_fee_tv, "field 'taxFeeTv'");
        view = finder.findRequiredView(source, R.id.service_fee_ll, "field 'serviceFeeLl'");
        target.serviceFeeLl = finder.castView(view, R.id.service_fee_ll, "field 'serviceFeeLl'");
        view = finder.findRequiredView(source, R.id.service_fee_tv, "field 'serviceFeeTv'");
        target.serviceFeeTv = finder.castView(view, R.id.service_fee_tv, "field 'serviceFeeTv'");
        view = finder.findRequiredView(source, R.id.discount_ll, "field 'discountLl'");
        target.discountLl = finder.castView(view, R.id.discount_ll, "field 'discountLl'");
        // The query button is the fourth and last view wired to onClick.
        view = finder.findRequiredView(source, R.id.query_btn, "field 'queryBtn' and method 'onClick'");
        target.queryBtn = finder.castView(view, R.id.query_btn, "field 'queryBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // realTakeText is the label whose text the activity switches between paid, unconfirmed and
        // failed wording.
        view = finder.findRequiredView(source, R.id.real_take_text, "field 'realTakeText'");
        target.realTakeText = finder.castView(view, R.id.real_take_text, "field 'realTakeText'");
        view = finder.findRequiredView(source, R.id.shipping_fee_ll, "field 'shippingFeeLl'");
        target.shippingFeeLl = finder.castView(view, R.id.shipping_fee_ll, "field 'shippingFeeLl'");
        view = finder.findRequiredView(source, R.id.shipping_fee_tv, "field 'shippingFeeTv'");
        target.shippingFeeTv = finder.castView(view, R.id.shipping_fee_tv, "field 'shippingFeeTv'");
    }

    /**
     * Sets every field that bind assigned back to null so the activity no longer holds view
     * references; the click listeners stay attached to the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.tableTv = null;
        target.tableLl = null;
        target.customerTv = null;
        target.customerLl = null;
        target.remarkTv = null;
        target.remarkLl = null;
        target.historyOrderEls = null;
        target.qtyTv = null;
        target.amountTv = null;
        target.deliverFeeTv = null;
        target.discountTv = null;
        target.payAmountTv = null;
        target.paymentsLs = null;
        target.realTakeTv = null;
        target.subtotalLl = null;
        target.dataLs = null;
        target.refundBtn = null;
        target.reverseBtn = null;
        target.printBtn = null;
        target.carInfoLl = null;
        target.refundDv = null;
        target.refundQtyTv = null;
        target.refundPaymentTv = null;
        target.refundAmountTv = null;
        target.refundLl = null;
        target.payLl = null;
        target.deliverFeeLl = null;
        target.taxFeeLl = null;
        target.taxFeeTv = null;
        target.serviceFeeLl = null;
        target.serviceFeeTv = null;
        target.discountLl = null;
        target.queryBtn = null;
        target.realTakeText = null;
        target.shippingFeeLl = null;
        target.shippingFeeTv = null;
    }
}
