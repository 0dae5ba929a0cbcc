/*
 * Wraps one FacePayRequest in a single xml field, so Gson writes it as {"xml":{...}}.
 */
package cn.valririo.www.wxfacepay.bean;

import java.io.Serializable;

public class FacePayRequestXML implements Serializable {
    private FacePayRequest xml;

    public FacePayRequest getXml() {
        return xml;
    }

    public void setXml(FacePayRequest xml) {
        this.xml = xml;
    }
}
