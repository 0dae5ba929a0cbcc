/*
 * Holds one ValririoAccount in demoUser, readable through a getter; no setter is declared.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.ValririoAccount;
import java.io.Serializable;

public class SdkConfiguration implements Serializable {
    private ValririoAccount demoUser;

    public ValririoAccount getDemoUser() {
        return demoUser;
    }
}
