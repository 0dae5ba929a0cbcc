/*
 * Describes one payment method: a numeric code, a name, an enable state, display and ordering
 * settings, an optional surcharge and some flags, along with the code, name and state constants it
 * is checked against. The is...Scan and isOCBCSale checks compare the code with fixed groups of
 * those constants, isGeneralOpenPay and needSwipingCard look at the name, and hasSurcharge passes
 * the surcharge to NumberUtils. Equality and hashing use the code alone, with a null code counting
 * as 0, so two methods with the same code hold one slot in a hash set or map. deepCopy returns a
 * separate instance carrying over every field.
 */
package cn.valririo.www.vo;

import cn.valririo.www.log.AppLogger;
import cn.valririo.www.anim.NumberUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 支付方式表
 *
 */
public class SdkCustomerPayMethod implements Serializable {

    public static final String NAME_ALIPAY = "alipayInStore";
    public static final String NAME_ALIPAY_CN = "支付宝";
    public static final String NAME_WXPAY = "wxpayInStore";
    public static final String NAME_WXPAY_CN = "微信";
    public static final String NAME_JDPAY = "jdpayInStore";
    public static final String NAME_JDPAY_CN = "京东钱包";
    public static final String NAME_ALIPAY_SCAN = "clientScanAliPay";
    public static final String NAME_WXPAY_SCAN = "clientScanWxPay";
    public static final String NAME_JDPAY_SCAN = "clientScanJdPay";
    public static final String NAME_POS_SCAN_JD = "posScanJdPay";
    public static final String NAME_AFTER_PAY = "AfterPay";

    /**
     * Same number as the starting value of orderNum.
     */
    public static final int DEFAULT_ORDER_NUMBER = 100;

    /**
     * Kept fixed so serialized instances still load after compatible changes to the class.
     */
    private static final long serialVersionUID = 5061645778121981750L;

    /**
     * isGeneralOpenPay tests name with startsWith on this prefix, which is case-sensitive: a name
     * beginning with these exact letters passes, and an upper-case spelling does not.
     */
    public static final String PREFIX_VALRIRIO_OPENPAY = "pospalopenpay";
    public static final String SUFFIX_VALRIRIO_CLIENT_SCAN_POS = "clientscanpos";
    public static final String SUFFIX_VALRIRIO_POS_SCAN_CLIENT = "posscanclient";

    /**
     * Each of these four is a name, a dot and SUFFIX_VALRIRIO_POS_SCAN_CLIENT; the first two start
     * with the same text as NAME_ALIPAY_CN and NAME_WXPAY_CN.
     */
    public static final String ALIPAY_POS_SCAN_CLIENT = "支付宝." + SUFFIX_VALRIRIO_POS_SCAN_CLIENT;
    public static final String WXPAY_POS_SCAN_CLIENT = "微信." + SUFFIX_VALRIRIO_POS_SCAN_CLIENT;
    public static final String UNION_POS_SCAN_CLIENT = "银联支付." + SUFFIX_VALRIRIO_POS_SCAN_CLIENT;
    public static final String UNION_SCAN_POS_SCAN_CLIENT = "银联扫码." + SUFFIX_VALRIRIO_POS_SCAN_CLIENT;

    /**
     * 现金
     */
    public static final int CODE_CASH = 1;
    /**
     * 会员
     */
    public static final int CODE_CUSTOMER = 2;
    /**
     * 银联
     */
    public static final int CODE_UNION = 3;
    /**
     * Every code constant in this class has a different value; keep it that way, because equals
     * and hashCode go by code alone and a reused value would make two methods interchangeable.
     */
    public static final int CODE_PASS_PRODUCT = 4;
    public static final int CODE_ESHOP_CASH = 6;
    public static final int CODE_ESHOP_CUSTOMER = 7;
    public static final int CODE_ESHOP_ALIPAY = 8;
    public static final int CODE_POINT_EX_PRODUCT = 9;
    public static final int CODE_POINT_EX_MONEY = 10;
    public static final int CODE_ALIPAY = 11;
    public static final int CODE_JDPAY = 12;
    public static final int CODE_WXPAY = 13;
    public static final int CODE_WXPAY_SCAN = 14;
    public static final int CODE_ALIPAY_SCAN = 15;
    public static final int CODE_JDPAY_SCAN = 16;
    public static final int CODE_ESHOP_WEIXIN = 17;
    public static final int CODE_SHOPPING_CARD = 19;
    public static final int CODE_KOOLPOS = 20;
    public static final int CODE_ALLINPAY = 23;
    public static final int CODE_POS_CAN_CLIENT_WEIXIN = 78;
    public static final int CODE_POS_CAN_CLIENT_ALIPAY = 79;
    public static final int CODE_CLIENT_CAN_POS_WEIXIN = 80;
    public static final int CODE_CLIENT_CAN_POS_ALIPAY = 81;
    public static final int CODE_CLIENT_CAN_POS_YINGLIANG = 84;
    /**
     * 扫码支付
     */
    public static final int CODE_ALLINPAY_SCAN = -10000;
    /**
     * isAllinPayScan accepts only 50, 51, 52 and 53 from this group; the bank code 49 and the
     * -10000 scan code give false.
     */
    public static final int CODE_ALLINPAY_WX = 51;
    public static final int CODE_ALLINPAY_ALI = 50;
    public static final int CODE_ALLINPAY_ALP = 53;
    public static final int CODE_ALLINPAY_BD = 52;

