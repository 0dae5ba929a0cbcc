/*
 * Picks the label for a ticket payment: its pay method when that is non-empty, otherwise its name,
 * and "" when the payment is null or no name is left.
 */
package cn.valririo.www.anim;

import cn.valririo.www.vo.SdkTicketPayment;

/** How a ticket payment is named to the user. */
public class PaymentFormatter {

    private PaymentFormatter() {
    }

    public static String format(SdkTicketPayment payment) {
        if (payment == null) {
            return "";
        }
        String name = payment.getPayMethod();
        if (StringUtils.isEmpty(name)) {
            name = payment.getName();
        }
        return name == null ? "" : name;
    }
}
