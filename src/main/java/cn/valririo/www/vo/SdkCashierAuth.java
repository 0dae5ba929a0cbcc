/*
 * Holds one link between a cashier and a system permission: a key, the SdkCashier, the SdkAuth, an
 * enable flag and created and updated timestamps as text, together with a set of public long
 * permission ids. Instances are plain serializable holders: each field is set through a
 * constructor or setter and read back as stored, with no checks and no other behaviour. The ids
 * are static constants and take no part in the per-link state.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * 收银员与权限对应关系
 */
public class SdkCashierAuth implements Serializable {
    /**
     * Java serialization compares this value when reading a stream, so keeping it unchanged lets
     * instances written before a compatible edit to the class still load.
     */
    private static final long serialVersionUID = -3367716821390403931L;

    /**
     * 系统权限ID
     */
    // 无权限要求
    public static final transient long AUTHID_NONE = -1L;
    // 进入系统设置
    public static final transient long AUTHID_SYSTEM_SETTING = 222220;
    // 最低折扣权限
    public static final transient long AUTHID_LOWEST_DISCOUNT = 222222;
    // 结账权限
    public static final transient long AUTHID_CHECKOUT = 222221;
    // 进入交接班界面
    public static final transient long AUTHID_HANDOVER_DEATIL = 1369619075620681065L;
    /**
     * Static fields are not written by Java serialization, so none of these ids travel with a
     * serialized instance; only the six instance fields further down do.
     */
    public static final transient long AUTHID_CHECK_HISTORY = 1369619075620456481L;
    // 手动报损
    public static final transient long AUTHID_DISCARD = 1369619075620445801L;
    public static final transient long AUTHID_FORBID_DISCARD = 1401955886445701772L;
    public static final transient long AUTHID_REFUND_PASS_PRODUCT = 1369619075620298463L;
    public static final transient long AUTHID_ACCOUNT_EXCHANGE = 1369619075620445801L;
    public static final transient long AUTHID_AUDIT = 1369619075620180713L;
    // 加数权限
    public static final transient long AUTHID_FLOW_IN = 1356752396878970742L;
    // 加数提交
    public static final transient long AUTHID_FLOW_IN_COMMIT = 1393235742745002816L;
    //加数请求
    public static final transient long AUTHID_FLOW_REQUEST = 1393235742745002815L;
    // 编辑品项进货价权限
    public static final transient long AUTHID_EDIT_FLOW_PRICE = 1350603183915852799L;
    // 减数权限
    public static final transient long AUTHID_FLOW_OUT = 1369620170904171735L;
    // 修改收据价格
    public static final transient long AUTHID_MODIFY_RECEIPT_PRICE = 1356752337446494220L;
    // 修改商品价格
    public static final transient long AUTHID_MODIFY_PRODUCT_PRICE = 1356752322002306705L;
    // 修改商品折扣
    public static final transient long AUTHID_MODIFY_PRODUCT_DST = 1356752328991462543L;
    // 修改收据折扣
    public static final transient long AUTHID_MODIFY_RECEIPT_DST = 1356752344715408820L;
    // 打开钱箱权限
    public static final transient long AUTHID_OPEN_DRAWN = 1356752315528154852L;
    // 进入批发模式的权限
    public static final transient long AUTHID_MODE_WHOLESALE = 1356752375023624497L;
    /**
     * The ids mix small values, such as those near 222220 written as int literals and widened to
     * long, with nineteen-digit long literals; all are compared as long values.
     */
    public static final transient long AUTHID_LOCK_SCREEN = 1356752382464682543L;
    public static final transient long AUTHID_FORBID_NO_CODE = 1369635735297559806L;
    // 禁止添加顾客
    public static final transient long AUTHID_FORBID_CUSTOMER_ADD = 1369619075620716938L;
    public static final transient long AUTHID_BLIND_HANDOVER = 1382324675028873891L;
    // 商品退货
    public static final transient long AUTHID_PRODUCT_RETURN = 1382324675028800625L;
    public static final transient long AUTHID_CUSTOMER_EDIT = 1369619075620716937L;
    // 编辑品项
    public static final transient long AUTHID_UDPDATE_PRODUCT = 1393235727077015344L;
    public static final transient long AUTHID_EDIT_PRODUCT_STOCK = 1369619075620503731L;
    public static final transient long AUTHID_STOCK_CHECK = 1393235705915497972L;
    public static final transient long AUTHID_ENTER_YUN = 1369619075620833381L;
    public static final transient long AUTHID_NO_CARD_SEARCH = 1369619075620577562L;
    public static final transient long AUTHID_REPRINT_RECEIPT = 1369619075620792870L;
    public static final transient long AUTHID_CHECK_NOT_COMMIT = 1473430314500210940L;
    // 禁止进入每日对账
    public static final transient long AUTHID_FORBID_DAILY_STATEMENT = 1356752338915953766L;
    // 禁止添加赠送商品权限
    public static final transient long AUTHID_FORBID_PRODUCT_GIFT = 1473430314500210927L;
    public static final transient long AUTHID_CUSTOMER_RECHARGE = 1376285462371437378L;
    public static final transient long AUTHID_DEL_RECEIPT = 1377242648924369935L;
    // 删除挂单
    public static final transient long AUTHID_DEL_HANGE_RECEIPT = 1383290484018525230L;
    public static final transient long AUTHID_CHECK_CHAIN_STOCK = 1369619075620859455L;
    public static final transient long AUTHID_SHOW_PRODUCT_BUYPRICE = 1376879633495704861L;

    /**
     * 主键
     */
    private long uid;
    /**
     * 收银员
     */
    private SdkCashier sdkCashier;
    /**
     * 系统权限
     */
    private SdkAuth sdkAuth;
    /**
     * 是否启用
     */
    private int enable;
    /**
     * 创建日期
     */
    private String createdDatetime;
    /**
     * 修改日期
     */
    private String updatedDatetime;


    /**
     * Builds a link that holds only its key: sdkCashier and sdkAuth stay null, enable stays 0 and
     * both timestamps stay null until the setters fill them.
     */
    public SdkCashierAuth(long uid) {
        this.uid = uid;
    }

    /**
     * Stores every argument as given; the cashier and permission objects are kept by reference, so
     * later changes to them show through this link.
     */
    public SdkCashierAuth(long uid, SdkCashier sdkCashier, SdkAuth sdkAuth, int enable, String createdDatetime, String updatedDatetime) {
        this.uid = uid;
        this.sdkCashier = sdkCashier;
        this.sdkAuth = sdkAuth;
        this.enable = enable;
        this.createdDatetime = createdDatetime;
        this.updatedDatetime = updatedDatetime;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public SdkCashier getSdkCashier() {
        return sdkCashier;
    }

    public void setSdkCashier(SdkCashier sdkCashier) {
        this.sdkCashier = sdkCashier;
    }

    public SdkAuth getSdkAuth() {
        return sdkAuth;
    }

    /**
     * Replaces only the permission reference; uid and sdkCashier are left untouched, and nothing
     * ties the three together.
     */
    public void setSdkAuth(SdkAuth sdkAuth) {
        this.sdkAuth = sdkAuth;
    }

    public int getEnable() {
        return enable;
    }

    /**
     * Accepts any int; the class attaches no meaning to particular values and does not restrict
     * the range.
     */
    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    /**
     * Timestamps are plain strings, stored without parsing or any format check, so the caller
     * decides their layout.
     */
    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }
}
