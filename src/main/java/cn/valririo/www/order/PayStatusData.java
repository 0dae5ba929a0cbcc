package cn.valririo.www.order;

import java.io.Serializable;

/**
 * Reply of the pay-status poll: the method the customer paid with and the external order number.
 */
public class PayStatusData implements Serializable {
    public String paymethod;
    public String externalOrderNo;
}
