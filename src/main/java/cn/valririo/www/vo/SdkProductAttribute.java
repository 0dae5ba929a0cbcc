/*
 * Describes one product attribute value: its group, name, current and original value, sort order
 * and the package uid it belongs to. enjoyDiscount() turns the nullable discount code into a
 * yes/no answer, deepCopy() produces an independent instance, and equality rests on the uid alone.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductAttribute implements Serializable {
    private long uid;
    /**
     * Boxed, so an attribute can leave this unset; enjoyDiscount() gives that null case a defined
     * answer.
     */
    private Integer enjoyDiscount;
    private long packageUid;
    private String attributeGroup;
    private String attributeName;
    private String attributeValue;
    private String originalAttributeValue;
    private int sortValue;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Integer getEnjoyDiscount() {
        return enjoyDiscount;
    }

    public void setEnjoyDiscount(Integer enjoyDiscount) {
        this.enjoyDiscount = enjoyDiscount;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }

    public String getAttributeGroup() {
        return attributeGroup;
    }

    public void setAttributeGroup(String attributeGroup) {
        this.attributeGroup = attributeGroup;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public String getOriginalAttributeValue() {
        return originalAttributeValue;
    }

    public void setOriginalAttributeValue(String originalAttributeValue) {
        this.originalAttributeValue = originalAttributeValue;
    }

    public int getSortValue() {
        return sortValue;
    }

    public void setSortValue(int sortValue) {
        this.sortValue = sortValue;
    }

    /**
     * An attribute whose price is zero or unparseable counts as taking the discount.
     */
    public boolean enjoyDiscount() {
        // Null and every non-zero value give true, and only an explicit 0 gives false: codes 1 and
        // 2 both give true, and an attribute never given a code also gives true.
        return enjoyDiscount == null || enjoyDiscount != 0;
    }

    /**
     * Every field is a primitive, a String or an Integer, none of them mutable, so copying the
     * values yields an instance that shares nothing changeable with this one. A field added to the
     * class must be copied here too, or the copy keeps its default. The copy keeps the uid, so it
     * equals the original.
     */
    public SdkProductAttribute deepCopy() {
        SdkProductAttribute copy = new SdkProductAttribute();
        copy.uid = uid;
        copy.packageUid = packageUid;
        copy.attributeGroup = attributeGroup;
        copy.attributeName = attributeName;
        copy.attributeValue = attributeValue;
        copy.originalAttributeValue = originalAttributeValue;
        copy.sortValue = sortValue;
        copy.enjoyDiscount = enjoyDiscount;
        return copy;
    }

    /**
     * Equal uids mean equal attributes even when values differ, so a copy edited after deepCopy
     * still matches its source in sets and maps.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof SdkProductAttribute && ((SdkProductAttribute) o).uid == uid;
    }

    /**
     * Folds the 64-bit uid into an int, as Long.hashCode does, matching equals.
     */
    @Override
    public int hashCode() {
        return (int) (uid ^ (uid >>> 32));
    }
}
