/*
 * Collects a new member's details in a form, checks them and sends them to the server as one
 * customer record. onCreate binds the views, switches the form to wholesale mode when needed
 * (guider picker and credit limit instead of category, discount locked), and prepares NFC
 * foreground dispatch, which onResume and onPause turn on and off. The card number field is filled
 * either from keyboard input events or from NFC tags handled in onNewIntent. Submitting runs
 * submitCustomer and then requestAddCustomer. The reply reaches onHttpRespond over the event bus,
 * which posts a LoadingEvent that onLoadingEvent turns into an update of the shared login data
 * (outside wholesale mode) and a finish.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.activity.comm.AccountDialogHelper;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.OptionSpinnerAdapter;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.CardIdUtils;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.util.NetworkUtil;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerExt;
import cn.valririo.www.vo.SdkGuider;

import com.andreabaccega.widget.FormEditText;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * 添加会员
 */
public class CustomerAddActivity extends BaseActivity {
    @Bind(R.id.card_num_et)
    FormEditText cardNumEt;
    @Bind(R.id.ctg_tv)
    TextView ctgTv;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.ctg_view)
    View ctgView;
    @Bind(R.id.name_et)
    FormEditText nameEt;
    @Bind(R.id.tel_et)
    FormEditText telEt;
    @Bind(R.id.psw_et)
    FormEditText pswEt;
    @Bind(R.id.birthday_tv)
    TextView birthdayTv;
    @Bind(R.id.expiryDate_tv)
    TextView expiryDateTv;
    @Bind(R.id.addr_et)
    FormEditText addrEt;
    @Bind(R.id.remark_et)
    FormEditText remarkEt;
    @Bind(R.id.action_tv)
    TextView actionTv;
    @Bind(R.id.exp_clear_iv)
    ImageView expClearIv;
    @Bind(R.id.birthday_clear_iv)
    ImageView birthdayClearIv;
    @Bind(R.id.discount_et)
    FormEditText discountEt;
    @Bind(R.id.qq_et)
    FormEditText qqEt;
    @Bind(R.id.email_et)
    FormEditText emailEt;
    @Bind(R.id.credit_sp)
    Spinner creditSp;
    @Bind(R.id.credit_down_iv)
    ImageView creditDownIv;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.credit_ll)
    LinearLayout creditLl;
    @Bind(R.id.credit_view)
    View creditView;

    /**
     * Set only in onActivityResult under request code 44. While it is null the customer is sent
     * with category uid 0.
     */
    private SdkCustomerCategory sdkCustomerCategory;

    /**
     * Static, and replaced on every onCreate. An entry's index is both the spinner position and
     * the credit value that submitCustomer sends.
     */
    public static String[] creditOptions;

    /**
     * Time of the last accepted keyboard event, used by the 500 ms throttle in onKeyboardEvent.
     */
    private long lastKeyboardTime = 0L;

    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.guider_view)
    View guiderView;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.creditlimit_et)
    FormEditText creditlimitEt;
    @Bind(R.id.creditlimit_ll)
    LinearLayout creditlimitLl;

    /**
     * In wholesale mode this starts as a placeholder with uid 0. It is replaced from the guider
     * chooser's result and handed back to that chooser as the current choice.
     */
    private SdkGuider selectedGuider;

    /**
     * These four NFC fields are set only when the device has an adapter; isNfcEnabled guards every
     * use of nfcAdapter.
     */
    private NfcAdapter nfcAdapter;
    private PendingIntent m_pendingIntent;
    private IntentFilter[] m_filters;
    private String[][] m_techLists;
    /**
     * Last card number read from an NFC tag. It is a field so the UI-thread runnables can read it.
     */
    private String data;

    /**
     * The record built by the last submit. It is kept so onLoadingEvent can store it as the
     * logged-in member after the server accepts it.
     */
    private SdkCustomer sdkCustomer;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_edit);
        // Must run before any bound field is touched below; until then all the view fields are
        // null.
        ButterKnife.bind(this);

        initBaseView();

        // Wholesale mode hides the category row, shows the guider row and locks the discount
        // field. A category's discount therefore cannot be picked or edited by hand in this mode.
        if (RamStatic.isWholesaleIndustry()) {
            // 批发会员管理
            ctgLl.setVisibility(View.GONE);
            ctgView.setVisibility(View.GONE);

            guiderLl.setVisibility(View.VISIBLE);
            guiderView.setVisibility(View.VISIBLE);

            discountEt.setEnabled(false);

            // The placeholder gives submit a guider uid of 0 and gives the chooser a non-null
            // current guider.
            if (selectedGuider == null) {
                selectedGuider = new SdkGuider(0L);
                selectedGuider.setName(getString(R.string.null_str));
                selectedGuider.setJobNumber(getString(R.string.null_str));
            }
        }

        titleTv.setText(R.string.customer_add);
        actionTv.setText(R.string.ok);

        // The spinner lists the option strings through OptionSpinnerAdapter. The selected position
        // is later sent as the credit value.
        creditOptions = getResources().getStringArray(R.array.optional);
        creditSp.setAdapter(new OptionSpinnerAdapter(creditOptions));
        creditSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only position 1 in wholesale mode shows the credit limit row and focuses its
                // field. Any other position clears the limit text, so a hidden old value is never
                // validated or sent.
                if (RamStatic.isWholesaleIndustry() && position == 1) {
                    creditlimitEt.requestFocus();
                    creditlimitLl.setVisibility(View.VISIBLE);
                } else {
                    creditlimitEt.setText("");
                    creditlimitLl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        handleInputEvent = true;
        autoHideKeyboard = true;
        // The address and remark fields share the input filters from StringUtils, which restrict
        // what can be typed into them.
        addrEt.setFilters(StringUtils.getInputFilters());
        remarkEt.setFilters(StringUtils.getInputFilters());

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            // SINGLE_TOP delivers a discovered tag to this same instance through onNewIntent
            // instead of starting a new activity.
            m_pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

            IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            tech.addCategory("*/*");
            m_filters = new IntentFilter[]{tech};
            // Each inner array lists technologies that must all be present, and the outer array
            // accepts any one of them. So a tag offering either MifareClassic or NfcA is
            // dispatched here.
            m_techLists = new String[][]{new String[]{MifareClassic.class.getName()}, new String[]{NfcA.class.getName()}};
        }
    }

    public boolean isNfcEnabled() {
        // Requires an adapter that is switched on and a device model other than "N910", compared
        // without regard to case. onResume and onPause both use this check.
        return nfcAdapter != null && nfcAdapter.isEnabled() && !ViewUtils.getDeviceModel().equalsIgnoreCase("N910");
    }

    /**
     * 确认
     */
    private void submitCustomer() {
        // Hides the keyboard first, and the network check that follows runs before any validation.
        // With no connection only the dialog is shown and the form is left as it is.
        ViewUtils.hideSoftInput(cardNumEt);
        if (!NetworkUtil.isNetworkConnected()) {
            AccountDialogHelper.getInstance().showDialog(CustomerAddActivity.this);
            return;
        }

        // &= does not short-circuit, so every field's testValidity runs and shows its own error
        // rather than stopping at the first failure. Card number, name, phone and discount are
        // always checked.
        boolean checkResult = true;
        checkResult &= cardNumEt.testValidity();
        AppLogger.debug("checkResult = " + checkResult);
        checkResult &= nameEt.testValidity();
        AppLogger.debug("checkResult = " + checkResult);
        checkResult &= telEt.testValidity();
        AppLogger.debug("checkResult = " + checkResult);
        checkResult &= discountEt.testValidity();
        AppLogger.debug("checkResult = " + checkResult);

        // Optional fields are checked only when they hold text, so an empty password, QQ, email,
        // address, remark or credit limit passes.
        if (pswEt.length() > 0) {
            checkResult &= pswEt.testValidity();
            AppLogger.debug("qq checkResult = " + checkResult);
        }

        if (qqEt.length() > 0) {
            checkResult &= qqEt.testValidity();
            AppLogger.debug("qq checkResult = " + checkResult);
        }
        if (emailEt.length() > 0) {
            checkResult &= emailEt.testValidity();
            AppLogger.debug("email checkResult = " + checkResult);
        }
        if (addrEt.length() > 0) {
            checkResult &= addrEt.testValidity();
            AppLogger.debug("checkResult = " + checkResult);
        }
        if (remarkEt.length() > 0) {
            checkResult &= remarkEt.testValidity();
            AppLogger.debug("checkResult = " + checkResult);
        }
        if (creditlimitEt.length() > 0) {
            checkResult &= creditlimitEt.testValidity();
            AppLogger.debug("checkResult = " + checkResult);
        }

        if (checkResult) {
            // A new record with a fresh uid from NumberUtils.getCurrentUid, filled from the form
            // below.
            sdkCustomer = new SdkCustomer(0L);
            sdkCustomer.setUid(NumberUtils.getCurrentUid());
            sdkCustomer.setNumber(cardNumEt.getText().toString());
            sdkCustomer.setName(nameEt.getText().toString());
            sdkCustomer.setTel(telEt.getText().toString());

            // With no category chosen, both the category object and its uid are cleared so the
            // server sees uid 0.
            if (sdkCustomerCategory != null) {
                sdkCustomer.setSdkCustomerCategory(sdkCustomerCategory);
                sdkCustomer.setCustomerCategoryUid(sdkCustomerCategory.getUid());
            } else {
                sdkCustomer.setSdkCustomerCategory(null);
                sdkCustomer.setCustomerCategoryUid(0L);
            }

            sdkCustomer.setDiscount(NumberUtils.parseDecimal(discountEt.getText().toString()));

            String birthday = birthdayTv.getText().toString();
            // An empty birthday is sent as null rather than as an empty string.
            sdkCustomer.setBirthday(StringUtils.isEmpty(birthday) ? null : birthday);

            // The credit value is the spinner's position index, not the option text.
            sdkCustomer.setCredit(creditSp.getSelectedItemPosition());
            sdkCustomer.setCreatedDate(DateUtils.getNowDateTime());

            String expiryDate = expiryDateTv.getText().toString();
            // The picker writes dates as year-month-day only, so the midnight time suffix turns
            // them into a full date-time. An empty field is sent as null.
            if (!StringUtils.isEmpty(expiryDate)) {
                expiryDate = expiryDate + " 00:00:00";
                sdkCustomer.setExpiryDate(expiryDate);
            } else {
                sdkCustomer.setExpiryDate(null);
            }

            sdkCustomer.setQq(qqEt.getText().toString());
            sdkCustomer.setEmail(emailEt.getText().toString());
            sdkCustomer.setAddress(addrEt.getText().toString());
            sdkCustomer.setRemarks(remarkEt.getText().toString());
            sdkCustomer.setName(nameEt.getText().toString());
            sdkCustomer.setPassword(pswEt.getText().toString());

            // A new member starts enabled (1), with zero points and zero money.
            sdkCustomer.setEnable(1);
            sdkCustomer.setPoint(BigDecimal.ZERO);
            sdkCustomer.setMoney(BigDecimal.ZERO);

            // Outside wholesale mode selectedGuider stays null unless a chooser result set it, and
            // then no guider uid is set.
            if (selectedGuider != null) {
                sdkCustomer.setGuiderUid(selectedGuider.getUid());
            }

            // Only wholesale customers carry the extension with the parsed credit limit.
            if (RamStatic.isWholesaleIndustry()) {
                SdkCustomerExt sdkCustomerExt = new SdkCustomerExt();
                BigDecimal creditLimit = NumberUtils.parseDecimal(creditlimitEt.getText().toString());
                sdkCustomerExt.setCreditLimit(creditLimit);

                sdkCustomer.setExtInfo(sdkCustomerExt);
            }

            requestAddCustomer(sdkCustomer);
        }
    }

    /**
     * 返回
     */
    @Override
    public void onTitleLeftClick(View view) {
        // Hides the keyboard before the base class handles the back action.
        ViewUtils.hideSoftInput(cardNumEt);
        super.onTitleLeftClick(view);
    }

    @OnClick({R.id.action_tv, R.id.birthday_tv, R.id.expiryDate_tv, R.id.ctg_tv, R.id.exp_clear_iv, R.id.birthday_clear_iv, R.id.guider_tv})
    public void onClick(View view) {
        // Each case matches one of the ids in the @OnClick list and in the binder's listeners.
        switch (view.getId()) {
            case R.id.action_tv:
                submitCustomer();
                break;
            case R.id.birthday_tv: {
                // With no birthday set, the picker opens on the first day of 1990; month 0 is
                // January because picker months count from 0.
                int year = 1990;
                int month = 0;
                int day = 1;

                String birthdayStr = birthdayTv.getText().toString();
                if (!StringUtils.isEmpty(birthdayStr)) {
                    // The text is only ever written by the picker callback below as
                    // year-month-day, so the split yields three parts. The month is reduced by 1
                    // to match the picker's 0-based months.
                    String[] parts = birthdayStr.split("-");
                    year = Integer.parseInt(parts[0]);
                    month = Integer.parseInt(parts[1]) - 1;
                    day = Integer.parseInt(parts[2]);
                }

                DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        DecimalFormat df = new DecimalFormat("0000");
                        DecimalFormat df2 = new DecimalFormat("00");

                        // Pads the fields and turns the 0-based month back into a calendar month:
                        // year 1990, month index 0 and day 5 become "1990-01-05".
                        String date = df.format(year) + "-" + df2.format(month + 1) + "-" + df2.format(dayOfMonth);
                        birthdayTv.setText(date);
                        // The clear icon appears only once a date is set and is hidden again by
                        // the birthday_clear_iv case.
                        birthdayClearIv.setVisibility(View.VISIBLE);
                    }
                }, year, month, day);

                dialog.setTitle(UiHelper.getString(R.string.set_birthday));
                dialog.show();
                break;
            }
            case R.id.expiryDate_tv: {
                int year = 1990;
                int month = 0;
                int day = 1;

                String expiryDateStr = expiryDateTv.getText().toString();
                if (!StringUtils.isEmpty(expiryDateStr)) {
                    String[] parts = expiryDateStr.split("-");
                    year = Integer.parseInt(parts[0]);
                    month = Integer.parseInt(parts[1]) - 1;
                    day = Integer.parseInt(parts[2]);
                } else {
                    // With no expiry date set, the picker opens on today's day and month one year
                    // ahead.
                    Calendar calendar = Calendar.getInstance();
                    year = 1 + calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }

                DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        DecimalFormat df = new DecimalFormat("0000");
                        DecimalFormat df2 = new DecimalFormat("00");

                        String date = df.format(year) + "-" + df2.format(month + 1) + "-" + df2.format(dayOfMonth);
                        expiryDateTv.setText(date);
                        expClearIv.setVisibility(View.VISIBLE);
                    }
                }, year, month, day);

                dialog.setTitle(UiHelper.getString(R.string.set_expiry_date));
                dialog.show();
                break;
            }
            case R.id.ctg_tv:
                // Opens the category chooser with the current choice; onActivityResult reads the
                // chosen category under request code 44.
                ActivityNavigator.openCustomerCategory(this, sdkCustomerCategory);
                break;
            case R.id.exp_clear_iv:
                // Clearing empties the text, which submit then sends as a null expiry date, and
                // hides the icon until a date is picked again.
                expiryDateTv.setText("");
                expClearIv.setVisibility(View.GONE);
                break;
            case R.id.birthday_clear_iv:
                birthdayTv.setText("");
                birthdayClearIv.setVisibility(View.GONE);
                break;
            case R.id.guider_tv: {
                Intent i = new Intent(this, GuiderChooseActivity.class);
                // Passes the current guider and a single-select flag; the chosen guider comes back
                // under request code 41.
                i.putExtra("singleGuider", selectedGuider);
                i.putExtra("singleSelect", true);
                ActivityNavigator.navigateForResult(this, i);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Expects the result intent to carry a "category" extra. The category's discount is copied
        // into the discount field even when wholesale mode has it disabled.
        if (requestCode == 44 && resultCode == RESULT_OK) {
            // 选中了会员分类
            sdkCustomerCategory = (SdkCustomerCategory) data.getSerializableExtra("category");
            ctgTv.setText(sdkCustomerCategory.getName());
            discountEt.setText(NumberUtils.formatDecimal(sdkCustomerCategory.getDiscount()));
        }

        if (requestCode == 41) {
            if (resultCode == RESULT_OK) {
                // 从导购列表传递过来的导购员数据，可能为NULL
                selectedGuider = (SdkGuider) data.getSerializableExtra("singleGuider");
                // A missing guider or one with uid 0 becomes the placeholder again, so submit
                // sends uid 0 and the label shows the null string.
                if (selectedGuider == null || selectedGuider.getUid() == 0L) {
                    selectedGuider = new SdkGuider(0L);
                    selectedGuider.setName(getString(R.string.null_str));
                    selectedGuider.setJobNumber(getString(R.string.null_str));

                    guiderTv.setText(getString(R.string.null_str));
                } else {
                    guiderTv.setText(selectedGuider.getName());
                }
            }

            return;
        }
    }

    //
    // 远程数据处理
    // =====================================================================================

    /**
     * 添加会员
     */
    private void requestAddCustomer(SdkCustomer customer) {
        String url = ApiConfig.buildUrl("auth/pad/customer/add/");
        // Copies the shared default parameters into a new map, so adding the customer does not
        // change ApiConfig.defaultParams.
        Map<String, Object> params = new HashMap(ApiConfig.defaultParams);
        params.put("sdkCustomer", customer);
        // The tag is the activity's tag plus "addCustomer". onHttpRespond and onLoadingEvent use
        // it to pick out this request's reply.
        String tag = this.tag + "addCustomer";
        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        PosApplication.getRequestQueue().add(request);

        // Registers the tag so onHttpRespond accepts the reply; replies whose tags are not
        // registered are ignored there.
        addRequestTag(tag);

        // The dialog is created under the same tag as the LoadingEvents posted when the reply
        // arrives.
        loadingDialog = LoadingDialog.newInstance(tag, UiHelper.getString(R.string.customer_add_ing));
        loadingDialog.showIn(this);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respond) {
        String tag = respond.getTag();
        // The bus delivers every API response to every subscriber, so any response whose tag this
        // activity did not register is dropped.
        if (!requestTags.contains(tag)) {
            return;
        }

        onRequestEnd();
        if (respond.isSuccess()) {
            if (tag.contains("addCustomer")) {
                // Success is announced as a LoadingEvent with status 1 and type 0 plus a success
                // message.
                LoadingEvent event = new LoadingEvent();
                event.setTag(tag);
                event.setStatus(1);
                event.setType(0);
                event.setMsg(UiHelper.getString(R.string.add_customer_success));
                BusProvider.getInstance().post(event);
            }
        } else {
            if (tag.contains("addCustomer")) {
                // A transport error from the request queue dismisses the dialog directly. An
                // active screen shows the account dialog; otherwise only a toast is shown.
                if (respond.getVolleyError() != null) {
                    loadingDialog.dismissAllowingStateLoss();
                    if (isActive) {
                        AccountDialogHelper.getInstance().showDialog(CustomerAddActivity.this);
                    } else {
                        showToast(R.string.net_error_warning);
                    }
                } else {
                    // A server-side failure is posted with status 2 and the server's combined
                    // error messages.
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(tag);
                    event.setStatus(2);
                    event.setType(0);
                    event.setMsg(respond.getAllErrorMessage());
                    BusProvider.getInstance().post(event);
                }
            }
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        String tag = event.getTag();
        // Only code 1 on this activity's add tag leads to any action; any other code leaves the
        // form open for another try.
        int status = event.getCallBackCode();
        if (tag.equals(this.tag + "addCustomer")) {
            if (status == 1) {
                // Outside wholesale mode the new customer becomes the logged-in member with empty
                // coupon, tag, extra and shopping-card lists. A CustomerEvent of type 0 tells
                // subscribers about the change.
                if (!RamStatic.isWholesaleIndustry()) {
                    RamStatic.loginData.loginInfo.customerCoupons = new ArrayList<>();
                    RamStatic.loginData.loginInfo.loginMember = sdkCustomer;
                    RamStatic.loginData.loginInfo.customerTagMappings = new ArrayList<>();
                    RamStatic.loginData.loginInfo.customerExtras = new ArrayList<>();
                    RamStatic.loginData.loginInfo.sdkShoppingCards = new ArrayList<>();

                    CustomerEvent customerEvent = new CustomerEvent();
                    customerEvent.setType(0);
                    BusProvider.getInstance().post(customerEvent);
                }

                finish();
            }
        }
    }

    @Subscribe
    public void onKeyboardEvent(InputEvent event) {
        // Input is ignored while the activity is not active, and only event types 0, 1 and 5 are
        // handled.
        if (!isActive) {
            return;
        }

        final String keyword = event.getData();
        int type = event.getType();

        if (type == 1 || type == 5 || type == 0) {
            if (isTouching) {
                // 当触摸时，不处理输入
                return;
            }

            // Throttles input to one event per 500 ms. With events at 1000, 1300 and 1600 ms, the
            // one at 1300 is dropped (300 ms gap) and the one at 1600 is accepted (600 ms since
            // 1000). lastKeyboardTime moves only when an event is accepted.
            if (System.currentTimeMillis() - lastKeyboardTime < 500L) {
                return;
            }

            lastKeyboardTime = System.currentTimeMillis();
            // Skips empty input and text that already matches the field, so the caret is not reset
            // for nothing.
            if ((keyword != null) && (!keyword.equals(""))
                    && (!cardNumEt.getText().toString().equals(keyword))) {
                // Otto delivers on the posting thread, so the field is written on the UI thread;
                // the caret is then moved to the end.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardNumEt.setText(keyword);
                        if (cardNumEt.length() > 0) {
                            cardNumEt.setSelection(cardNumEt.length());
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isNfcEnabled()) {
            // Android requires foreground dispatch to be enabled while resumed and disabled in
            // onPause, so the two calls form a pair.
            nfcAdapter.enableForegroundDispatch(this, m_pendingIntent, m_filters, m_techLists);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (isNfcEnabled()) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        AppLogger.info("onNewIntent", "NFC onNewIntent!!!");
        super.onNewIntent(intent);

        // Only tag discovery actions lead to a read; the card number is taken from the tag carried
        // in the new intent.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(this.getIntent().getAction())) {
            Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

            // When AppSettings.company equals "PDA", the number comes from the byte-reversed
            // MIFARE path. Otherwise the tag id is converted by CardIdUtils as it is.
            if ("PDA".equals(AppSettings.company)) {
                readMifareCard(tagFromIntent, intent);
            } else {
                data = CardIdUtils.toCardId(tagFromIntent.getId());
                if (!TextUtils.isEmpty(data)) {
                    AppLogger.info("onNewIntent", "data=" + data);
                    if (!cardNumEt.getText().toString().equals(data)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cardNumEt.setText(data);
                                if (cardNumEt.length() > 0) {
                                    cardNumEt.setSelection(cardNumEt.length());
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private void readMifareCard(Tag tagFromIntent, Intent intent) {

        boolean isSupport = false;

        // Looks for any tech name containing "MifareClassic" and stops at the first match.
        String[] techList = tagFromIntent.getTechList();
        for (String tech : techList) {
            if (tech.indexOf("MifareClassic") >= 0) {
                isSupport = true;
                break;
            }
        }

        // 不支持MifareClassic
        if (!isSupport) {
            // Tags without it are logged and ignored, and the card field stays unchanged.
            AppLogger.info("chl", "\u4e0d\u652f\u6301MifareClassic");
            return;
        }

        // 支持
        MifareClassic mfc = MifareClassic.get(tagFromIntent);

        try {
            // The connection is only opened and closed in finally; the number is built from the
            // intent's id extra, not from card sectors.
            mfc.connect();

            byte[] idBytes = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
            String idStr = CardIdUtils.toCardId(idBytes);

            //将UID从十六进制转int，再将大端转为小端
            int uidInt = (int) Long.parseLong(idStr, 16);
            AppLogger.info("chl", "before === " + uidInt);
            // Reverses the four bytes: for 0x04A1B2C3, a1 = 0x04, a2 = 0xA100, a3 = 0xB20000 and
            // a4 = 0xC3000000, which OR to 0xC3B2A104.
            int a1 = (uidInt >> 24) & 0xff; //将高位转低位
            int a2 = (uidInt & 0x00ff0000) >> 8; //将次高位转次低位
            int a3 = (uidInt & 0x0000ff00) << 8; //将次低位转次高位
            int a4 = (uidInt & 0x000000ff) << 24; //将低位转高位

            // toHexString treats the int as unsigned, so a set top bit gives "c3b2a104" rather
            // than a minus sign. Parsing that as a long then yields the unsigned decimal
            // 3283263748.
            String rawUid = Integer.toHexString(a1 | a2 | a3 | a4);

            data = "" + Long.parseLong(rawUid, 16);
            // Left-pads the number with zeros to 10 digits: 12345 becomes "0000012345". The loop
            // bound is fixed because data is not reassigned inside the loop.
            if (data.length() < 10) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 10 - data.length(); i++) {
                    builder.append("0");
                }

                data = builder.toString() + data;
            }

            if (!TextUtils.isEmpty(data)) {
                AppLogger.info("onNewIntent", "data=" + data);
                if (!cardNumEt.getText().toString().equals(data)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cardNumEt.setText(data);
                            if (cardNumEt.length() > 0) {
                                cardNumEt.setSelection(cardNumEt.length());
                            }
                        }
                    });
                }
            }

            AppLogger.info("chl", "data === " + data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mfc != null) {
                try {
                    mfc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
