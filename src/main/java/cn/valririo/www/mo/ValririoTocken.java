/*
 * Serializable token set: access and refresh strings plus expiresIn as a long. The class only
 * stores them; it computes no expiry and does not fix the unit that expiresIn counts in.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class ValririoTocken implements Serializable {
    private String accessToken;
    private String refreshToken;
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }
}
