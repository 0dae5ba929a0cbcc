/*
 * Prints a claimed alliance coupon: a header, the coupon title, the coupon details and dates, a
 * divider, then the code set large as a title.
 */
package cn.valririo.www.hardware.print.receipt;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.hardware.printer.ReceiptLineBuilder;
import cn.valririo.www.hardware.printer.ReceiptPrinter;
import cn.valririo.www.vo.AlliancePromotionCode;
import cn.valririo.www.vo.AlliancePromotionCoupon;

/**
 * A claimed alliance coupon: the coupon, the issuing company, the valid dates and the code.
 */
public class CouponCodeItem extends BasePrinter {

    private final AlliancePromotionCode promotionCode;
    private final AlliancePromotionCoupon coupon;
    private final String dateRange;

    public CouponCodeItem(AlliancePromotionCode promotionCode, AlliancePromotionCoupon coupon, String dateRange) {
        this.promotionCode = promotionCode;
        this.coupon = coupon;
        this.dateRange = dateRange;
    }

    @Override
    public List<String> toPrintStrings(ReceiptPrinter printer) {
        // Sets printer itself, so a direct call without render still has it.
        this.printer = printer;
        ReceiptLineBuilder lineBuilder = new ReceiptLineBuilder(printer);
        List<String> lines = new ArrayList<>();
        lines.addAll(lineBuilder.getHeaderLines());
        lines.addAll(lineBuilder.getTitleLines(getResourceString(R.string.coupon)));
        // Without a coupon, its name, company and address are all left out; company and address
        // are also each skipped when null.
        if (coupon != null) {
            lines.addAll(lineBuilder.getEmphasizedLines(coupon.getName()));
            if (coupon.getCompany() != null) {
                lines.addAll(lineBuilder.getNormalLines(coupon.getCompany()));
            }
            if (coupon.getAddress() != null) {
                lines.addAll(lineBuilder.getNormalLines(coupon.getAddress()));
            }
        }
        if (dateRange != null) {
            lines.addAll(lineBuilder.getNormalLines(dateRange));
        }
        // The divider is always printed, even with no coupon or code.
        lines.add(lineBuilder.getDividerLine());
        if (promotionCode != null) {
            lines.addAll(lineBuilder.getTitleLines(promotionCode.getCode()));
        }
        // Two line ends, added as one final entry, leave blank space after the code.
        lines.add(printer.lineEnd + printer.lineEnd);
        return lines;
    }
}
