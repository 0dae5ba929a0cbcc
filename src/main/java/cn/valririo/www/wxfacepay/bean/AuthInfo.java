/*
 * Holds the authinfo string and its expires_in lifetime read from an authinfo reply; expires_in
 * stays 0 unless it is set.
 */
package cn.valririo.www.wxfacepay.bean;

import java.io.Serializable;

public class AuthInfo implements Serializable {

    public String authinfo;
    private long expires_in;

    public void setAuthinfo(String authinfo) {
        this.authinfo = authinfo;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }
}
