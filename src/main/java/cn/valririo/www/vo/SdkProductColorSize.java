/*
 * Holds an entry with an int id, a type code, a name and a number, plus an unRemove flag; equality
 * and hashing use the id alone.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductColorSize implements Serializable {
    private int id;
    private int type;
    private String name;
    private String number;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Part of the state like the other fields; false until set.
     */
    private boolean unRemove;

    public boolean isUnRemove() {
        return unRemove;
    }

    public void setUnRemove(boolean unRemove) {
        this.unRemove = unRemove;
    }

    /**
     * Entries with the same id are equal whatever their type or name, so two entries of different
     * types that share an id collapse into one in a set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof SdkProductColorSize && ((SdkProductColorSize) o).id == id;
    }

    /**
     * The id itself is the hash, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        return id;
    }
}
