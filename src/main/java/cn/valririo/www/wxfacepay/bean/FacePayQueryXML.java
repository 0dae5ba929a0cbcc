/*
 * Wraps one FacePayQuery in a single xml field, giving the JSON form {"xml":{...}}.
 */
package cn.valririo.www.wxfacepay.bean;

import java.io.Serializable;

public class FacePayQueryXML implements Serializable {
    private FacePayQuery xml;

    public FacePayQuery getXml() {
        return xml;
    }

    public void setXml(FacePayQuery xml) {
        this.xml = xml;
    }
}
