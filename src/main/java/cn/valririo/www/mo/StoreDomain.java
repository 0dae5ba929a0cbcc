/*
 * Serializable holder of one domain string, null until set, with no format checks.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class StoreDomain implements Serializable {
    private String domain;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
