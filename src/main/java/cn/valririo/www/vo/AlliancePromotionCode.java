/*
 * Serializable wrapper around a single code string, with a getter and a setter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class AlliancePromotionCode implements Serializable {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
