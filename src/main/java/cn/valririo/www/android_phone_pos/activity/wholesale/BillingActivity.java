/*
 * Screen for building a wholesale sale or, when started with isRefund, a return. It tracks the
 * header choices (customer, warehouse, outbound mode and guider), while the cart itself lives in
 * the shared RamStatic.loginData.state. onCreate fills defaults from the logged-in user and
 * cashier, then overrides them from a saved editing state if that flag is set. Taps open chooser
 * screens through ActivityNavigator, and onActivityResult writes their choices back by request
 * code. Totals are redrawn when a CaculateEvent reaches onCaculateEvent, and leaving resets the
 * shared state.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.activity.comm.ConfirmDialog2;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivity;
import cn.valririo.www.android_phone_pos.activity.customer.GuiderChooseActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.RepertoryUser;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;

import com.squareup.otto.Subscribe;

import java.util.List;
import cn.garravan.valririo.checkout.model.PassProduct;

import me.grantland.widget.AutofitTextView;

/**
 * 批发开单页面
 */
public class BillingActivity extends BaseActivity {
    /**
     * These fields are filled by BillingActivity$$ViewBinder during ButterKnife.bind in onCreate,
     * so they stay package-visible and must not be read before that call.
     */
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.customer_tv)
    TextView customerTv;
    @Bind(R.id.customer_ll)
    LinearLayout customerLl;
    @Bind(R.id.warehouse_tv)
    TextView warehouseTv;
    @Bind(R.id.warehouse_ll)
    LinearLayout warehouseLl;
    @Bind(R.id.outbound_tv)
    TextView outboundTv;
    @Bind(R.id.outbound_ll)
    LinearLayout outboundLl;
    @Bind(R.id.product_add_tv)
    TextView productAddTv;
    @Bind(R.id.tv_num_and_amount)
    TextView tvNumAndAmount;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.outbound_line)
    View outboundLine;

    /**
     * Never null once onCreate ends: a placeholder with uid 0 and the null_str name stands for "no
     * guider".
     */
    private SdkGuider selectedGuider;

    /**
     * Its userId is compared with the logged-in user's id to tell the default warehouse from
     * another one, which restricts the outbound mode.
     */
    private RepertoryUser warehouse;

    /**
     * Labels for the outbound-mode chooser, indexed by outboundType: 0 is normal outbound, and any
     * other value is shown as picking.
     */
    private String[] outboundWays;
    //是普通出库还是捡货出库
    private int outboundType = 0;

    /**
     * Read from the launching intent; it hides the outbound row, switches the title, and makes a
     * customer mandatory before adding products.
     */
    private boolean isRefund = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        // Binding must come before any view access below; every field is still null until this
        // call.
        ButterKnife.bind(this);
        initBaseViews();

        Intent intent = getIntent();
        isRefund = intent.getBooleanExtra("isRefund", false);

        // Returns have no outbound choice, so the row and its separator line are both hidden.
        outboundLl.setVisibility(isRefund ? View.GONE : View.VISIBLE);
        outboundLine.setVisibility(isRefund ? View.GONE : View.VISIBLE);
        titleTv.setText(getString(isRefund ? R.string.menu_product_back : R.string.billing));

        // The default warehouse is the logged-in user, with a label of the form "default
        // warehouse(company)".
        warehouse = new RepertoryUser(RamStatic.sdkUser);
        warehouse.setCompany(getString(R.string.default_warehouse) + "(" + RamStatic.sdkUser.getCompany() + ")");
        warehouseTv.setText(warehouse.getCompany());

        outboundWays = getResources().getStringArray(R.array.outbound_way);

        boolean auth = RamStatic.cashierData.getLoginCashier().hasAuth(1393235742745002815L);
        // With that permission the default is normal outbound (0); without it the default is
        // picking (1).
        outboundType = auth ? 0 : 1;

        SdkCashier loginCashier = RamStatic.cashierData.getLoginCashier();
        if (loginCashier != null) {
            String jobNumber = loginCashier.getJobNumber();
            if (RamStatic.sdkGuiders != null && RamStatic.sdkGuiders.size() > 0) {
                // The first guider whose job number matches the cashier's becomes the default
                // guider.
                for (SdkGuider guider : RamStatic.sdkGuiders) {
                    if (guider.getJobNumber().equals(jobNumber)) {
                        selectedGuider = guider;
                        break;
                    }
                }
            }

        }

        // 从已有的开单状态恢复
        if (RamStatic.loginData.editing) {
            // Clearing the flag first means the saved state is restored only once. stockFlowType 1
            // maps to normal outbound (0), and any other value maps to picking (1).
            RamStatic.loginData.editing = false;
            outboundType = RamStatic.loginData.state.stockFlowType == 1 ? 0 : 1;
            warehouse = new RepertoryUser();
            warehouse.setCompany(RamStatic.loginData.state.warehouseUserName);
            warehouse.setUserId(RamStatic.loginData.state.warehouseUserId);
            warehouseTv.setText(warehouse.getCompany());
            // The saved guider replaces the one matched above and may be null, which the
            // placeholder step below handles.
            selectedGuider = RamStatic.loginData.state.guider;
            if (RamStatic.loginData.state.loginMember != null) {
                customerTv.setText(RamStatic.loginData.state.loginMember.getName() + " " + RamStatic.loginData.state.loginMember.getTel());
            }
        }

        if (selectedGuider == null) {
            selectedGuider = new SdkGuider(0L);
            selectedGuider.setName(getString(R.string.null_str));
            selectedGuider.setJobNumber(getString(R.string.null_str));
        }

        guiderTv.setText(selectedGuider.getName());

        // Both labels are drawn only after every source of defaults has been applied.
        refreshOutboundText();
        refreshAmountText();
    }

    /**
     * 确认是否要退出当前业务逻辑
     */
    private void confirmExit() {
        // The user is asked only when resultPlus has entries; with an empty cart the screen closes
        // at once. Cancel and close both leave the user on the screen.
        if (RamStatic.loginData.state.resultPlus.size() > 0) {
            ConfirmDialog2 confirmDialog2 = ConfirmDialog2.newInstance(R.string.billing_back);
            confirmDialog2.setCallback(new DialogCallbacks.DialogCallback() {
                @Override
                public void onConfirm(Intent intent) {
                    exitBilling();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onClose() {

                }
            });
            confirmDialog2.show(this);
        } else {
            exitBilling();
        }
    }

    /**
     * 执行退出
     */
    private void exitBilling() {
        // The cart lives in the shared loginData rather than in this activity, so it is reset
        // here; finish alone would leave it as it is.
        RamStatic.loginData.reset(true);
        finish();
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        //选择出库客户
        if (reqCode == 27 || reqCode == 28) {
            if (resultCode == RESULT_OK) {
                if (RamStatic.loginData.state.loginMember != null) {
                    handlePendingProducts();

                    customerTv.setText(RamStatic.loginData.state.loginMember.getName() + " " + RamStatic.loginData.state.loginMember.getTel());
                } else {
                    customerTv.setText(getString(R.string.not_customer));
                }

                RamStatic.loginData.recalculateDelayed();
            }
        }

        if (reqCode == 144) {
            // Either result code 1 or RESULT_OK ends the billing session.
            if (resultCode == 1 || resultCode == Activity.RESULT_OK) {
                exitBilling();
            }
        }

        //选择仓库
        if (reqCode == 143) {
            if (resultCode == Activity.RESULT_OK) {
                warehouse = (RepertoryUser) data.getSerializableExtra("selected_user");
                warehouseTv.setText(warehouse.getCompany());

                // Choosing a non-default warehouse forces picking mode, matching the outbound-row
                // check that blocks a mode change away from the default warehouse. Choosing the
                // default again keeps the current mode.
                if (warehouse.getUserId() != RamStatic.sdkUser.getId()) {
                    outboundType = 1;
                    refreshOutboundText();
                }
            }
        }

        //选择普通出库 或者捡货出库
        if (reqCode == 75) {
            if (resultCode == Activity.RESULT_OK) {
                // defaultPosition is the chosen index in outboundWays, so 0 means normal and 1
                // means picking; it falls back to 0 if the extra is absent.
                outboundType = data.getIntExtra("defaultPosition", 0);
                refreshOutboundText();
            }
        }

        //选择导购员
        if (reqCode == 41) {
            if (resultCode == Activity.RESULT_OK) {
                selectedGuider = (SdkGuider) data.getSerializableExtra("singleGuider");
            } else {
                // A cancelled chooser keeps the previous guider untouched.
                return;
            }

            // A null result and uid 0 are both treated as "no guider" and replaced by the
            // placeholder.
            if (selectedGuider != null && selectedGuider.getUid() != 0) {
                guiderTv.setText(selectedGuider.getName());
            } else {
                selectedGuider = new SdkGuider(0L);
                selectedGuider.setName(getString(R.string.null_str));
                selectedGuider.setJobNumber(getString(R.string.null_str));
                guiderTv.setText(getString(R.string.null_str));
            }
        }
    }

    /**
     * 刷新仓库配送文本显示
     */
    private void refreshOutboundText() {
        String text = outboundType == 0 ? getString(R.string.normal_billing) : getString(R.string.picking_billing);
        outboundTv.setText(text);
    }

    private void refreshAmountText() {
        // Formats totalQty and amount from the shared state, with the currency symbol put in front
        // of the amount.
        tvNumAndAmount.setText(getString(R.string.billing_notice_num_and_amount, NumberUtils.formatNumber(RamStatic.loginData.state.totalQty), AppConstants.currencySymbol + NumberUtils.formatNumber(RamStatic.loginData.state.amount)));
    }

    /**
     * Otto delivers this event, and the summary line is redrawn from the shared totals.
     */
    @Subscribe
    public void onCaculateEvent(CaculateEvent event) {
        AppLogger.log("MainActivity onCaculateEvent");
        refreshAmountText();
    }

    /**
     * 处理商品相关的逻辑
     */
    public boolean handlePendingProducts() {
        // 选择状态：0 未确认，1 使用，-1 不使用
        for (Product productPlus : RamStatic.loginData.state.sellingProducts) {
            SdkProduct plusSdkProduct = productPlus.getSdkProduct();

            // If the exchange choice is still open but this product cannot be exchanged, the
            // else-if below checks it for pass products instead.
            if (RamStatic.loginData.state.exchangeProductChoice == 0 && RamStatic.loginData.canExchangeByPoint(plusSdkProduct)) {
                ConfirmDialog2 confirmDialog2 = ConfirmDialog2.newInstanceWithTitle(R.string.warning, R.string.confirm_use_ex_product);
                confirmDialog2.setCallback(new DialogCallbacks.DialogCallback() {
                    @Override
                    public void onCancel() {
                        RamStatic.loginData.state.exchangeProductChoice = -1;
                        RamStatic.loginData.recalculateDelayed();
                        handlePendingProducts();
                    }

                    @Override
                    public void onConfirm(Intent intent) {
                        RamStatic.loginData.state.exchangeProductChoice = 1;
                        RamStatic.loginData.recalculateDelayed();
                        handlePendingProducts();
                    }

                    @Override
                    public void onClose() {
                        RamStatic.loginData.state.exchangeProductChoice = -1;
                        RamStatic.loginData.recalculateDelayed();
                        handlePendingProducts();
                    }
                });

                confirmDialog2.show(this);
                return true;
            } else if (RamStatic.loginData.state.passProductChoice == 0) {
                final List<PassProduct> passProductUids = RamStatic.loginData.getAvailablePassProducts(plusSdkProduct);
                if (ListUtils.isNotEmpty(passProductUids)) {
                    ConfirmDialog2 confirmDialog2 = ConfirmDialog2.newInstanceWithTitle(R.string.warning, R.string.confirm_use_pass_product);
                    confirmDialog2.setCallback(new DialogCallbacks.DialogCallback() {
                        @Override
                        public void onCancel() {
                            RamStatic.loginData.state.passProductChoice = -1;
                            // Declining clears any pass uids stored for the customer, while
                            // confirming adds the ones found for this product.
                            RamStatic.loginData.clearCustomerPassUids();
                            RamStatic.loginData.recalculateDelayed();
                            handlePendingProducts();
                        }

                        @Override
                        public void onConfirm(Intent intent) {
                            RamStatic.loginData.state.passProductChoice = 1;
                            RamStatic.loginData.addCustomerPassUids(passProductUids);
                            RamStatic.loginData.recalculateDelayed();
                            handlePendingProducts();
                        }

                        @Override
                        public void onClose() {
                            RamStatic.loginData.state.passProductChoice = -1;
                            RamStatic.loginData.clearCustomerPassUids();
                            RamStatic.loginData.recalculateDelayed();
                            handlePendingProducts();
                        }
                    });


                    confirmDialog2.show(this);
                    return true;
                }
            }
        }

        return false;
    }

    @OnClick({R.id.guider_ll, R.id.left_iv, R.id.customer_ll, R.id.outbound_ll, R.id.warehouse_ll, R.id.product_add_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.guider_ll:
                //选择导购员
                Intent intent = new Intent(this, GuiderChooseActivity.class);
                // The current guider is passed so the chooser can preselect it, and single-select
                // mode keeps the result to one guider.
                intent.putExtra("singleGuider", selectedGuider);
                intent.putExtra("singleSelect", true);
                ActivityNavigator.startGuiderChoose(this, intent);
                break;
            case R.id.product_add_tv:
                //添加商品
                int type = 1;
                // Type 1 adds products for normal outbound and type 2 for picking. A sale in
                // picking mode needs a customer, and a return always needs one.
                type = outboundType == 0 ? 1 : 2;
                if (!isRefund && type == 2 && RamStatic.loginData.state.loginMember == null) {
                    showToast(R.string.customer_must_choose);
                } else if (isRefund && RamStatic.loginData.state.loginMember == null) {
                    showToast(R.string.pls_select_customer);
                } else {
                    // The chosen warehouse is stored in the shared state before the product screen
                    // opens.
                    RamStatic.loginData.repertoryUser = warehouse;
                    ActivityNavigator.startProductAdd(this, type, selectedGuider, isRefund);
                }

                break;
            case R.id.warehouse_ll:
                //选择仓库
                ActivityNavigator.startWarehouseSelect(warehouse, BillingActivity.this);
                break;
            case R.id.outbound_ll:
                //选择配送方式
                boolean auth = RamStatic.cashierData.getLoginCashier().hasAuth(1393235742745002815L);
                // The permission check comes first, so a cashier without it sees that message even
                // when a non-default warehouse is chosen.
                if (!auth) {
                    showToast(R.string.just_warehouse_distribution);
                } else if (warehouse.getUserId() != RamStatic.sdkUser.getId()) {
                    showToast(R.string.not_default_warehouse_just_picking);
                } else {
                    ActivityNavigator.startSingleChoice(BillingActivity.this, getString(R.string.outbound_way), outboundWays, outboundType);
                }
                break;
            case R.id.customer_ll:
                //选择客户或客户信息
                if (RamStatic.loginData.state.loginMember != null) {
                    Intent customerIntent = new Intent(this, CustomerDetailActivity.class);
                    customerIntent.putExtra("sdkCustomer", RamStatic.loginData.state.loginMember);
                    ActivityNavigator.startCustomerDetail(this, customerIntent);
                } else {
                    ActivityNavigator.startCustomerSelect(BillingActivity.this);
                }
                break;
            case R.id.left_iv:
                //确认是否要退出当前操作
                confirmExit();
                break;
        }
    }
}
