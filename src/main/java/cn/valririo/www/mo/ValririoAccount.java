/*
 * Serializable login record holding an account name, a password, a master flag and an optional
 * ValririoTocken. isCorrect reports whether the credentials are filled in; the token is never set
 * by a constructor and stays null until setValririoTocken.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class ValririoAccount implements Serializable {
    private String account;
    private String password;
    /**
     * Accessed through getIsMaster and setIsMaster rather than isMaster, so tools that derive
     * property names from accessors see it as isMaster.
     */
    private boolean isMaster;
    private ValririoTocken valririoTocken;

    public ValririoAccount() {
    }

    public ValririoAccount(String account, String password, boolean isMaster) {
        this.account = account;
        this.password = password;
        this.isMaster = isMaster;
    }

    /** A stored account is usable when it has both an account name and a password. */
    public boolean isCorrect() {
        // The account is trimmed before the empty test but the password is not, so an account of
        // only spaces fails while a password of one space passes.
        return account != null && !account.trim().isEmpty() && password != null && !password.isEmpty();
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(boolean isMaster) {
        this.isMaster = isMaster;
    }

    public ValririoTocken getValririoTocken() {
        return valririoTocken;
    }

    public void setValririoTocken(ValririoTocken valririoTocken) {
        this.valririoTocken = valririoTocken;
    }
}
