/*
 * Wraps one AuthInfoRequest in a single xml field, so its Gson JSON form is {"xml":{...}}.
 */
package cn.valririo.www.wxfacepay;

import java.io.Serializable;

public class AuthInfoRequestXML implements Serializable {
    private AuthInfoRequest xml;

    public AuthInfoRequest getXml() {
        return xml;
    }

    public void setXml(AuthInfoRequest xml) {
        this.xml = xml;
    }
}
