/*
 * Runs the payment step of a self-service sale. It asks the server for a QR code per customer-scan
 * pay method, shows them in a grid with a three-minute countdown, and polls for payment; codes
 * scanned from a customer's phone also arrive through a hidden EditText or a serial reader. Every
 * server call is tagged, its tag kept in requestTags, and answers come back through onHttpRespond,
 * which dispatches on the tag suffix. Success paths meet in completePaySuccess, which settles once
 * and returns RESULT_OK; time-outs and cancels first ask the server to cancel the order.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import android_serialport_api.SerialPort;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.android_phone_pos.activity.comm.AccountDialogHelper;
import cn.valririo.www.android_phone_pos.activity.comm.MessageDialog;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.android_phone_pos.base.DialogCallbacks;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.checkout.CheckoutSession;
import cn.valririo.www.hardware.serial.SerialPortHelper;
import cn.valririo.www.util.NetworkUtil;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.order.OnlinePayApi;
import cn.valririo.www.order.PayStatusData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CallActivityFinishEvent;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.vo.PayCancelData;
import cn.valririo.www.vo.PayQrCodeData;
import cn.valririo.www.vo.PosScanClientRespone;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkQrCodeData;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.wxfacepay.WxApiHelper;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.zxing.client.android.encode.QuickQRcodeEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HysNewPayQrcodeActivity extends BaseActivity2 {
    @Bind(R.id.remind_tv)
    TextView remindTv;
    @Bind(R.id.payment_gv)
    GridView paymentGv;
    @Bind(R.id.customer_pay_ll)
    LinearLayout customerPayLl;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.customer_integral_tv)
    TextView customerIntegralTv;
    @Bind(R.id.customer_integral_ll)
    LinearLayout customerIntegralLl;
    @Bind(R.id.customer_integral_iv)
    ImageView customerIntegralIv;
    @Bind(R.id.food_card_ll)
    LinearLayout foodCardLl;
    @Bind(R.id.face_pay_ll)
    LinearLayout facePayLl;
    @Bind(R.id.ed_pay)
    EditText edPay;
    /**
     * Server order id from the pay-code answer; null until then, and checkCancelStatus and
     * onDeviceChange read null as "no remote order yet".
     */
    private String localOrderNo;
    /**
     * Pay-code attempts left on timeout; resetAndRequestPayCode sets it to 3, and since it is
     * decremented before the check, 3 gives three attempts in all.
     */
    private int getCodeRetryCount = 2;
    /**
     * Status polls left after timeouts: starting from 17, sixteen reissued polls follow the first,
     * then polling stops and the countdown decides.
     */
    private int waitPayRetryCount = 17;
    private SdkTicketDeliveryType sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();
    /**
     * True once the cancel button is pressed, until the close dialog is declined or dismissed;
     * when the cancel check then finds no payment it ends with RESULT_CANCELED instead of
     * completePay.
     */
    private boolean cancelPressed = false;
    private PayCountDownTimer payCountDownTimer;
    private List<String> qrPayMethodNames;
    private List<String> scanPayMethodNames;
    private String choosePaymentType = null;
    private String customerMobile;
    private SdkCustomer customer;
    /**
     * Makes completePaySuccess settle once even if the status poll, a scan check and a cancel
     * check each report success; only resetAndRequestPayCode clears it.
     */
    private boolean paymentSubmitted = false;
    private String externalOrderNo = "";
    /**
     * Whole seconds left on the countdown; returning from member, card or face pay with under 90
     * left ends the screen instead of waiting.
     */
    private long restTime = 0l;
    /**
     * Set while the member-pay, integral or food-card page is open, so the countdown's end only
     * hides the cancel button.
     */
    private boolean activityResultBack = false;
    /**
     * Set only when the user confirms the network-error dialog; until then onDeviceChange ignores
     * network events.
     */
    private boolean showNetError = false;
    /**
     * Offline rounds allowed before giving up; each 90-second wait without a connection uses one,
     * so the third shows the failure tip.
     */
    private int onlineRetryCount = 3;
    /**
     * Start of the current network wait in milliseconds, compared against in onDeviceChange.
     */
    private long checkLstTime = 0;
    /**
     * Marks a network error that came while paused, so onResume shows it later.
     */
    private boolean onlineResume = false;
    protected SerialPort serialPort;
    protected OutputStream serialOutput;
    private InputStream serialInput;
    private SerialPortHelper serialPortHelper;
    private String path = "/dev/ttyS4";// 路径
    private int baudrate = 9600;// 波特率
    private SerialReaderThread serialReaderThread;
    private String[] serials;
    private byte[] scannerInitCmd1 = {(byte) 0x55, (byte) 0xAA, 0x21, 0x01, 0x00, 0x0F, (byte) 0xD0};
    private byte[] scannerInitCmd2 = {(byte) 0x55, (byte) 0xAA, 0x22, 0x03, 0x00, 0x03, 0x02, 0x00, (byte) 0xDF};
    private byte[] scannerInitCmd3 = {(byte) 0x55, (byte) 0xAA, 0x23, 0x02, 0x00, (byte) 0xD0, 0x07, 0x09};
    private byte[] scannerInitCmd4 = {(byte) 0x55, (byte) 0xAA, 0x25, 0x01, 0x00, 0x01, (byte) 0xDA};
    /**
     * Blocks further scanned codes while one check is in flight; cleared when that check fails or
     * the flow restarts.
     */
    private boolean recentScanCode = false;
    /**
     * Online method matched to the last scanned code, settled by name when its check succeeds.
     */
    private String salePayMethod = "";

    /**
     * Closes without settling the sale, returning -212 instead of the RESULT_OK that done returns;
     * finish then cancels requests and clears the member.
     */
    private void completePay() {
        setResult(-212);
        finish();
    }

    /**
     * The finish event carries the type string of HysCustomerPayActivity so its subscriber can
     * match it; RESULT_OK is set after posting.
     */
    private void done() {
        CallActivityFinishEvent callActivityFinishEvent = new CallActivityFinishEvent();
        callActivityFinishEvent.setType("HysCustomerPayActivity");
        BusProvider.getInstance().post(callActivityFinishEvent);

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void finish() {
        // Every exit path passes here, so each tracked request is cancelled and none can complete
        // after the screen closes.
        super.finish();
        for (String tag : requestTags) {
            PosApplication.getRequestQueue().cancelAll(tag);
        }

        // A member logged in for this payment is cleared together with the sale state, so the next
        // order starts without one.
        if (RamStatic.loginData.saleData.loginMember != null) {
            RamStatic.loginData.saleData.loginMember = null;
            RamStatic.loginData.resetSaleState();
        }
    }

    private void completePaySuccess(String choosePayMethod) {
        // The flag is set before doPay, so a success reported during settling does not start a
        // second one.
        if (!paymentSubmitted) {
            paymentSubmitted = true;
            doPay(choosePayMethod);
            done();
        }
    }

    /**
     * Builds one SdkTicketPayment for the full sale amount from the chosen method name and settles
     * the sale. Fixed names map to a pay method and code, and any name containing the stored-value
     * label maps to code 2. Other names are looked up with OnlinePayApi.findTicketPayment, whose
     * result is used as is in place of the payment built here; code 0 with the raw name is the
     * last fallback.
     */
    private void doPay(String choosePaymentType) {
        // 对应付款方式
        List<SdkTicketPayment> payments = new ArrayList<>(1);
        SdkTicketPayment ticketPayment = new SdkTicketPayment();
        ticketPayment.setAmount(RamStatic.loginData.saleData.amount);
        if (choosePaymentType.equals("支付宝")) {
            ticketPayment.setPayMethod("clientScanAliPay");
            ticketPayment.setPayMethodCode(15);
        } else if (choosePaymentType.equals("alipayInStore")) {
            ticketPayment.setPayMethod("clientScanAliPay");
            ticketPayment.setPayMethodCode(11);
        } else if (choosePaymentType.equals("wxpayInStore")) {
            ticketPayment.setPayMethod("clientScanWxPay");
            ticketPayment.setPayMethodCode(13);
        } else if (choosePaymentType.equals("微信")) {
            ticketPayment.setPayMethod("clientScanWxPay");
            ticketPayment.setPayMethodCode(14);
        } else if (choosePaymentType.equals("京东")) {
            ticketPayment.setPayMethod("clientScanJdPay");
            ticketPayment.setPayMethodCode(16);
        } else if (choosePaymentType.contains("储值卡")) {
            ticketPayment.setPayMethod("储值卡");
            ticketPayment.setPayMethodCode(2);
        } else {
            SdkTicketPayment finded = OnlinePayApi.findTicketPayment(choosePaymentType);
            if (finded != null) {
                ticketPayment = finded;
            } else {
                ticketPayment.setPayMethod(choosePaymentType);
                ticketPayment.setPayMethodCode(0);
            }
        }

        AppLogger.log("XXXX payment = " + ticketPayment.getPayMethod() + ", code = " + ticketPayment.getPayMethodCode() + ", amount = " + ticketPayment.getAmount());
        payments.add(ticketPayment);

        // The session takes saleSn, which resetAndRequestPayCode regenerates, so a restarted flow
        // settles under a new serial.
        CheckoutSession session = new CheckoutSession(RamStatic.loginData.saleSn, RamStatic.loginData.saleData.amount, payments);
        List<Product> products = new ArrayList<>();
        // Each product goes through deepCopy before it is handed to the session.
        for (Product product : RamStatic.loginData.saleData.resultPlus) {
            products.add(product.deepCopy());
        }

        session.setProducts(products);
        // A mobile entered on the integral page is added in brackets, e.g. "[" + mobile + "]".
        if (customerMobile != null) {
            session.setSelfServiceTag("[" + customerMobile + "]");
        }
        session.setPlatformOrderNo(externalOrderNo);

        // Customer and balances go on the session only for stored-value payments, with the
        // customer's money first and zero for the other three amounts.
        if (customer != null && "储值卡".equals(ticketPayment.getPayMethod())) {
            session.setCustomerAndBalances(customer, customer.getMoney(),
                    BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
        }

        String showMarkNo = RamStatic.loginData.saleData.markNo;
        //队列号序列化
        if (!AppSettings.enableFingerprint) {
            if (AppSettings.enableLogSave) {
                Long cashierNum;
                if (RamStatic.loginDateKey != null && DateUtils.getToday().equals(RamStatic.loginDateKey)) {
                    cashierNum = RamStatic.cashierNum + 1L;
                } else {
                    cashierNum = 1L;
                }

                showMarkNo = new DecimalFormat("00").format(cashierNum);
                if (AppSettings.managerCommType == 4) {
                    showMarkNo = AppSettings.queueNumberPrefix + showMarkNo;
                }
            } else {
                Long shiftNum = (long) TokenStore.getNextMarkNo();
                if (RamStatic.loginDateKey != null && DateUtils.getToday().equals(RamStatic.loginDateKey)) {
                    shiftNum = (long) RamStatic.shiftNum;
                }
                showMarkNo = "" + shiftNum;
            }
        }
        AppLogger.logWithTag("chl", "hys showMarkNo >> " + showMarkNo);
        session.setMarkNO(showMarkNo);
        session.setSdkTicketDeliveryType(sdkTicketDeliveryType);

        // settle runs last, after every session field is set.
        session.settle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hys_pay_qrcode);
        ButterKnife.bind(this);
        initViews();

        // Both extras override the field defaults; a missing deliveryType extra leaves
        // sdkTicketDeliveryType null instead of CURRENT.
        if (getIntent() != null && getIntent().getExtras() != null) {
            sdkTicketDeliveryType = (SdkTicketDeliveryType) getIntent().getExtras().getSerializable("deliveryType");
            choosePaymentType = getIntent().getStringExtra("choosePaymentType");
        }

        if (TokenStore.isCustomerPayEnabled()) {
            customerPayLl.setVisibility(View.VISIBLE);
        }
        if (TokenStore.isFoodCardEnabled()) {
            foodCardLl.setVisibility(View.VISIBLE);
        }
        // Face-pay auth info is requested as soon as the feature is on; its error callback does
        // nothing.
        if (TokenStore.isFacePayEnabled()) {
            facePayLl.setVisibility(View.VISIBLE);
            WxApiHelper.getAuthInfo(this, new WxApiHelper.WxApiAuthInfoCallBack() {
                @Override
                public void errorToast(String errorMessage) {
                }
            });
        }
        // 会员积分
        if (RamStatic.loginAccount.getAccount().startsWith("lvdi")) {
            customerIntegralLl.setVisibility(View.VISIBLE);
        }

        // A pending payment whose sale amount compares equal to zero counts as a zero order;
        // compareTo ignores scale, so 0.00 matches too.
        boolean trialMemberPay = false;
        if (RamStatic.loginData.saleData.pendingPayment != null) {
            int mul = RamStatic.loginData.saleData.amount.compareTo(BigDecimal.ZERO);
            if (mul == 0) {
                trialMemberPay = true;
            }
        }
        // Zero orders and one specific account settle at once as cash with no QR request;
        // completePaySuccess closes the screen, yet the key listener below is still set up.
        if (RamStatic.loginAccount.getAccount().contains("13900000000") || trialMemberPay) {
            // 特定账号或零金额挂单直接以现金付款
            completePaySuccess("现金");
        } else {
            resetAndRequestPayCode();
        }
        //扫二维码支付
        edPay.requestFocus();
        // TYPE_NULL keeps the soft keyboard away while the focused field still receives key input,
        // which is how typed-in codes reach the listener.
        edPay.setInputType(InputType.TYPE_NULL);
        edPay.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Action 1 is ACTION_UP, so a code is sent once per Enter release; the field is
                // emptied first so the next code starts clean.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == 1) {
                    String code = edPay.getText().toString().trim();
                    edPay.setText("");
                    AppLogger.log("code===" + code);
                    submitScannedCode(code);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Starts or restarts the QR flow: drops in-flight requests, clears the scan, cancel and
     * submission flags, draws a new sale serial, resets both retry counters and rebuilds the grid.
     * With customer-scan methods it requests codes and the countdown waits for them; without any,
     * the grid is hidden and the timer (3 × 60000 ms, 1 s ticks) starts at once.
     */
    private void resetAndRequestPayCode() {
        for (String tag : requestTags) {
            AppLogger.log("showNetError tag = " + tag);
            PosApplication.getRequestQueue().cancelAll(tag);
        }
        recentScanCode = false;//最近一次没有扫描支付
        cancelPressed = false;
        paymentSubmitted = false;
        RamStatic.loginData.saleSn = NumberUtils.generateSerial();
        qrcodeWidth = UiHelper.getDimen(R.dimen.hys_qrcode_width);
        qrcodeTextHeight = UiHelper.getDimen(R.dimen.hys_qrcode_text_height);
        getCodeRetryCount = 3;
        waitPayRetryCount = 17;
        refreshPaymentViews();
        String tag;
        if (RamStatic.clientScanOnlyMethods.size() > 0) {
            tag = this.tag + "generalGetPayCode";
            OnlinePayApi.requestPayCode(RamStatic.loginData.saleSn, RamStatic.loginData.saleData.amount, qrPayMethodNames, tag);
            addRequestTag(tag);
        } else {
            paymentGv.setVisibility(View.INVISIBLE);
            payCountDownTimer = new PayCountDownTimer(3 * 60000, 1000);
            payCountDownTimer.start();
        }
        // 串口信息
        serials = getResources().getStringArray(R.array.serial_port);
    }

    @Override
    protected boolean shouldInterceptBack() {
        return super.shouldInterceptBack();
    }

    /**
     * Builds the method name lists and placeholder grid items from RamStatic. With
     * choosePaymentType set, only the matching customer-scan method is kept; each placeholder has
     * a method but no code, so its cell shows a spinner until onHttpRespond sets a new adapter.
     * scanPayMethodNames takes every in-store method unfiltered.
     */
    protected void refreshPaymentViews() {
        qrPayMethodNames = new ArrayList<>(RamStatic.clientScanOnlyMethods.size());
        scanPayMethodNames = new ArrayList<>(RamStatic.instoreMethods.size());
        List<SdkQrCodeData> qrCodeDatas = new ArrayList<>(1);
        for (int i = 0; i < RamStatic.clientScanOnlyMethods.size(); i++) {
            String payName = RamStatic.clientScanOnlyMethods.get(i).getName();
            // 有扫码支付方式的时候
            if (choosePaymentType != null) {
                if (choosePaymentType.equals(payName)) {
                    qrPayMethodNames.add(payName);
                    SdkQrCodeData data = new SdkQrCodeData();
                    data.setPaymethod(payName);
                    qrCodeDatas.add(data);
                }
            } else {
                qrPayMethodNames.add(payName);
                SdkQrCodeData data = new SdkQrCodeData();
                data.setPaymethod(payName);
                qrCodeDatas.add(data);
            }
        }

        // One column when there are fewer than three methods or an odd count: 2 or 5 give one
        // column, 4 keeps the layout's own setting.
        if (qrPayMethodNames.size() < 3 || qrPayMethodNames.size() % 2 == 1) {
            paymentGv.setNumColumns(1);
        }
        paymentGv.setAdapter(new PayQrcodeAdapter(qrCodeDatas));

        for (int i = 0; i < RamStatic.instoreMethods.size(); i++) {
            String payName = RamStatic.instoreMethods.get(i).getName();
            scanPayMethodNames.add(payName);
        }
        // The hint depends on which lists are non-empty; with neither list and neither member nor
        // food-card pay enabled, it ends up empty.
        StringBuffer stringBuffer = new StringBuffer();
        if (RamStatic.clientScanOnlyMethods.size() > 0 && RamStatic.instoreMethods.size() > 0) {
            stringBuffer.append(getString(R.string.hys_tv_remind));
            stringBuffer.append(getString(R.string.hys_tv_remind_other));
        } else if (RamStatic.clientScanOnlyMethods.size() > 0) {
            stringBuffer.append(getString(R.string.hys_tv_remind));
        } else if (RamStatic.instoreMethods.size() > 0) {
            stringBuffer.append(getString(R.string.hys_code_scann_below));
        } else if (TokenStore.isCustomerPayEnabled() || TokenStore.isFoodCardEnabled()) {
            stringBuffer.append(getString(R.string.hys_tv_pay_choose_type));
        }
        remindTv.setText(stringBuffer.toString());
        if (RamStatic.clientScanOnlyMethods.size() == 0) {
            paymentGv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Defaults that resetAndRequestPayCode replaces from dimension resources; qrcodeWidth is the
     * bitmap size passed to the QR encoder.
     */
    private int qrcodeWidth = 250;
    private int qrcodeTextHeight = 40;

    @Override
    protected void onDestroy() {
        // The countdown is cancelled so onFinish cannot fire after destruction, and the reader
        // thread and serial port are released.
        super.onDestroy();
        if (payCountDownTimer != null) {
            payCountDownTimer.cancel();
        }

        if (serialReaderThread != null) {
            serialReaderThread.interrupt();
        }

        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
        serialPort = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 2009 is the member-pay page and 2012 the food-card page, both started in onClick; 2011
        // below is the integral page.
        if (requestCode == 2009 || requestCode == 2012) {
            activityResultBack = false;
            if (resultCode == RESULT_OK) {
                done();
            } else if (resultCode == 1) {
                AppLogger.log("支付成功结束会员支付页面");
            } else {
                AppLogger.log("restTime...." + restTime);
                // With a member now logged in, the flow restarts with a new serial and new codes;
                // otherwise, if the countdown exists and had under 90 s left, the screen ends now.
                if (RamStatic.loginData.saleData.loginMember != null) {
                    if (payCountDownTimer != null) {
                        payCountDownTimer.cancel();
                    }
                    payCountDownTimer = null;
                    resetAndRequestPayCode();
                } else if (payCountDownTimer != null && restTime < 90) {
                    if (RamStatic.clientScanOnlyMethods.size() > 0) {
                        checkCancelStatus();
                    } else {
                        completePay();
                    }
                }
            }
        } else if (requestCode == 2011) {
            if (resultCode == RESULT_OK) {
                // A returned mobile disables the integral panel for this screen and is tagged on
                // the session later by doPay.
                if (intent.getStringExtra("mobile") != null) {
                    AppLogger.log("mobile....." + intent.getStringExtra("mobile"));
                    customerMobile = intent.getStringExtra("mobile");
                    customerIntegralLl.setClickable(false);
                    customerIntegralLl.setAlpha(0.5f);
                    customerIntegralIv.setVisibility(View.VISIBLE);
                    customerIntegralTv.setText(getResources().getString(R.string.hys_customer_save));
                }
            } else {
                // Any other integral result shows the cancel button again.
                cancelBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed through the close dialog, so it never finishes the
        // screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCloseConfirm();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppSettings.managerCommType == 4) {
            prepareSerialMode();
        }

        // An error deferred while paused is shown now unless the network is back.
        if (onlineResume) {
            if (NetworkUtil.isNetworkAvailable()) {
                onlineResume = false;
            } else {
                showNetworkError();
            }
        }

        // For one company setting with in-store methods, the port is reopened on each resume; the
        // old reader is stopped and the port closed first, since the reader exits once the screen
        // pauses.
        if ("elc".equals(AppSettings.company) && RamStatic.instoreMethods.size() > 0) {
            if (serialReaderThread != null) {
                serialReaderThread.interrupt();
            }
            if (serialPort != null) {
                serialPort.close();
                serialPort = null;
            }
            openSerialPort();
        }

        // Back from the face-pay page with under 90 s left ends the screen; with customer-scan
        // methods the server cancel also catches a payment made meanwhile.
        if (WxApiHelper.hasGoFacePayPage && payCountDownTimer != null && restTime < 90) {
            if (RamStatic.clientScanOnlyMethods.size() > 0) {
                checkCancelStatus();
            } else {
                completePay();
            }
        }
    }

    /**
     * On confirm the countdown stops and, when customer-scan methods exist, the order is cancelled
     * on the server, where a payment found still settles. Declining or dismissing clears
     * cancelPressed, so a later timeout ends through completePay instead of RESULT_CANCELED.
     */
    private void showCloseConfirm() {
        MessageDialog messageDialog = MessageDialog.create(R.string.customer_pay_close_hint);
        messageDialog.setNegativeText(getResources().getString(R.string.alertDialog_cancel));
        messageDialog.setPositiveText(getResources().getString(R.string.alertDialog_ok));
        messageDialog.setCallback(new DialogCallbacks.DialogCallback() {
            @Override
            public void onNegative() {
                cancelPressed = false;
            }

            @Override
            public void onPositive(Intent data) {
                if (payCountDownTimer != null) {
                    payCountDownTimer.cancel();
                }

                if (RamStatic.clientScanOnlyMethods.size() > 0) {
                    checkCancelStatus();
                } else {
                    completePay();
                }
            }

            @Override
            public void onDismissed() {
                cancelPressed = false;
            }
        });
        messageDialog.show(HysNewPayQrcodeActivity.this);
    }

    /**
     * Confirming drops and forgets all requests, stops the countdown, records the start of the
     * wait and sets showNetError, so onDeviceChange acts on the next network event. Cancelling or
     * dismissing leaves showNetError false and network events keep being ignored.
     */
    private void showNetworkError() {
        showNetError = false;
        MessageDialog messageDialog = MessageDialog.create(R.string.hys_net_error);
        messageDialog.setCancelable(true);
        messageDialog.setCallback(new DialogCallbacks.DialogCallback() {

            @Override
            public void onPositive(Intent data) {
                for (String tag : requestTags) {
                    AppLogger.log("showNetError tag = " + tag);
                    PosApplication.getRequestQueue().cancelAll(tag);
                }
                requestTags.clear();

                showNetError = true;
                checkLstTime = System.currentTimeMillis();
                if (payCountDownTimer != null) {
                    payCountDownTimer.cancel();
                }
                showLoading(R.string.checking_network);

            }

            @Override
            public void onNegative() {
            }

            @Override
            public void onDismissed() {
            }
        });
        messageDialog.show(HysNewPayQrcodeActivity.this);
    }

    /**
     * 网络恢复连接时重新获取付款码或查询支付结果，断网超过90秒则再次提示网络错误
     */
    @com.squareup.otto.Subscribe
    public void onDeviceChange(DeviceEvent deviceEvent) {
        // Only device 5 is handled; type 1 takes the reconnect path and every other type the
        // still-offline path.
        if (deviceEvent.getDevice() == 5) {
            final int type = deviceEvent.getType();

            if (showNetError) {
                // The work moves to the UI thread because it touches dialogs, views and request
                // state.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (type == 1) {
                            onlineResume = false;
                            // Without a local order the codes never arrived, so they are requested
                            // again; with one, the order is cancelled on the server to learn
                            // whether it was paid meanwhile.
                            if (localOrderNo == null) {
                                String payCodeTag = tag + "generalGetPayCode";
                                OnlinePayApi.requestPayCode(RamStatic.loginData.saleSn, RamStatic.loginData.saleData.amount, qrPayMethodNames, payCodeTag);
                                addRequestTag(payCodeTag);
                            } else {
                                for (String tag : requestTags) {
                                    AppLogger.log("onDeviceChange tag = " + tag);
                                    PosApplication.getRequestQueue().cancelAll(tag);
                                }
                                requestTags.clear();

                                checkCancelStatus();
                            }
                        } else {
                            // A round counts only after 90 × 1000 ms since the wait began; with
                            // onlineRetryCount at 3, two rounds show the error again and the third
                            // shows the failure tip.
                            if (System.currentTimeMillis() - checkLstTime > 90 * 1000) {
                                dismissLoading();
                                onlineRetryCount--;
                                if (onlineRetryCount == 0) {
                                    showTip(R.string.online_pay_fail);
                                } else {
                                    if (isResumed) {
                                        showNetworkError();
                                    } else {
                                        onlineResume = true;
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Member, integral and food-card pages set activityResultBack so the countdown cannot cancel
     * while they are open; results come back under 2009, 2011 and 2012. A face-pay success settles
     * as "wxpayInStore", which doPay maps to code 13.
     */
    @OnClick({R.id.face_pay_ll, R.id.customer_pay_ll, R.id.cancel_btn, R.id.customer_integral_ll, R.id.food_card_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.customer_pay_ll:
                activityResultBack = true;
                PageLauncher.launchCustomerPay(HysNewPayQrcodeActivity.this, sdkTicketDeliveryType, 2009);
                break;
            case R.id.customer_integral_ll:
                activityResultBack = true;
                PageLauncher.launchForResult(this, 2011);
                break;
            case R.id.food_card_ll:
                activityResultBack = true;
                PageLauncher.launchForResult(this, 2012);
                break;
            case R.id.cancel_btn:
                cancelPressed = true;
                showCloseConfirm();
                break;
            case R.id.face_pay_ll:
                if (ViewUtils.isFastDoubleClick()) {
                    return;
                }
                WxApiHelper.goWxFacePay(this, new WxApiHelper.WxApiAuthInfoCallBack() {
                    @Override
                    public void errorToast(String errorMessage) {
                        showMessage(errorMessage);
                    }
                }, new WxApiHelper.WxApiPayCallBack() {
                    @Override
                    public void paySuccess(String orderNo, String pingPayId) {
                        completePaySuccess("wxpayInStore");
                    }

                    @Override
                    public void payFail(String errorMessage) {
                        showMessage(errorMessage);
                    }
                });
                break;
        }
    }

    /**
     * Without a local order there is nothing to cancel, so the screen closes; otherwise the cancel
     * answer in onHttpRespond chooses between settling a late payment and closing.
     */
    private void checkCancelStatus() {
        AppLogger.log("cancelStatus");
        if (localOrderNo == null) {
            completePay();
            return;
        }
        String tag = this.tag + "cancelStatus";
        OnlinePayApi.cancelPayOrder(localOrderNo, null, tag);
        addRequestTag(tag);
        showLoading(R.string.validate_pay_result);
    }

    /**
     * Only responses whose tag is still in requestTags are handled, so cancelled or cleared
     * requests are ignored. Tags are this.tag plus a suffix, and each branch tests its suffix with
     * contains.
     */
    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        AppLogger.log("data tag = " + apiRespondData.getTag() + ", isSuccess = " + apiRespondData.isSuccess() + ", msg = " + apiRespondData.getAllErrorMessage());
        String tag = apiRespondData.getTag();
        if (requestTags.contains(tag)) {
            dismissLoading();
            if (apiRespondData.isSuccess()) {
                if (tag.contains("generalGetPayCode")) {
                    PayQrCodeData payQrCodeData = (PayQrCodeData) apiRespondData.getResult();
                    // localOrderNo is stored even when no codes come back.
                    localOrderNo = payQrCodeData.getLocalOrderNo();
                    List<SdkQrCodeData> qrCodeDatas = payQrCodeData.getSdkQrCodeDatas();
                    // No codes leaves nothing to pay with, so the screen closes with result 1.
                    if (qrCodeDatas == null || qrCodeDatas.size() == 0) {
                        showTip(R.string.customer_pay_none);
                        setResult(1);
                        finish();
                    } else {
                        if (qrCodeDatas.size() < 3 || qrCodeDatas.size() % 2 == 1) {
                            paymentGv.setNumColumns(1);
                        }
                        paymentGv.setAdapter(new PayQrcodeAdapter(qrCodeDatas));

                        // The countdown starts only once codes are shown, together with one status
                        // poll; timeouts reissue the poll below.
                        payCountDownTimer = new PayCountDownTimer(3 * 60000, 1000);
                        payCountDownTimer.start();

                        String waitTag = this.tag + "waitForUserPayingStatus";
                        OnlinePayApi.queryPayStatus(localOrderNo, waitTag, ApiRequest.nextRequestId());
                        addRequestTag(waitTag);
                        AppLogger.log("validateOnlinePayStatus localOrderNo = " + localOrderNo);
                    }
                }

                if (tag.contains("waitForUserPayingStatus")) {
                    String payMethod = ((PayStatusData) apiRespondData.getResult()).paymethod;
                    AppLogger.log("externalOrderNo...." + ((PayStatusData) apiRespondData.getResult()).externalOrderNo);
                    // Only a non-null external order number replaces the empty default, which
                    // doPay sets as the platform order number.
                    if (((PayStatusData) apiRespondData.getResult()).externalOrderNo != null) {
                        externalOrderNo = ((PayStatusData) apiRespondData.getResult()).externalOrderNo;
                    }
                    // With face pay on, a WeChat-style method (the in-store name or one containing
                    // the WeChat label) is reported through WxApiHelper before settling.
                    if (TokenStore.isFacePayEnabled() && (payMethod.equals("wxpayInStore") || payMethod.contains("微信"))) {
                        WxApiHelper.preReportOrder(localOrderNo);
                    }
                    completePaySuccess(payMethod);
                }

                if (tag.contains("generalCodeCheckRequest")) {
                    // The same report for scanned codes uses the order number from the scan
                    // check's answer.
                    if (TokenStore.isFacePayEnabled() && salePayMethod != null && (salePayMethod.equals("wxpayInStore") || salePayMethod.contains("微信"))) {
                        PosScanClientRespone posScanClientRespone = (PosScanClientRespone) apiRespondData.getResult();
                        if (posScanClientRespone != null) {
                            WxApiHelper.preReportOrder(posScanClientRespone.getLocalOrderNo());
                        }
                    }
                    completePaySuccess(salePayMethod);
                }
                if (tag.contains("cancelStatus")) {
                    dismissLoading();
                    PayCancelData payCancelData = (PayCancelData) apiRespondData.getResult();
                    if (payCancelData != null) {
                        AppLogger.log("payCancelData..." + payCancelData.toString());
                    }
                    // A payment counts only when the answer says paid and names a method; that
                    // method is what gets settled.
                    if (payCancelData != null && payCancelData.isPayed() && payCancelData.getPayResult() != null && payCancelData.getPayResult().getPaymethod() != null) {
                        AppLogger.log("payCancelData..." + payCancelData.toString());
                        completePaySuccess(payCancelData.getPayResult().getPaymethod());
                    } else {
                        if (cancelPressed) {
                            setResult(RESULT_CANCELED);
                            finish();
                        } else {
                            completePay();
                        }
                    }
                }
            } else {
                VolleyError error = apiRespondData.getVolleyError();
                // A null VolleyError means the server answered with an error of its own; its
                // message is shown and the screen closes.
                if (tag.contains("generalGetPayCode")) {
                    if (error == null) {
                        showMessage(apiRespondData.getAllErrorMessage());
                        completePay();
                    } else if (error.getClass() == TimeoutError.class) {
                        --getCodeRetryCount;
                        AppLogger.log("getCodeRetryTime = " + getCodeRetryCount);
                        if (getCodeRetryCount > 0) {
                            String payCodeTag = this.tag + "generalGetPayCode";
                            OnlinePayApi.requestPayCode(RamStatic.loginData.saleSn, RamStatic.loginData.saleData.amount, qrPayMethodNames, payCodeTag);
                            addRequestTag(payCodeTag);
                        } else {
                            showTip(R.string.get_pay_code_error);
                            completePay();
                        }
                    } else {
                        // Other errors close the screen, after an account dialog when offline
                        // (every button closes) or a message when online.
                        if (!NetworkUtil.isNetworkAvailable()) {
                            AccountDialogHelper accountDialogHelper = AccountDialogHelper.create();
                            accountDialogHelper.setCallback(new DialogCallbacks.DialogCallback() {
                                @Override
                                public void onNegative() {
                                    completePay();
                                }

                                @Override
                                public void onPositive(Intent data) {
                                    completePay();
                                }

                                @Override
                                public void onDismissed() {
                                    completePay();
                                }
                            });
                            accountDialogHelper.show(this);
                        } else {
                            showMessage(error.toString());
                            completePay();
                        }
                    }
                }

                if (tag.contains("waitForUserPayingStatus")) {
                    if (error == null) {
                        showMessage(apiRespondData.getAllErrorMessage());
                        completePay();
                    } else if (error.getClass() == TimeoutError.class) {
                        // At zero nothing is reissued; the running countdown's end then decides.
                        --waitPayRetryCount;
                        AppLogger.log("validateOnlinePayRetryTime = " + waitPayRetryCount);
                        if (waitPayRetryCount > 0) {
                            String waitTag = this.tag + "waitForUserPayingStatus";
                            OnlinePayApi.queryPayStatus(localOrderNo, waitTag, ApiRequest.nextRequestId());
                            addRequestTag(waitTag);
                        }
                    } else {
                        // Other poll errors stop the countdown and hand over to the network-error
                        // flow, now or at the next resume.
                        if (payCountDownTimer != null) {
                            payCountDownTimer.cancel();
                        }

                        if (isResumed) {
                            showNetworkError();
                        } else {
                            onlineResume = true;
                        }
                    }
                }
                if (tag.contains("cancelStatus")) {
                    dismissLoading();
                    // A server-side error closes at once; a transport error keeps the order open
                    // and goes through the network-error flow.
                    if (error == null) {
                        showMessage(apiRespondData.getAllErrorMessage());
                        completePay();
                    } else {
                        if (payCountDownTimer != null) {
                            payCountDownTimer.cancel();
                        }

                        if (isResumed) {
                            showNetworkError();
                        } else {
                            onlineResume = true;
                        }
                    }
                }
                // A failed scan check only re-enables scanning; codes and countdown keep running.
                if (tag.contains("generalCodeCheckRequest")) {
                    if (error == null) {
                        showMessage(apiRespondData.getAllErrorMessage());
                    }
                    recentScanCode = false;
                }
            }
        }
    }

    /**
     * Three-minute timer started when codes arrive, or at once when there are none. Each tick
     * stores whole seconds left, e.g. 179500 ms gives 179, and shows them on the cancel button.
     */
    class PayCountDownTimer extends CountDownTimer {
        public PayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // On expiry the order is cancelled and the screen closes, unless another pay page is
            // open; then the cancel button is only hidden and that page's return decides.
            if (!activityResultBack && !WxApiHelper.hasGoFacePayPage) {
                if (RamStatic.clientScanOnlyMethods.size() > 0) {
                    cancelBtn.setVisibility(View.INVISIBLE);
                    checkCancelStatus();
                } else {
                    completePay();
                }
            } else {
                cancelBtn.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            restTime = millisUntilFinished / 1000;
            cancelBtn.setText(getString(R.string.customer_pay_qrcode_cancel, restTime + ""));
        }
    }

    /**
     * Adapter for the QR cards whose constructor also resizes the grid: a fixed 1100 px height for
     * more than two cards, else wrap content, both with 57 px top and 87 px bottom margins.
     */
    class PayQrcodeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<SdkQrCodeData> payItems;

        public PayQrcodeAdapter(List<SdkQrCodeData> payItems) {
            this.payItems = payItems;
            if (payItems.size() > 2) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1100);
                layoutParams.setMargins(0, 57, 0, 87);
                paymentGv.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 57, 0, 87);
                paymentGv.setLayoutParams(layoutParams);
            }

            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return payItems.size();
        }

        @Override
        public Object getItem(int position) {
            return payItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.hys_item_pay_qrcode, null, false);
            }

            // A recycled cell keeps its holder in its tag; a fresh cell gets a new one.
            ViewHolder vh = (ViewHolder) convertView.getTag();
            if (vh == null) {
                vh = new ViewHolder();
            }

            // Binding is skipped when the holder already shows this position with a code;
            // boundPosition is set only once a code is drawn, so spinner cells rebind on each call
            // until their code arrives.
            if (vh.boundPosition != position) {
                vh.bindViews(convertView);
                vh.bindPosition(position);
                convertView.setTag(vh);
            }

            return convertView;
        }

        class ViewHolder {
            private ProgressBar progressBar;
            ImageView qrcodeIv;
            ImageView payIcon;
            LinearLayout qrcodeLayout;
            TextView hintTv;
            TextView amountTv;
            int boundPosition = -1;

            void bindViews(View convertView) {
                qrcodeIv = (ImageView) convertView.findViewById(R.id.qrcode_iv);
                progressBar = (ProgressBar) convertView.findViewById(R.id.pb);
                hintTv = (TextView) convertView.findViewById(R.id.hint_tv);
                payIcon = (ImageView) convertView.findViewById(R.id.qrcode_icon);
                qrcodeLayout = (LinearLayout) convertView.findViewById(R.id.qrcode_ll);
                amountTv = (TextView) convertView.findViewById(R.id.tv_amount);
            }

            /**
             * Draws one card: the QR bitmap at qrcodeWidth when a code exists, otherwise a spinner
             * and loading text. Every card shows the full sale amount. Style is chosen from the
             * method name, and the last branch applies only with a bitmap, so another method
             * without a code keeps just spinner and amount.
             */
            @TargetApi(16)
            void bindPosition(int position) {
                final SdkQrCodeData data = payItems.get(position);
                String payMethod = data.getPaymethod();
                String qccode = data.getQrCodeData();
                Bitmap bitmap = null;
                if (qccode != null) {
                    progressBar.setVisibility(View.GONE);
                    bitmap = QuickQRcodeEncoder.q(qccode, qrcodeWidth);
                    boundPosition = position;
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    hintTv.setText(getString(R.string.loading));
                }
                amountTv.setText(AppConstants.currencySymbol + NumberUtils.formatAmount(RamStatic.loginData.saleData.amount));
                if (payMethod.equals("支付宝") || payMethod.equals("alipayInStore") || payMethod.contains("支付宝.clientscanpos")) {
                    if (qccode != null) {
                        hintTv.setText(R.string.hys_tv_alipay);
                    }
                    qrcodeIv.setImageBitmap(bitmap);
                    payIcon.setBackgroundResource(R.drawable.hys_icon_alipay);
                    qrcodeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_pay_qrcode_alipay));
                } else if (payMethod.equals("微信") || payMethod.equals("wxpayInStore") || payMethod.contains("微信.clientscanpos")) {
                    if (qccode != null) {
                        hintTv.setText(R.string.hys_tv_weixin);
                    }
                    qrcodeIv.setImageBitmap(bitmap);
                    payIcon.setBackgroundResource(R.drawable.hys_icon_weixin);
                    qrcodeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_pay_qrcode_weixin));
                } else if (payMethod != null && bitmap != null) {
                    if (qccode != null) {
                        hintTv.setText("扫一扫支付");
                    }
                    qrcodeIv.setImageBitmap(bitmap);
                    qrcodeLayout.setBackgroundColor(Color.parseColor("#0085c3"));
                }
            }
        }
    }

    /**
     * 打开串口
     */
    private void openSerialPort() {
        // The device path is the serial_port entry at TokenStore's index; serials is loaded in
        // resetAndRequestPayCode, so that must have run first. Any failure is logged and leaves
        // serialPort null, so no streams or threads start.
        try {
            serialPortHelper = new SerialPortHelper();
            int mSerial = TokenStore.getSerialPortIndex();
            serialPort = serialPortHelper.open(serials[mSerial], baudrate);
        } catch (SecurityException e) {
            AppLogger.log("You do not have read/write permission to the serial port");
        } catch (IOException e) {
            AppLogger.log("The serial port can not be opened for an unknown reason");
        } catch (InvalidParameterException e) {
            AppLogger.log("Please configure your serial port first");
        } catch (Exception e) {
            AppLogger.log("exception...");
        }

        if (serialPort != null) {
            serialOutput = serialPort.getOutputStream();
            serialInput = serialPort.getInputStream();

            // Both threads read the stream fields set just above, which is why they are assigned
            // first; port IO stays off the UI thread.
            new SerialInitThread().start();
            // Create a receiving thread
            serialReaderThread = new SerialReaderThread();
            serialReaderThread.start();
        }
    }

    /**
     * 传递读取的二维码到主线程
     *
     * @param readCodes 串口读到的数据
     */
    private void postSerialCode(final StringBuffer readCodes) {
        // Scans go to the UI thread so they share submitScannedCode with the key listener. A read
        // of exactly 19 characters loses its last one, giving 18; other lengths pass unchanged.
        runOnUiThread(new Runnable() {
            public void run() {
                if (readCodes != null && readCodes.length() > 0) {
                    String outcode = readCodes.toString();
                    if (outcode.length() == 19) {
                        outcode = outcode.substring(0, outcode.length() - 1);
                    }
                    AppLogger.log("outfrom..." + outcode);
                    submitScannedCode(outcode);
                }
            }
        });
    }

    private void submitScannedCode(String authCode) {
        // Classifies the code, maps it to an enabled online method, then sends one check tagged
        // generalCodeCheckRequest, answered in onHttpRespond. Codes that cannot be classified or
        // have no matching method only show a tip and leave scanning open.
        if (!recentScanCode) {
            String payType = RamStatic.classifyPayType(authCode);

            if ("other".equals(payType)) {
                showTip(R.string.cannot_identify);
                return;
            }

            SdkCustomerPayMethod posScanMethod = RamStatic.findOnlinePayMethod(payType);
            if (posScanMethod != null) {
                salePayMethod = posScanMethod.getName();
            } else {
                showTip(R.string.cannot_pos_scan);
                return;
            }
            // Set before the request goes out, so codes arriving while it runs are dropped.
            recentScanCode = true;
            showLoading(R.string.waiting_pay);
            String tag = this.tag + "generalCodeCheckRequest";
            OnlinePayApi.requestCodeCheck(RamStatic.loginData.saleSn, RamStatic.loginData.saleData.amount, salePayMethod, authCode, tag, ApiRequest.nextScanRequestId());
            addRequestTag(tag);
        }
    }

    /**
     * 初始化串口
     */
    private class SerialInitThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                // Without an open port there is nothing to configure.
                if (serialOutput == null) {
                    return;
                }

                // The four commands go out in order, 200 ms apart.
                serialOutput.write(scannerInitCmd1);
                Thread.sleep(200);
                serialOutput.write(scannerInitCmd2);
                Thread.sleep(200);
                serialOutput.write(scannerInitCmd3);
                Thread.sleep(200);
                serialOutput.write(scannerInitCmd4);
                Thread.sleep(200);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取串口
     */
    private class SerialReaderThread extends Thread {

        @Override
        public void run() {
            super.run();
            // Polls every 100 ms and forwards whatever bytes are available as one chunk. It stops
            // when the input is gone, the screen is no longer resumed, a read fails or the
            // interrupt flag is seen here; onResume starts a new reader.
            while (!isInterrupted()) {
                try {
                    if (serialInput == null || !isResumed) {
                        return;
                    }
                    int nRead = serialInput.available();
                    if (nRead > 0) {
                        StringBuffer stringBuffer = new StringBuffer();
                        byte[] buffer = new byte[nRead];
                        serialInput.read(buffer);
                        // Each byte is cast to one char with no charset decoding.
                        for (byte b : buffer) {
                            stringBuffer.append((char) b);
                        }
                        postSerialCode(stringBuffer);
                    }
                    // 延时
                    Thread.sleep(100);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
