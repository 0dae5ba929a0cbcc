/*
 * Serializable pair of a name and an int typeId. typeId has no setter, so only the two-argument
 * constructor or deserialization sets it; otherwise it stays 0.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class DeliverBean implements Serializable {
    private String name;
    private int typeId;

    public DeliverBean() {
    }

    public DeliverBean(String name, int typeId) {
        this.name = name;
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTypeId() {
        return typeId;
    }
}
