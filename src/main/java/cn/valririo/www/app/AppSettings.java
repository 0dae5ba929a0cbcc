/*
 * Keeps the app's runtime settings as mutable static fields that the rest of the app reads
 * directly. It fills them from the preferences persisted in TokenStore and from the user-option,
 * user-config and label-template tables. loadSettings is the entry point: it reads preferences in
 * a fixed order and turns some stored indexes into working values. Along the way it calls
 * loadPrinterTemplates, loadDeviceFlags, loadUserConfigs, loadDispatchAreas and
 * loadLabelTemplates, which also fill shared objects and lists in RamStatic. resetLocalSettings
 * goes the other way: it writes defaults back into TokenStore and clears database and session
 * data, but it resets only a few static fields itself. Nothing here is synchronized, and each load
 * overwrites the fields in place.
 */
package cn.valririo.www.app;

import android.content.Context;
import android.content.Intent;

import cn.garravan.valririo.sync.entity.SyncUserConfig;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.common.DeliverTypeNames;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.database.LabelTemplateDao;
import cn.valririo.www.database.UserConfigDao;
import cn.valririo.www.database.UserOptionDao;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.service.ServiceWarning;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.storage.AppBootstrap;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.ResourceUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.vo.DeliverBean;
import cn.valririo.www.vo.SdkConfiguration;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;
import cn.valririo.www.vo.SdkUserOption;
import cn.valririo.www.wxfacepay.WxApiHelper;

import java.util.List;

/**
 * App 全局设置
 */
public class AppSettings {
    /**
     * Of these three, only enableExtraSync is read in this class: resetLocalSettings clears the
     * head-office login state only while it is true. None of the three is assigned here.
     */
    public static boolean enableOnlineMode = true;
    public static boolean enableOfflineMode = true;
    public static boolean enableExtraSync = true;
    /**
     * 语言代码
     */
    public static String languageCode = "zh_CN";
    public static boolean enableQuickPay = true;
    public static boolean enableCustomerDisplay = false;
    public static boolean enableSelfService = false;
    public static boolean enableKitchenPrint = false;
    public static boolean enableTableOrder = false;
    public static boolean enableMemberCard = false;

    /**
     * Copied unchanged from TokenStore.getManagerCommFun by loadSettings. It is separate from
     * managerCommType, which is remapped rather than copied.
     */
    public static int managerCommFun = 0;
    /**
     * These defaults match the values resetLocalSettings writes to the store (40, 30 and 2). A
     * reset followed by loadSettings therefore returns the fields to them.
     */
    public static int syncIntervalSeconds = 40;
    public static int syncRetryCount = 30;
    public static int syncThreadCount = 2;

    public static boolean enableStockCheck = false;
    public static boolean enableNegativeStock = false;

    /**
     * Copy counts start at 0 and are replaced by the stored counts on each loadSettings.
     */
    public static int printCopyCount = 0;
    public static int kitchenCopyCount = 0;
    public static int chitCopyCount = 0;
    public static boolean enableRoundPrint = false;
    public static boolean enableAutoPrint = false;

    public static boolean enableCashDrawer = true;

    public static boolean enableScaleWeighing = false;
    public static int scaleType = 0;

    public static int paymentMode = 0;

    public static int deliveryMode = 0;

    public static boolean enableTakeout = true;

    public static boolean enableWxPay = false;
    public static boolean enableScanPay = false;
    /**
     * 排队号前缀
     */
    public static String queueNumberPrefix = null;

    public static boolean enableBatchDiscount = false;
    /**
     * Not assigned anywhere in this class. loadDispatchAreas pushes area domain configs to
     * ApiConfig only when it is true.
     */
    public static boolean isUseDispatch = false;
    public static boolean enableWeighRound = true;

    public static boolean enableSerialPrinter = false;
    /**
     * 打印纸宽
     */
    public static String printPaperWidth = "58mm";
    /**
     * 小票打印模板（80mm）
     */
    public static String ticketPrinterTemplate80 = null;
    /**
     * 小票打印模板
     */
    public static String ticketPrinterTemplate = null;
    /**
     * 小票打印模板（110mm）
     */
    public static String ticketPrinterTemplate110 = null;
    /**
     * 后厨打印模板
     */
    public static String kitchenPrinterTemplate = null;
    /**
     * 后厨打印模板（80mm）
     */
    public static String kitchenPrinterTemplate80;
    /**
     * Chit templates are copied from the user option with no built-in fallback, so they may stay
     * null or empty.
     */
    public static String chitPrinterTemplate = null;
    public static String chitPrinterTemplate80;
    /**
     * 当前选择的标签打印模板（labelType=1）
     */
    public static SdkLabelPrintingTemplate defaultLabelTemplate = null;
    /**
     * 当前选择的标签打印模板（labelType=0）
     */
    public static SdkLabelPrintingTemplate defaultKitchenLabelTemplate = null;
    /**
     * One more than the stored zero-based decimal index, so index 0 gives 1 place.
     */
    public static int decimalPlaces = 1;
    public static boolean enableMultiPrinter = false;
    public static boolean enableReceiptPrint = true;
    /**
     * 是否为58mm打印机（联台单）
     */
    public static boolean isW58Table = false;
    /**
     * 是否为58mm打印机（后厨）
     */
    public static boolean isW58Kitchen = false;
    public static int priceDecimalPlaces = 1;
    public static boolean enableLabelPrint = false;

    public static boolean enableWeighDisplay = true;
    public static boolean enableScanCode = true;
    public static boolean enableSearchByCode = true;
    public static boolean enableFuzzySearch = true;
    public static boolean enableDiscountOnTotal = true;
    /**
     * Remapped from the stored comm type by loadSettings: stored 0 and 1 keep their values, while
     * 2, 3 and 4 become 3, 4 and 2.
     */
    public static int managerCommType = 0;
    public static boolean enableVoucher = false;
    public static boolean enableGiftCard = false;
    public static int printPortNumber = 2222;
    public static boolean enableSerialScale = false;
    /**
     * Stays -1 until loadSettings copies the stored override.
     */
    public static int scanTypeOverride = -1;
    public static int scanTypeMode = 1;
    public static boolean enableQrCodePay = false;
    /**
     * Null until loadSettings reads the stored flags.
     */
    public static boolean[] payModeFlags = null;
    public static String payModeLabel = null;

