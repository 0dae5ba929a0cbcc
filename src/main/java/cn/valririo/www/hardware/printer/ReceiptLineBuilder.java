package cn.valririo.www.hardware.printer;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.anim.StringUtils;

/**
 * Formats receipt text into ESC/POS lines for one printer. Widths are in printer columns: a
 * Chinese (full-width) character takes two.
 */
public class ReceiptLineBuilder {

    private static final String ESC = "\u001B";
    private static final String GS = "\u001D";
    private static final String EMPHASIZE_ON = ESC + "E" + (char) 1;
    private static final String EMPHASIZE_OFF = ESC + "E" + (char) 0;
    private static final String DOUBLE_SIZE = GS + "!" + (char) 0x11;
    private static final String NORMAL_SIZE = GS + "!" + (char) 0;
    private static final String ALIGN_LEFT = ESC + "a" + (char) 0;
    private static final String ALIGN_CENTER = ESC + "a" + (char) 1;

    private final ReceiptPrinter printer;
    private final int lineWidth;

    public ReceiptLineBuilder(ReceiptPrinter printer) {
        this.printer = printer;
        this.lineWidth = printer.getLineWidth();
    }

    public String getDividerLine() {
        StringBuilder sb = new StringBuilder(lineWidth + 2);
        for (int i = 0; i < lineWidth; i++) {
            sb.append('-');
        }
        sb.append(printer.lineEnd);
        return sb.toString();
    }

    /** Printer reset, left aligned, normal size: the start of a receipt. */
    public List<String> getHeaderLines() {
        List<String> lines = new ArrayList<>(1);
        lines.add(ESC + "@" + ALIGN_LEFT + NORMAL_SIZE);
        return lines;
    }

    public List<String> getNormalLines(String text) {
        List<String> lines = new ArrayList<>();
        for (String line : splitLines(text, lineWidth, false)) {
            lines.add(line + printer.lineEnd);
        }
        return lines;
    }

    public List<String> getEmphasizedLines(String text) {
        List<String> lines = new ArrayList<>();
        lines.add(EMPHASIZE_ON);
        for (String line : splitLines(text, lineWidth, false)) {
            lines.add(line + printer.lineEnd);
        }
        lines.add(EMPHASIZE_OFF);
        return lines;
    }

    /** Centered, double width and height (so half as many columns). */
    public List<String> getTitleLines(String text) {
        List<String> lines = new ArrayList<>();
        lines.add(ALIGN_CENTER + DOUBLE_SIZE);
        for (String line : splitLines(text, lineWidth / 2, false)) {
            lines.add(line + printer.lineEnd);
        }
        lines.add(NORMAL_SIZE + ALIGN_LEFT);
        return lines;
    }

    /** The key at the left, the value at the right of the line; on two lines if they don't fit. */
    public List<String> getKeyValueLines(String key, String value) {
        if (key == null) {
            key = "";
        }
        if (value == null) {
            value = "";
        }
        List<String> lines = new ArrayList<>(2);
        int keyWidth = StringUtils.getDisplayWidth(key);
        int valueWidth = StringUtils.getDisplayWidth(value);
        if (keyWidth + valueWidth + 1 <= lineWidth) {
            lines.add(key + StringUtils.repeat(' ', lineWidth - keyWidth - valueWidth) + value + printer.lineEnd);
        } else {
            lines.addAll(getNormalLines(key));
            lines.add(StringUtils.padStart(' ', lineWidth, value, printer) + printer.lineEnd);
        }
        return lines;
    }

    /**
     * Breaks text into pieces of at most width columns, also at line breaks. With trim, the
     * pieces lose their leading and trailing blanks.
     */
    public ArrayList<String> splitLines(String text, int width, boolean trim) {
        ArrayList<String> lines = new ArrayList<>();
        if (text == null) {
            return lines;
        }
        if (width < 2) {
            width = 2;
        }
        for (String paragraph : text.split("\r?\n", -1)) {
            StringBuilder current = new StringBuilder();
            int currentWidth = 0;
            for (int i = 0; i < paragraph.length(); i++) {
                char c = paragraph.charAt(i);
                int w = StringUtils.getDisplayWidth(c);
                if (currentWidth + w > width) {
                    lines.add(trim ? current.toString().trim() : current.toString());
                    current.setLength(0);
                    currentWidth = 0;
                }
                current.append(c);
                currentWidth += w;
            }
            if (current.length() > 0 || paragraph.isEmpty()) {
                lines.add(trim ? current.toString().trim() : current.toString());
            }
        }
        // A text ending with a line break gives no extra empty piece.
        if (text.isEmpty() || text.endsWith("\n")) {
            lines.remove(lines.size() - 1);
        }
        return lines;
    }
}
