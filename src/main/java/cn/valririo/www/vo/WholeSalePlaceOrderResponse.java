/*
 * Exposes one public String field, orderNo, which callers read and write directly.
 */
package cn.valririo.www.vo;

public class WholeSalePlaceOrderResponse {

    public String orderNo;
}
