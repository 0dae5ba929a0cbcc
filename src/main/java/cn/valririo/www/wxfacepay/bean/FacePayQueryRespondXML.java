/*
 * Models the order-query reply as {"xml":{...}}. The outer class holds one nested Xml with the
 * return, result, error and trade-state codes, plus the transaction and merchant order numbers.
 * The nested fields have getters only, so they are filled by reflection, as Gson does.
 */
package cn.valririo.www.wxfacepay.bean;

import java.io.Serializable;

public class FacePayQueryRespondXML implements Serializable {
    private Xml xml;

    public Xml getXml() {
        return xml;
    }

    public void setXml(Xml xml) {
        this.xml = xml;
    }

    public static class Xml implements Serializable {
        private String return_code;
        private String return_msg;
        private String result_code;
        private String err_code;
        private String err_code_des;
        private String trade_state;
        private String transaction_id;
        private String out_trade_no;

        public String getReturn_code() {
            return return_code;
        }

        public String getReturn_msg() {
            return return_msg;
        }

        public String getResult_code() {
            return result_code;
        }

        public String getErr_code_des() {
            return err_code_des;
        }

        public String getTrade_state() {
            return trade_state;
        }

        public String getTransaction_id() {
            return transaction_id;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }

        @Override
        public String toString() {
            // Renders all eight fields, err_code among them, on one line of the form
            // {return_code=..., return_msg=..., ...}.
            return "{return_code=" + return_code + ", return_msg=" + return_msg + ", result_code=" + result_code
                    + ", err_code=" + err_code + ", err_code_des=" + err_code_des + ", trade_state=" + trade_state
                    + ", transaction_id=" + transaction_id + ", out_trade_no=" + out_trade_no + "}";
        }
    }
}
