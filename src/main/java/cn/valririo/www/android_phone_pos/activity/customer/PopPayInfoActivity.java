/*
 * A payment confirmation popup: it shows a default pay method for the given amount, lets the user
 * choose another method or one or more guiders on child screens, and returns the choices to the
 * caller. onCreate reads the intent extras and takes the first method from
 * RamStatic.collectPayMethods. onClick either starts a chooser or finishes the popup.
 * onActivityResult writes chooser answers back into sdkCustomerPayMethod, sdkGuider or sdkGuiders
 * and updates the labels. Only OK returns RESULT_OK, carrying payType, the guider selection and
 * the print flag; close returns RESULT_CANCELED with no data.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PopPayInfoActivity extends BaseActivity2 {


    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.pay_type_ll)
    LinearLayout payTypeLl;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.print_cb)
    CheckBox printCb;
    @Bind(R.id.ok_tv)
    TextView okTv;
    @Bind(R.id.pay_type_tv)
    TextView payTypeTv;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.print_ll)
    LinearLayout printLl;
    /**
     * Comes from the 'amount' extra and is null if the caller did not set it; it feeds
     * collectPayMethods and is forwarded to the method chooser.
     */
    private BigDecimal amount;
    /**
     * Read from the user options in onCreate; in this class it is only logged.
     */
    private Integer customerRechargeToHeadquarter;
    /**
     * Sets the checkbox's starting state and is true when 'have2Print' is absent; the returned
     * flag is read from the checkbox, not from this field.
     */
    private boolean shouldPrint;
    /**
     * The currently chosen pay method; while it is null, OK and the method chooser are both
     * refused.
     */
    private SdkCustomerPayMethod sdkCustomerPayMethod = null;
    private List<SdkGuider> sdkGuiders;
    private SdkGuider sdkGuider;
    /**
     * Chooses whether guiders travel as one SdkGuider under 'singleGuider' or as a list under
     * 'sdkGuiders'; the same choice applies when opening the chooser, reading its result and
     * returning to the caller.
     */
    private boolean singleSelect = true;
    /**
     * Caller-supplied mode, 0 by default; it is passed to the method chooser and, compared with 1,
     * to collectPayMethods.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_confirm);
        ButterKnife.bind(this);

        customerRechargeToHeadquarter = RamStatic.userOption.getCustomerRechargeToHeadquarter();

        shouldPrint = getIntent().getBooleanExtra("have2Print", true);
        amount = (BigDecimal) getIntent().getSerializableExtra("amount");

        singleSelect = getIntent().getBooleanExtra("singleSelect", true);
        type = getIntent().getIntExtra("type", 0);

        printCb.setChecked(shouldPrint);

        AppLogger.log("customerRechargeToHeadquarter = " + customerRechargeToHeadquarter);

        // Must run after amount and type are read, because both feed collectPayMethods.
        loadDefaultPayMethod();
        if (sdkCustomerPayMethod != null) {

            int displayNameId = sdkCustomerPayMethod.getDisplayNameId();

            // A display name id of 0 falls back to the method's own name; any other value is used
            // as a string resource.
            if (displayNameId == 0) {
                payTypeTv.setText(sdkCustomerPayMethod.getName());
            } else {
                payTypeTv.setText(displayNameId);
            }
        } else {
            payTypeTv.setText(R.string.payment_not_support);
        }

    }

    /**
     * One handler for the five clickable views, dispatched on the view id.
     */
    @OnClick({R.id.close_ib, R.id.pay_type_ll, R.id.guider_ll, R.id.ok_tv, R.id.print_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib: {
                // Cancel attaches no intent, so the caller receives null data.
                setResult(Activity.RESULT_CANCELED);

                finish();
                break;
            }
            case R.id.pay_type_ll: {
                // The chooser is started with the current method; when there is none, the label is
                // reset to the unsupported text instead.
                if (sdkCustomerPayMethod != null) {
                    ActivityNavigator.startPayMethodChoose(this, amount, sdkCustomerPayMethod, type);
                } else {
                    showToast(R.string.payment_null_toast);
                    payTypeTv.setText(R.string.payment_not_support);
                }
                break;
            }
            case R.id.guider_ll: {
                Intent intent = new Intent(this, GuiderChooseActivity.class);
                // The chooser receives the current selection in the same shape that OK returns it:
                // one guider in single mode, otherwise the list as last returned.
                if (singleSelect) {
                    // A null guider is simply left out of the intent.
                    if (sdkGuider != null) {
                        intent.putExtra("singleGuider", sdkGuider);
                    }
                } else {
                    intent.putExtra("sdkGuiders", (Serializable) sdkGuiders);
                }
                intent.putExtra("singleSelect", singleSelect);
                ActivityNavigator.startGuiderChoose(this, intent);
                break;
            }
            case R.id.ok_tv: {
                // OK is refused while no pay method is set, and the popup stays open.
                if (sdkCustomerPayMethod == null) {
                    showToast(R.string.payment_null_toast);
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("payType", sdkCustomerPayMethod);
                if (singleSelect) {
                    // In single mode sdkGuider is sent even when it is still null.
                    intent.putExtra("singleGuider", sdkGuider);
                } else {
                    intent.putExtra("sdkGuiders", (Serializable) sdkGuiders);
                }

                // Reads the live checkbox, so a toggle made through either the box or the print
                // row is returned.
                intent.putExtra("have2Print", printCb.isChecked());

                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            }
            case R.id.print_ll: {
                // performClick toggles the checkbox and fires its listeners, which makes the whole
                // row a tap target.
                printCb.performClick();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Collects pay methods into a fresh list and keeps the first one as the default. An empty list
     * leaves sdkCustomerPayMethod as it was, which is null when called from onCreate. The third
     * argument is true for every type except 1.
     */
    private void loadDefaultPayMethod() {
        List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);
        RamStatic.collectPayMethods(amount, payMethods, type != 1);
        if (payMethods.size() > 0) {
            sdkCustomerPayMethod = payMethods.get(0);
        }
    }

    /**
     * Handles the two chooser results, and each branch returns early. A result other than
     * RESULT_OK keeps the previous choice and label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择交易方式返回
        if (requestCode == 40) {
            if (resultCode == Activity.RESULT_OK) {
                sdkCustomerPayMethod = (SdkCustomerPayMethod) data.getSerializableExtra("payType");
                int displayNameId = sdkCustomerPayMethod.getDisplayNameId();

                // Unlike onCreate, the fallback when the id is 0 is getApiName rather than
                // getName.
                if (displayNameId != 0) {
                    payTypeTv.setText(displayNameId);
                } else {
                    payTypeTv.setText(sdkCustomerPayMethod.getApiName());
                }
            }
            return;
        }

        // 选择导购返回
        if (requestCode == 41) {
            if (resultCode == Activity.RESULT_OK) {
                if (singleSelect) {
                    sdkGuider = (SdkGuider) data.getSerializableExtra("singleGuider");
                    // A guider with uid 0 is treated like no guider and clears the label.
                    if (sdkGuider != null && sdkGuider.getUid() != 0) {
                        guiderTv.setText(sdkGuider.getName());
                    } else {
                        guiderTv.setText("");
                    }
                } else {
                    sdkGuiders = (List<SdkGuider>) data.getSerializableExtra("sdkGuiders");
                    if (ListUtils.isNotEmpty(sdkGuiders)) {
                        // Joins the names with ', ' and then removes the trailing separator: for
                        // names A and B it builds 'A, B, ', and deleting the last two characters
                        // gives 'A, B'. The non-empty check ensures there is a separator to
                        // remove.
                        StringBuilder sb = new StringBuilder(32);
                        // The loop variable shadows the field sdkGuider, which this branch leaves
                        // unchanged.
                        for (SdkGuider sdkGuider : sdkGuiders) {
                            sb.append(sdkGuider.getName());
                            sb.append(", ");
                        }
                        sb.delete(sb.length() - 2, sb.length());
                        guiderTv.setText(sb.toString());
                    } else {
                        guiderTv.setText("");
                    }
                }
            }
            return;
        }

    }


}
