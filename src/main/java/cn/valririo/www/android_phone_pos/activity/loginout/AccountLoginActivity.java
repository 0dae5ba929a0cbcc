/*
 * Runs the account login screen: it watches the two input fields and, on submit, looks up the
 * account's area domains, signs in, starts an account sync, and finally stores the logged-in
 * account and opens the next screen. Each network step goes into the shared request queue under a
 * tag built from the activity tag and a step suffix, and responses come back through
 * onHttpRespond, which picks the next step by that suffix. Progress events drive loginMainPb, and
 * a value of 100 completes the login, while a visible loginSubPb marks a login in flight and
 * blocks repeat submits and the back key. account, password, isMaster and valririoTocken are
 * filled along the way and read again when progress reaches 100. A demo-account path fills the
 * fields from a stored or downloaded configuration and reuses the same login click.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.util.AppExiter;
import cn.valririo.www.android_phone_pos.activity.comm.CommWebActivity;
import cn.valririo.www.android_phone_pos.app.ValririoApp;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.AccountSync;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.l.json.JsonUtil;
import cn.valririo.www.anim.CryptoUtil;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.vo.SdkConfiguration;
import cn.valririo.www.vo.SdkUser;

import com.andreabaccega.widget.FormEditText;
import com.squareup.otto.Subscribe;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginActivity extends BaseActivity {
    @Bind(R.id.account_name_et)
    FormEditText accountNameEt;
    @Bind(R.id.account_clear_iv)
    ImageView accountClearIv;
    @Bind(R.id.account_psw_et)
    FormEditText accountPswEt;
    @Bind(R.id.password_clear_iv)
    ImageView passwordClearIv;
    @Bind(R.id.login_main_pb)
    ProgressBar loginMainPb;
    @Bind(R.id.login_sub_pb)
    ProgressBar loginSubPb;
    @Bind(R.id.login_btn)
    RelativeLayout loginBtn;
    @Bind(R.id.regist_btn)
    TextView registBtn;
    @Bind(R.id.try_btn)
    TextView tryBtn;
    @Bind(R.id.quick_login_tv)
    TextView quickLoginTv;

    /**
     * Captured from the fields at submit time and reused by signing, sync and the final save, so
     * editing the fields during a login does not change it.
     */
    private String account;
    private String password;
    private ValririoTocken valririoTocken;
    /**
     * Set from the sign-in response; if parsing throws, it keeps its earlier value (false on a
     * first attempt) and the flow still goes on.
     */
    private boolean isMaster;
    /**
     * Decremented on each failed domain query: starting at 5, failures take it to 4, 3, 2 and 1
     * with a new query each time, and at 0 the login stops, so at most five queries are sent.
     */
    private int domainRetryCount = 5;

    /**
     * Step suffixes appended to the activity tag; onHttpRespond matches them with contains,
     * testing login, then domain, then bindDevice, then the trial suffix.
     */
    private final String loginTag = "login";
    private final String bindDeviceTag = "bindDevice";
    private final String domainTag = "domain";
    private final String messageTag = "message";
    private final String saveSnTag = "saveSN";

    private SdkConfiguration sdkConfiguration;
    private ValririoAccount demoUser;

    /**
     * Runs before onCreate; without a stored configuration demoUser stays null and the try button
     * asks the server for one.
     */
    public AccountLoginActivity() {
        sdkConfiguration = TokenStore.loadSdkConfiguration();
        if (sdkConfiguration != null) {
            demoUser = sdkConfiguration.getDemoUser();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_login_new);
        ButterKnife.bind(this);
        afterViewsBound();

        // The trial button is hidden for one company setting.
        if (AppSettings.company.equals("nong365")) {
            tryBtn.setVisibility(View.GONE);
        }

        accountNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the icon's space, so the field does not shift
                // as text appears.
                if (s.length() > 0) {
                    accountClearIv.setVisibility(View.VISIBLE);
                } else {
                    accountClearIv.setVisibility(View.INVISIBLE);
                }

                // Each watcher checks the other field as well, since either may be the last to
                // change; the button is enabled only while both are non-empty.
                if (s.length() > 0 && accountPswEt.length() > 0) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        accountPswEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    passwordClearIv.setVisibility(View.VISIBLE);
                } else {
                    passwordClearIv.setVisibility(View.INVISIBLE);
                }

                if (s.length() > 0 && accountNameEt.length() > 0) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        accountPswEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a key-down with a DONE or null action submits; a null event falls through
                // to false and leaves default handling in place.
                if (event != null) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_NULL) {
                            loginBtn.performClick();
                            return true;
                        }
                    }
                }

                return false;
            }
        });

        // Starts disabled because the watchers have not fired yet and both fields begin empty.
        loginBtn.setEnabled(false);
    }

    @OnClick({R.id.account_clear_iv, R.id.password_clear_iv, R.id.quick_login_tv, R.id.login_btn, R.id.regist_btn, R.id.try_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_clear_iv:
                accountNameEt.setText("");
                accountNameEt.requestFocus();
                break;
            case R.id.password_clear_iv:
                accountPswEt.setText("");
                accountPswEt.requestFocus();
                break;
            case R.id.login_btn:
                // 正在处理的话，就不进行点击响应
                if (loginSubPb.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (!isNetworkReady()) {
                    return;
                }

                // A single & evaluates both checks, so the password field is validated even when
                // the account field fails.
                if (!(accountNameEt.testValidity() & accountPswEt.testValidity())) {
                    return;
                }

                ViewUtils.hideSoftInput(accountPswEt);

                showLoginProgress();

                account = accountNameEt.getText().toString();
                password = accountPswEt.getText().toString();

                // Local data and cache are cleared before the first request, so they are reset
                // even if the login later fails.
                DbHelper.resetData();
                DbHelper.resetCache();
                // Starts the chain: a domain success sends checkLogin, and a sign-in success
                // starts the sync and saveSn and reports progress.
                queryAreaDomain(account);

                break;
            case R.id.regist_btn:
                if (!isNetworkReady()) {
                    return;
                }

                // A non-empty register URL opens it in the web screen; otherwise the built-in
                // register screen is used.
                if (StringUtils.hasText(PosApplication.payMethodManager.getRegisterUrl())) {
                    Intent intentRegist = new Intent(this, CommWebActivity.class);
                    intentRegist.putExtra("args_url", PosApplication.payMethodManager.getRegisterUrl());
                    ActivityNavigator.startActivity(this, intentRegist);
                } else {
                    ActivityNavigator.startRegister(this);
                }
                break;
            case R.id.try_btn:
                if (!isNetworkReady()) {
                    return;
                }

                if (demoUser == null) {
                    requestTryAccount(ViewUtils.getDeviceId());
                } else {
                    loginDemoUser();
                }
                break;
            case R.id.quick_login_tv:
                ViewUtils.hideSoftInput(accountNameEt);
                ActivityNavigator.startQuickLogin(this);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ViewUtils.showSoftInput(accountNameEt);
    }

    @Override
    protected void onPause() {
        ViewUtils.hideSoftInput(accountNameEt);
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 处理返回事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed: it exits the app only when no login is in flight and is
            // ignored otherwise.
            if (loginSubPb.getVisibility() != View.VISIBLE) {
                AppExiter.exitApp();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 3 fills both fields and submits, code 95 closes this screen, and code 135 fills
        // only the account and only when it is non-empty.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                String acc = data.getStringExtra("account");
                String psw = data.getStringExtra("password");

                accountNameEt.setText(acc);
                accountPswEt.setText(psw);

                // onActivityResult runs on the main thread, so runOnUiThread performs the click
                // right away, after both fields are set.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginBtn.performClick();
                    }
                });
            }
        } else if (requestCode == 95) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 135) {
            if (resultCode == RESULT_OK) {
                String acc = data.getStringExtra("account");

                if (!TextUtils.isEmpty(acc)) {
                    accountNameEt.setText(acc);
                }
            }
        }
    }

    public void requestTryAccount(String deviceId) {
        String url = ApiConfig.getUrl("mobile/visitor/configuration/get/");
        // Copies the shared common params so adding deviceId does not change them for other
        // requests.
        Map<String, Object> paramMap = new HashMap<>(ApiConfig.commonParams);
        paramMap.put("deviceId", deviceId);
        String tagStr = tag + "product-getTryAccount";
        ApiRequest request = new ApiRequest(url, paramMap, null, tagStr);
        PosApplication.getRequestQueue().add(request);
        registerRequestTag(tagStr);
        showLoading("获取体验账号……");
    }

    private void loginDemoUser() {
        // A demo user that fails isCorrect only shows a toast; otherwise onClick is called
        // directly, skipping the debouncing listener but passing through the same progress,
        // network and validity checks.
        if (demoUser.isCorrect()) {
            accountNameEt.setText(demoUser.getAccount());
            accountPswEt.setText(demoUser.getPassword());
            onClick(loginBtn);
        } else {
            showToastDefault("测试账号出错，请联系我们客服解决");
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData ard) {
        String tagStr = ard.getTag();

        // 若非本界面发出的网络请求，则忽略响应事件
        if (!acceptedTags.contains(tagStr)) {
            return;
        }

        if (tagStr.contains(loginTag)) {
            if (ard.isSuccess()) {
                try {
                    JSONObject jsonObject = new JSONObject(ard.getRaw());
                    // isMaster defaults to false when absent; the nested user string is parsed
                    // once and the same object goes to both sdkUser and store.
                    isMaster = jsonObject.optBoolean("isMaster", false);
                    RamStatic.sdkUser = RamStatic.store = JsonUtil.getInstance().fromJson(jsonObject.optString("user"), SdkUser.class);
                    TokenStore.saveUser(RamStatic.sdkUser);
                    // getString throws when token is missing, leaving valririoTocken unchanged;
                    // the catch only prints the trace.
                    String tokenString = jsonObject.getString("token");
                    valririoTocken = JsonUtil.getInstance().fromJson(tokenString, ValririoTocken.class);

                    AppLogger.debug("chl", "login get accesstoken == " + (valririoTocken.getAccessToken() != null));
                    AppLogger.debug("chl", "login get refreshtoken == " + (valririoTocken.getRefreshToken() != null));
                    AppLogger.info("XXXX isMaster = " + isMaster);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final ValririoAccount newAccount = new ValririoAccount(account, password, isMaster);
                newAccount.setValririoTocken(valririoTocken);
                // The sync runs on a daemon thread, off the main thread, and does not keep the JVM
                // alive on exit.
                Thread syncThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AccountSync.sync(newAccount, false, ValririoApp.instance.getDeviceInfo());
                    }
                });
                syncThread.setDaemon(true);
                syncThread.start();

                saveSn();

                // Progress 20 marks sign-in as done; onProgress is called directly rather than
                // through the bus.
                ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.setProgress(20);
                onProgress(progressEvent);
            } else {
                hideLoginProgress();

                try {
                    String raw = ard.getRaw();
                    // Failure reporting: blank body or blank message gives the generic sync error,
                    // code 1032 gives the account/password string, and any other code or a null
                    // code shows the server's message, e.g. {"message":"x"} with no code shows x.
                    if (StringUtils.isBlank(raw)) {
                        hideLoginProgress();

                        showToastResourceDefault(R.string.http_error_sync);
                    } else {
                        JSONObject messageJson = new JSONObject(raw);
                        if (StringUtils.isBlank(messageJson.optString(messageTag))) {
                            showToastResourceDefault(R.string.http_error_sync);
                            loginMainPb.setProgress(0);
                        } else {
                            Integer errorCode = ard.getErrorCode();
                            if (errorCode == null) {
                                showToastDefault(messageJson.optString(messageTag));
                            } else {
                                if (errorCode.intValue() == 1032) {
                                    showToastResourceDefault(R.string.http_error_account_password);
                                } else {
                                    showToastDefault(messageJson.optString(messageTag));
                                }
                            }
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    showToastResourceDefault(R.string.http_error_sync);
                }
            }
        } else if (tagStr.contains(domainTag)) {
            if (ard.isSuccess()) {
                // The cast matches the AreaDomainConfig[] result type that queryAreaDomain asked
                // for.
                AreaDomainConfig[] areaDomainConfigArr = (AreaDomainConfig[]) ard.getResult();
                List<AreaDomainConfig> areaDomainConfigs = Arrays.asList(areaDomainConfigArr);
                // Domains are stored in memory and in TokenStore before checkLogin builds its URL.
                ApiConfig.saveDomains(areaDomainConfigs);
                TokenStore.saveAreaDomains(areaDomainConfigs);

                checkLogin();

                ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.setProgress(10);
                onProgress(progressEvent);
            } else {
                domainRetryCount--;
                if (domainRetryCount > 0) {
                    queryAreaDomain(account);
                } else {
                    hideLoginProgress();
                    showToastResourceDefault(R.string.get_dispatch_error);
                }
            }
        } else if (tagStr.contains(bindDeviceTag)) {
            if (ard.isSuccess()) {
                // Success resends the sign-in; failure ends the login and shows the server
                // message.
                checkLogin();
            } else {
                hideLoginProgress();

                showToastDefault(ard.getMessage());
            }
        } else if (tagStr.contains("product-getTryAccount")) {
            // The loading dialog closes on either outcome; a success replaces the stored
            // configuration and then tries the demo login.
            hideLoading();
            if (ard.isSuccess()) {
                String dataJson = ard.getRaw();
                AppLogger.info(dataJson);

                sdkConfiguration = JsonUtil.getInstance().fromJson(dataJson, SdkConfiguration.class);
                TokenStore.saveSdkConfiguration(sdkConfiguration);

                AppLogger.info("sdkConfiguration = " + sdkConfiguration);

                demoUser = sdkConfiguration.getDemoUser();
                AppLogger.info("demoUser = " + demoUser);

                loginDemoUser();
            } else {
                showToastDefault(ard.getMessage());
            }
        }
    }

    @Subscribe
    public void onProgress(ProgressEvent progressEvent) {
        // Events arriving after the screen starts finishing are ignored, so a late 100 does not
        // open a second screen.
        if (isFinishing()) {
            return;
        }

        final int progress = progressEvent.getProgress();
        AppLogger.info("XXXXXX progress = " + progress);
        // Events may be posted from any thread, so the widget updates are moved to the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Values of 0 or more set the bar, 100 also completes the login, -1 ends the login
                // without a message, and anything below -1 is ignored.
                if (progress > -1) {
                    loginMainPb.setProgress(progress);
                    if (progress == 100) {
                        // Built from the values captured at submit and the token from the sign-in
                        // response.
                        final ValririoAccount valririoAccount = new ValririoAccount(account, password, isMaster);
                        valririoAccount.setValririoTocken(valririoTocken);
                        TokenStore.saveAccount(valririoAccount);

                        // Read back from TokenStore so RamStatic holds the stored copy.
                        RamStatic.valririoAccount = TokenStore.getValririoAccount();

                        CrashReport.setUserId(RamStatic.valririoAccount.getAccount());
                        com.e.a.b_2.fF(RamStatic.valririoAccount.getAccount());

                        DbHelper.setSyncStatus(58);

                        // Puts the account into the shared common params, so later requests built
                        // from them carry it.
                        ApiConfig.commonParams.put("account", RamStatic.valririoAccount.getAccount());

                        // Zeroes the last sync time both in memory and in storage.
                        DbHelper.lastSyncTime = 0L;
                        TokenStore.saveSyncTime(0L);

                        PosApplication.initLoginState();

                        TokenStore.setLoggedIn(true);

                        // 登录成功后跳转下一界面
                        if ("selfhelpH5".equals(AppSettings.company)) {
                            Intent intent = new Intent(AccountLoginActivity.this, H5LoginActivity.class);
                            startActivity(intent);
                        } else {
                            ActivityNavigator.startMain(AccountLoginActivity.this);
                        }
                        finish();
                    }
                } else if (progress == -1) {
                    hideLoginProgress();
                }
            }
        });
    }

    private void queryAreaDomain(String account) {
        // The account is trimmed and URI-encoded, e.g. " ab c" becomes "ab%20c".
        String url = ApiConfig.dispatchBaseUrl + "valririo-dispatch/dispatch/queryAreaDomainConfig.do?account=" + Uri.encode(account.trim());
        String tagStr = tag + domainTag;
        // Sends no parameters; the response is parsed into AreaDomainConfig[], which the domain
        // branch casts back.
        ApiRequest request = new ApiRequest(url, new HashMap(0), AreaDomainConfig[].class, tagStr);
        PosApplication.getRequestQueue().add(request);
        registerRequestTag(tagStr);
    }

    private void checkLogin() {
        AppLogger.info("xxxx checkLogin");
        String url = ApiConfig.getUrl("auth/user/signin/");
        // The password is not sent as a parameter; it only keys the signature made over the JSON
        // of these two entries.
        Map<String, Object> paramMap = new HashMap<>(3);
        paramMap.put("account", account);
        paramMap.put("terminalType", 200);

        String tagStr = tag + loginTag;
        String sign = CryptoUtil.sign(JsonUtil.getInstance().toJson(paramMap), password);
        ApiRequest request = new ApiRequest(url, paramMap, null, tagStr, sign);
        PosApplication.getRequestQueue().add(request);
        AppLogger.info("xxxx checkLogin end");
        registerRequestTag(tagStr);
    }

    // 显示正在登录的进度
    private void showLoginProgress() {
        // The visibility of loginSubPb is the busy flag read by onClick and onKeyDown; register
        // and trial stay disabled until hideLoginProgress.
        loginSubPb.setVisibility(View.VISIBLE);

        registBtn.setEnabled(false);
        tryBtn.setEnabled(false);
    }

    // 隐藏正在登录的进度
    private void hideLoginProgress() {
        loginSubPb.setVisibility(View.INVISIBLE);
        // Also returns the main bar to 0, so the next attempt starts from an empty bar.
        loginMainPb.setProgress(0);

        registBtn.setEnabled(true);
        tryBtn.setEnabled(true);
    }

    private void saveSn() {
        // Runs only for one company setting and only when a serial number is available; the
        // request is signed with the password like the sign-in.
        if (AppSettings.company.equals("landiERP")) {
            String sn = PosApplication.payMethodManager.getSn();
            AppLogger.debug("chl", "sn == " + sn);
            if (sn != null) {
                String url = ApiConfig.joinUrl(ApiConfig.crmBaseUrl, "pos/v1/agentSpecifyApi/saveSnToCrmForLianLandicorp");
                Map<String, Object> paramMap = new HashMap<>(2);
                paramMap.put("account", account);
                paramMap.put("sn", sn);
                String tagStr = tag + saveSnTag;
                String sign = CryptoUtil.sign(JsonUtil.getInstance().toJson(paramMap), password);
                ApiRequest request = new ApiRequest(url, paramMap, null, tagStr, sign);
                PosApplication.getRequestQueue().add(request);
                registerRequestTag(tagStr);
            }
        }
    }
}
