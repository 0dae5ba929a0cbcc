package cn.valririo.www.hardware.printer;

/**
 * A printer as the receipt builders see it: characters per line, the line end and the command
 * sent before a job's lines.
 */
public abstract class ReceiptPrinter {

    /** ESC @: reset the printer. */
    public String prefixCommand = "\u001B@";

    public String lineEnd = "\n";

    protected int lineWidth = 32;

    public int getLineWidth() {
        return lineWidth;
    }
}
