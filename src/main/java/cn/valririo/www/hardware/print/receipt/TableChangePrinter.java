/*
 * Builds the lines of a kitchen slip announcing that a table moved from one area and table to
 * another. The constructor captures the logged-in cashier's name and the current time, so the slip
 * shows when it was created, not when it is printed. toPrintStrings then sets the printer and line
 * builder and emits an optional prefix command, a printer heading, time and cashier, a divider and
 * the emphasized move text.
 */
package cn.valririo.www.hardware.print.receipt;

import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.hardware.printer.ReceiptLineBuilder;
import cn.valririo.www.hardware.printer.ReceiptPrinter;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.util.ArrayList;
import java.util.List;

public class TableChangePrinter extends BasePrinter {
    private String datetime;
    private String cashierName;
    private long index;
    private SdkRestaurantTable fromTable;
    private SdkRestaurantTable toTable;
    private ReceiptLineBuilder lineBuilder;

    public TableChangePrinter(SdkRestaurantTable fromTable, SdkRestaurantTable toTable, long index) {
        this.fromTable = fromTable;
        this.toTable = toTable;
        this.index = index;
        this.cashierName = RamStatic.cashierData.getLoginCashier().getName();
        this.datetime = DateUtils.getCurrentDateTime();
    }

    @Override
    public List<String> toPrintStrings(ReceiptPrinter printer) {
        this.printer = printer;
        lineBuilder = new ReceiptLineBuilder(printer);

        ArrayList<String> lines = new ArrayList<>();

        if (AppSettings.printPrefixCommand) {
            lines.add(printer.prefixCommand);
        }

        // Index 0 prints the all-kitchens heading and 1 to 3 print the kitchen-printer label
        // followed by the number; any other index is matched against the uid of the local user
        // printers, and with no match no heading is printed.
        if (index >= 0 && index < 4) {
            if (index == 0) {
                lines.addAll(lineBuilder.getEmphasizedLines(getResourceString(R.string.kichen_all)));
            } else {
                lines.addAll(lineBuilder.getEmphasizedLines(getResourceString(R.string.kichen_printer) + index));
            }
        } else {
            for (LocalUserPrinter luPrinter : RamStatic.localUserPrinters) {
                if (luPrinter.getSyncUserPrinter().getUid() == index) {
                    String printerName = luPrinter.getSyncUserPrinter().getName();
                    lines.addAll(lineBuilder.getEmphasizedLines(printerName));
                    break;
                }
            }
        }


        lines.addAll(lineBuilder.getNormalLines(getResourceString(R.string.time_str) + ": " + datetime));
        lines.addAll(lineBuilder.getNormalLines(getResourceString(R.string.cashier_str) + cashierName));
        lines.add(lineBuilder.getDividerLine());

        // The text reads fromArea-fromTable, the exchange label, toArea-toTable, ended by
        // printer.lineEnd, and is split at maxLineLen so each piece is emphasized on its own.
        String productName = "";

        productName += fromTable.getRestaurantAreaName() + "-" + fromTable.getName() + " ";
        productName += getResourceString(R.string.exchange_table_to) + " ";
        productName += toTable.getRestaurantAreaName() + "-" + toTable.getName();
        productName += printer.lineEnd;

        AppLogger.log(productName);

        ArrayList<String> splitTexts = lineBuilder.splitLines(productName, maxLineLen, true);
        for (String st : splitTexts) {
            lines.addAll(lineBuilder.getEmphasizedLines(st));
        }

        return lines;
    }
}
