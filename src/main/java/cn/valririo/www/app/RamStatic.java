/*
 * Keeps the point-of-sale app's shared runtime state in public static fields and rebuilds it from
 * local database tables and settings. reloadAll sets rounding and loads areas, held receipts,
 * guiders, pass products, coupons, point-exchange data, printers, ads and printer images. It then
 * registers the pass-product promotion filter and rebuilds the payment catalogue. reloadPayMethods
 * assembles payMethods from built-in, OEM, online, takeout and custom methods, applies saved
 * per-code settings, removes excluded codes, sorts by orderNum, rebuilds sortedPayMethods and
 * regroups its scan entries. Checkout, recharge, pricing and label-printing helpers then read
 * these fields, several of them gated by industry and offline-mode checks, and alias fields and
 * methods at the end expose the same state under other names.
 */
package cn.valririo.www.app;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.garravan.valririo.checkout.model.PassProduct;
import cn.garravan.valririo.checkout.model.PointExchangeConfig;
import cn.garravan.valririo.checkout.model.PointExchangeRule;
import cn.garravan.valririo.checkout.promotion.PromotionManager;
import cn.garravan.valririo.checkout.promotion.engine.PromotionLogger;
import cn.garravan.valririo.checkout.promotion.engine.query.PromotionFilter;
import cn.garravan.valririo.checkout.promotion.query.PromotionQueryBase;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.RoundingType;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeAmount;
import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.garravan.valririo.sync.entity.SyncSecondScreenAD;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.l.json.JsonUtil;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.CustomerPayMethodDao;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.database.DiscardReasonDao;
import cn.valririo.www.database.GuiderDao;
import cn.valririo.www.database.HangReceiptDao;
import cn.valririo.www.database.LocalUserPrinterDao;
import cn.valririo.www.database.OnlinePayMethodDao;
import cn.valririo.www.database.PassProductDao;
import cn.valririo.www.database.PayMethodConfigDao;
import cn.valririo.www.database.PointExchangeAmountDao;
import cn.valririo.www.database.PointExchangeConfigDao;
import cn.valririo.www.database.PointExchangeProductDao;
import cn.valririo.www.database.PrinterImageDao;
import cn.valririo.www.database.ProductAttributePackageDao;
import cn.valririo.www.database.ProductCustomerPriceDao;
import cn.valririo.www.database.ProductUnitDao;
import cn.valririo.www.database.PromotionCouponDao;
import cn.valririo.www.database.PromotionOptionPackageTable;
import cn.valririo.www.database.RestaurantAreaDao;
import cn.valririo.www.database.SecondScreenAdDao;
import cn.valririo.www.database.UserLabelPrinterDao;
import cn.valririo.www.database.UsbInfoDao;
import cn.valririo.www.file.download.ImageDownloader;
import cn.valririo.www.hardware.device.HardwareInfo;
import cn.valririo.www.hardware.print.receipt.LabelPrintTask;
import cn.valririo.www.hardware.scale.ScaleHardware;
import cn.valririo.www.hardware.scale.ScaleHardwareImpl;
import cn.valririo.www.hardware.scanner.HardwareDriver;
import cn.valririo.www.hardware.scanner.HardwareScanner;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoMessageData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.service.upload.HardwareService;
import cn.valririo.www.storage.AppPaths;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.ColorSizeProduct;
import cn.valririo.www.vo.DeliverBean;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkPrinterImage;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.SdkUserLabelPrinter;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 静态数据区
 */
public class RamStatic {
    /**
     * Shift totals for the logged-in cashier. resetCashierData dereferences it directly, while
     * reloadPayMethods and the login-cashier getters tolerate null.
     */
    public static CashierData cashierData;
    /**
     * Starts as ROUNDING_FEN, but updateRounding sets NONE before checking the options, so after
     * reloadAll it reflects userOption only.
     */
    public static RoundingType roundingType = RoundingType.ROUNDING_FEN;
    public static boolean loginDone;
    /**
     * Refreshed from TokenStore by resetCashierData, together with cashierNum and shiftSeq.
     */
    public static String loginDateKey;
    public static int cashierNum;
    public static int shiftNum;
    public static boolean synced;
    public static String pendingPath;
    public static SdkUser sdkUser;
    /**
     * Full catalogue of payment methods. reloadPayMethods rebuilds it with clear() and addAll(),
     * and sortPayMethods sorts it in place by orderNum. This class never replaces the list object
     * itself, which keeps the final allPayMethods alias pointing at live data.
     */
    public static List<SdkCustomerPayMethod> payMethods = new ArrayList<>();
    /**
     * Enabled online methods from the last reloadPayMethods. Unlike payMethods, this field is
     * reassigned on each reload rather than refilled.
     */
    public static List<SdkCustomerPayMethod> onlinePayMethods = new ArrayList<>();
    /**
     * This list, clientScanOnlyMethods and instoreMethods are subsets of onlinePayMethods chosen
     * by name substrings in reloadPayMethods. They hold the same objects that go into payMethods,
     * so settings applied there afterwards show through them.
     */
    public static List<SdkCustomerPayMethod> clientScanMethods = new ArrayList<>();
    /**
     * Ordered list rebuilt by sortPayMethods from payMethods through deepCopy() and then regrouped
     * by adjustSurchargeOrder. The checkout list is read from here, and only this list gains the
     * combined code -10004 entry.
     */
    public static List<SdkCustomerPayMethod> sortedPayMethods = new ArrayList<>();
    public static List<SdkCustomerPayMethod> clientScanOnlyMethods = new ArrayList<>();
    public static List<SdkCustomerPayMethod> instoreMethods = new ArrayList<>();
    public static List<LocalUserPrinter> localUserPrinters = new ArrayList<>(0);
    public static List<SdkUserLabelPrinter> userLabelPrinters = new ArrayList<>(0);
    public static ArrayList<Product> products = new ArrayList<>(16);
    /**
     * Held receipts and their indexes. reloadAll swaps in empty collections when
     * AppSettings.managerCommType is not 0, and otherwise calls HangReceiptDao.loadByTable or
     * loadAll instead.
     */
    public static List<HangReceipt> hangReceipts;
    public static Map<Long, List<Long>> tableUidMap;
    public static Map<Long, List<HangReceipt>> sameIdMap;
    public static SyncUserOption userOption;
    public static boolean handoverDone;
    public static long lastSyncTime;
    public static int retryCount;
    /**
     * Enabled guiders; after each addDefaultGuider call, index 0 holds a placeholder guider with
     * uid 0.
     */
    public static List<SdkGuider> sdkGuiders;
    public static List<SdkRestaurantArea> sdkRestaurantAreas;
    public static List<SdkUsbInfo> usbInfos;
    public static HardwareInfo printerDriver;
    public static int shiftSeq;
    public static boolean accountVerified;
    public static ValririoAccount valririoAccount;
    public static SdkHandover sdkHandover;
    /**
     * Filled from the R.array.dst_values string array on every reloadAll.
     */
    public static String[] dstValues;
    public static BluetoothSocket bluetoothSocket;
    /**
     * Known device states, newest first. updateDeviceEvent replaces an equal entry in place or
     * inserts a new one at index 0, and reloadAll clears the list at its very end.
     */
    public static final List<DeviceEvent> deviceEvents = new ArrayList<>();
    public static Integer defaultTag = 1;
    public static int sessionVersion = 1;
    /**
     * Codes that collectPayMethods admits for a positive initial input even without
     * useForRecharge, and that getPayMethodsForCheckout drops while recharging. thirdPayCodes
     * refers to this same list object, so mutate the list rather than reassigning the field to
     * keep both names in step.
     */
    public static List<Integer> rechargeBlockedCodes = new ArrayList<>(4);
    /**
     * Codes removed from payMethods by removeExcludedPayMethods, one matching entry per listed
     * code.
     */
    public static List<Integer> excludePayCodes = new ArrayList<>(4);
    public static List<SdkCategoryOption> categoryOptions = new ArrayList<>(16);
    public static Map<Long, List<SdkCategoryOption>> categoryOptionsByUid = new HashMap<>(8);

    public static Map<Long, Long> uidParentUidMap = new HashMap<>(16);

    public static List<PrintEvent> printEvents = new LinkedList<>();

    public static HardwareDriver hardwareDriver = new HardwareScanner();

    public static ValririoMessageData messageData = new ValririoMessageData();

    public static List<Product> pendingProducts = new ArrayList<>(5);

    public static List<SdkProduct> sdkProducts = new ArrayList<>(10);

    public static ScaleHardware scaleHardware = new ScaleHardwareImpl();

    /**
     * True for scanTypeOverride 0, 2, 3 or 4. isCustomizedMode reads the same setting but leaves
     * out 3, so with its other two flags off, a value of 3 is standard without being customized.
     */
    public static boolean isStandardMode() {
        return AppSettings.scanTypeOverride == 0 || AppSettings.scanTypeOverride == 4 || AppSettings.scanTypeOverride == 3 || AppSettings.scanTypeOverride == 2;
    }

    /**
     * Sets the resource locale from the language string stored in TokenStore, then refreshes
     * AppConstants.currencySymbol. The stored string must be non-null because equalsIgnoreCase is
     * called on it. A value matching none of the four choices falls back to simplified Chinese.
     */
    @TargetApi(17)
    public static void applyLocalLanguage(Context context) {
        AppLogger.debug("loadLocalLanguage context = " + context);
        String localLanguage = TokenStore.getLanguage();

        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();

        Locale locale = Locale.SIMPLIFIED_CHINESE;
        // Each choice is the locale's language plus its country with no separator, compared
        // ignoring case. TRADITIONAL_CHINESE gives "zh" + "TW", so "zhTW" or "ZHTW" match; ENGLISH
        // has an empty country, so it matches plain "en".
        if (localLanguage.equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.getLanguage() + Locale.TRADITIONAL_CHINESE.getCountry())) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (localLanguage.equalsIgnoreCase(AppConstants.HK_LOCALE.getLanguage() + AppConstants.HK_LOCALE.getCountry())) {
            locale = AppConstants.HK_LOCALE;
        } else if (localLanguage.equalsIgnoreCase(Locale.ENGLISH.getLanguage() + Locale.ENGLISH.getCountry())) {
            locale = Locale.ENGLISH;
        } else if (localLanguage.equalsIgnoreCase(AppConstants.RUSSIA_LOCALE.getLanguage() + AppConstants.RUSSIA_LOCALE.getCountry())) {
            locale = AppConstants.RUSSIA_LOCALE;
        }

