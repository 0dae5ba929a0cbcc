/*
 * Models the authinfo reply in its {"xml":{...}} shape. The outer class holds one nested Xml, and
 * Xml carries return_code, return_msg, authinfo and expires_in behind getters only.
 */
package cn.valririo.www.wxfacepay;

import java.io.Serializable;

public class AuthInfoResponseXML implements Serializable {
    private Xml xml;

    public Xml getXml() {
        return xml;
    }

    public void setXml(Xml xml) {
        this.xml = xml;
    }

    /**
     * With no setters, these fields can only be written directly, as Gson does by reflection; a
     * reply without expires_in leaves it at 0.
     */
    public static class Xml implements Serializable {
        private String return_code;
        private String return_msg;
        private String authinfo;
        private long expires_in;

        public String getReturn_code() {
            return return_code;
        }

        public String getReturn_msg() {
            return return_msg;
        }

        public String getAuthinfo() {
            return authinfo;
        }

        public long getExpires_in() {
            return expires_in;
        }

        @Override
        public String toString() {
            return "{return_code=" + return_code + ", return_msg=" + return_msg + ", authinfo=" + authinfo + ", expires_in=" + expires_in + "}";
        }
    }
}