    public static boolean enableCheckMode = false;
    public static boolean enableShiftCheck = false;
    public static boolean enableCashCheck = false;
    public static boolean enableRefundCheck = false;
    public static boolean enableDiscountLimit = false;
    public static int maxDiscountPercent = 100;
    public static boolean enableSplitBill = false;
    public static boolean enableTipCharge = false;
    public static boolean enableServiceFee = true;

    /**
     * 称重精准搜索
     */
    public static boolean isScaleAccurateSearch = false;

    public static int syncVersion = 0;

    public static boolean enableScaleSearch = false;
    public static boolean enableMultiPrinterSplit = false;
    public static boolean enableKitchenSplit = false;
    public static boolean enableTableSplit = false;
    /**
     * The stored line-spacing index plus 2, so the default of 2 matches index 0.
     */
    public static int printerLineSpacing = 2;

    /**
     * Set from config code 101. loadUserConfigs does not reset it before applying rows, so it
     * keeps its last value when that row is absent.
     */
    public static boolean enableStockWarning = false;

    public static boolean enableTableMerge = false;
    public static boolean enableKitchenMerge = false;
    public static boolean enableDineInPrint = false;

    /**
     * Turned on when any of config codes 113, 114, 115, 171 or 501 holds "1".
     */
    public static boolean enableOfflineSale = false;
    public static boolean enableBalanceCheck = false;
    public static boolean enableCreditLimit = false;

    public static boolean enableSalesReturn = true;

    public static boolean enableRefund = true;
    public static boolean enableExchange = true;
    public static boolean enableCouponUse = true;
    public static boolean enableCouponPrint = true;
    public static boolean enablePointRedeem = false;

    public static int printRetryCount = 0;
    /**
     * 串口打印机路径
     */
    public static String serialPrinterPath = "/dev/ttySerialPrinter";
    /**
     * 串口LED显示器路径
     */
    public static String serialLedDisplayPath = "/dev/ttySerialLedDisplay";
    /**
     * 串口秤路径
     */
    public static String serialScalePath = "/dev/ttySerialScale";
    public static String defaultScalePort = "0";
    public static String scalePortName = "";
    public static String scaleBaudRate = "";
    public static String scalePort = "";
    /**
     * Resolved from the stored port index through ResourceUtils.getSerialPorts rather than read
     * from the store as a path.
     */
    public static String scalePortPath = "";
    public static int scaleTypeIndex = 0;

    public static boolean enableCustomerBalanceRefund = false;
    public static boolean enableDeliveryOrder = false;
    public static boolean enableRefundWithoutBill = false;
    /**
     * 排队号二维码链接
     */
    public static String wxQueueQrcodeUrl = null;
    public static boolean enableTouchScreen = false;
    public static boolean enableCardReader = false;
    public static boolean enableIdReader = false;
    public static boolean enableFingerprint = false;
    public static boolean enableMultiCurrency = false;

    public static int checkMode = 0;
    public static boolean enableBarcodeScan = false;
    public static boolean enableAutoLock = false;
    public static boolean enableHotKey = false;
    public static boolean enableWeighPrint = false;
    public static boolean enableTicketPrint = false;
    public static boolean enableLogSave = true;

    public static int scanType = 0;
    /**
     * 公司名称
     */
    public static String company = "ExampleCo";

    /**
     * 域名
     */
    public static String domain = null;
    /**
     * Set from config code 151, where a value of "0" makes it true.
     */
    public static boolean serviceFeeBaseOnDiscountResult = true;
    /** Same as enableReceiptPrint; set with it in loadSettings. */
    public static boolean receiptPrint = true;
    /** Same products in the basket are merged into one line. */
    public static boolean shoppingCarCombined = true;
    // Checkout options (the checkout screen reads them).
    public static boolean customerPayConfirm = false;
    public static boolean customerPriceOnlyBalancePay = false;
    public static String markNoPrefix = "";
    public static boolean markNoRequired = false;
    public static boolean remarkRequired = false;
    public static boolean showMarkNo = false;
    public static boolean showOuterCustomer = false;
    public static boolean useSerialMarkNo = false;
    /** Cashiers may add temporary products with a remark. */
    public static boolean enableOrderRemark = false;
    /** Printers get the init command before each slip. */
    public static boolean printPrefixCommand = false;
    /**
     * Both fee rates stay strings exactly as stored in config rows 159 and 123. "0" is restored at
     * the start of each loadUserConfigs.
     */
    public static String serviceFeeRate = "0";
    public static String deliveryFeeRate = "0";

    public static boolean enableAutoSync = false;

    /**
     * Set from config code 150. It is separate from enableCustomerBalanceRefund, which comes from
     * code 106.
     */
    public static boolean enableCustomerBalanceRefundFlag = false;

    public static boolean enableDeliveryFee = false;

    public static boolean finishWhenGoToBackground = false;

    public static boolean isSimpleExtraSync = true;

    /**
     * Has no initializer, so it is 0 until loadSettings copies the table paper mode into it.
     */
    public static int printWidthMode;