        //语言设置操作，4.2及以上使用setLocale
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLocale(locale);
            AppLogger.debug("loadLocalLanguage densityDpi = " + configuration.densityDpi);
        } else {
            // Below API 17 the public locale field is set instead of calling setLocale; both paths
            // feed the same updateConfiguration call.
            configuration.locale = locale;
        }

        // Applying the configuration before reading the currency array below means that array is
        // resolved under the new locale.
        resources.updateConfiguration(configuration, displayMetrics);

        // 更新货币符号
        int currencyIndex = TokenStore.getCurrencyIndex();
        // Index 0 takes ViewUtils' default symbol. Any other index picks from
        // R.array.currency_symbol, and an index past the end of that array throws
        // ArrayIndexOutOfBoundsException. buildAttributeText reads the symbol later.
        if (currencyIndex == 0) {
            AppConstants.currencySymbol = ViewUtils.getDefaultCurrencySymbol(PosApplication.getInstance());
        } else {
            String[] symbols = resources.getStringArray(R.array.currency_symbol);
            AppConstants.currencySymbol = symbols[currencyIndex];
        }
    }

    /**
     * Plain holder for a coupon and the customer and ticket uids it goes with; one shared instance
     * lives in couponTicketInfo.
     */
    public static class CouponTicketInfo {
        public Coupon coupon;
        public long customerUid;
        public long ticketUid;
    }

    /**
     * 调整扫码支付方式的启用状态与顺序
     */
    private static void adjustSurchargeOrder(List<SdkCustomerPayMethod> sdkCustomerPayMethods) {
        // Runs on sortedPayMethods after sorting. One pass records the enabled code 13 and code 11
        // entries (index, object and surcharge) and the code 14 and 15 entries whether enabled or
        // not. The last enabled 11 or 13 seen supplies the shared surcharge. All indexes are taken
        // before any insert or removal below, and every reordering step works from those recorded
        // positions.
        if (AppSettings.enableOfflineMode) {
            return;
        }

        BigDecimal surcharge = BigDecimal.ZERO;
        BigDecimal wxain = BigDecimal.ZERO;
        BigDecimal aain = BigDecimal.ZERO;

        boolean hasWxain = false, hasAain = false;
        int indexWxain = -1, indexAain = -1, indexWxaon = -1, indexAalp = -1;
        SdkCustomerPayMethod wxAin = null, aaIn = null, wxAOn = null, aalp = null;
        for (int i = 0; i < sdkCustomerPayMethods.size(); i++) {
            SdkCustomerPayMethod spm = sdkCustomerPayMethods.get(i);
            if (spm.getEnable() == 1) {
                if (spm.getCode() == 13) {
                    surcharge = spm.getSurcharge();
                    wxain = spm.getSurcharge();
                    indexWxain = i;
                    wxAin = spm;
                    hasWxain = true;
                } else if (spm.getCode() == 11) {
                    surcharge = spm.getSurcharge();
                    aain = spm.getSurcharge();
                    indexAain = i;
                    aaIn = spm;
                    hasAain = true;
                }
            }

            if (spm.getCode() == 14) {
                indexWxaon = i;
                wxAOn = spm;
            }

            if (spm.getCode() == 15) {
                indexAalp = i;
                aalp = spm;
            }
        }
        // An enabled 11 switches on a present 15 with useForRecharge 0 and 11's surcharge; an
        // enabled 13 does the same for 14. A partner missing from the list is left alone.
        if (hasAain && aalp != null) {
            aalp.setEnable(1);
            aalp.setUseForRecharge(0);
            aalp.setSurcharge(aain);
        }
        if (hasWxain && wxAOn != null) {
            wxAOn.setEnable(1);
            wxAOn.setUseForRecharge(0);
            wxAOn.setSurcharge(wxain);
        }

        // 如果都有，新增一个二维码支付
        if (hasAain && hasWxain) {
            // With both 11 and 13 enabled, a combined entry with code -10004 is inserted at 13's
            // position, pushing 13 and everything after it one slot right. Both originals get
            // enable 3, so getPayMethodsForCheckout, which keeps only enable 1, offers the
            // combined entry in their place.
            SdkCustomerPayMethod spmw = new SdkCustomerPayMethod();
            spmw.setDisplayNameId(R.string.wx_ali_pay);
            spmw.setApiName("微信&支付宝");
            spmw.setName("微信&支付宝");
            spmw.setCode(-10004);
            spmw.setEnable(1);
            spmw.setSurcharge(surcharge);
            sdkCustomerPayMethods.add(indexWxain, spmw);
            wxAin.setEnable(3);
            aaIn.setEnable(3);

            // Example with both partners after 13 in order: [11, 13, B, 14, 15] records indexes 0,
            // 1, 3 and 4, and the insert gives [11, C, 13, B, 14, 15]. Since 1 < 2 and 3 < 4, 14
            // and 15 are removed and re-added at 2 and 3, giving [11, C, 14, 15, 13, B].
            if (indexWxaon > 0 && indexAalp > 0) {
                if (indexWxain < indexWxaon - 1) {
                    if (indexWxaon < indexAalp) {
                        sdkCustomerPayMethods.remove(wxAOn);
                        sdkCustomerPayMethods.remove(aalp);
                        sdkCustomerPayMethods.add(indexWxain + 1, wxAOn);
                        sdkCustomerPayMethods.add(indexWxain + 2, aalp);
                    } else if (indexWxain < indexAalp - 1 && indexAalp < indexWxaon) {
                        sdkCustomerPayMethods.remove(wxAOn);
                        sdkCustomerPayMethods.remove(aalp);
                        sdkCustomerPayMethods.add(indexWxain + 1, wxAOn);
                        sdkCustomerPayMethods.add(indexWxain + 2, aalp);
                    }
                }
            } else if (indexWxaon > 0) {
                // Only 14 present: if it lay two or more slots after 13, it moves to indexWxain +
                // 1, right after the combined entry. If it lay two or more slots before 13, 13 is
                // moved to just after it. Neighbours one slot apart stay put.
                if (indexWxain < indexWxaon - 1) {
                    sdkCustomerPayMethods.remove(wxAOn);
                    sdkCustomerPayMethods.add(indexWxain + 1, wxAOn);
                } else if (indexWxaon < indexWxain - 1) {
                    sdkCustomerPayMethods.remove(wxAin);
                    sdkCustomerPayMethods.add(indexWxaon + 1, wxAin);
                }
            } else if (indexAalp > 0) {
                // The same two moves apply to 15 and 11, using the positions recorded before the
                // insert.
                if (indexAain < indexAalp - 1) {
                    sdkCustomerPayMethods.remove(aalp);
                    sdkCustomerPayMethods.add(indexAain + 1, aalp);
                } else if (indexAalp < indexAain - 1) {
                    sdkCustomerPayMethods.remove(aaIn);
                    sdkCustomerPayMethods.add(indexAalp + 1, aaIn);
                }
            }


        } else if (hasWxain) {
            // Only 13 enabled, and entries one slot apart are left as they are. If 13 sits two or
            // more slots before 14, 14 moves to right after 13. If 14 sits two or more slots
            // before 13, 13 is removed and re-added at 14's index, which puts it just before 14.
            // Example: [14, X, 13] becomes [13, 14, X].
            if (indexWxaon > -1) {
                if (indexWxain < indexWxaon - 1) {
                    sdkCustomerPayMethods.remove(wxAOn);
                    sdkCustomerPayMethods.add(indexWxain + 1, wxAOn);
                } else if (indexWxaon < indexWxain - 1) {
                    sdkCustomerPayMethods.remove(wxAin);
                    sdkCustomerPayMethods.add(indexWxaon, wxAin);
                }
            }


        } else if (hasAain && indexAalp > -1) {
            // Only 11 enabled with 15 present: the same two moves as the 13-only case, applied to
            // 11 and 15.
            if (indexAain < indexAalp - 1) {
                sdkCustomerPayMethods.remove(aalp);
                sdkCustomerPayMethods.add(indexAain + 1, aalp);
            } else if (indexAalp < indexAain - 1) {
                sdkCustomerPayMethods.remove(aaIn);
                sdkCustomerPayMethods.add(indexAalp, aaIn);
            }
        }
    }

    /**
     * 加载内存中的静态数据
     *
     * @param reInit 是否为重新初始化（仅记录日志）
     */
    public static void reloadAll(boolean reInit) {
        // updateRounding runs first on whatever userOption is already loaded; a null userOption
        // leaves roundingType at NONE.
        AppLogger.debug("RamStatic intRamData reInit = " + reInit);
        Context context = PosApplication.getInstance();

        //货币精度
        updateRounding(userOption);

        // Areas with a null areaType or areaType 0. Whether any exist decides how held receipts
        // are loaded just below.
        sdkRestaurantAreas = RestaurantAreaDao.getInstance().query("areaType is null OR areaType=?", new String[]{"0"});
        // Any managerCommType other than 0 starts with empty receipt collections instead of
        // reading the database. With type 0, receipts are loaded per table when areas exist, or
        // all at once otherwise.
        if (AppSettings.managerCommType != 0) {
            tableUidMap = new HashMap<>();
            sameIdMap = new LinkedHashMap<>();
            hangReceipts = new LinkedList<>();
        } else if (sdkRestaurantAreas.size() > 0) {
            HangReceiptDao.getInstance().loadByTable();
        } else {
            HangReceiptDao.getInstance().loadAll();
        }

        // Re-queries guiders and puts the uid 0 placeholder at the front.
        addDefaultGuider();

        dstValues = context.getResources().getStringArray(R.array.dst_values);

        passProducts = PassProductDao.getInstance().queryAll();

        promotionCoupons = PromotionCouponDao.getInstance().query(null, null);
        List<PointExchangeConfig> pecs = PointExchangeConfigDao.getInstance().query(null, null);
        // Only the first PointExchangeConfig row is used. couponGroups is queried only when that
        // row has exchange enabled (1) and type 2, and is an empty list otherwise, so it is
        // non-null after every reload. An empty config table leaves systemConfig holding its
        // previous value.
        if (pecs.size() > 0) {
            systemConfig = pecs.get(0);
            if (systemConfig.getPointExchangeEnabled() == 1 && systemConfig.getPointExchangeType() == 2) {
                couponGroups = PointExchangeProductDao.getInstance().query(null, null);
            } else {
                couponGroups = new ArrayList<>();
            }
        } else {
            couponGroups = new ArrayList<>();
        }

        pointExchangeAmounts = PointExchangeAmountDao.getInstance().query(null, null);

        localUserPrinters = LocalUserPrinterDao.getInstance().query(null, null);
        userLabelPrinters = UserLabelPrinterDao.getInstance().query(null, null);
        promotionOptionPackages = PromotionOptionPackageTable.getInstance().query(null, null);
        discardReasons = DiscardReasonDao.getInstance().query("enable=?", new String[]{"1"});
        productUnits = ProductUnitDao.getInstance().query(null, null);

        String now = DateUtils.getNowDatetime();
        // Ads must be enabled and, where bounds are set, have started and not yet ended. The
        // bounds are compared as strings with DateUtils.getNowDatetime(), so both sides need the
        // same sortable format. The list stays fixed until the next reload even as time passes.
        secondScreenAds = SecondScreenAdDao.getInstance().query("enabled=? AND (startDateTime IS NULL OR startDateTime<=?) AND (endDateTime IS NULL OR endDateTime>=?)", new String[]{"1", now, now});

        printerImages = PrinterImageDao.getInstance().query(null, null);
        productAttributePackages = ProductAttributePackageDao.getInstance().query(null, null);
        AppLogger.debug("RamStatic.productAttributePackages = " + RamStatic.productAttributePackages);
        // Runs after printerImages is loaded above, because it walks that field. Downloads start
        // on background threads, and this call does not wait for them.
        downloadPrinterImages();

        // Promotion filter setup comes before the payment catalogue rebuild, and deviceEvents is
        // cleared last.
        registerPassProductFilter();

        reloadPayMethods();

        deviceEvents.clear();
    }

    /**
     * Points the promotion query layer at DbHelper's database and installs a PromotionManager
     * logger whose filter hides or caps pass products for the current sale. The filter reads
     * loginData each time it runs, so newSellingManager must have set loginData before promotions
     * are evaluated.
     */
    public static void registerPassProductFilter() {
        PromotionQueryBase.initDatabase(DbHelper.getDatabase());
        PromotionLogger promotionLogger = new PromotionLogger() {
            @Override
            public void onLog(String msg) {
                // Null messages are dropped, and null data serialises to null without going
                // through JsonUtil.
                if (msg != null) {
                    AppLogger.debug(msg);
                }
            }

            @Override
            public String toJson(Object data) {
                if (data == null) {
                    return null;
                }
                return JsonUtil.getInstance().toJson(data);
            }
        };
        promotionLogger.setFilter(new PromotionFilter() {
            @Override
            public List<PassProduct> filter(List<PassProduct> list) {
                // With no checked pass products on the current sale, the filter returns the same
                // list object it received, unchanged.
                if (ListUtils.isEmpty(loginData.state.loginCheckedPassProducts)) {
                    return list;
                }

                ArrayList<PassProduct> result = new ArrayList<>(list.size());

                for (PassProduct p : list) {
                    boolean need = true;
                    // A product matching a checked one by uid is kept as is when usageLimitType is
                    // 0. Otherwise it is kept only when canUse is 1, with availableTimes capped at
                    // the usage limit minus the uses since counting started. Example: limit 10 and
                    // 7 uses give 3, so 5 available becomes 3 while 2 stays 2. Products with no
                    // checked match are kept unchanged.
                    for (CheckedPassProduct checkedPassProduct : loginData.state.loginCheckedPassProducts) {
                        if (p.getUid() == checkedPassProduct.getPassProduct().getUid()) {
                            need = false;
                            if (p.getUsageLimitType() == 0) {
                                result.add(p);
                            } else {
                                if (checkedPassProduct.getCanUse() == 1) {
                                    // The cap is written into the PassProduct object itself, so
                                    // every list holding that object sees the lowered count.
                                    int times = checkedPassProduct.getPassProduct().getUsageLimitTimes() - checkedPassProduct.getUseTimesFromCountStartTime();
                                    if (p.getAvailableTimes() > times) {
                                        p.setAvailableTimes(times);
                                    }
                                    result.add(p);
                                }
                            }
                            break;
                        }
                    }

                    if (need) {
                        result.add(p);
                    }
                }

                return result;
            }
        });

        PromotionManager.setLogger(promotionLogger);
    }

    /**
     * 更新货币精度
     *
     * @param userOption
     */
    public static void updateRounding(SyncUserOption userOption) {
        // Starts from NONE and takes the first flag equal to 1 in a fixed order: rounding fen,
        // jiao, yuan, then wipe-zero fen, jiao. Example: with both the fen and jiao rounding flags
        // at 1, ROUNDING_FEN wins. A null userOption, or no flag set, leaves NONE.
        roundingType = RoundingType.NONE;
        if (userOption != null) {
            if (userOption.getBalanceRoundingFen() == 1) {
                roundingType = RoundingType.ROUNDING_FEN;
            } else if (userOption.getBalanceRoundingJiao() == 1) {
                roundingType = RoundingType.ROUNDING_JIAO;
            } else if (userOption.getBalanceRoundingYuan() == 1) {
                roundingType = RoundingType.ROUNDING_YUAN;
            } else if (userOption.getBalanceWipeZeroFen() == 1) {
                roundingType = RoundingType.WIPE_ZERO_FEN;
            } else if (userOption.getBalanceWipeZeroJiao() == 1) {
                roundingType = RoundingType.WIPE_ZERO_JIAO;
            }
        }
    }

    /**
     * 创建默认支付方式
     *
     * @return
     */
    public static List<SdkCustomerPayMethod> createDefaultPayMethods() {
        // Builds fresh objects on each call. The order is codes 1, 2, 3, then -600 in the
        // wholesale industry, 48, the company-specific block, then 4, 19, 6, 7, 8, 17, 9 and 10.
        // No orderNum is set here, so applyPayMethodSettings and the sort decide the final order.
        List<SdkCustomerPayMethod> payMethods = new ArrayList<>();

        SdkCustomerPayMethod cashPayMethod = new SdkCustomerPayMethod();
        cashPayMethod.setName("现金");
        cashPayMethod.setDisplayNameId(R.string.pay_type_cash);
        cashPayMethod.setApiName("现金");
        cashPayMethod.setCode(1);
        cashPayMethod.setEnable(1);
        cashPayMethod.setUseForRecharge(1);
        cashPayMethod.setShowInClient(1);
        payMethods.add(cashPayMethod);

        SdkCustomerPayMethod customerPayMethod = new SdkCustomerPayMethod();
        customerPayMethod.setName("储值卡");
        customerPayMethod.setDisplayNameId(R.string.pay_type_customer);
        customerPayMethod.setApiName("储值卡");
        customerPayMethod.setCode(2);
        customerPayMethod.setEnable(1);
        customerPayMethod.setUseForRecharge(1);
        customerPayMethod.setShowInClient(1);
        payMethods.add(customerPayMethod);

        SdkCustomerPayMethod unionPayMethod = new SdkCustomerPayMethod();
        unionPayMethod.setName("银联卡");
        unionPayMethod.setDisplayNameId(R.string.pay_type_uion);
        unionPayMethod.setApiName("银联卡");
        unionPayMethod.setCode(3);
        unionPayMethod.setEnable(1);
        unionPayMethod.setUseForRecharge(1);
        unionPayMethod.setShowInClient(1);
        payMethods.add(unionPayMethod);

        if (isWholesaleIndustry()) {
            SdkCustomerPayMethod spm = new SdkCustomerPayMethod();
            spm.setName("挂账");
            spm.setDisplayNameId(R.string.pay_type_hanging);
            spm.setApiName("挂账");
            spm.setCode(-600);
            spm.setEnable(1);
            spm.setUseForRecharge(1);
            spm.setShowInClient(1);
            payMethods.add(spm);
        }

        SdkCustomerPayMethod prepaidPayMethod = new SdkCustomerPayMethod();
        prepaidPayMethod.setName("预付卡");
        prepaidPayMethod.setDisplayNameId(R.string.pay_type_prepaidcard);
        prepaidPayMethod.setApiName("预付卡");
        prepaidPayMethod.setCode(48);
        prepaidPayMethod.setEnable(1);
        prepaidPayMethod.setUseForRecharge(1);
        prepaidPayMethod.setShowInClient(1);
        payMethods.add(prepaidPayMethod);

        SdkCustomerPayMethod tpPayMethod = new SdkCustomerPayMethod();
        // AppSettings.company must be non-null because equals is called on it. A value matching
        // none of the three literals adds no entries in this block.
        if (AppSettings.company.equals("koolpos")) {
            tpPayMethod.setName("收银通");
            tpPayMethod.setDisplayNameId(R.string.pay_type_koolpos);
            tpPayMethod.setApiName("收银通");
            tpPayMethod.setCode(20);
        } else if (AppSettings.company.equals("allinpay")) {
            tpPayMethod.setName("通联银联卡");
            tpPayMethod.setDisplayNameId(R.string.pay_type_allinpay);
            tpPayMethod.setApiName("通联银联卡");
            tpPayMethod.setCode(49);
            tpPayMethod.setEnable(1);
            payMethods.add(tpPayMethod);

            tpPayMethod = new SdkCustomerPayMethod();
            tpPayMethod.setName("通联扫码支付");
            tpPayMethod.setDisplayNameId(R.string.pay_type_allinpay_scan);
            tpPayMethod.setApiName("通联扫码支付");
            tpPayMethod.setCode(-10000);
            tpPayMethod.setEnable(1);
            payMethods.add(tpPayMethod);

            tpPayMethod = new SdkCustomerPayMethod();
            tpPayMethod.setName("通联支付宝");
            tpPayMethod.setDisplayNameId(R.string.pay_type_allinpay_ali);
            tpPayMethod.setApiName("通联支付宝");
            tpPayMethod.setCode(50);
            tpPayMethod.setEnable(3);
            payMethods.add(tpPayMethod);

            tpPayMethod = new SdkCustomerPayMethod();
            tpPayMethod.setName("通联微支付");
            tpPayMethod.setDisplayNameId(R.string.pay_type_allinpay_wx);
            tpPayMethod.setApiName("通联微支付");
            tpPayMethod.setCode(51);
            tpPayMethod.setEnable(3);
            payMethods.add(tpPayMethod);

            tpPayMethod = new SdkCustomerPayMethod();
            tpPayMethod.setName("通联百度钱包");
            tpPayMethod.setDisplayNameId(R.string.pay_type_allinpay_bd);
            tpPayMethod.setApiName("通联百度钱包");
            tpPayMethod.setCode(52);
            tpPayMethod.setEnable(3);
            payMethods.add(tpPayMethod);

            tpPayMethod = new SdkCustomerPayMethod();
            tpPayMethod.setName("通联钱包");
            tpPayMethod.setDisplayNameId(R.string.pay_type_allinpay_alp);
            tpPayMethod.setApiName("通联钱包");
            tpPayMethod.setCode(53);
            tpPayMethod.setEnable(3);
            payMethods.add(tpPayMethod);
        } else if (AppSettings.company.equals("cesller")) {

            // This branch adds a second entry with code 3, so the list then holds two code-3
            // entries. removeExcludedPayMethods and the code-45 check in reloadPayMethods each act
            // only on the first matching one, while applyPayMethodSettings gives both the same
            // saved settings.
            tpPayMethod.setName("第三方支付");
            tpPayMethod.setDisplayNameId(R.string.pay_type_tp);
            tpPayMethod.setApiName("第三方支付");
            tpPayMethod.setCode(3);
            tpPayMethod.setEnable(1);
            payMethods.add(tpPayMethod);
        }

        SdkCustomerPayMethod passProductPayMethod = new SdkCustomerPayMethod();
        passProductPayMethod.setName("次卡");
        passProductPayMethod.setDisplayNameId(R.string.pay_type_pass_product);
        passProductPayMethod.setApiName("次卡");
        passProductPayMethod.setCode(4);
        // Codes 4 and 19 get enable 4, and codes 6, 7, 8, 17, 9 and 10 below get enable 3. None of
        // them pass getPayMethodsForCheckout, which keeps only enable 1.
        passProductPayMethod.setEnable(4);
        payMethods.add(passProductPayMethod);

        SdkCustomerPayMethod shoppingCardMethod = new SdkCustomerPayMethod();
        shoppingCardMethod.setName("购物卡");
        shoppingCardMethod.setDisplayNameId(R.string.pay_type_shopping_card);
        shoppingCardMethod.setApiName("购物卡");
        shoppingCardMethod.setCode(19);
        shoppingCardMethod.setEnable(4);
        payMethods.add(shoppingCardMethod);

        SdkCustomerPayMethod estorePayMethod_cash = new SdkCustomerPayMethod();
        estorePayMethod_cash.setName("网店现金");
        estorePayMethod_cash.setDisplayNameId(R.string.pay_type_estore_cash);
        estorePayMethod_cash.setApiName("网店现金");
        estorePayMethod_cash.setCode(6);
        estorePayMethod_cash.setEnable(3);
        payMethods.add(estorePayMethod_cash);

        SdkCustomerPayMethod estorePayMethod_customer = new SdkCustomerPayMethod();
        estorePayMethod_customer.setName("网店会员储值");
        estorePayMethod_customer.setDisplayNameId(R.string.pay_type_estore_customer);
        estorePayMethod_customer.setApiName("网店会员储值");
        estorePayMethod_customer.setCode(7);
        estorePayMethod_customer.setEnable(3);
        payMethods.add(estorePayMethod_customer);

        SdkCustomerPayMethod estorePayMethod_alipay = new SdkCustomerPayMethod();
        estorePayMethod_alipay.setName("网店支付宝");
        estorePayMethod_alipay.setDisplayNameId(R.string.pay_type_estore_alipay);
        estorePayMethod_alipay.setApiName("网店支付宝");
        estorePayMethod_alipay.setCode(8);
        estorePayMethod_alipay.setEnable(3);
        payMethods.add(estorePayMethod_alipay);

        SdkCustomerPayMethod estorePayMethod_weixin = new SdkCustomerPayMethod();
        estorePayMethod_weixin.setName("网店微信");
        estorePayMethod_weixin.setDisplayNameId(R.string.pay_type_estore_weixin);
        estorePayMethod_weixin.setApiName("网店微信");
        estorePayMethod_weixin.setCode(17);
        estorePayMethod_weixin.setEnable(3);
        payMethods.add(estorePayMethod_weixin);

        SdkCustomerPayMethod pointExchangePayMethod_product = new SdkCustomerPayMethod();
        pointExchangePayMethod_product.setName("积分兑换");
        pointExchangePayMethod_product.setDisplayNameId(R.string.customer_point_exchange_product_discount);
        pointExchangePayMethod_product.setApiName("积分兑换");
        pointExchangePayMethod_product.setCode(9);
        pointExchangePayMethod_product.setEnable(3);
        payMethods.add(pointExchangePayMethod_product);

        SdkCustomerPayMethod pointExchangePayMethod_money = new SdkCustomerPayMethod();
        pointExchangePayMethod_money.setName("积分抵现");
        pointExchangePayMethod_money.setDisplayNameId(R.string.customer_point_exchange_money_discount);
        pointExchangePayMethod_money.setApiName("积分抵现");
        pointExchangePayMethod_money.setCode(10);
        pointExchangePayMethod_money.setEnable(3);
        payMethods.add(pointExchangePayMethod_money);

        return payMethods;
    }

    /**
     * 加载已启用的在线支付方式，并设置显示名称
     *
     * @return
     */
    public static List<SdkCustomerPayMethod> loadOnlinePayMethods() {
        // Enabled online methods, each marked usable for recharge. Known names get a display
        // string id and apiName; the first four also require a matching code, and the client-scan
        // names match on name alone. getName() must be non-null for every row.
        List<SdkCustomerPayMethod> onlineMethods = OnlinePayMethodDao.getInstance().query("enable=?", new String[]{"1"});
        for (SdkCustomerPayMethod payMethod : onlineMethods) {
            payMethod.setUseForRecharge(1);
            AppLogger.debug("onlinePayMethod = " + payMethod.getName());
            if (payMethod.getName().equals("alipayInStore") && payMethod.getCode() == 11) {
                payMethod.setDisplayNameId(R.string.alipay);
                payMethod.setApiName("支付宝");
            }
            if (payMethod.getName().equals("wxpayInStore") && payMethod.getCode() == 13) {
                payMethod.setDisplayNameId(R.string.wxpay);
                payMethod.setApiName("微信");
            }
            if (payMethod.getName().equals("jdpayInStore") && payMethod.getCode() == 12) {
                payMethod.setDisplayNameId(R.string.jdpay);
                payMethod.setApiName("京东支付");
            }
            if (payMethod.getName().equals("posScanJdPay") && payMethod.getCode() == 16) {
                payMethod.setDisplayNameId(R.string.jdpay);
                payMethod.setApiName("京东支付");
            }
            if (payMethod.getName().equals("clientScanAliPay")) {
                payMethod.setDisplayNameId(R.string.alipay_csb);
                payMethod.setApiName("支付宝主扫");
            }
            if (payMethod.getName().equals("clientScanWxPay")) {
                payMethod.setDisplayNameId(R.string.wxpay_csb);
                payMethod.setApiName("微信主扫");
            }
            if (payMethod.getName().equals("clientScanJdPay")) {
                payMethod.setDisplayNameId(R.string.jdpay);
                payMethod.setApiName("京东支付");
            }
            // 开放支付的名称格式为 pospalopenpay.名称.后缀
            if (payMethod.getName().startsWith("pospalopenpay")) {
                // Only a three-part name changes apiName: "prefix.Label.suffix" gives "Label". A
                // two- or four-part name keeps whatever apiName it had.
                String[] parts = payMethod.getName().split("\\.");
                if (parts.length == 3) {
                    AppLogger.info("chl", ">>>> " + parts[1]);
                    payMethod.setApiName(parts[1]);
                }
            }
            // Names ending in "webpay" get enable 0 and skip the apiName fallback below, so they
            // can keep a null apiName. Every other row without an apiName falls back to its name.
            if (payMethod.getName().endsWith("webpay")) {
                payMethod.setEnable(0);
                continue;
            }
            if (payMethod.getApiName() == null) {
                payMethod.setApiName(payMethod.getName());
            }
        }

        // In offline mode, rows whose name contains "clientScan" or "clientscanpos"
        // (case-sensitive) get enable 3, overriding whatever the first loop set.
        if (AppSettings.enableOfflineMode) {
            for (SdkCustomerPayMethod payMethod : onlineMethods) {
                if (!payMethod.getName().contains("clientScan") && !payMethod.getName().contains("clientscanpos")) {
                    continue;
                }
                payMethod.setEnable(3);
            }
        }
        return onlineMethods;
    }

    /**
     * The two substrings are checked separately, so a name containing both is added twice.
     * getClientScanOnlyMethods tests the same substrings but adds each method at most once.
     * Example: "clientScanX_clientscanpos" appears twice here and once there.
     */
    public static List<SdkCustomerPayMethod> getClientScanMethods(List<SdkCustomerPayMethod> methods) {
        List<SdkCustomerPayMethod> result = new ArrayList<>();
        for (SdkCustomerPayMethod payMethod : methods) {
            String name = payMethod.getName();
            if (name.contains("clientScan")) {
                result.add(payMethod);
            }
            if (name.contains("clientscanpos")) {
                result.add(payMethod);
            }
        }
        return result;
    }

    public static List<SdkCustomerPayMethod> getClientScanOnlyMethods(List<SdkCustomerPayMethod> methods) {
        List<SdkCustomerPayMethod> result = new ArrayList<>();
        for (SdkCustomerPayMethod payMethod : methods) {
            String name = payMethod.getName();
            if (!name.contains("clientScan") && !name.contains("clientscanpos")) {
                continue;
            }
            result.add(payMethod);
        }
        return result;
    }

    /**
     * Matching is case-sensitive: "wxpayInStore" matches through "InStore", but "wxpayinstore"
     * matches neither substring and is left out.
     */
    public static List<SdkCustomerPayMethod> getInstoreMethods(List<SdkCustomerPayMethod> methods) {
        List<SdkCustomerPayMethod> result = new ArrayList<>();
        for (SdkCustomerPayMethod payMethod : methods) {
            String name = payMethod.getName();
            if (!name.contains("posscanclient") && !name.contains("InStore")) {
                continue;
            }
            result.add(payMethod);
        }
        return result;
    }

    public static List<SdkCustomerPayMethod> loadCustomPayMethods() {
        // isOem 0 keeps out the OEM rows, which loadOemPayMethods supplies separately; both query
        // arguments are bound as strings.
        return CustomerPayMethodDao.getInstance().query("enable=? AND isOem=?", new String[]{"1", "0"});
    }

    public static void reloadPayMethods() {
        // payMethods is cleared and refilled in place, so the allPayMethods alias and other held
        // references see the new catalogue.
        payMethods.clear();
        List<SdkCustomerPayMethod> defaultMethods = createDefaultPayMethods();
        payMethods.addAll(defaultMethods);

        List<SdkCustomerPayMethod> oemMethods = loadOemPayMethods();
        for (SdkCustomerPayMethod oemMethod : oemMethods) {
            // 存在代码为45的支付方式时，停用代码为3的支付方式
            if (oemMethod.getCode() == 45) {
                // An OEM method with code 45 switches the first code-3 entry whose enable is not
                // already 3 to enable 3. Each OEM method is then saved back through
                // CustomerPayMethodDao on every reload.
                for (SdkCustomerPayMethod payMethod : payMethods) {
                    if (payMethod.getCode() == 3 && payMethod.getEnable() != 3) {
                        payMethod.setEnable(3);
                        break;
                    }
                }
            }
            CustomerPayMethodDao.getInstance().save(oemMethod);
        }
        payMethods.addAll(oemMethods);

        // Online methods are added next, followed by the four takeout entries with enable 0.
        onlinePayMethods = loadOnlinePayMethods();
        payMethods.addAll(onlinePayMethods);
        payMethods.addAll(createTakeoutPayMethods());

        // The scan sublists are cut from onlinePayMethods before applyPayMethodSettings runs.
        // Because they hold the same objects, the saved settings still show through them.
        clientScanMethods = getClientScanMethods(onlinePayMethods);
        clientScanOnlyMethods = getClientScanOnlyMethods(onlinePayMethods);
        instoreMethods = getInstoreMethods(onlinePayMethods);

        // Saved settings are applied while payMethods holds only the default, OEM, online and
        // takeout entries.
        applyPayMethodSettings();

        // Custom methods join after the settings pass, so they keep their own orderNum and enable
        // and do not get the fallback orderNum of 100. They are skipped when managerCommType is 4.
        if (AppSettings.managerCommType != 4) {
            List<SdkCustomerPayMethod> customMethods = loadCustomPayMethods();
            payMethods.addAll(customMethods);
        }

        AppLogger.debug("sdkCustomerPayMethods.size() = " + payMethods.size());
        for (SdkCustomerPayMethod payMethod : payMethods) {
            AppLogger.debug("payMethod OrderNum = " + payMethod.getOrderNum() + ",name =" + payMethod.getName() + ", apiName = " + payMethod.getApiName() + ",enable= " + payMethod.getEnable());
        }

        // These three calls must run in this order. sortPayMethods rebuilds sortedPayMethods from
        // the filtered, sorted payMethods, and adjustSurchargeOrder then works on that list. As a
        // result, the combined -10004 entry and the regrouped positions exist only in
        // sortedPayMethods.
        removeExcludedPayMethods();
        sortPayMethods();
        adjustSurchargeOrder(sortedPayMethods);
        // The shift totals are kept per payment method of the catalogue.
        if (cashierData != null) {
            cashierData.updatePayments();
        }
    }

    /**
     * indexOf relies on DeviceEvent.equals, so an event equal to a stored one replaces it at the
     * same position. An unseen event goes to index 0, keeping the newest first. Example: [A, B]
     * plus a new C gives [C, A, B].
     */
    public static void updateDeviceEvent(DeviceEvent event) {
        int pos = deviceEvents.indexOf(event);
        AppLogger.debug("sendNetStatusBroadcast pos = " + pos);
        if (pos > -1) {
            deviceEvents.set(pos, event);
        } else {
            deviceEvents.add(0, event);
        }
    }

    /**
     * Resets the shift totals for a new shift and stores them; cashierData must be set. Every
     * sale, recharge and prepay payment amount becomes zero, the revolving amount is reloaded from
     * TokenStore, and the login time becomes now. cashierNum is parsed from a TokenStore string,
     * so a non-numeric value throws NumberFormatException before saveCashierData runs.
     */
    public static void resetCashierData() {
        // 交班数据复位
        cashierData.setSaleAmount(BigDecimal.ZERO);
        for (CashierTicketPayment cashierTicketPayment : cashierData.getCashierTicketPayments()) {
            cashierTicketPayment.setAmount(BigDecimal.ZERO);
        }

        cashierData.setChargeAmount(BigDecimal.ZERO);
        cashierData.setChargeCashAmount(BigDecimal.ZERO);
        cashierData.setChargeUnionAmount(BigDecimal.ZERO);
        cashierData.setChargeAlipayAmount(BigDecimal.ZERO);
        cashierData.setChargeWxPayAmount(BigDecimal.ZERO);
        cashierData.setRevolvingAmount(TokenStore.getRevolvingAmount());
        cashierData.setBackAmount(BigDecimal.ZERO);
        cashierData.setOddNum(0);
        cashierData.setGiftAmount(BigDecimal.ZERO);
        cashierData.setOnlinePayAmount(BigDecimal.ZERO);
        cashierData.setBuyPassProductCashAmount(BigDecimal.ZERO);
        cashierData.setCreditAmount(BigDecimal.ZERO);

        cashierData.setLoginDatetime(DateUtils.getNowDatetime());
        cashierNum = Integer.parseInt(TokenStore.getCashierNum());
        loginDateKey = TokenStore.getLoginDateKey();
        shiftSeq = TokenStore.getShiftSeq();

        // *********************充值统计
        List<CashierTicketPayment> rcs = cashierData.getRechargePayments();
        // getRechargePayments() must return a list here, while the prepay payments below may be
        // null or empty.
        for (CashierTicketPayment ctp : rcs) {
            ctp.setAmount(BigDecimal.ZERO);
        }

        if (cashierData.getPrepayPayments() != null && cashierData.getPrepayPayments().size() > 0) {
            for (CashierTicketPayment ctp : cashierData.getPrepayPayments()) {
                ctp.setAmount(BigDecimal.ZERO);
            }
        }

        // Saving happens only after every field has been reset, and messageData is cleared after
        // the save.
        CashierData.saveCashierData();

        RamStatic.messageData.clear();
    }

    /**
     * 移除不可使用的支付方式
     */
    public static final void removeExcludedPayMethods() {
        // For each excluded code only the first matching entry is removed. The break also stops
        // the index loop before it could skip the element that slides into slot k. Example:
        // excludePayCodes [3] with two code-3 entries leaves one of them.
        for (int excludePayCode : excludePayCodes) {
            AppLogger.debug("loadCustomerPayments excludePayCode = " + excludePayCode);

            for (int k = 0; k < RamStatic.payMethods.size(); k++) {
                SdkCustomerPayMethod scpm = RamStatic.payMethods.get(k);
                if (scpm.getCode() == excludePayCode) {
                    RamStatic.payMethods.remove(k);
                    break;
                }
            }
        }
    }

    /**
     * 应用本地保存的支付方式设置
     */
    public static final void applyPayMethodSettings() {
        // 获取本地支付方式设置
        List<SdkCustomerPayMethod> payMethods = PayMethodConfigDao.getInstance().query(null, null);
        // The local payMethods above holds the saved configuration rows and shadows the field, so
        // the catalogue is reached as RamStatic.payMethods. Rows match by code with null-safe
        // equality, and the first match wins. It supplies showInClient, useForRecharge, surcharge
        // and orderNum, and a showInClient other than 1 also sets enable 5.
        for (SdkCustomerPayMethod payMethod : RamStatic.payMethods) {
            boolean contain = false;
            for (SdkCustomerPayMethod data : payMethods) {
                if (payMethod.getCode() != null ? payMethod.getCode().equals(data.getCode()) : data.getCode() == null) {
                    contain = true;
                    payMethod.setShowInClient(data.getShowInClient());
                    payMethod.setUseForRecharge(data.getUseForRecharge());
                    payMethod.setSurcharge(data.getSurcharge());
                    payMethod.setOrderNum(data.getOrderNum());
                    if (1 != data.getShowInClient()) {
                        payMethod.setEnable(5);
                    }
                    break;
                }
            }

            // Methods without a saved row get orderNum 100. Example: with no saved rows, every
            // method gets 100, and the stable sort keeps the assembly order.
            if (!contain) {
                payMethod.setOrderNum(100);
            }
        }
    }

    public static final void sortPayMethods() {
        // Collections.sort is stable, so methods with equal orderNum keep the order
        // reloadPayMethods built. The comparator subtracts orderNum values, which orders correctly
        // only while the values stay well inside the int range.
        Collections.sort(RamStatic.payMethods, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                SdkCustomerPayMethod spm1 = (SdkCustomerPayMethod) o1;
                SdkCustomerPayMethod spm2 = (SdkCustomerPayMethod) o2;
                return compareByOrder(spm1, spm2);
            }

            public int compareByOrder(SdkCustomerPayMethod payMethod1, SdkCustomerPayMethod payMethod2) {
                return (payMethod1.getOrderNum() - payMethod2.getOrderNum());
            }
        });

        for (SdkCustomerPayMethod payMethod : RamStatic.payMethods) {
            AppLogger.debug("payMethod sort...OrderNum = " + payMethod.getOrderNum() + ",name =" + payMethod.getName() + ", apiName = " + payMethod.getApiName());
        }

        // sortedPayMethods is cleared in place and refilled with the deepCopy() result of each
        // sorted catalogue entry.
        RamStatic.sortedPayMethods.clear();

        for (SdkCustomerPayMethod payMethod : RamStatic.payMethods) {
            RamStatic.sortedPayMethods.add(payMethod.deepCopy());
        }
    }

    /**
     * With a correct account, the list is re-queried and the payMethodManager's entries are put in
     * front. Without one, the list is created and given the manager's entries only if it is still
     * null. A list loaded earlier under a correct account is therefore kept as is.
     */
    public static final void loadUsbInfos() {
        if (RamStatic.valririoAccount != null && RamStatic.valririoAccount.isCorrect()) {
            RamStatic.usbInfos = UsbInfoDao.getInstance().query(null, null);
            if (PosApplication.payMethodManager.getUsbInfos() != null) {
                RamStatic.usbInfos.addAll(0, PosApplication.payMethodManager.getUsbInfos());
            }
        } else if (RamStatic.usbInfos == null) {
            RamStatic.usbInfos = new ArrayList<>();
            if (PosApplication.payMethodManager.getUsbInfos() != null) {
                RamStatic.usbInfos.addAll(PosApplication.payMethodManager.getUsbInfos());
            }
        }
    }

    /**
     * The guiders are re-queried on each call, so the placeholder does not pile up. The query
     * result must be mutable because the placeholder is inserted at index 0. Its name and job
     * number both come from R.string.null_str.
     */
    public static void addDefaultGuider() {
        sdkGuiders = GuiderDao.getInstance().query("enable=?", new String[]{"1"});
        final SdkGuider guider = new SdkGuider(0L);
        guider.setName(PosApplication.getInstance().getString(R.string.null_str));
        guider.setJobNumber(PosApplication.getInstance().getString(R.string.null_str));
        sdkGuiders.add(0, guider);
    }

    /**
     * For each image with a non-empty path, the local file is AppPaths.imageRootDir plus that
     * path, and the source is ApiConfig.getImageBaseUrl() plus the same path. Files already on
     * disk are skipped. Each missing one gets its own thread that nothing waits for, so a file may
     * still be absent right after this returns. A null printerImages does nothing.
     */
    public static void downloadPrinterImages() {
        if (printerImages != null) {
            for (final SdkPrinterImage printerImage : printerImages) {
                String imagePath = printerImage.getImagePath();
                if (!TextUtils.isEmpty(imagePath)) {
                    // 检查是否下载完成
                    final String localPath = AppPaths.imageRootDir + imagePath;
                    AppLogger.info("chl", " >>> " + localPath);
                    if (!TextUtils.isEmpty(localPath)) {
                        if (new File(localPath).exists()) {
                            AppLogger.info("chl", printerImage.getImageName() + "has existed!!!");
                            continue;
                        }
                    }
                    final String url = ApiConfig.getImageBaseUrl() + imagePath;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AppLogger.info("chl", "PicManager load printer image success!!!");
                            ImageDownloader.download(url, localPath);
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * False when there is no cashier data or no logged-in cashier; otherwise the cashier's own
     * hasAuth decides.
     */
    public static boolean hasCashierAuth(long authRoleUid) {
        if (cashierData != null && cashierData.getLoginCashier() != null) {
            return cashierData.getLoginCashier().hasAuth(authRoleUid);
        }
        return false;
    }

    /**
     * 收银充值时获取充值的支付方式
     *
     * @param initInput
     * @param payments
     * @param recharge
     * @return
     */
    public static List<SdkCustomerPayMethod> collectPayMethods(BigDecimal initInput, List<SdkCustomerPayMethod> payments, boolean recharge) {
        // Appends to the caller's payments list and returns that same list. It walks payMethods,
        // which is sorted by orderNum but lacks the regrouping and combined entry found in
        // sortedPayMethods. Codes 2, -600, 48, 15 and 14 are skipped before any other test.
        for (SdkCustomerPayMethod payMethod : payMethods) {
            Integer code = payMethod.getCode();
            Integer useForRecharge = payMethod.getUseForRecharge();
            int enable = payMethod.getEnable();

            boolean allow = false;

            // 会员、挂账、预付卡等支付方式不参与
            if (code == 2
                    || code == -600
                    || code == 48
                    || code == 15
                    || code == 14) {
                continue;
            }
            //充值到总部时，仅允许部分在线支付方式
            if (recharge && userOption.getCustomerRechargeToHeadquarter().intValue() == 1
                    && !isSpecialOpenPay(payMethod)) {
                // When recharging and userOption.getCustomerRechargeToHeadquarter() is 1, only
                // codes 11 and 13 and general open-pay methods get past this point, and userOption
                // must be non-null on that path.
                continue;
            }
            // With a positive initial input, a method qualifies through useForRecharge 1 or a code
            // listed in rechargeBlockedCodes, and it must have enable 1 or 5. Otherwise
            // useForRecharge 1 is required, and OEM methods also need enable 1. Example: a listed
            // code with useForRecharge 0 and enable 5 is added for an input of 10 but not for 0.
            if (initInput.compareTo(BigDecimal.ZERO) > 0) {
                allow = (useForRecharge != null && useForRecharge == 1) || rechargeBlockedCodes.contains(code);
                if (allow && (enable == 1 || enable == 5)) {
                    payments.add(payMethod);
                }
            } else {
                allow = (useForRecharge != null && useForRecharge == 1);
                if (allow) {
                    if (payMethod.getIsOem() == 1) {
                        if (enable == 1) {
                            payments.add(payMethod);
                        }
                    } else {
                        if (enable == 1 || enable == 5) {
                            payments.add(payMethod);
                        }
                    }
                }
            }
        }

        return payments;
    }

    /**
     * True for codes 11 and 13, or for any method whose isGeneralOpenPay() is true.
     */
    private static boolean isSpecialOpenPay(SdkCustomerPayMethod payMethod) {
        int code = payMethod.getCode();
        return code == 11 ||
                code == 13 || payMethod.isGeneralOpenPay();
    }

    /**
     * 获取结账使用的有效的payMethods
     *
     * @param isRecharging true if recharge , false if checkout
     * @return
     */
    public static List<SdkCustomerPayMethod> getPayMethodsForCheckout(boolean isRecharging, boolean isCompanyRecharge) {
        // Reads sortedPayMethods and keeps only enable 1. This drops entries set to 3, 4 or 5
        // elsewhere, and when both 11 and 13 were enabled, the combined -10004 entry stands in for
        // them. isCompanyRecharge matters only on the checkout path.
        List<SdkCustomerPayMethod> validPayMethods = new ArrayList<SdkCustomerPayMethod>(10);
        for (SdkCustomerPayMethod payMethod : sortedPayMethods) {
            if (payMethod.getEnable() == 1) {
                if (isRecharging) {
                    Integer code = payMethod.getCode();
                    // 充值时排除在线支付、银联卡及预付卡
                    if (code != 11
                            && code != 13
                            && code != 12
                            && code != 16
                            && code != 3
                            && code != 48
                            && !rechargeBlockedCodes.contains(code)
                            && !payMethod.isGeneralOpenPay()
                            && !(isWholesaleIndustry() && RamStatic.loginData.state.loginMember == null
                            && (payMethod.getCode() == -600
                            || payMethod.getCode() == 2))) {
                        // Recharge keeps a method unless its code is 11, 13, 12, 16, 3 or 48, its
                        // code is in rechargeBlockedCodes, it is a general open-pay method, or it
                        // is code -600 or 2 in the wholesale industry with no member logged in.
                        // loginData must be set in the wholesale case.
                        validPayMethods.add(payMethod);
                    }
                } else {
                    // Checkout drops code 48 before any other test.
                    if (payMethod.getCode() == 48) {
                        continue;
                    }

                    // managerCommType为4时只允许在线支付
                    if (AppSettings.managerCommType == 4 && !isCompanyRecharge) {
                        // With managerCommType 4 and no company recharge, only codes 11, 13, 12
                        // and 16 are offered, and the wholesale rule below is not reached.
                        Integer code = payMethod.getCode();
                        if (code == 11
                                || code == 13
                                || code == 12
                                || code == 16) {
                            validPayMethods.add(payMethod);
                        }
                        continue;
                    }

                    // In the wholesale industry with no logged-in member, codes -600 and 2 are
                    // left out; loginData must be set here.
                    if (isWholesaleIndustry() && RamStatic.loginData.state.loginMember == null && (payMethod.getCode() == -600
                            || payMethod.getCode() == 2)) {
                        continue;
                    }

                    validPayMethods.add(payMethod);
                }
            }
        }

        return validPayMethods;
    }

    /**
     * Reference lists filled by reloadAll from their tables. discardReasons holds only enable 1
     * rows, and secondScreenAds only those valid when it was loaded.
     */
    public static List<SdkPrinterImage> printerImages;
    public static List<SyncDiscardReason> discardReasons;
    public static List<SyncPromotionOptionPackage> promotionOptionPackages;
    public static ArrayList<SyncProductAttributePackage> productAttributePackages;
    public static List<SyncProductUnit> productUnits;
    public static List<SyncSecondScreenAD> secondScreenAds;
    public static List<SdkPromotionCoupon> promotionCoupons;

    /**
     * 获取商品的客户价（先按客户，再按客户分类）
     *
     * @param product
     * @param customer
     */
    public static SyncProductCustomerPrice getCustomerPrice(SdkProduct product, SdkCustomer customer) {
        // Consulted only when AppSettings.enableDineInPrint is set and both arguments are
        // non-null. A row for this customer (category 0) wins. Otherwise, when the customer's
        // category uid is non-zero, a row for that category (customer 0) is tried. Null means no
        // customer price applies.
        if (AppSettings.enableDineInPrint && product != null && customer != null) {
            SdkCustomerCategory category = customer.getSdkCustomerCategory();
            long customerUid = customer.getUid();
            long productUid = product.getUid();

            SyncProductCustomerPrice price = ProductCustomerPriceDao.getInstance().query(productUid, 0L, customerUid);
            if (price != null) {
                return price;
            }

            if (category != null && category.getUid() != 0L) {
                SyncProductCustomerPrice price1 = ProductCustomerPriceDao.getInstance().query(productUid, category.getUid(), 0L);
                if (price1 != null) {
                    return price1;
                }
            }
        }

        return null;
    }

    /**
     * 批发行业下，获得客户基数
     *
     * @param product
     * @return
     */
    public static BigDecimal getCustomerBaseQuantity(SdkProduct product) {
        // Returns the larger of 1 and the customer price's baseQuantity. It returns 1 when there
        // is no member, no product, no wholesale industry, no price or no baseQuantity. Example:
        // 0.5 gives 1 and 6 gives 6. loginData must be set.
        BigDecimal baseQuantity = BigDecimal.ONE;
        if (RamStatic.loginData.state.loginMember != null && product != null && isWholesaleIndustry()) {
            SyncProductCustomerPrice price = getCustomerPrice(product, RamStatic.loginData.state.loginMember);

            if (price != null && price.getBaseQuantity() != null) {
                baseQuantity = BigDecimal.ONE.compareTo(price.getBaseQuantity()) < 0 ? price.getBaseQuantity() : BigDecimal.ONE;
            }
        }

        return baseQuantity;
    }

    /**
     * 判断是否满足起订量
     */
    public static boolean checkMinQuantity(Product product) {
        // True unless a member is logged in and a customer price exists whose minQuantity exceeds
        // the line quantity. In that case a toast names the product and its minimum. Example:
        // minQuantity 10 with qty 4 shows the toast and returns false, while qty 10 passes.
        if (RamStatic.loginData.state.loginMember != null) {
            SdkProduct sdkProduct = product.getSdkProduct();
            BigDecimal quantity = product.getQty();

            SyncProductCustomerPrice price = getCustomerPrice(sdkProduct, RamStatic.loginData.state.loginMember);

            if (price != null && quantity.compareTo(price.getMinQuantity()) < 0) {
                PosApplication.getInstance().showToastDefault(PosApplication.getInstance().getString(R.string.min_quantity_notice, sdkProduct.getName(), price.getMinQuantity()));
                return false;
            }
        }

        return true;
    }

    public static ArrayList<ColorSizeProduct> colorSizeProducts;
    /**
     * Loaded from PassProductDao on every reloadAll.
     */
    public static List<PassProduct> passProducts;
    public static ArrayList<DeliverBean> deliverBeans = new ArrayList<>();
    /**
     * One instance created when the class loads and shared by all readers.
     */
    public static CouponTicketInfo couponTicketInfo = new CouponTicketInfo();
    public static List<SdkProductCheckHistory> productCheckHistories;
    /**
     * Manager of the current sale. newSellingManager sets it together with its two other names,
     * and the pass-product filter, wholesale member checks and isHangCheckout read it.
     */
    public static SellingManager loginData;
    /**
     * First PointExchangeConfig row from the last reloadAll that found one; couponGroups is loaded
     * according to its flags.
     */
    public static PointExchangeConfig systemConfig;
    public static List<PointExchangeRule> couponGroups;
    public static List<SyncCustomerPointExchangeAmount> pointExchangeAmounts;

    /**
     * 加载OEM支付方式，与本地保存的OEM支付方式合并
     *
     * @return
     */
    public static List<SdkCustomerPayMethod> loadOemPayMethods() {
        // Starts from the saved OEM rows (isOem 1). For one company literal outside offline mode,
        // the saved rows are dropped and the payMethodManager's list is used whole. Otherwise each
        // manager method updates the saved row with the same code: display id and apiName, plus
        // enable unless the saved enable is 5. A manager method with no matching row is appended,
        // and saved rows without a counterpart stay.
        List<SdkCustomerPayMethod> oemMethods = CustomerPayMethodDao.getInstance().query("isOem=?", new String[]{"1"});
        boolean replaceAll = "landiERP".equals(AppSettings.company) && !AppSettings.enableOfflineMode;
        if (replaceAll) {
            oemMethods.clear();
        }
        for (SdkCustomerPayMethod oemMethod : PosApplication.payMethodManager.getOemPayMethods()) {
            // Each manager method is marked OEM and usable for recharge before either path runs,
            // which changes the manager's own objects.
            oemMethod.setIsOem(1);
            oemMethod.setUseForRecharge(1);
            if (replaceAll) {
                oemMethods.add(oemMethod);
                continue;
            }

            boolean found = false;
            for (SdkCustomerPayMethod savedMethod : oemMethods) {
                if (savedMethod.getCode().equals(oemMethod.getCode())) {
                    savedMethod.setDisplayNameId(oemMethod.getDisplayNameId());
                    savedMethod.setApiName(oemMethod.getApiName());
                    if (savedMethod.getEnable() != 5) {
                        savedMethod.setEnable(oemMethod.getEnable());
                    }
                    found = true;
                    break;
                }
            }
            if (!found) {
                oemMethods.add(oemMethod);
            }
        }
        return oemMethods;
    }

    /**
     * 外卖平台的支付方式
     *
     * @return
     */
    public static List<SdkCustomerPayMethod> createTakeoutPayMethods() {
        // Four fresh entries with codes 39, 40, 41 and -193, all with enable 0 and no display
        // string id. getPayMethodsForCheckout, which needs enable 1, leaves them out.
        List<SdkCustomerPayMethod> takeoutMethods = new ArrayList<>(3);

        SdkCustomerPayMethod meituanMethod = new SdkCustomerPayMethod();
        meituanMethod.setName("美团外卖");
        meituanMethod.setApiName("美团外卖");
        meituanMethod.setCode(39);
        meituanMethod.setEnable(0);
        takeoutMethods.add(meituanMethod);

        SdkCustomerPayMethod elemeMethod = new SdkCustomerPayMethod();
        elemeMethod.setName("饿了么外卖");
        elemeMethod.setApiName("饿了么外卖");
        elemeMethod.setCode(40);
        elemeMethod.setEnable(0);
        takeoutMethods.add(elemeMethod);

        SdkCustomerPayMethod baiduMethod = new SdkCustomerPayMethod();
        baiduMethod.setName("百度外卖");
        baiduMethod.setApiName("百度外卖");
        baiduMethod.setCode(41);
        baiduMethod.setEnable(0);
        takeoutMethods.add(baiduMethod);

        SdkCustomerPayMethod koubeiMethod = new SdkCustomerPayMethod();
        koubeiMethod.setName("口碑外卖");
        koubeiMethod.setApiName("口碑外卖");
        koubeiMethod.setCode(-193);
        koubeiMethod.setEnable(0);
        takeoutMethods.add(koubeiMethod);

        return takeoutMethods;
    }

    /**
     * Builds the edition from a literal prefix, the company and the version name; offline mode
     * picks the phone prefix, otherwise the pad prefix. Example: company "abc" and version "2.1"
     * outside offline mode give "android_pos_pad_abc_V2.1".
     */
    public static String getEdition() {
        String edition;
        if (AppSettings.enableOfflineMode) {
            edition = "android_pos_phone_" + AppSettings.company + "_V" + ViewUtils.getVersionName();
        } else {
            edition = "android_pos_pad_" + AppSettings.company + "_V" + ViewUtils.getVersionName();
        }

        return edition;
    }

    /**
     * 0 here, like null from getLoginCashierName below, means no logged-in cashier.
     */
    public static long getLoginCashierUid() {
        if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
            return RamStatic.cashierData.getLoginCashier().getUid();
        }

        return 0;
    }

    public static String getLoginCashierName() {
        if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
            return RamStatic.cashierData.getLoginCashier().getName();
        }

        return null;
    }


    /**
     * Classifies by length and two-character prefix. Codes of 16 to 24 characters starting with 25
     * to 30 give "alipay", and codes of exactly 18 characters starting with 10 to 15 give "wexin";
     * the prefix sets do not overlap. Examples: 18 characters starting 13 give "wexin", 17
     * characters with that prefix give "other", and any 15-character code gives "other". barCode
     * must be non-null, and findOnlinePayMethod expects these same result strings.
     */
    public static String classifyPayType(String barCode) {
        String payType = "other";

        // 如果符合标准，区分支付宝、微信、其他
        if (barCode.length() >= 16 && barCode.length() <= 24) {
            //支付宝
            if (barCode.startsWith("25") || barCode.startsWith("26") || barCode.startsWith("27") || barCode.startsWith("28") || barCode.startsWith("29") || barCode.startsWith("30")) {
                payType = "alipay";
            }

            // 微信
            if (barCode.length() == 18 && (barCode.startsWith("10") || barCode.startsWith("11") || barCode.startsWith("12") || barCode.startsWith("13") || barCode.startsWith("14") || barCode.startsWith("15"))) {
                payType = "wexin";
            }
        }

        return payType;
    }

    /**
     * 查找在线支付方式
     *
     * @param type
     * @return
     */
    public static SdkCustomerPayMethod findOnlinePayMethod(String type) {
        // Makes three passes over instoreMethods in priority order: first the in-store name, then
        // a localised name fragment, then "posscanclient". An earlier pass wins over list
        // position. Example: [posscanclient_a, wxpayInStore] with "wexin" returns the second
        // entry. Any other type, or an empty list, gives null.
        if (RamStatic.instoreMethods.size() > 0) {
            if ("wexin".equals(type)) {
                for (SdkCustomerPayMethod spm : RamStatic.instoreMethods) {
                    if (spm.getName().contains("wxpayInStore")) {
                        return spm;
                    }
                }

                for (SdkCustomerPayMethod spm : RamStatic.instoreMethods) {
                    if (spm.getName().contains("微信")) {
                        return spm;
                    }
                }

                for (SdkCustomerPayMethod spm : RamStatic.instoreMethods) {
                    if (spm.getName().contains("posscanclient")) {
                        return spm;
                    }
                }
            } else if ("alipay".equals(type)) {
                for (SdkCustomerPayMethod spm : RamStatic.instoreMethods) {
                    if (spm.getName().contains("alipayInStore")) {
                        return spm;
                    }
                }

                for (SdkCustomerPayMethod spm : RamStatic.instoreMethods) {
                    if (spm.getName().contains("支付宝")) {
                        return spm;
                    }
                }

                for (SdkCustomerPayMethod spm : RamStatic.instoreMethods) {
                    if (spm.getName().contains("posscanclient")) {
                        return spm;
                    }
                }

            }
        }

        return null;
    }

    public static StringBuffer getAttributesText(List<SdkProductAttribute> attributes) {
        return buildAttributeText(attributes, true);
    }

    /**
     * Joins attribute names with commas and no trailing comma. With needMoney, each value is
     * parsed as a BigDecimal and so must be numeric text. A non-zero value adds the currency
     * symbol and NumberUtils.format output in parentheses, and a zero adds nothing. Example: names
     * Large and Plain with values 2 and 0 give "Large(" + symbol + format(2) + "),Plain".
     */
    public static StringBuffer buildAttributeText(List<SdkProductAttribute> attributes, boolean needMoney) {
        StringBuffer result = new StringBuffer(20);
        if (ListUtils.isNotEmpty(attributes)) {
            int size = attributes.size();
            for (int i = 0; i < size; i++) {
                SdkProductAttribute spa = attributes.get(i);
                if (needMoney) {
                    BigDecimal amount = new BigDecimal(spa.getAttributeValue());
                    String money = "";
                    if (amount.signum() == 1) {
                        money = "(" + AppConstants.currencySymbol + NumberUtils.format(amount) + ")";
                    } else if (amount.signum() == -1) {
                        money = "(" + AppConstants.currencySymbol + NumberUtils.format(amount) + ")";
                    }
                    result.append(spa.getAttributeName() + money);
                } else {
                    result.append(spa.getAttributeName());
                }

                if (i != size - 1) {
                    result.append(",");
                }
            }
        }

        return result;
    }

    /**
     * 是否为自定义（多规格）模式
     *
     * @return
     */
    public static boolean isCustomizedMode() {
        // Checked in order: isScaleAccurateSearch wins; then offline mode decides by three
        // industry strings of sdkUser; otherwise scanTypeOverride 0, 2 or 4 counts.
        if (AppSettings.isScaleAccurateSearch) {
            return true;
        } else if (AppSettings.enableOfflineMode) {
            return sdkUser != null && ("母婴行业".equalsIgnoreCase(sdkUser.getIndustry()) || "服装鞋帽".equalsIgnoreCase(sdkUser.getIndustry()) || "零售行业".equalsIgnoreCase(sdkUser.getIndustry()));
        } else {
            return AppSettings.scanTypeOverride == 0 || AppSettings.scanTypeOverride == 4 || AppSettings.scanTypeOverride == 2;
        }

    }

    public static boolean isWholesaleIndustry() {
        // Industry checks compare sdkUser's industry ignoring case. This check and the next three
        // also require offline mode, while isFreshIndustry does not.
        return AppSettings.enableOfflineMode && RamStatic.sdkUser != null && "批发行业".equalsIgnoreCase(RamStatic.sdkUser.getIndustry());
    }

    /**
     * 服装
     *
     * @return
     */
    public static boolean isClothingIndustry() {
        return AppSettings.enableOfflineMode && sdkUser != null && "服装鞋帽".equalsIgnoreCase(sdkUser.getIndustry());
    }

    /**
     * 母婴
     *
     * @return
     */
    public static boolean isMaternityIndustry() {
        return AppSettings.enableOfflineMode && sdkUser != null && "母婴行业".equalsIgnoreCase(sdkUser.getIndustry());
    }

    /**
     * 美业休闲
     *
     * @return
     */
    public static boolean isBeautyIndustry() {
        return AppSettings.enableOfflineMode && sdkUser != null && "美业休闲".equalsIgnoreCase(sdkUser.getIndustry());
    }

    /**
     * 生鲜
     *
     * @return
     */
    public static boolean isFreshIndustry() {
        return sdkUser != null && "生鲜称重".equalsIgnoreCase(sdkUser.getIndustry());
    }


    /**
     * Maps each label printer uid to the products whose category rows list it in labelPrinterUids.
     * It then submits one LabelPrintTask with the given copies for each uid found in
     * userLabelPrinters. Uids with no configured printer are skipped, and HashMap iteration leaves
     * the submission order unspecified.
     */
    public static void printLabels(Ticket ticket, List<Product> scanedProducts, int copies) {
        CategoryDao cdao = CategoryDao.getInstance();

        Map<Long, List<Product>> printers = new HashMap<>();
        //建立与打印机的关系表
        for (Product p : scanedProducts) {
            List<SyncCate> cates = cdao.query("productUid=?", new String[]{"" + p.getSdkProduct().getUid()});
            if (cates.size() > 0) {
                for (SyncCate c : cates) {
                    String uidsStr = c.getLabelPrinterUids();
                    if (!TextUtils.isEmpty(uidsStr)) {
                        String[] uids = uidsStr.split(",");
                        for (String uid : uids) {
                            // Each comma-separated token must parse as a long, so "12, 34" with a
                            // space throws NumberFormatException. Example: "12,34" puts the
                            // product under keys 12 and 34. A product in two categories that share
                            // a printer is listed twice for it.
                            Long key = Long.parseLong(uid);
                            List<Product> ps = printers.get(key);
                            if (ps == null) {
                                ps = new ArrayList<>(5);
                            }
                            ps.add(p);
                            printers.put(key, ps);
                        }
                    }
                }
            }
        }

        //将商品打印到对应的打印机
        for (Long printeruid : printers.keySet()) {
            List<Product> ps = printers.get(printeruid);
            if (ps != null && ps.size() != 0) {
                for (SdkUserLabelPrinter labelPrinter : RamStatic.userLabelPrinters) {
                    if (labelPrinter.getUid() == printeruid.longValue()) {
                        LabelPrintTask task = new LabelPrintTask(ticket, ps, printeruid.longValue());
                        task.setCopies(copies);
                        HardwareService.getInstance().submit(task, printeruid.longValue());
                        break;
                    }
                }
            }
        }
    }


    // Other names callers use for the members above.
    public static SellingManager sellingMrg;
    /**
     * loginData, sellingMrg and sellingManager are three separate fields. newSellingManager
     * assigns all of them, whereas assigning one directly leaves the others on the previous
     * manager.
     */
    public static SellingManager sellingManager;
    /** Same as valririoAccount; assigned together with it. */
    public static ValririoAccount loginAccount;
    /**
     * Final alias of the payMethods list object. It tracks the catalogue because this class only
     * clears and refills payMethods.
     */
    public static final List<SdkCustomerPayMethod> allPayMethods = payMethods;
    /** Codes routed to the external payment device. */
    public static final List<Integer> thirdPayCodes = rechargeBlockedCodes;
    /** The shop account (same as sdkUser). */
    public static SdkUser store;
    /** Last mark number handed out today (CheckoutActivity). */
    public static String markNoDate;
    public static int markNoSerial;
    public static int markNoNumber;
    /** The auth id of the page currently shown. */
    public static long pageUid;

    /** Starts a new sale manager under all its names. */
    public static void newSellingManager() {
        // The chained assignment gives all three fields the same new manager, so checks based on
        // loginData, such as isHangCheckout, see it at once.
        loginData = sellingMrg = sellingManager = new SellingManager();
    }

    /**
     * hasAuth, checkAuth, isEnabled, isFeatureEnabled and needAuth all return hasCashierAuth's
     * result unchanged, so each is false when no cashier is logged in.
     */
    public static boolean hasAuth(long authRoleUid) {
        return hasCashierAuth(authRoleUid);
    }

    public static boolean checkAuth(long authRoleUid) {
        return hasCashierAuth(authRoleUid);
    }

    public static boolean isEnabled(long authRoleUid) {
        return hasCashierAuth(authRoleUid);
    }

    public static boolean isFeatureEnabled(long authRoleUid) {
        return hasCashierAuth(authRoleUid);
    }

    public static boolean needAuth(long authRoleUid) {
        return hasCashierAuth(authRoleUid);
    }

    public static void setPageUid(long uid) {
        pageUid = uid;
    }

    /**
     * Same result as getCustomerBaseQuantity: 1 unless a wholesale customer price raises it.
     */
    public static BigDecimal getDefaultQty(SdkProduct product) {
        return getCustomerBaseQuantity(product);
    }

    /**
     * Delegates unchanged to getPayMethodsForCheckout.
     */
    public static List<SdkCustomerPayMethod> getPayMethods(boolean isRecharging, boolean isCompanyRecharge) {
        return getPayMethodsForCheckout(isRecharging, isCompanyRecharge);
    }

    /**
     * Re-queries guiders and re-adds the uid 0 placeholder at the front.
     */
    public static void refreshGuiders() {
        addDefaultGuider();
    }

    /** True while the current sale is the checkout of a hang (table) receipt. */
    public static boolean isHangCheckout() {
        // False while no sale manager exists; otherwise the manager's isHangTicket flag.
        return loginData != null && loginData.isHangTicket;
    }
}
