package cn.valririo.www.hardware.print.receipt;

import cn.valririo.www.mo.CashierData;

/**
 * The handover receipt as printed for the "ump" company: the same content as HandoverPrinter.
 */
public class UmpHandoverPrinter extends HandoverPrinter {

    public UmpHandoverPrinter(CashierData cashierData) {
        super(cashierData);
    }
}
