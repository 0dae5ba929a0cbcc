/*
 * Keeps the app's settings and login state in one private SharedPreferences file, using static
 * methods only and no instances. Every getter reads its key again on each call and falls back to a
 * hard-coded default. Every setter writes one key and commits with apply(), so later reads see the
 * value at once while the disk write happens in the background. Objects such as the account, shop
 * user, configuration, USB printer and area domains travel as Gson JSON strings through putJson
 * and getJson, where storing null deletes the key. The clear and reset methods delete groups of
 * keys in one edit, so the matching getters drop back to their defaults.
 */
package cn.valririo.www.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkConfiguration;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.SdkUserOption;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's settings and login state, kept in SharedPreferences. Objects are stored as JSON.
 */
public class TokenStore {
    /**
     * Package-visible so other classes in this package can open the same file. Renaming it would
     * leave the old values behind and make every getter return its default.
     */
    static final String PREFS_NAME = "valririo_settings";

    /**
     * One Gson instance is shared by all calls. Gson keeps no per-call state, so sharing it across
     * threads is fine.
     */
    private static final Gson gson = new Gson();

    /**
     * Needs AppBootstrap's context to be set before the first call. Android caches
     * SharedPreferences per file name within a process, so calling this each time reuses the same
     * in-memory map.
     */
    static SharedPreferences prefs() {
        return AppBootstrap.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Passing null deletes the key instead of writing the JSON text null. That way getJson later
     * sees a missing value and returns null.
     */
    private static void putJson(String key, Object value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, gson.toJson(value)).apply();
        }
    }

    /**
     * Returns null when the key is missing or holds an empty string. A string that is not valid
     * JSON for clz makes Gson throw JsonSyntaxException, which is not caught here.
     */
    private static <T> T getJson(String key, Class<T> clz) {
        String json = prefs().getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, clz);
    }

    /**
     * Collects every removal on one Editor and applies once. Listeners and readers therefore see
     * the whole group vanish together rather than one key at a time.
     */
    private static void remove(String... keys) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    // Account and token

    public static void saveAccount(ValririoAccount account) {
        // The "account" key is read back by loadAccount and refreshToken. Of the clearing methods,
        // only clearLoginInfo removes it.
        putJson("account", account);
    }

    public static ValririoAccount loadAccount() {
        return getJson("account", ValririoAccount.class);
    }

    /**
     * Same result as loadAccount. Each call parses the JSON again, so every call returns a new
     * object and changes to it are not stored until saveAccount is called.
     */
    public static ValririoAccount readAccount() {
        return loadAccount();
    }

    /**
     * Another name for loadAccount, with the same behaviour on a missing key, which is null.
     */
    public static ValririoAccount getValririoAccount() {
        return loadAccount();
    }

    /**
     * Another name for saveAccount, so null here also deletes the stored account.
     */
    public static void setAccountInfo(ValririoAccount account) {
        saveAccount(account);
    }

    /** The signed-in shop (RamStatic.sdkUser: company, industry), read again at the next start. */
    public static void saveUser(SdkUser user) {
        // clearLoginInfo removes this key, but clear and clearLoginCache leave it.
        putJson("user", user);
    }

    /**
     * Returns null when no user was saved or the key was cleared.
     */
    public static SdkUser loadUser() {
        return getJson("user", SdkUser.class);
    }

    /**
     * A token is valid while it is set and the stored expiry time ("yyyy-MM-dd HH:mm:ss") has not passed.
     */
    public static boolean hasValidToken() {
        // A token key that is missing or empty counts as not logged in, whatever the expiry says.
        if (TextUtils.isEmpty(prefs().getString("token", null))) {
            return false;
        }
        // A missing expiry defaults to an empty string, and the return statement below treats that
        // as never expiring.
        String expireTime = prefs().getString("expireTime", "");
        // The format is fixed width with the largest field first, so plain string comparison
        // orders times the same way the clock does. Locale.US keeps the digits ASCII so they
        // compare correctly. The time is taken in the device's default time zone, so the stored
        // expiry must use that zone too.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // A strict greater-than is required, so an expiry string equal to the current second
        // already counts as expired.
        return TextUtils.isEmpty(expireTime) || expireTime.compareTo(now) > 0;
    }

    /**
     * Takes the token again from the stored account's access token.
     */
    public static void refreshToken() {
        // Reads the account JSON again instead of relying on a cached copy.
        ValririoAccount account = loadAccount();
        String token = null;
        // Both the account and its token object must be present; otherwise token stays null.
        if (account != null && account.getValririoTocken() != null) {
            token = account.getValririoTocken().getAccessToken();
        }
        // Editor.putString with null behaves like remove, so a missing account clears the token
        // and hasValidToken then returns false. The stored expireTime is left unchanged.
        setToken(token);
    }

    public static void clearLoginInfo() {
        // The widest logout: it drops the account and user JSON as well as the cashier session
        // keys. Settings and expireTime stay.
        remove("account", "user", "token", "loginCashier", "loggedIn", "cashierUid");
    }

    public static void clearLoginCache() {
        // Keeps account, user and cashierUid, so only the session token, cashier and logged-in
        // flag are reset.
        remove("token", "loginCashier", "loggedIn");
    }

    /**
     * Ends the cashier session.
     */
    public static void clear() {
        // Differs from clearLoginCache only by also dropping cashierUid. Account and user are
        // kept.
        remove("token", "loginCashier", "loggedIn", "cashierUid");
    }

    public static void setLoginCashier(SdkCashier cashier) {
        // Null removes the key. All three clear methods also remove "loginCashier".
        putJson("loginCashier", cashier);
    }

    public static SdkConfiguration loadSdkConfiguration() {
        // Returns null until saveSdkConfiguration or saveConfiguration has stored something.
        return getJson("sdkConfiguration", SdkConfiguration.class);
    }

    public static void saveSdkConfiguration(SdkConfiguration configuration) {
        putJson("sdkConfiguration", configuration);
    }

    public static void saveConfiguration(SdkConfiguration configuration) {
        // Same key and behaviour as saveSdkConfiguration.
        saveSdkConfiguration(configuration);
    }

    public static void saveUserOption(SdkUserOption userOption) {
        // Stored under "userOption". None of the clear or reset methods here remove it.
        putJson("userOption", userOption);
    }

    public static void setUsbInfo(SdkUsbInfo usbInfo) {
        // Null removes the key, so getUsbInfo returns null afterwards. clearPrinters removes the
        // same key.
        putJson("usbInfo", usbInfo);
    }

    /** The USB receipt printer the hardware settings added; null when none. */
    public static SdkUsbInfo getUsbInfo() {
        return getJson("usbInfo", SdkUsbInfo.class);
    }

    public static List<AreaDomainConfig> getAreaDomainConfigs() {
        // Read directly rather than through getJson, because getJson takes a Class and cannot
        // express the generic list type.
        String json = prefs().getString("areaDomainConfigs", null);
        if (TextUtils.isEmpty(json)) {
            // A missing key gives a new empty mutable list instead of null, so callers can iterate
            // or add without a null check.
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass keeps the element type at runtime. Without it, type
        // erasure would make Gson return maps instead of AreaDomainConfig objects.
        return gson.fromJson(json, new TypeToken<List<AreaDomainConfig>>() {
        }.getType());
    }

    public static void saveAreaDomains(List<AreaDomainConfig> areaDomainConfigs) {
        // Saving an empty list stores "[]", which reads back as an empty list. Saving null deletes
        // the key, which also reads back as an empty list.
        putJson("areaDomainConfigs", areaDomainConfigs);
    }

    // Values derived from other settings

    public static String getPrintPaperWidth() {
        // Reads the same "paperWidth" key, so the default is "58mm" here too.
        return getPaperWidth();
    }

    public static int getMarkNoStart() {
        // Returns getShiftNumStart, which is 1 when unset.
        return getShiftNumStart();
    }

    public static int getNextMarkNo() {
        // Returns the same stored start value as getMarkNoStart. Nothing is incremented or written
        // here, so repeated calls give the same number.
        return getShiftNumStart();
    }

    public static boolean isFacePayEnabled() {
        // True when either face-pay flag is on. resetFaceSettings clears both flags, so afterwards
        // this returns false.
        return isWeixinFaceEnabled() || isAlipayFaceEnabled();
    }

    public static boolean isAvailable() {
        // Reads the "categoryPrinters" flag through hasCategoryPrinters, which is false by
        // default.
        return hasCategoryPrinters();
    }

    public static BigDecimal getRevolvingAmount() {
        // Stored as text so the decimal value stays exact. The default "0" gives BigDecimal.ZERO's
        // value, and a stored text that is not a number makes the constructor throw
        // NumberFormatException.
        return new BigDecimal(prefs().getString("revolvingAmount", "0"));
    }

    /**
     * Stored as a comma separated list of 1 and 0; null when never set.
     */
    public static boolean[] getPayModeFlags() {
        // Null here is distinct from an all-false array, because it means the flags were never
        // saved or were cleared by clearPaymentRecords.
        String value = prefs().getString("payModeFlags", null);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // String.split drops trailing empty parts, so "1,0," gives two flags, not three.
        String[] parts = value.split(",");
        boolean[] flags = new boolean[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Only an exact "1" after trimming counts as true, so "1, 0, 1" gives true, false,
            // true and any other token such as "2" gives false.
            flags[i] = "1".equals(parts[i].trim());
        }
        return flags;
    }

    // Group resets

    public static void clearPaymentRecords() {
        // Afterwards getPayModeFlags and getPayModeLabel both return null.
        remove("payModeFlags", "payModeLabel");
    }

    public static void clearPrinters() {
        // Afterwards isBluetoothEnabled is false, the Bluetooth address is "", getUsbInfo is null
        // and isSerialPrinter is false.
        remove("bluetoothEnabled", "bluetoothDeviceAddress", "usbInfo", "serialPrinter");
    }

    public static void resetPrintOptions() {
        // Getters then return their defaults, for example paper width "58mm", receipt print true
        // and retry count 0. The "printCopyCount" and "kitchenCopyCount" keys written by
        // setReceiptCopies and setKitchenCopies are not in this list and stay.
        remove("paperWidth", "kitchenPaperMode", "kitchenW58", "tablePaperMode", "tableW58", "receiptPrint",
                "chitCopyCount", "lineSpacingIndex", "printRetryCount", "roundPrint", "autoPrint",
                "multiPrinter", "multiPrinterSplit", "kitchenSplit", "tableSplit");
    }

    public static void resetScannerSettings() {
        // Afterwards the scan type override is -1, the scan type mode is 1 and scanCode is true.
        // The "scanType" key written by setScannerType stays.
        remove("scanTypeOverride", "scanTypeMode", "scanCode", "barcodeScan", "scanPay");
    }

    public static void resetDisplaySettings() {
        // Afterwards customerDisplay is false, weighDisplay is true, the idle level is 0 and
        // touchScreen is false.
        remove("customerDisplay", "weighDisplay", "idleLevel", "touchScreen");
    }

    public static void resetLabelSettings() {
        remove("labelPrint", "weighPrint");
    }

    public static void resetFaceSettings() {
        // Also removes "rawdata", so getRawdata returns "" and isFacePayEnabled returns false
        // afterwards.
        remove("weixinFaceEnabled", "alipayFaceEnabled", "rawdata");
    }

    // Plain values

    public static int getCurrencyIndex() {
        // Reading a key as int that was written with another type makes SharedPreferences throw
        // ClassCastException. Each key here must therefore keep one type.
        return prefs().getInt("currencyIndex", 0);
    }

    public static int getCommType() {
        return prefs().getInt("commType", 0);
    }

    public static void setCommType(int value) {
        // Read back by getCommType, whose default is 0.
        prefs().edit().putInt("commType", value).apply();
    }

    public static boolean isMultiCurrency() {
        return prefs().getBoolean("multiCurrency", false);
    }

    public static boolean isWeighRound() {
        // Defaults to true, unlike most flags in this class.
        return prefs().getBoolean("weighRound", true);
    }

    public static String getPaperWidth() {
        // Also read by getPrintPaperWidth. resetPrintOptions restores the "58mm" default.
        return prefs().getString("paperWidth", "58mm");
    }

    public static int getKitchenPaperMode() {
        return prefs().getInt("kitchenPaperMode", 0);
    }

    public static boolean isKitchenW58() {
        return prefs().getBoolean("kitchenW58", false);
    }

    public static int getTablePaperMode() {
        return prefs().getInt("tablePaperMode", 0);
    }

    public static boolean isTableW58() {
        return prefs().getBoolean("tableW58", false);
    }

    public static boolean isReceiptPrint() {
        // Defaults to true, so receipts print until saveReceiptPrint(false) is called or the value
        // is reset.
        return prefs().getBoolean("receiptPrint", true);
    }

    public static void saveReceiptPrint(boolean value) {
        prefs().edit().putBoolean("receiptPrint", value).apply();
    }

    public static boolean isSearchByCode() {
        return prefs().getBoolean("searchByCode", true);
    }

    public static boolean isFuzzySearch() {
        return prefs().getBoolean("fuzzySearch", true);
    }

    public static int getDecimalIndex() {
        return prefs().getInt("decimalIndex", 0);
    }

    public static int getPriceDecimalIndex() {
        return prefs().getInt("priceDecimalIndex", 0);
    }

    public static boolean isQuickPay() {
        return prefs().getBoolean("quickPay", true);
    }

    public static boolean isCustomerDisplay() {
        return prefs().getBoolean("customerDisplay", false);
    }

    public static int getSyncIntervalSeconds() {
        // Defaults to 40 seconds when unset. setSyncIntervalSeconds replaces it.
        return prefs().getInt("syncIntervalSeconds", 40);
    }

    public static void setSyncIntervalSeconds(int value) {
        prefs().edit().putInt("syncIntervalSeconds", value).apply();
    }

    public static int getSyncRetryCount() {
        // Defaults to 30 retries. Any int is stored as given, without bounds checks.
        return prefs().getInt("syncRetryCount", 30);
    }

    public static void setSyncRetryCount(int value) {
        prefs().edit().putInt("syncRetryCount", value).apply();
    }

    public static int getSyncThreadCount() {
        // Defaults to 2 threads. Zero or negative values are not rejected here.
        return prefs().getInt("syncThreadCount", 2);
    }

    public static void setSyncThreadCount(int value) {
        prefs().edit().putInt("syncThreadCount", value).apply();
    }

    public static boolean isStockCheck() {
        return prefs().getBoolean("stockCheck", false);
    }

    public static boolean isNegativeStock() {
        return prefs().getBoolean("negativeStock", false);
    }

    public static boolean isRoundPrint() {
        return prefs().getBoolean("roundPrint", false);
    }

    public static boolean isAutoPrint() {
        return prefs().getBoolean("autoPrint", false);
    }

    public static boolean isCashDrawer() {
        // Defaults to true, so the cash drawer option is on until it is stored as false.
        return prefs().getBoolean("cashDrawer", true);
    }

    public static boolean isScaleWeighing() {
        return prefs().getBoolean("scaleWeighing", false);
    }

    public static boolean isScanPay() {
        return prefs().getBoolean("scanPay", false);
    }

    public static int getPaymentMode() {
        return prefs().getInt("paymentMode", 0);
    }

    public static void setPaymentMode(int value) {
        prefs().edit().putInt("paymentMode", value).apply();
    }

    public static boolean isWeighDisplay() {
        return prefs().getBoolean("weighDisplay", true);
    }

    public static int getScaleType() {
        return prefs().getInt("scaleType", 0);
    }

    public static String getScalePortName() {
        return prefs().getString("scalePortName", "");
    }

    public static String getScaleBaudRate() {
        // Kept as a string with default "9600". Callers must parse it to get a number.
        return prefs().getString("scaleBaudRate", "9600");
    }

    public static String getScalePort() {
        return prefs().getString("scalePort", "");
    }

    /** The scale barcode layout, as the function settings store it. */
    public static int getScalePortIndex() {
        // Reads "scaleBarcodeIndex", the same key as getScaleBarcodeIndex, so setScaleBarcodeIndex
        // changes what this returns.
        return getScaleBarcodeIndex();
    }

    public static void setUseDefaultScalePort(boolean value) {
        prefs().edit().putBoolean("useDefaultScalePort", value).apply();
    }

    public static boolean isDiscountOnTotal() {
        return prefs().getBoolean("discountOnTotal", true);
    }

    public static boolean isSerialPrinter() {
        return prefs().getBoolean("serialPrinter", false);
    }

    public static void setUseSerialPort(boolean value) {
        // Writes "serialPrinter", the key isSerialPrinter reads and clearPrinters removes.
        prefs().edit().putBoolean("serialPrinter", value).apply();
    }

    public static boolean isBarcodeScan() {
        return prefs().getBoolean("barcodeScan", false);
    }

    public static boolean isLabelPrint() {
        return prefs().getBoolean("labelPrint", false);
    }

    public static boolean isCardReader() {
        return prefs().getBoolean("cardReader", false);
    }

    public static boolean isIdReader() {
        return prefs().getBoolean("idReader", false);
    }

    public static int getPrintRetryCount() {
        return prefs().getInt("printRetryCount", 0);
    }

    public static boolean isTouchScreen() {
        return prefs().getBoolean("touchScreen", false);
    }

    public static boolean isFingerprint() {
        return prefs().getBoolean("fingerprint", false);
    }

    public static boolean isKitchenSplit() {
        return prefs().getBoolean("kitchenSplit", false);
    }

    public static boolean isTableSplit() {
        return prefs().getBoolean("tableSplit", false);
    }

    public static int getManagerCommFun() {
        return prefs().getInt("managerCommFun", 0);
    }

    public static int getPrintCopyCount() {
        return prefs().getInt("printCopyCount", 0);
    }

    public static void setReceiptCopies(int value) {
        // Writes "printCopyCount", which getPrintCopyCount reads back, default 0.
        prefs().edit().putInt("printCopyCount", value).apply();
    }

    public static int getKitchenCopyCount() {
        return prefs().getInt("kitchenCopyCount", 0);
    }

    public static void setKitchenCopies(int value) {
        // Writes "kitchenCopyCount", which getKitchenCopyCount reads back, default 0.
        prefs().edit().putInt("kitchenCopyCount", value).apply();
    }

    public static int getChitCopyCount() {
        return prefs().getInt("chitCopyCount", 0);
    }

    public static int getLineSpacingIndex() {
        return prefs().getInt("lineSpacingIndex", 0);
    }

    public static boolean isMultiPrinter() {
        return prefs().getBoolean("multiPrinter", false);
    }

    public static boolean isBatchDiscount() {
        return prefs().getBoolean("batchDiscount", false);
    }

    public static boolean isMultiPrinterSplit() {
        return prefs().getBoolean("multiPrinterSplit", false);
    }

    public static boolean isScanCode() {
        // Defaults to true. resetScannerSettings brings it back to true.
        return prefs().getBoolean("scanCode", true);
    }

    public static boolean isSerialScale() {
        return prefs().getBoolean("serialScale", false);
    }

    public static int getScanTypeOverride() {
        // Defaults to -1 rather than 0, so a stored 0 can be told apart from an unset value unless
        // -1 itself is stored.
        return prefs().getInt("scanTypeOverride", -1);
    }

    public static int getScanTypeMode() {
        // Defaults to 1, which resetScannerSettings restores by removing the key.
        return prefs().getInt("scanTypeMode", 1);
    }

    public static boolean isHotKey() {
        return prefs().getBoolean("hotKey", false);
    }

    public static String getPayModeLabel() {
        // Returns null, not an empty string, when unset or after clearPaymentRecords.
        return prefs().getString("payModeLabel", null);
    }

    public static int getCheckMode() {
        // The int "checkMode" and the boolean "checkModeEnabled" read by isCheckMode are separate
        // keys. saveCheckMode changes only the int.
        return prefs().getInt("checkMode", 0);
    }

    public static void saveCheckMode(int value) {
        prefs().edit().putInt("checkMode", value).apply();
    }

    public static boolean isCheckMode() {
        return prefs().getBoolean("checkModeEnabled", false);
    }

    public static boolean isShiftCheck() {
        return prefs().getBoolean("shiftCheck", false);
    }

    public static boolean isCashCheck() {
        return prefs().getBoolean("cashCheck", false);
    }

    public static boolean isRefundCheck() {
        return prefs().getBoolean("refundCheck", false);
    }

    public static boolean isDiscountLimit() {
        return prefs().getBoolean("discountLimit", false);
    }

    public static void setLimitDiscount(boolean value) {
        // Writes "discountLimit", read by isDiscountLimit with default false.
        prefs().edit().putBoolean("discountLimit", value).apply();
    }

    public static int getMaxDiscountPercent() {
        // Defaults to 100 when unset. setMaxDiscount stores any int without range checks.
        return prefs().getInt("maxDiscountPercent", 100);
    }

    public static void setMaxDiscount(int value) {
        prefs().edit().putInt("maxDiscountPercent", value).apply();
    }

    public static boolean isTipCharge() {
        return prefs().getBoolean("tipCharge", false);
    }

    public static boolean isServiceFee() {
        // Defaults to true, unlike the tip charge flag above it.
        return prefs().getBoolean("serviceFee", true);
    }

    public static boolean isScaleAccurateSearch() {
        return prefs().getBoolean("scaleAccurateSearch", false);
    }

    public static String getDomain() {
        return prefs().getString("domain", "");
    }

    public static boolean isScaleSearch() {
        return prefs().getBoolean("scaleSearch", false);
    }

    public static int getScanType() {
        return prefs().getInt("scanType", 0);
    }

    public static void setScannerType(int value) {
        // Writes "scanType", read by getScanType, default 0. This key is separate from
        // scanTypeOverride and scanTypeMode.
        prefs().edit().putInt("scanType", value).apply();
    }

    public static boolean isQrCodePay() {
        return prefs().getBoolean("qrCodePay", false);
    }

    public static String getPartnerId() {
        return prefs().getString("partnerId", "");
    }

    public static void setPartnerId(String value) {
        prefs().edit().putString("partnerId", value).apply();
    }

    public static boolean isAutoSync() {
        return prefs().getBoolean("autoSync", false);
    }

    public static int getSyncVersion() {
        return prefs().getInt("syncVersion", 0);
    }

    public static boolean isWeighPrint() {
        return prefs().getBoolean("weighPrint", false);
    }

    public static boolean isSelfService() {
        return prefs().getBoolean("selfService", false);
    }

    public static boolean isTicketPrint() {
        return prefs().getBoolean("ticketPrint", false);
    }

    public static boolean isAutoLock() {
        return prefs().getBoolean("autoLock", false);
    }

    public static boolean isLogSave() {
        return prefs().getBoolean("logSave", true);
    }

    public static int getQueuePrefix() {
        // Returns the stored "startNumber", default 0, the same value as getStartNumber.
        return getStartNumber();
    }

    public static String getBackupServerPort() {
        return prefs().getString("backupServerPort", "");
    }

    public static void setBackupServerPort(String value) {
        prefs().edit().putString("backupServerPort", value).apply();
    }

    public static boolean isWebOrderAutoExecuteEnabled() {
        return prefs().getBoolean("webOrderAutoExecute", false);
    }

    public static boolean isAutoProcessOrder() {
        return prefs().getBoolean("autoProcessOrder", false);
    }

    public static boolean isAutoConfirmOrder() {
        return prefs().getBoolean("autoConfirmOrder", false);
    }

    public static boolean isAutoCompleteOrder() {
        return prefs().getBoolean("autoCompleteOrder", false);
    }

    public static boolean isAutoDeliverOrder() {
        return prefs().getBoolean("autoDeliverOrder", false);
    }

    public static boolean isAutoKitchenOrder() {
        return prefs().getBoolean("autoKitchenOrder", false);
    }

    public static boolean isOrderStatusPrintEnabled() {
        return prefs().getBoolean("orderStatusPrint", false);
    }

    public static boolean hasOrderReceiveAuth() {
        return prefs().getBoolean("orderReceiveAuth", false);
    }

    public static boolean hasOrderConfirmAuth() {
        return prefs().getBoolean("orderConfirmAuth", false);
    }

    public static boolean hasOrderShipAuth() {
        return prefs().getBoolean("orderShipAuth", false);
    }

    public static boolean hasOrderCompleteAuth() {
        return prefs().getBoolean("orderCompleteAuth", false);
    }

    public static boolean hasCategoryPrinters() {
        return prefs().getBoolean("categoryPrinters", false);
    }

    public static int getMaxSizeOfQuerySyncByEntityKeys() {
        // Defaults to 100 entity keys per query when unset.
        return prefs().getInt("maxSizeOfQuerySyncByEntityKeys", 100);
    }

    public static void setMaxSizeOfQuerySyncByEntityKeys(int value) {
        prefs().edit().putInt("maxSizeOfQuerySyncByEntityKeys", value).apply();
    }

    public static String getPostBackKey() {
        return prefs().getString("postBackKey", "");
    }

    public static void setPostBackKey(String value) {
        prefs().edit().putString("postBackKey", value).apply();
    }

    public static int getShiftNumMax() {
        // Defaults to 9999 when unset.
        return prefs().getInt("shiftNumMax", 9999);
    }

    public static int getShiftNumStart() {
        // Defaults to 1. getMarkNoStart and getNextMarkNo also return this value.
        return prefs().getInt("shiftNumStart", 1);
    }

    public static boolean getDeliveryTypeEnable() {
        // Reads the same "deliveryEnabled" key as isDeliveryEnabled, so both always agree.
        return prefs().getBoolean("deliveryEnabled", false);
    }

    public static boolean isDeliveryEnabled() {
        return prefs().getBoolean("deliveryEnabled", false);
    }

    public static void setDeliveryEnabled(boolean value) {
        prefs().edit().putBoolean("deliveryEnabled", value).apply();
    }

    public static boolean getGuiderRequired() {
        return prefs().getBoolean("guiderRequired", false);
    }

    public static String getRawdata() {
        // resetFaceSettings removes this key, which makes the default "" come back.
        return prefs().getString("rawdata", "");
    }

    public static void saveRawdata(String value) {
        prefs().edit().putString("rawdata", value).apply();
    }

    public static String getLanguage() {
        // "language" and "languageCode" are separate keys with differently written defaults,
        // "zhCN" and "zh_CN".
        return prefs().getString("language", "zhCN");
    }

    public static String getLanguageCode() {
        return prefs().getString("languageCode", "zh_CN");
    }

    public static boolean isBootAutoLogin() {
        return prefs().getBoolean("bootAutoLogin", false);
    }

    public static void setBootAutoLogin(boolean value) {
        prefs().edit().putBoolean("bootAutoLogin", value).apply();
    }

    public static String getDeliveryValue() {
        return prefs().getString("deliveryValue", "");
    }

    public static void setDeliveryValue(String value) {
        prefs().edit().putString("deliveryValue", value).apply();
    }

    public static void setTicketChanged(boolean value) {
        prefs().edit().putBoolean("ticketChanged", value).apply();
    }

    public static boolean isCustomerPayEnabled() {
        return prefs().getBoolean("customerPayEnabled", true);
    }

    public static void setCustomerPayEnabled(boolean value) {
        prefs().edit().putBoolean("customerPayEnabled", value).apply();
    }

    public static boolean isFoodCardEnabled() {
        return prefs().getBoolean("foodCardEnabled", false);
    }

    public static void setFoodCardEnabled(boolean value) {
        prefs().edit().putBoolean("foodCardEnabled", value).apply();
    }

    public static boolean getShowCustomerPayHint() {
        return prefs().getBoolean("showCustomerPayHint", true);
    }

    public static void setShowCustomerPayHint(boolean value) {
        prefs().edit().putBoolean("showCustomerPayHint", value).apply();
    }

    public static String getAutoLogin() {
        // Reads only the string key. The boolean overload of setAutoLogin writes
        // "autoLoginEnabled", which this does not see.
        return prefs().getString("autoLogin", "");
    }

    public static void setAutoLogin(String value) {
        prefs().edit().putString("autoLogin", value).apply();
    }

    public static void setAutoLogin(boolean value) {
        // Overloads the string setter but writes the separate boolean key "autoLoginEnabled", so
        // both keys keep their own types.
        prefs().edit().putBoolean("autoLoginEnabled", value).apply();
    }

    public static int getIdleLevel() {
        return prefs().getInt("idleLevel", 0);
    }

    public static String getHostIp() {
        return prefs().getString("hostIp", "");
    }

    public static void setHostIp(String value) {
        prefs().edit().putString("hostIp", value).apply();
    }

    public static int getStartNumber() {
        // Defaults to 0. getQueuePrefix returns the same value.
        return prefs().getInt("startNumber", 0);
    }

    public static void setStartNumber(int value) {
        prefs().edit().putInt("startNumber", value).apply();
    }

    public static int getSerialPortIndex() {
        return prefs().getInt("serialPortIndex", 0);
    }

    public static void setSerialPortIndex(int value) {
        prefs().edit().putInt("serialPortIndex", value).apply();
    }

    public static boolean isPaymentTypeEnabled() {
        return prefs().getBoolean("paymentTypeEnabled", false);
    }

    public static void setPaymentTypeEnabled(boolean value) {
        prefs().edit().putBoolean("paymentTypeEnabled", value).apply();
    }

    public static boolean isModeEnabled() {
        return prefs().getBoolean("modeEnabled", false);
    }

    public static void setModeEnabled(boolean value) {
        prefs().edit().putBoolean("modeEnabled", value).apply();
    }

    public static boolean isCustomerEnabled() {
        return prefs().getBoolean("customerEnabled", false);
    }

    public static void setCustomerEnabled(boolean value) {
        prefs().edit().putBoolean("customerEnabled", value).apply();
    }

    public static boolean isPrintBaseCloudEnabled() {
        return prefs().getBoolean("printBaseCloudEnabled", false);
    }

    public static void setPrintBaseCloudEnabled(boolean value) {
        prefs().edit().putBoolean("printBaseCloudEnabled", value).apply();
    }

    public static boolean isNetsEnabled() {
        return prefs().getBoolean("netsEnabled", false);
    }

    public static void setNetsEnabled(boolean value) {
        prefs().edit().putBoolean("netsEnabled", value).apply();
    }

    public static boolean isNetsCreditEnabled() {
        return prefs().getBoolean("netsCreditEnabled", false);
    }

    public static void setNetsCreditEnabled(boolean value) {
        prefs().edit().putBoolean("netsCreditEnabled", value).apply();
    }

    public static boolean isWeixinFaceEnabled() {
        return prefs().getBoolean("weixinFaceEnabled", false);
    }

    public static void setWeixinFaceEnabled(boolean value) {
        prefs().edit().putBoolean("weixinFaceEnabled", value).apply();
    }

    public static boolean isAlipayFaceEnabled() {
        return prefs().getBoolean("alipayFaceEnabled", false);
    }

    public static void setAlipayFaceEnabled(boolean value) {
        prefs().edit().putBoolean("alipayFaceEnabled", value).apply();
    }

    public static boolean isDiscountEnabled() {
        return prefs().getBoolean("discountEnabled", false);
    }

    public static void setDiscountEnabled(boolean value) {
        prefs().edit().putBoolean("discountEnabled", value).apply();
    }

    public static int getScaleBarcodeIndex() {
        return prefs().getInt("scaleBarcodeIndex", 0);
    }

    public static void setScaleBarcodeIndex(int value) {
        prefs().edit().putInt("scaleBarcodeIndex", value).apply();
    }

    public static String getLastSyncTime() {
        return prefs().getString("lastSyncTime", "");
    }

    public static void setLastSyncTime(String value) {
        // This string key is separate from the long "syncTime" that saveSyncTime writes.
        prefs().edit().putString("lastSyncTime", value).apply();
    }

    public static void saveSyncTime(long value) {
        prefs().edit().putLong("syncTime", value).apply();
    }

    public static void setLoggedIn(boolean value) {
        // clearLoginInfo, clearLoginCache and clear all remove this key, after which it reads as
        // unset.
        prefs().edit().putBoolean("loggedIn", value).apply();
    }

    public static void setHostPrintClient(boolean value) {
        // Writes the "fingerprint" key, so isFingerprint returns the value set here.
        prefs().edit().putBoolean("fingerprint", value).apply();
    }

    public static void setCheckout(boolean value) {
        // Writes the "multiCurrency" key, so isMultiCurrency returns the value set here.
        prefs().edit().putBoolean("multiCurrency", value).apply();
    }

    public static void setHysNoDwdh(boolean value) {
        // Writes the "cardReader" key, so isCardReader returns the value set here.
        prefs().edit().putBoolean("cardReader", value).apply();
    }

    public static void setHysNoInput(boolean value) {
        // Writes the "idReader" key, so isIdReader returns the value set here.
        prefs().edit().putBoolean("idReader", value).apply();
    }

    public static void saveHysIndex(int value) {
        prefs().edit().putInt("hysIndex", value).apply();
    }

    public static boolean shouldHideSuccessIcon() {
        return prefs().getBoolean("hideSuccessIcon", false);
    }

    public static boolean isBluetoothEnabled() {
        return prefs().getBoolean("bluetoothEnabled", false);
    }

    public static String getBluetoothDeviceAddress() {
        return prefs().getString("bluetoothDeviceAddress", "");
    }

    public static String getHangServerPort() {
        return prefs().getString("hangServerPort", "");
    }

    public static int getTicketSaveTimeType() {
        return prefs().getInt("ticketSaveTimeType", 0);
    }

    public static int getShiftSeq() {
        return prefs().getInt("shiftSeq", 0);
    }

    public static String getCashierNum() {
        // Read from "clerk_serial", returned as a string with default "0".
        return prefs().getString("clerk_serial", "0");
    }

    public static String getLoginDateKey() {
        // Read from "clerk_last". Returns "" when unset.
        return prefs().getString("clerk_last", "");
    }

    public static void setToken(String value) {
        // A null value removes the key, so hasValidToken then returns false.
        prefs().edit().putString("token", value).apply();
    }

    public static void saveToken(String value) {
        // Same key and behaviour as setToken.
        prefs().edit().putString("token", value).apply();
    }

    public static void setExpireTime(String value) {
        // Must use the "yyyy-MM-dd HH:mm:ss" layout, because hasValidToken compares it to the
        // current time as text. An empty string counts as never expiring.
        prefs().edit().putString("expireTime", value).apply();
    }

    public static void setShowGuide(boolean value) {
        prefs().edit().putBoolean("showGuide", value).apply();
    }

    public static void setAccount(String value) {
        prefs().edit().putString("accountName", value).apply();
    }

    public static void setPassword(String value) {
        // Stored under "password". None of the clear methods here remove it.
        prefs().edit().putString("password", value).apply();
    }

    public static void setCashierAccount(String value) {
        prefs().edit().putString("cashierAccount", value).apply();
    }

    public static void setCashierPassword(String value) {
        prefs().edit().putString("cashierPassword", value).apply();
    }

    public static void setRememberPassword(boolean value) {
        prefs().edit().putBoolean("rememberPassword", value).apply();
    }

    public static void setCashierUid(long value) {
        // clearLoginInfo and clear remove "cashierUid", while clearLoginCache keeps it.
        prefs().edit().putLong("cashierUid", value).apply();
    }

    public static void setStoreUid(long value) {
        prefs().edit().putLong("storeUid", value).apply();
    }

    public static void setStoreName(String value) {
        prefs().edit().putString("storeName", value).apply();
    }

    public static void setStoreAddress(String value) {
        prefs().edit().putString("storeAddress", value).apply();
    }

    public static void setStoreTel(String value) {
        prefs().edit().putString("storeTel", value).apply();
    }

    public static void setUserName(String value) {
        prefs().edit().putString("userName", value).apply();
    }

    public static void setUserCompany(String value) {
        prefs().edit().putString("userCompany", value).apply();
    }

    public static void setUserArea(String value) {
        prefs().edit().putString("userArea", value).apply();
    }

    public static void setAllowInstall(boolean value) {
        prefs().edit().putBoolean("allowInstall", value).apply();
    }

    public static void setDemoMode(boolean value) {
        prefs().edit().putBoolean("demoMode", value).apply();
    }

    public static void setIndustryType(int value) {
        // Stored as an int under "industryType". No getter in this class reads it.
        prefs().edit().putInt("industryType", value).apply();
    }

    public static void setBackupServerIp(String value) {
        prefs().edit().putString("backupServerIp", value).apply();
    }

    public static void setMainServerIp(String value) {
        prefs().edit().putString("mainServerIp", value).apply();
    }

    public static void setMainServerPort(String value) {
        prefs().edit().putString("mainServerPort", value).apply();
    }

    public static void setPrinterIp(String value) {
        prefs().edit().putString("printerIp", value).apply();
    }

    public static void setPrinterPort(String value) {
        prefs().edit().putString("printerPort", value).apply();
    }

    public static void setPrinterModel(String value) {
        prefs().edit().putString("printerModel", value).apply();
    }

    public static void setUsePrinterIp(boolean value) {
        prefs().edit().putBoolean("usePrinterIp", value).apply();
    }

    public static void setHostPort(String value) {
        prefs().edit().putString("hostPort", value).apply();
    }

    public static void setDataInitialized(boolean value) {
        prefs().edit().putBoolean("dataInitialized", value).apply();
    }

    public static void setDeviceName(String value) {
        prefs().edit().putString("deviceName", value).apply();
    }

    public static void setDeviceRegistered(boolean value) {
        prefs().edit().putBoolean("deviceRegistered", value).apply();
    }

    public static void setProductPreloaded(boolean value) {
        prefs().edit().putBoolean("productPreloaded", value).apply();
    }

    public static void setCustomerPreloaded(boolean value) {
        prefs().edit().putBoolean("customerPreloaded", value).apply();
    }

    public static void setAllowSwitchAccount(boolean value) {
        prefs().edit().putBoolean("allowSwitchAccount", value).apply();
    }

    public static void setSyncPlan(int value) {
        // Saved as an int under "syncPlan".
        prefs().edit().putInt("syncPlan", value).apply();
    }

    public static void setSyncOnStartup(boolean value) {
        prefs().edit().putBoolean("syncOnStartup", value).apply();
    }

    public static void setCashPayEnabled(boolean value) {
        prefs().edit().putBoolean("cashPayEnabled", value).apply();
    }

    public static void setBankCardPayEnabled(boolean value) {
        prefs().edit().putBoolean("bankCardPayEnabled", value).apply();
    }

    public static void setCouponPayEnabled(boolean value) {
        prefs().edit().putBoolean("couponPayEnabled", value).apply();
    }

    public static void setTakeOutMode(int value) {
        prefs().edit().putInt("takeOutMode", value).apply();
    }

    public static void setTakeOutAutoAccept(boolean value) {
        prefs().edit().putBoolean("takeOutAutoAccept", value).apply();
    }

    public static void setPrinterFontSize(int value) {
        // The font size is stored as given. resetPrintOptions does not remove it.
        prefs().edit().putInt("printerFontSize", value).apply();
    }

    public static void setLabelWidth(int value) {
        prefs().edit().putInt("labelWidth", value).apply();
    }

    public static void setSaleSound(boolean value) {
        prefs().edit().putBoolean("saleSound", value).apply();
    }

    public static void setAllowPriceChange(boolean value) {
        prefs().edit().putBoolean("allowPriceChange", value).apply();
    }

    public static void setAllowGift(boolean value) {
        prefs().edit().putBoolean("allowGift", value).apply();
    }

    public static void setAllowDiscount(boolean value) {
        prefs().edit().putBoolean("allowDiscount", value).apply();
    }

    public static void setSerialPortPath(String value) {
        prefs().edit().putString("serialPortPath", value).apply();
    }

    public static void setSerialScalePath(String value) {
        prefs().edit().putString("serialScalePath", value).apply();
    }

    public static void setLedDisplayPath(String value) {
        prefs().edit().putString("ledDisplayPath", value).apply();
    }

    public static void setQueueEnabled(boolean value) {
        prefs().edit().putBoolean("queueEnabled", value).apply();
    }

    public static void setLabelPrinterName(String value) {
        prefs().edit().putString("labelPrinterName", value).apply();
    }

    public static void setLabelCopies(int value) {
        // "labelCopies" is not in resetLabelSettings, so it survives that reset.
        prefs().edit().putInt("labelCopies", value).apply();
    }

    public static void setCheckScreen(boolean value) {
        prefs().edit().putBoolean("checkScreen", value).apply();
    }

    public static void setCheckSwipe(boolean value) {
        prefs().edit().putBoolean("checkSwipe", value).apply();
    }

    public static void setSyncSaleOrder(boolean value) {
        prefs().edit().putBoolean("syncSaleOrder", value).apply();
    }

    public static void setInvoiceTitle(String value) {
        prefs().edit().putString("invoiceTitle", value).apply();
    }

    public static void setShowStock(boolean value) {
        prefs().edit().putBoolean("showStock", value).apply();
    }

    public static void setShowProductImage(boolean value) {
        prefs().edit().putBoolean("showProductImage", value).apply();
    }

    public static void setShowBarcode(boolean value) {
        prefs().edit().putBoolean("showBarcode", value).apply();
    }

    public static void setShowCategory(boolean value) {
        prefs().edit().putBoolean("showCategory", value).apply();
    }

    public static void setShowUnit(boolean value) {
        prefs().edit().putBoolean("showUnit", value).apply();
    }

    public static void setShowPrice(boolean value) {
        prefs().edit().putBoolean("showPrice", value).apply();
    }

    public static void setHidePromotion(boolean value) {
        prefs().edit().putBoolean("hidePromotion", value).apply();
    }

    public static void setPrintInvoice(boolean value) {
        prefs().edit().putBoolean("printInvoice", value).apply();
    }

    public static void setAutoStart(boolean value) {
        prefs().edit().putBoolean("autoStart", value).apply();
    }

    public static void setStartupDelay(int value) {
        prefs().edit().putInt("startupDelay", value).apply();
    }

    public static void setUpdateDbOnRefund(boolean value) {
        prefs().edit().putBoolean("updateDbOnRefund", value).apply();
    }

    public static void setRunCount(int value) {
        // Overwrites the stored count with the given value. Nothing here increments it.
        prefs().edit().putInt("runCount", value).apply();
    }

    public static void setKeepScreenOn(boolean value) {
        prefs().edit().putBoolean("keepScreenOn", value).apply();
    }

    public static void setQueuePrefixText(String value) {
        prefs().edit().putString("queuePrefixText", value).apply();
    }

    public static void setRunMode(int value) {
        prefs().edit().putInt("runMode", value).apply();
    }

    public static void setShowQueue(boolean value) {
        prefs().edit().putBoolean("showQueue", value).apply();
    }

    public static void setLoginMode(int value) {
        prefs().edit().putInt("loginMode", value).apply();
    }

    public static void setHqAccount(String value) {
        prefs().edit().putString("hqAccount", value).apply();
    }

    public static void setHqPassword(String value) {
        prefs().edit().putString("hqPassword", value).apply();
    }

    public static void setHqToken(String value) {
        // Written under "hqToken", apart from "token", so hasValidToken and the clear methods do
        // not look at it.
        prefs().edit().putString("hqToken", value).apply();
    }

    public static void setHqUserId(String value) {
        prefs().edit().putString("hqUserId", value).apply();
    }

    public static void setSyncProducts(boolean value) {
        prefs().edit().putBoolean("syncProducts", value).apply();
    }

    public static void setSyncCustomers(boolean value) {
        prefs().edit().putBoolean("syncCustomers", value).apply();
    }

    public static void setSyncPromotions(boolean value) {
        prefs().edit().putBoolean("syncPromotions", value).apply();
    }

    public static void setSelectedStoreIndex(int value) {
        prefs().edit().putInt("selectedStoreIndex", value).apply();
    }

    public static void setMemberLevelName(String value) {
        prefs().edit().putString("memberLevelName", value).apply();
    }

    public static void setGuideShown(boolean value) {
        // "guideShown" is a separate key from "showGuide", which setShowGuide writes.
        prefs().edit().putBoolean("guideShown", value).apply();
    }

    public static void setThemeIndex(int value) {
        prefs().edit().putInt("themeIndex", value).apply();
    }

    public static void setShowLabelPreview(boolean value) {
        // Like the other setters, the write is visible to readers at once and reaches disk after
        // apply finishes in the background.
        prefs().edit().putBoolean("showLabelPreview", value).apply();
    }
}
