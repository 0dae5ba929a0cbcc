/*
 * Maps each delivery-type id to one SdkTicketDeliveryType built once in the constructor, and
 * resolves ids back to those same instances. The returned objects are shared and have setters, so
 * changing one through setId or setName changes it for every caller and every later lookup.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkTicketDeliveryType;

/** The delivery types a ticket can carry; id 0 means none. */
public enum SdkTicketDeliveryTypeEnum {
    NULL(0, ""),
    CURRENT(1, "现场"),
    SEND(2, "配送"),
    TAKE(3, "自提"),
    WEB_ORDER(4, "网店订单"),
    SELF_ORDER(5, "自助点餐"),
    INSTORE_ORDER(6, "店内点餐"),
    SUBSCRIBE_ORDER(7, "预约订单"),
    TAKEOUT_ORDER(8, "外卖订单"),
    KOUBEI_ORDER(9, "口碑订单");

    private final int id;
    // One shared instance per constant, so callers may compare with ==.
    private final SdkTicketDeliveryType type;

    SdkTicketDeliveryTypeEnum(int id, String name) {
        this.id = id;
        this.type = new SdkTicketDeliveryType();
        type.setId(id);
        type.setName(name);
    }

    public SdkTicketDeliveryType getSdkTicketDeliveryType() {
        return type;
    }

    /**
     * Linear scan over all ten constants; an unknown id such as 42 falls back to NULL's instance
     * (id 0, empty name) rather than null, so callers need no null check.
     */
    public static SdkTicketDeliveryType getSdkTicketDeliveryType(int id) {
        for (SdkTicketDeliveryTypeEnum value : values()) {
            if (value.id == id) {
                return value.getSdkTicketDeliveryType();
            }
        }
        return NULL.getSdkTicketDeliveryType();
    }
}