    public static final int CODE_ALLINPAY_BANK = 49;
    public static final int CODE_PREPAID_CARD = 48;

    public static final int CODE_MINSHENG_BANK = 45;
    public static final int CODE_MINSHENG_ALIPAY = 46;
    public static final int CODE_MINSHENG_WX = 47;

    /**
     * isUmpPayScan accepts 55, 56 and 59; the bank code 57 and -10001 fall outside it.
     */
    public static final int CODE_UMP_SCAN = -10001;
    public static final int CODE_UMP_WX = 55;
    public static final int CODE_UMP_ALI = 56;
    public static final int CODE_UMP_BANK = 57;
    public static final int CODE_UMP_YL_SCAN = 59;

    /**
     * isOCBCSale takes the seven card codes from -147 to -153 plus the positive 58; neither -10006
     * nor -10005 is in that set.
     */
    public static final int CODE_OCBC_SCAN = -10006;
    public static final int CODE_OCBC_SALE = -10005;
    public static final int CODE_OCBC_NETS_FLASHPAY = 58;

    /**
     * isSxfPayScan takes 60, 61 and 63, and leaves out the bank code 62 and -10002.
     */
    public static final int CODE_SXF_SCAN = -10002;
    public static final int CODE_SXF_WX = 60;
    public static final int CODE_SXF_ALI = 61;
    public static final int CODE_SXF_BANK = 62;
    public static final int CODE_SXF_BANK_SCAN = 63;

    public static final int CODE_WX_ALIPAY = -10004;

    public static final int CODE_PREPAY = 54;

    public static final int CODE_OCBC_MASTERCARD = -148;
    public static final int CODE_OCBC_VISA = -147;
    public static final int CODE_OCBC_AMERICAN_EXPERSS = -149;
    public static final int CODE_OCBC_JCB = -150;
    public static final int CODE_OCBC_DINERS = -151;
    public static final int CODE_OCBC_UNIONPAY = -152;
    public static final int CODE_OCBC_EZ_LINK = -153;

    /**
     * isLklPayScan accepts only -105, -106 and -107 from these codes.
     */
    public static final int CODE_LKL_SCAN = -110;
    public static final int CODE_LKL_CARD = -111;
    public static final int CODE_LKL_UNION = -107;
    public static final int CODE_LKL_WX = -106;
    public static final int CODE_LKL_ALI = -105;
    public static final int CODE_LKL_CSB_PAY = -166;
    public static final int CODE_LKL_BSC_PAY = -167;
    public static final int CODE_LKL_BANK = -104;
    public static final int CODE_LKL_BSC = -10003;

    /**
     * isUnionScan matches only -239; -30003 gives false.
     */
    public static final int CODE_UNION_CARD = -240;
    public static final int CODE_UNION_BARCODE = -239;
    public static final int CODE_UNION_WX = -238;
    public static final int CODE_UNION_ALI = -237;
    public static final int CODE_UNION_BARCODE_LOCAL = -30003;

    /**
     * isFuiouScan accepts -202, -203, -204 and -219; the bank code -80 does not count.
     */
    public static final int CODE_FUIOU_LOCAL = -30002;
    public static final int CODE_HUIFU_LOCAL = -30001;
    public static final int CODE_TYRO = -205;
    public static final int CODE_FUIOU_ALI = -202;
    public static final int CODE_FUIOU_BESTPAY = -219;
    public static final int CODE_FUIOU_WX = -203;
    public static final int CODE_FUIOU_BANK = -80;
    public static final int CODE_FUIOU_UNION = -204;

    /**
     * isHuiFuPayScan accepts -189, -191 and -192, but not the bank code -190.
     */
    public static final int CODE_HUIFU_SCAN_ALIPAY = -192;
    public static final int CODE_HUIFU_SCAN_WXPAY = -191;
    public static final int CODE_HUIFU_BANK = -190;
    public static final int CODE_HUIFU_SCAN_UNION = -189;
    public static final int CODE_KOUBEI = -193;