    /**
     * 停止后台服务
     */
    public static void stopBackgroundServices() {
        // Services are stopped in this order: the warning service by Intent, then the take-out
        // poller through its own static helper, then the SystemService singleton if one exists.
        PosApplication app = PosApplication.getInstance();
        app.stopService(new Intent(app, ServiceWarning.class));
        TakeOutPollingService.stopService(app);
        // Only the SystemService stop is guarded. An exception from it is logged and swallowed, so
        // the caller still returns normally, but failures from the first two stops are not caught.
        try {
            if (SystemService.getInstance() != null) {
                SystemService.getInstance().stopSelf();
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * 重置本地配置
     * 恢复默认配置
     */
    public static void resetLocalSettings() {
        // Writes defaults into the persisted store. Apart from the few static fields assigned
        // directly below, AppSettings fields keep their current values until loadSettings reads
        // the store again.
        TokenStore.setShowGuide(true);
        TokenStore.setAccount("");
        TokenStore.setPassword("");
        TokenStore.setCashierAccount("");
        TokenStore.setCashierPassword("");
        TokenStore.setRememberPassword(false);
        TokenStore.setCashierUid(0);
        TokenStore.setStoreUid(0);
        TokenStore.setStoreName("");
        TokenStore.setStoreAddress("");
        TokenStore.setStoreTel("");
        TokenStore.setUserName("");
        TokenStore.setUserCompany("");
        TokenStore.setUserArea("");
        TokenStore.setAllowInstall(true);
        TokenStore.clearLoginCache();

        TokenStore.setDemoMode(false);
        TokenStore.setAccountInfo(null);
        TokenStore.setIndustryType(0);
        TokenStore.setBackupServerIp("");
        TokenStore.setMainServerIp("");
        // Server ports return to 9315 and the printer and host ports to their own defaults. The
        // matching IP strings are emptied, so no connection target remains stored.
        TokenStore.setMainServerPort("9315");
        TokenStore.setBackupServerPort("9315");
        TokenStore.setPrinterIp("");
        TokenStore.setPrinterPort("9602");
        TokenStore.setPrinterModel("-1");
        TokenStore.setUsePrinterIp(false);
        TokenStore.setHostIp("");
        TokenStore.setHostPort("8899");
        // The cast to SdkUserOption picks that overload of saveUserOption for the null argument.
        TokenStore.saveUserOption((SdkUserOption) null);
        TokenStore.setLastSyncTime("");
        TokenStore.setDataInitialized(false);
        TokenStore.setDeviceName("");
        TokenStore.setDeviceRegistered(false);

        // These static fields are reset directly. isW58Kitchen and isW58Table are recomputed from
        // the paper width on the next loadSettings anyway.
        enableWeighRound = true;
        isW58Kitchen = false;
        isW58Table = false;
        TokenStore.clearPrinters();

        // 还原收银员存储的序列
        AppBootstrap.putString("clerk_serial", "0");
        // The clerk serial restarts at "0" and the last clerk is blanked in the AppBootstrap store
        // rather than in TokenStore.
        AppBootstrap.putString("clerk_last", "");
        TokenStore.setLoginCashier(null);

        TokenStore.setProductPreloaded(false);
        TokenStore.setCustomerPreloaded(false);

        TokenStore.setAllowSwitchAccount(true);

        // These are the same sync values as the static defaults syncThreadCount,
        // syncIntervalSeconds and syncRetryCount.
        TokenStore.setSyncThreadCount(2);
        TokenStore.setSyncIntervalSeconds(40);
        TokenStore.setSyncRetryCount(30);
        TokenStore.setSyncPlan(2);
        TokenStore.setSyncOnStartup(true);

        TokenStore.setPaymentMode(0);
        TokenStore.setCashPayEnabled(true);
        TokenStore.setBankCardPayEnabled(true);
        TokenStore.setCustomerPayEnabled(true);
        TokenStore.setCouponPayEnabled(false);

        TokenStore.setTakeOutMode(0);
        TokenStore.setTakeOutAutoAccept(true);

        // Print copies go back to 0 and the label width to 28. The remaining print, scanner,
        // display, label and face options are reset by TokenStore's own reset helpers.
        TokenStore.setPrinterFontSize(0);
        TokenStore.setReceiptCopies(0);
        TokenStore.setKitchenCopies(0);
        TokenStore.setLabelWidth(28);
        TokenStore.resetPrintOptions();

        TokenStore.setSaleSound(true);
        TokenStore.setAllowPriceChange(false);
        TokenStore.setAllowGift(false);
        TokenStore.setAllowDiscount(true);

        TokenStore.setUseSerialPort(false);
        // The serial device paths are written from the current static path fields. This class
        // never changes those fields from their initial values.
        TokenStore.setSerialPortPath(serialPrinterPath);
        TokenStore.setLedDisplayPath(serialLedDisplayPath);
        TokenStore.setSerialScalePath(serialScalePath);

        TokenStore.setScannerType(0);
        TokenStore.resetScannerSettings();
        TokenStore.resetDisplaySettings();

        // Expiry is reset to a fixed far-future timestamp string.
        TokenStore.setExpireTime("3099-01-01 00:00:00");

        // The cast to SdkConfiguration selects that overload of saveConfiguration for null.
        TokenStore.saveConfiguration((SdkConfiguration) null);

        TokenStore.setQueueEnabled(false);

        TokenStore.resetLabelSettings();

        TokenStore.setLabelPrinterName("");

        TokenStore.setLabelCopies(1);
        TokenStore.setCheckScreen(false);
        TokenStore.setCheckSwipe(false);
        TokenStore.setSyncSaleOrder(false);

        TokenStore.setMaxDiscount(100);
        TokenStore.setLimitDiscount(false);

        TokenStore.clearPaymentRecords();

        // Database sync and cache data are cleared first, then the in-memory session held by
        // PosApplication.
        DbHelper.clearSyncData();
        DbHelper.clearCacheData();

        PosApplication.clearSession();

        TokenStore.setInvoiceTitle("");

        TokenStore.setShowStock(false);
        TokenStore.setShowProductImage(false);
        TokenStore.setShowBarcode(false);
        TokenStore.setShowCategory(false);
        TokenStore.setShowUnit(false);
        TokenStore.setShowPrice(true);

        TokenStore.setHidePromotion(true);

        TokenStore.setPrintInvoice(false);

        // These three flags are also assigned by loadUserConfigs (codes 113/114/115/171/501, 117
        // and 126). Clearing them here makes them false until config rows say otherwise.
        enableOfflineSale = false;
        enableBalanceCheck = false;
        enableCreditLimit = false;

        TokenStore.setAutoStart(false);
        TokenStore.setStartupDelay(0);
        TokenStore.setUpdateDbOnRefund(false);

        TokenStore.setRunCount(0);
        TokenStore.setKeepScreenOn(false);
        enablePointRedeem = false;
        TokenStore.setQueuePrefixText("");
        TokenStore.setRunMode(1);
        TokenStore.setShowQueue(true);
        // Clears the static authInfo held by WxApiHelper.
        WxApiHelper.authInfo = null;
        TokenStore.setUseDefaultScalePort(true);

        // This block runs only while enableExtraSync is true, which is its default. It returns
        // login mode to 2 and nulls the stored head-office account, password, token and user id.
        // It also re-enables product, customer and promotion sync and sets the selected store
        // index to -1.
        if (AppSettings.enableExtraSync) {
            TokenStore.setLoginMode(2);
            TokenStore.setHqAccount(null);
            TokenStore.setHqPassword(null);
            TokenStore.setHqToken(null);
            TokenStore.setHqUserId(null);

            TokenStore.setSyncProducts(true);
            TokenStore.setSyncCustomers(true);
            TokenStore.setSyncPromotions(true);
            TokenStore.setSelectedStoreIndex(-1);

            TokenStore.setMemberLevelName(null);

            TokenStore.setAutoLogin(false);
        }

        TokenStore.setGuideShown(false);
        TokenStore.setThemeIndex(0);
        TokenStore.resetFaceSettings();
        TokenStore.setShowLabelPreview(false);
        // Only the kitchen label template is cleared. defaultLabelTemplate keeps its object, which
        // loadLabelTemplates later rebinds by uid or leaves as it is.
        defaultKitchenLabelTemplate = null;
    }

    /**
     * 加载用户配置项
     */
    public static void loadUserConfigs() {
        // Flags and rates that config rows may set are first restored to defaults, so a row
        // removed since the last load no longer takes effect. enableStockWarning,
        // enableBalanceCheck, enableCreditLimit, enableDineInPrint, enableTableMerge,
        // enableKitchenMerge and enablePointRedeem are not in this list. They keep their previous
        // values when their row is absent.
        enableSalesReturn = true;
        enableRefund = true;
        enableExchange = true;
        enableCouponUse = true;
        serviceFeeRate = "0";
        serviceFeeBaseOnDiscountResult = true;
        deliveryFeeRate = "0";
        enableCustomerBalanceRefundFlag = false;
        enableDeliveryFee = false;
        finishWhenGoToBackground = false;
        isSimpleExtraSync = true;
        enableOfflineSale = false;
        enableCustomerBalanceRefund = false;
        enableDeliveryOrder = false;
        enableCouponPrint = true;
        enableRefundWithoutBill = false;
        // query(null, null) fetches every config row. Each row is matched on its numeric type
        // code, and unknown codes fall to the default case and are ignored.
        List<SyncUserConfig> configs = UserConfigDao.getInstance().query(null, null);
        // When ListUtils reports the list empty, only the defaults set above apply and nothing is
        // logged.
        if (ListUtils.isNotEmpty(configs)) {
            for (SyncUserConfig config : configs) {
                // Most cases call equals on this value, so it must be non-null for them. Any text
                // other than the expected one turns the flag off.
                String configValue = config.getConfigValue();
                switch (config.getConfigTypeNumber()) {
                    case 101:
                        enableStockWarning = configValue.equals("1");
                        break;
                    case 102:
                        enableSalesReturn = configValue.equals("1");
                        break;
                    case 106:
                        enableCustomerBalanceRefund = configValue.equals("1");
                        break;
                    // Five codes share one flag and can only turn it on. enableOfflineSale was
                    // reset to false above, so it ends true if any of these rows holds "1",
                    // whatever order the rows come in.
                    case 113:
                    case 114:
                    case 115:
                    case 171:
                    case 501:
                        if (configValue.equals("1")) {
                            enableOfflineSale = true;
                        }
                        break;
                    case 117:
                        enableBalanceCheck = configValue.equals("1");
                        break;
                    case 120:
                        enableRefund = configValue.equals("1");
                        break;
                    case 122:
                        enableRefundWithoutBill = config.getConfigValue().equals("1");
                        break;
                    case 123:
                        // Rates are stored as raw strings, with no parsing or range check here.
                        deliveryFeeRate = configValue;
                        break;
                    case 126:
                        enableCreditLimit = configValue.equals("1");
                        break;
                    case 128:
                        // The sense is inverted here: a value of "0" enables coupon use and any
                        // other value disables it.
                        enableCouponUse = configValue.equals("0");
                        break;
                    case 130:
                        enableDineInPrint = configValue.equals("1");
                        break;
                    case 132:
                        enableTableMerge = configValue.equals("1");
                        break;
                    case 133:
                        enableKitchenMerge = configValue.equals("1");
                        break;
                    case 139:
                        finishWhenGoToBackground = configValue.equals("1");
                        break;
                    case 146:
                        // 逗号分隔的配送方式
                        if (StringUtils.isNotEmpty(configValue)) {
                            // Only a non-empty value rebuilds the list; otherwise
                            // RamStatic.deliverBeans keeps its previous contents. The rebuild
                            // always puts type 0 first and skips any 0 in the value, so "2,0,3"
                            // gives types 0, 2, 3, and "0" alone gives just type 0. Each part goes
                            // through Integer.parseInt, so it must be a plain integer with no
                            // spaces.
                            RamStatic.deliverBeans.clear();
                            RamStatic.deliverBeans.add(new DeliverBean(DeliverTypeNames.getName(0), 0));
                            String[] values = configValue.split(",");
                            for (String value : values) {
                                int deliverType = Integer.parseInt(value);
                                if (deliverType != 0) {
                                    RamStatic.deliverBeans.add(new DeliverBean(DeliverTypeNames.getName(deliverType), deliverType));
                                }
                            }
                        }
                        break;
                    case 148:
                        enableExchange = configValue.equals("1");
                        break;
                    case 150:
                        enableCustomerBalanceRefundFlag = configValue.equals("1");
                        break;
                    case 151:
                        // Inverted like code 128: "0" makes the service fee use the discounted
                        // result, and any other value turns that off.
                        serviceFeeBaseOnDiscountResult = configValue.equals("0");
                        break;
                    case 159:
                        serviceFeeRate = configValue;
                        break;
                    case 163:
                        isSimpleExtraSync = configValue.equals("1");
                        break;
                    case 169:
                        // String compareTo is lexicographic, not numeric. "5" and "0.5" compare
                        // greater than "0" and turn the fee on, while "0" and "-1" do not. The
                        // flag is only ever set to true here, after being reset to false above.
                        if (StringUtils.isNotEmpty(configValue) && configValue.compareTo("0") > 0) {
                            enableDeliveryFee = true;
                        }
                        break;
                    case 181:
                        enableCouponPrint = config.getConfigValue().equals("1");
                        break;
                    case 185:
                        enableDeliveryOrder = configValue.equals("1");
                        break;
                    case 506:
                        enablePointRedeem = configValue.equals("1");
                        break;
                    default:
                        break;
                }
            }
            // Logged once, after every row has been applied.
            AppLogger.log("dev", "customerBalanceRefund >>> " + enableCustomerBalanceRefund);
        }
    }

    /**
     * 未设置时写入默认值 9315
     */
    private static void applyDefaultDomainCode() {
        // Only the backup server port is checked; a non-empty stored value is left as it is.
        if (StringUtils.isEmpty(TokenStore.getBackupServerPort())) {
            TokenStore.setBackupServerPort("9315");
        }
    }

    /**
     * 加载配置
     */
    public static void loadSettings() {
        applyDefaultDomainCode();
        Context context = PosApplication.getInstance();
        // The language comes from ViewUtils, not from TokenStore.
        languageCode = ViewUtils.getLanguage();

        // 获取货币符号
        int currency = TokenStore.getCurrencyIndex();
        // Index 0 takes the device's currency symbol from ViewUtils. Any other index picks that
        // entry of the currency_symbol array resource, so the stored index must lie within that
        // array.
        if (currency == 0) {
            AppConstants.currencySymbol = ViewUtils.getCurrencySymbol(context);
        } else {
            AppConstants.currencySymbol = context.getResources().getStringArray(R.array.currency_symbol)[currency];
        }

        // The stored comm type is remapped rather than copied: 0→0, 1→1, 2→3, 3→4, 4→2. Any other
        // stored value leaves managerCommType as it was.
        int comm = TokenStore.getCommType();
        if (comm == 0) {
            managerCommType = 0;
        } else if (comm == 1) {
            managerCommType = 1;
        } else if (comm == 2) {
            managerCommType = 3;
        } else if (comm == 3) {
            managerCommType = 4;
        } else if (comm == 4) {
            managerCommType = 2;
        }

        enableMultiCurrency = TokenStore.isMultiCurrency();

        // Printer templates are loaded before the paper width is read, because they do not depend
        // on it.
        loadPrinterTemplates();

        enableWeighRound = TokenStore.isWeighRound();

        printPaperWidth = TokenStore.getPaperWidth();

        // 为0时跟随打印纸宽度
        if (TokenStore.getKitchenPaperMode() == 0) {
            // For example, a paper width of "58mm" makes isW58Kitchen true and "80mm" makes it
            // false. printPaperWidth must be non-null here, since equals is called on it.
            isW58Kitchen = printPaperWidth.equals("58mm");
        } else {
            isW58Kitchen = TokenStore.isKitchenW58();
        }
        AppLogger.debug("XXXX isW58Kichen = " + isW58Kitchen);

        // Table slips follow the same rule with their own mode. Mode 0 follows printPaperWidth,
        // and any other mode uses the stored table flag.
        if (TokenStore.getTablePaperMode() == 0) {
            isW58Table = printPaperWidth.equals("58mm");
        } else {
            isW58Table = TokenStore.isTableW58();
        }
        AppLogger.debug("XXXX isW58Table = " + isW58Table);

        enableReceiptPrint = receiptPrint = TokenStore.isReceiptPrint();

        enableSearchByCode = TokenStore.isSearchByCode();

        enableFuzzySearch = TokenStore.isFuzzySearch();

        // Both decimal settings are stored as zero-based indexes: index 0 gives 1 place and index
        // 1 gives 2.
        decimalPlaces = TokenStore.getDecimalIndex() + 1;

        priceDecimalPlaces = TokenStore.getPriceDecimalIndex() + 1;

        enableQuickPay = TokenStore.isQuickPay();

        enableCustomerDisplay = TokenStore.isCustomerDisplay();

        syncIntervalSeconds = TokenStore.getSyncIntervalSeconds();

        syncRetryCount = TokenStore.getSyncRetryCount();

        syncThreadCount = TokenStore.getSyncThreadCount();

        enableStockCheck = TokenStore.isStockCheck();

        enableNegativeStock = TokenStore.isNegativeStock();

        enableRoundPrint = TokenStore.isRoundPrint();

        enableAutoPrint = TokenStore.isAutoPrint();

        enableCashDrawer = TokenStore.isCashDrawer();

        enableScaleWeighing = TokenStore.isScaleWeighing();

        AppLogger.debug("ManagerComm.fun = " + managerCommType);

        enableScanPay = TokenStore.isScanPay();

        paymentMode = TokenStore.getPaymentMode();

        enableWeighDisplay = TokenStore.isWeighDisplay();

        scaleType = TokenStore.getScaleType();
        scalePortName = TokenStore.getScalePortName();
        scaleBaudRate = TokenStore.getScaleBaudRate();
        scalePort = TokenStore.getScalePort();
        // The serial path is looked up by the stored index in the array from ResourceUtils, so
        // that index must lie within the array.
        scalePortPath = ResourceUtils.getSerialPorts()[TokenStore.getScalePortIndex()];
        AppLogger.debug("XXXXXX scalePort = " + scalePort);

        enableDiscountOnTotal = TokenStore.isDiscountOnTotal();

        enableSerialPrinter = TokenStore.isSerialPrinter();

        enableBarcodeScan = TokenStore.isBarcodeScan();

        enableLabelPrint = TokenStore.isLabelPrint();

        enableCardReader = TokenStore.isCardReader();

        enableIdReader = TokenStore.isIdReader();

        printRetryCount = TokenStore.getPrintRetryCount();

        enableTouchScreen = TokenStore.isTouchScreen();

        enableFingerprint = TokenStore.isFingerprint();

        enableKitchenSplit = TokenStore.isKitchenSplit();

        enableTableSplit = TokenStore.isTableSplit();

        managerCommFun = TokenStore.getManagerCommFun();

        printCopyCount = TokenStore.getPrintCopyCount();

        kitchenCopyCount = TokenStore.getKitchenCopyCount();

        chitCopyCount = TokenStore.getChitCopyCount();

        // Line spacing is also an index, offset by 2: index 0 gives 2 and index 3 gives 5.
        printerLineSpacing = TokenStore.getLineSpacingIndex() + 2;

        enableMultiPrinter = TokenStore.isMultiPrinter();

        enableBatchDiscount = TokenStore.isBatchDiscount();

        enableMultiPrinterSplit = TokenStore.isMultiPrinterSplit();

        enableScanCode = TokenStore.isScanCode();

        // loadDeviceFlags also builds queueNumberPrefix from the stored prefix number.
        loadDeviceFlags();

        enableSerialScale = TokenStore.isSerialScale();

        scanTypeOverride = TokenStore.getScanTypeOverride();

        scanTypeMode = TokenStore.getScanTypeMode();

        // printWidthMode copies the table paper mode, the same value tested above for isW58Table.
        printWidthMode = TokenStore.getTablePaperMode();

        enableHotKey = TokenStore.isHotKey();

        // loadUserConfigs resets its own flags to defaults and then applies the database rows.
        // None of the TokenStore reads in this method assign those flags.
        loadUserConfigs();

        payModeFlags = TokenStore.getPayModeFlags();

        payModeLabel = TokenStore.getPayModeLabel();

        checkMode = TokenStore.getCheckMode();
        AppLogger.debug("checkMode = " + checkMode);

        enableCheckMode = TokenStore.isCheckMode();

        enableShiftCheck = TokenStore.isShiftCheck();

        enableCashCheck = TokenStore.isCashCheck();

        enableRefundCheck = TokenStore.isRefundCheck();

        enableDiscountLimit = TokenStore.isDiscountLimit();

        maxDiscountPercent = TokenStore.getMaxDiscountPercent();

        enableTipCharge = TokenStore.isTipCharge();

        enableServiceFee = TokenStore.isServiceFee();

        isScaleAccurateSearch = TokenStore.isScaleAccurateSearch();

        // domain must be read before the next line, which formats it into the wx_queue_qrcode_url
        // string resource.
        domain = TokenStore.getDomain();

        wxQueueQrcodeUrl = PosApplication.getInstance().getString(R.string.wx_queue_qrcode_url, domain);

        AppLogger.log("dev", "isScaleAccurateSearch === " + isScaleAccurateSearch);

        enableScaleSearch = TokenStore.isScaleSearch();

        // loadDispatchAreas acts only when isUseDispatch is true. This method never sets that
        // field, so with its default of false the call only logs.
        loadDispatchAreas();

        scanType = TokenStore.getScanType();
        AppLogger.debug("scanType = " + scanType);

        enableQrCodePay = TokenStore.isQrCodePay();

        // A missing partner id is filled with "1001" and written back, so later reads find it
        // stored.
        if (StringUtils.isEmpty(TokenStore.getPartnerId())) {
            TokenStore.setPartnerId("1001");
        }

        // Label templates are refreshed near the end, after the user configs.
        loadLabelTemplates();

        enableAutoSync = TokenStore.isAutoSync();

        syncVersion = TokenStore.getSyncVersion();
    }

    /**
     * 加载打印机模板
     */
    public static void loadPrinterTemplates() {
        // All user-option rows are fetched and only the first is used. When there are none,
        // RamStatic.userOption keeps whatever it held before, which may be an option from an
        // earlier load.
        List<SyncUserOption> options = UserOptionDao.getInstance().query(null, null);
        if (options.size() > 0) {
            RamStatic.userOption = options.get(0);
        }
        // With an option present, all seven templates are copied from it. Only the three ticket
        // templates fall back to built-in text when empty, so kitchen and chit templates may end
        // null or empty.
        if (RamStatic.userOption != null) {
            ticketPrinterTemplate = RamStatic.userOption.getTicketPrinterTemplate();
            ticketPrinterTemplate80 = RamStatic.userOption.getTicketPrinterTemplate80();
            ticketPrinterTemplate110 = RamStatic.userOption.getTicketPrinterTemplate110();
            kitchenPrinterTemplate = RamStatic.userOption.getKitchenPrinterTemplate();
            kitchenPrinterTemplate80 = RamStatic.userOption.getKitchenPrinterTemplate80();
            chitPrinterTemplate = RamStatic.userOption.getChitPrinterTemplate();
            chitPrinterTemplate80 = RamStatic.userOption.getChitPrinterTemplate80();

            // 模板为空时使用默认模板
            if (StringUtils.isEmpty(ticketPrinterTemplate)) {
                // The built-in layouts are plain text stored as they are. The #{...} placeholders
                // and #item marker lines are left for the print code to fill, and \r\n ends each
                // line.
                ticketPrinterTemplate =
                        "[[          #{店名}" +
                                "]]" +
                                "\r\n收银：#{收银员姓名}(#{收银员工号}) " +
                                " 导购：#{导购员}" +
                                "\r\n牌号：#{牌号}" +
                                " 点送方式：#{点送方式}" +
                                "\r\n单号：#{单据号}" +
                                "\r\n时间：#{下单时间}" +
                                "\r\n--------------------------------" +
                                "\r\n商品名称      折后价  数量  小计" +
                                "\r\n#item" +
                                "\r\n#{商品名称}  #{折后价} #{数量} #{小计}" +
                                "\r\n#item" +
                                "\r\n--------------------------------" +
                                "\r\n原价：#{总计}      总数：#{总数}" +
                                "\r\n现价：#{应收}      支付：#{支付方式}" +
                                "\r\n实收：#{实收}      找零：#{找零}" +
                                "\r\n--------------------------------" +
                                "\r\n#{会员姓名} #{会员号}" +
                                "\r\n#{余额} #{积分}" +
                                "\r\n[[          欢迎光临]]" +
                                "\r\n";
            }

            // The 80mm default adds an original unit-price column that the narrower layout omits.
            if (StringUtils.isEmpty(ticketPrinterTemplate80)) {
                ticketPrinterTemplate80 =
                        "[[                #{店名}" +
                                "]]" +
                                "\r\n" +
                                "\r\n收银：#{收银员姓名}(#{收银员工号})  导购：#{导购员}" +
                                "\r\n单号：#{单据号}" +
                                "\r\n牌号：#{牌号}  点送方式：#{点送方式}" +
                                "\r\n时间：#{下单时间}" +
                                "\r\n-----------------------------------------------" +
                                "\r\n商品名称          原价   折后价  数量  小计" +
                                "\r\n#item" +
                                "\r\n#{商品名称}  #{单价} #{折后价}  #{数量} #{小计}" +
                                "\r\n#item" +
                                "\r\n-----------------------------------------------" +
                                "\r\n原价：#{总计}                 总数：#{总数}" +
                                "\r\n现价：#{应收}                 支付：#{支付方式}" +
                                "\r\n实收：#{实收}                 找零：#{找零}" +
                                "\r\n-----------------------------------------------" +
                                "\r\n#{会员姓名} #{会员号}" +
                                "\r\n#{余额}               #{积分}" +
                                "\r\n[[                  欢迎光临]]" +
                                "\r\n";
            }

            // The 110mm default is a different layout. It has customer, phone, points, debt and
            // prepaid-balance lines, barcode and colour/size per item, and a fixed returns notice.
            if (StringUtils.isEmpty(ticketPrinterTemplate110)) {
                ticketPrinterTemplate110 =
                        "[[                       #{店名}" +
                                "]]" +
                                "\r\n单号：#{单据号}      日期：#{下单时间}" +
                                "\r\n开单人：#{收银员姓名}(#{收银员工号})               导购：#{导购员}" +
                                "\r\n#{客户姓名}" +
                                "\r\n#{会员电话}" +
                                "\r\n#{积分}" +
                                "\r\n#{欠款金额}" +
                                "\r\n#{预付款余额}" +
                                "\r\n----------------------------------------------------------------" +
                                "\r\n商品名称        货号        描述      单价      数量      小计" +
                                "\r\n#item" +
                                "\r\n#{商品名称}（#{条码})    #{颜色尺码}     #{折后价}    #{数量}    #{小计}" +
                                "\r\n#item" +
                                "\r\n----------------------------------------------------------------" +
                                "\r\n应收：#{应收}                            总数：#{总数}" +
                                "\r\n实收：#{实收}    找零：#{找零}          支付：#{支付方式}" +
                                "\r\n----------------------------------------------------------------" +
                                "\r\n地址：#{店址}" +
                                "\r\n----------------------------------------------------------------" +
                                "\r\n退换货说明：如有数量或价格有误，请在收到货后三天内与本店联系，" +
                                "\r\n否则概不负责；包装完好，不脏不影响二次销售的，可凭本单在7个日内" +
                                "\r\n调换，感谢您的支持与配合！" +
                                "\r\n----------------------------------------------------------------" +
                                "\r\n全国技术支持：400-555-0100                            示例公司" +
                                "\r\n----------------------------------------------------------------" +
                                "\r\n";
            }
        } else {
            // Without any user option, the three ticket templates are always overwritten with the
            // built-in text. The kitchen and chit templates keep their previous values.
            ticketPrinterTemplate =
                    "[[          #{店名}" +
                            "]]" +
                            "\r\n收银：#{收银员姓名}(#{收银员工号})  导购：#{导购员}" +
                            "\r\n牌号：#{牌号} 点送方式：#{点送方式}" +
                            "\r\n单号：#{单据号}" +
                            "\r\n时间：#{下单时间}" +
                            "\r\n--------------------------------" +
                            "\r\n商品名称      折后价  数量  小计" +
                            "\r\n#item" +
                            "\r\n#{商品名称}  #{折后价} #{数量} #{小计}" +
                            "\r\n#item" +
                            "\r\n--------------------------------" +
                            "\r\n原价：#{总计}      总数：#{总数}" +
                            "\r\n现价：#{应收}      支付：#{支付方式}" +
                            "\r\n实收：#{实收}      找零：#{找零}" +
                            "\r\n--------------------------------" +
                            "\r\n#{会员姓名} #{会员号}" +
                            "\r\n#{余额} #{积分}" +
                            "\r\n[[          欢迎光临]]" +
                            "\r\n";

            ticketPrinterTemplate80 =
                    "[[                #{店名}" +
                            "]]" +
                            "\r\n" +
                            "\r\n收银：#{收银员姓名}(#{收银员工号})  导购：#{导购员}" +
                            "\r\n单号：#{单据号}"
                            + "\r\n牌号：#{牌号}  点送方式：#{点送方式}" +
                            "\r\n时间：#{下单时间}" +
                            "\r\n-----------------------------------------------" +
                            "\r\n商品名称          原价   折后价  数量  小计" +
                            "\r\n#item" +
                            "\r\n#{商品名称}  #{单价} #{折后价}  #{数量} #{小计}" +
                            "\r\n#item" +
                            "\r\n-----------------------------------------------" +
                            "\r\n原价：#{总计}                 总数：#{总数}" +
                            "\r\n现价：#{应收}                 支付：#{支付方式}" +
                            "\r\n实收：#{实收}                 找零：#{找零}" +
                            "\r\n-----------------------------------------------" +
                            "\r\n#{会员姓名} #{会员号}" +
                            "\r\n#{余额}               #{积分}" +
                            "\r\n[[                  欢迎光临]]" +
                            "\r\n";

            ticketPrinterTemplate110 =
                    "[[                       #{店名}" +
                            "]]" +
                            "\r\n单号：#{单据号}      日期：#{下单时间}" +
                            "\r\n开单人：#{收银员姓名}(#{收银员工号})               导购：#{导购员}" +
                            "\r\n#{客户姓名}" +
                            "\r\n#{会员电话}" +
                            "\r\n#{积分}" +
                            "\r\n#{欠款金额}" +
                            "\r\n#{预付款余额}" +
                            "\r\n----------------------------------------------------------------" +
                            "\r\n商品名称        货号        描述      单价      数量      小计" +
                            "\r\n#item" +
                            "\r\n#{商品名称}（#{条码})    #{颜色尺码}     #{折后价}    #{数量}    #{小计}" +
                            "\r\n#item" +
                            "\r\n----------------------------------------------------------------" +
                            "\r\n应收：#{应收}                            总数：#{总数}" +
                            "\r\n实收：#{实收}    找零：#{找零}          支付：#{支付方式}" +
                            "\r\n----------------------------------------------------------------" +
                            "\r\n地址：#{店址}" +
                            "\r\n----------------------------------------------------------------" +
                            "\r\n退换货说明：如有数量或价格有误，请在收到货后三天内与本店联系，" +
                            "\r\n否则概不负责；包装完好，不脏不影响二次销售的，可凭本单在7个日内" +
                            "\r\n调换，感谢您的支持与配合！" +
                            "\r\n----------------------------------------------------------------" +
                            "\r\n全国技术支持：400-555-0100                            示例公司" +
                            "\r\n----------------------------------------------------------------" +
                            "\r\n";
        }
    }

    /**
     * 加载设备标识
     */
    public static void loadDeviceFlags() {
        enableWeighPrint = TokenStore.isWeighPrint();
        enableSelfService = TokenStore.isSelfService();
        enableTicketPrint = TokenStore.isTicketPrint();
        enableAutoLock = TokenStore.isAutoLock();
        enableLogSave = TokenStore.isLogSave();

        // 排队号前缀
        int queuePrefix = TokenStore.getQueuePrefix();
        // A stored prefix of 0 means no prefix. Any other number becomes its decimal text, so 3
        // gives "3".
        if (queuePrefix == 0) {
            queueNumberPrefix = "";
        } else {
            queueNumberPrefix = "" + queuePrefix;
        }
    }

    /**
     * 加载区域域名配置
     */
    public static void loadDispatchAreas() {
        AppLogger.debug("isUseDispatch = " + isUseDispatch);
        if (isUseDispatch) {
            // The list is handed to ApiConfig only when it is non-empty. An empty stored list
            // leaves the area configs set earlier in place.
            List areas = TokenStore.getAreaDomainConfigs();
            if (ListUtils.isNotEmpty(areas)) {
                AppLogger.debug("GGGGGG areaDomainConfigs:" + areas);
                ApiConfig.setAreaDomainConfigs(areas);
            }
        }
    }

    /**
     * 加载标签以及后厨标签模板
     */
    public static void loadLabelTemplates() {
        // Default templates of type 1 are preferred; if none is marked default, every type-1
        // template is taken instead.
        String labelTempWhere = "labelType=1 AND isDefault=1";
        List<SdkLabelPrintingTemplate> tempList = LabelTemplateDao.getInstance().query(labelTempWhere, null);
        // 没有默认模板时取全部
        if (tempList.size() == 0) {
            labelTempWhere = "labelType=1";
            tempList = LabelTemplateDao.getInstance().query(labelTempWhere, null);
        }

        // If a template was already chosen, the fresh row with the same uid replaces it so its
        // fields are current; with no uid match the old object stays. If none was chosen, the
        // first row is used. For example, a chosen uid 7 with rows 3 and 7 rebinds to the new row
        // 7. An empty result leaves defaultLabelTemplate unchanged.
        if (tempList.size() > 0) {
            if (defaultLabelTemplate != null) {
                for (SdkLabelPrintingTemplate template : tempList) {
                    if (template.getUid() == defaultLabelTemplate.getUid()) {
                        defaultLabelTemplate = template;
                        break;
                    }
                }
            } else {
                defaultLabelTemplate = tempList.get(0);
            }
        }

        // Kitchen templates (type 0) are rebound the same way, with no default filter. Unlike the
        // type-1 case, an empty result clears defaultKitchenLabelTemplate to null.
        String kitchenLabelWhere = "labelType=0";
        List<SdkLabelPrintingTemplate> kitchenTempList = LabelTemplateDao.getInstance().query(kitchenLabelWhere, null);
        if (ListUtils.isNotEmpty(kitchenTempList)) {
            if (defaultKitchenLabelTemplate != null) {
                for (SdkLabelPrintingTemplate template : kitchenTempList) {
                    if (template.getUid() == defaultKitchenLabelTemplate.getUid()) {
                        defaultKitchenLabelTemplate = template;
                        break;
                    }
                }
            } else {
                defaultKitchenLabelTemplate = kitchenTempList.get(0);
            }
        } else {
            defaultKitchenLabelTemplate = null;
        }
    }

    /**
     * 清除 token
     */
    public static void clearValririoToken() {
        // Only the token on the current account is nulled, and the account object stays in
        // RamStatic. Nothing happens when there is no account.
        if (RamStatic.valririoAccount != null) {
            RamStatic.valririoAccount.setValririoTocken(null);
            AppLogger.log("dev", "===========tokenUpdate==============");
        }
    }

    /**
     * 电子秤串口非默认时关闭该选项
     */
    public static void resetScaleIfNeeded() {
        // Index 0 leaves the use-default flag untouched, and any other stored index turns it off.
        // Nothing here turns it back on.
        if (TokenStore.getScalePortIndex() == 0) {
            return;
        }
        TokenStore.setUseDefaultScalePort(false);
    }
}
