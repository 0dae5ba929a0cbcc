/*
 * Pairs a numeric id with a name. The no-argument constructor leaves id at 0 and name null, while
 * the two-argument one sets both.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkTicketDeliveryType implements Serializable {
    private long id;
    private String name;

    public SdkTicketDeliveryType() {
    }

    public SdkTicketDeliveryType(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