    public static final int CODE_LANDI_CONSUME = -114;
    public static final int CODE_LANDI_SCAN_CONSUME = -115;
    public static final int CODE_LANDI_SCAN_CSB_CONSUME_WECHAT = -116;
    public static final int CODE_LANDI_SCAN_CSB_CONSUME_ALIPAY = -117;
    public static final int CODE_LANDI_SCAN_CSB_CONSUME_UNIONPAY = -118;

    public static final int CODE_SUNMI_SCAN = -177;
    public static final int CODE_SUNMI_CARD = -178;

    public static final int CODE_BAIDU = 41;
    public static final int CODE_WANGPOS_BANK = 42;
    public static final int CODE_WANGPOS_ALIPAY = 43;
    public static final int CODE_WANGPOS_WX = 44;

    public static final int CODE_ELEME = 40;
    public static final int CODE_MEITUAN = 39;
    public static final int CODE_NET_ORDER = -20000;
    public static final int CODE_IBOX_ALI = -51;
    public static final int CODE_IBOX_WX = -50;

    public static final int CODE_TAKEOUT_ORDER = -20001;
    public static final int CODE_HANGING = -600;

    public static final int CODE_WORLD_PAY = -256;
    /**
     * 是否显示在客户端
     */
    private int showInClient = 1;
    /**
     * 排序号
     */
    private int orderNum = 100;
    /**
     * 是否为OEM收款方式
     */
    private int isOem = 0;

    /**
     * Leaves code, name, datetime, apiName, useForRecharge and surcharge null, uid, enable and
     * displayNameId at 0, and subScreenCls false; showInClient 1, orderNum 100 and isOem 0 come
     * from the field initializers.
     */
    public SdkCustomerPayMethod() {
    }

    /**
     * Values for enable, one for each number from 0 to 5; setEnable stores any int without
     * checking it against them.
     */
    public static final int ENABLE_DIS = 0;
    public static final int ENABLE_EN = 1;
    public static final int ENABLE_HIDE = 3;

    public static final int ENABLE_CONFIG_HIDE = 5;
    public static final int ENABLE_NOT_PAY = 4;
    public static final int ENABLE_DEL = 2;
    private long uid;
    /**
     * 如 1 为代表现金
     */
    private Integer code;
    /**
     * 名称
     */
    private String name;
    /**
     * 是否启用
     */
    private int enable;
    /**
     * 最后更改时间
     */
    private String datetime;
    /**
     * 对应显示名称的资源ID
     */
    private int displayNameId;

    private String apiName;

    /**
     * An Integer, so it can be null; deepCopy passes a null on unchanged.
     */
    private Integer useForRecharge;

    /**
     * May be null; hasSurcharge leaves the positive test to NumberUtils.
     */
    private BigDecimal surcharge;

