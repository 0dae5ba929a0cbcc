/*
 * Wraps a single column name; field(name) is shorthand for the constructor. The name is stored
 * unchecked, including null.
 */
package cn.garravan.valririo.sync.query;

import java.io.Serializable;

/** A column of a sync entity ("*" selects every column). */
public class Field implements Serializable {
    private String name;

    public Field() {
    }

    public Field(String name) {
        this.name = name;
    }

    public static Field field(String name) {
        return new Field(name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
