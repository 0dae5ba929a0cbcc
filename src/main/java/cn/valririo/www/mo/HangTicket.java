/*
 * A HangJob that wraps a whole HangReceipt, exposed as sdkSocketOrder, together with an account
 * string.
 */
package cn.valririo.www.mo;

public class HangTicket extends HangJob {
    private String account;
    private HangReceipt sdkSocketOrder;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public HangReceipt getSdkSocketOrder() {
        return sdkSocketOrder;
    }

    public void setSdkSocketOrder(HangReceipt sdkSocketOrder) {
        this.sdkSocketOrder = sdkSocketOrder;
    }
}