    /**
     * Defaults to false and is carried over by deepCopy like the other fields.
     */
    private boolean subScreenCls;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * A null code makes equals and hashCode treat the method as code 0, but the is...Scan and
     * isOCBC checks unbox code and would throw NullPointerException.
     */
    public void setCode(Integer code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getDisplayNameId() {
        return displayNameId;
    }

    public void setDisplayNameId(int displayNameId) {
        this.displayNameId = displayNameId;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public Integer getUseForRecharge() {
        return useForRecharge;
    }

    public void setUseForRecharge(Integer useForRecharge) {
        this.useForRecharge = useForRecharge;
    }

    public BigDecimal getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(BigDecimal surcharge) {
        this.surcharge = surcharge;
    }

    public int getShowInClient() {
        return showInClient;
    }

    public void setShowInClient(int showInClient) {
        this.showInClient = showInClient;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getIsOem() {
        return isOem;
    }

    public void setIsOem(int isOem) {
        this.isOem = isOem;
    }

    public boolean isSubScreenCls() {
        return subScreenCls;
    }

    public void setSubScreenCls(boolean subScreenCls) {
        this.subScreenCls = subScreenCls;
    }

    public boolean isGeneralOpenPay() {
        // A null name gives false rather than an exception.
        if (name != null) {
            return name.startsWith(PREFIX_VALRIRIO_OPENPAY);
        } else {
            return false;
        }
    }

    /**
     * Like the other code checks, this unboxes code once per comparison; with code 52 the third
     * test matches and the result is true, while 49 fails all four.
     */
    public boolean isAllinPayScan() {
        return code == CODE_ALLINPAY_WX || code == CODE_ALLINPAY_ALI || code == CODE_ALLINPAY_BD || code == CODE_ALLINPAY_ALP;
    }

    public boolean isUmpPayScan() {
        return code == CODE_UMP_WX || code == CODE_UMP_ALI || code == CODE_UMP_YL_SCAN;
    }

    public boolean isSxfPayScan() {
        return code == CODE_SXF_WX || code == CODE_SXF_ALI || code == CODE_SXF_BANK_SCAN;
    }

    public boolean isLklPayScan() {
        return code == CODE_LKL_WX || code == CODE_LKL_ALI || code == CODE_LKL_UNION;
    }

    /**
     * For example, code 58 returns true through the last test, while -10005 returns false.
     */
    public boolean isOCBCSale() {
        return code == CODE_OCBC_VISA
                || code == CODE_OCBC_MASTERCARD
                || code == CODE_OCBC_AMERICAN_EXPERSS
                || code == CODE_OCBC_JCB
                || code == CODE_OCBC_DINERS
                || code == CODE_OCBC_UNIONPAY
                || code == CODE_OCBC_EZ_LINK
                || code == CODE_OCBC_NETS_FLASHPAY;
    }

    public boolean isOCBCScan() {
        // Uses the general CODE_ALIPAY (11) and CODE_WXPAY (13) values, so any method with code 11
        // or 13 passes.
        return code == CODE_ALIPAY || code == CODE_WXPAY;
    }

    public boolean isHuiFuPayScan() {
        return code == CODE_HUIFU_SCAN_WXPAY || code == CODE_HUIFU_SCAN_ALIPAY || code == CODE_HUIFU_SCAN_UNION;
    }

    public boolean isFuiouScan() {
        return code == CODE_FUIOU_WX || code == CODE_FUIOU_ALI || code == CODE_FUIOU_UNION || code == CODE_FUIOU_BESTPAY;
    }

    public boolean isUnionScan() {
        return code == CODE_UNION_BARCODE;
    }

    public boolean hasSurcharge() {
        // The result depends wholly on NumberUtils.isPositive for the stored surcharge, which may
        // be null.
        return NumberUtils.isPositive(surcharge);
    }

    /**
     * 名称包含“银联预付卡”时需要刷卡
     */
    public boolean needSwipingCard() {
        // Runs before the null check, so every call logs under tag chl, and a null name shows as
        // the text null.
        AppLogger.log("chl", "name >>>>>>>>>> " + name);
        if (name != null) {
            // Substring match: the card text may sit anywhere in the name but must match character
            // for character.
            return name.contains("银联预付卡");
        } else {
            return false;
        }
    }


    @Override
    public boolean equals(Object obj) {
        // The getClass comparison means an instance of a subclass is never equal to a plain
        // SdkCustomerPayMethod, nor is an object of any other class.
        if (obj != null && obj.getClass() == SdkCustomerPayMethod.class) {
            SdkCustomerPayMethod option = (SdkCustomerPayMethod) obj;
            // Null codes become 0 here, so a method with code null equals one with code 0, and
            // both hash to 0.
            int mCode = code != null ? code : 0;
            int optionCode = option.code != null ? option.code : 0;
            return mCode == optionCode;
        }

        return false;

    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal methods share the code, or 0 for null, so they hash alike.
        return code != null ? code : 0;
    }

    @Override
    public String toString() {
        // Returns name as is, so it is null for a method whose name was never set.
        return this.name;
    }

    public SdkCustomerPayMethod deepCopy() {
        // Copies all thirteen instance fields through the setters; the String, Integer and
        // BigDecimal values it shares are immutable, so changing the copy through its setters
        // leaves the original untouched.
        SdkCustomerPayMethod sdkCustomerPayMethod = new SdkCustomerPayMethod();
        sdkCustomerPayMethod.setCode(this.code);
        sdkCustomerPayMethod.setApiName(this.apiName);
        sdkCustomerPayMethod.setDisplayNameId(this.displayNameId);
        sdkCustomerPayMethod.setEnable(this.enable);
        sdkCustomerPayMethod.setName(this.name);
        sdkCustomerPayMethod.setDatetime(this.datetime);
        sdkCustomerPayMethod.setUid(this.uid);
        sdkCustomerPayMethod.setUseForRecharge(this.useForRecharge);
        sdkCustomerPayMethod.setSurcharge(this.surcharge);
        sdkCustomerPayMethod.setShowInClient(this.showInClient);
        sdkCustomerPayMethod.setOrderNum(this.orderNum);
        sdkCustomerPayMethod.setIsOem(this.isOem);
        sdkCustomerPayMethod.setSubScreenCls(this.subScreenCls);
        return sdkCustomerPayMethod;
    }
}
