/*
 * Holds a list of H5PrintContent entries; the class offers a getter but no setter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class H5SuperPrintContent implements Serializable {
    private List<H5PrintContent> printLists;

    public List<H5PrintContent> getPrintLists() {
        return printLists;
    }
}
