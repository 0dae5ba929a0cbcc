package cn.valririo.www.anim;

import android.text.InputFilter;
import android.text.Spanned;

import cn.valririo.www.hardware.printer.ReceiptPrinter;

public class StringUtils {

    /** Local copies of cloud files (second-screen ads) carry this in their file name. */
    public static final String cloudDirMark = "cloud_";

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence str) {
        return isEmpty(str);
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isNotNullOrEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasText(CharSequence str) {
        return !isBlank(str);
    }

    /** A print template is usable when it has content. */
    public static boolean checkTemplate(String template) {
        return hasText(template);
    }

    /** A search keyword without surrounding blanks and quotes (they would break the SQL LIKE). */
    public static String normalize(String keyword) {
        if (keyword == null) {
            return "";
        }
        return keyword.replace("'", "").replace("\"", "").trim();
    }

    public static String normalizeKeyword(String keyword) {
        return normalize(keyword);
    }

    /** Drops control characters, e.g. those a barcode scanner sends around the code. */
    public static String sanitize(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (!Character.isISOControl(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The local file name for a cloud file path: the mark plus the last path segment. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return cloudDirMark + name;
    }

    /** The part of a local path that identifies the cloud file it came from. */
    public static String toCloudPath(String path) {
        return getFileName(path);
    }

    /** Free-text fields refuse emoji: characters outside the basic plane and the symbol/dingbat blocks. */
    public static InputFilter[] getInputFilters() {
        InputFilter noEmoji = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
                        if (sb == null) {
                            sb = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (sb != null) {
                        sb.append(c);
                    }
                }
                return sb == null ? null : sb.toString();
            }
        };
        return new InputFilter[]{noEmoji};
    }

    /** Columns a character takes on a receipt printer: two for full-width (CJK) characters. */
    public static int getDisplayWidth(char c) {
        if (c < 0x80) {
            return 1;
        }
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.HIRAGANA
                || block == Character.UnicodeBlock.KATAKANA
                || block == Character.UnicodeBlock.HANGUL_SYLLABLES
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION && c >= 0x2018) {
            return 2;
        }
        return 1;
    }

    public static int getDisplayWidth(String str) {
        if (str == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            width += getDisplayWidth(str.charAt(i));
        }
        return width;
    }

    public static String repeat(char c, int count) {
        StringBuilder sb = new StringBuilder(Math.max(count, 0));
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
        return sb.toString();
    }

    /** The text followed by pad characters up to width printer columns. */
    public static String padEnd(char pad, int width, String text, ReceiptPrinter printer) {
        if (text == null) {
            text = "";
        }
        return text + repeat(pad, width - getDisplayWidth(text));
    }

    /** Pad characters, then the text, filling width printer columns. */
    public static String padStart(char pad, int width, String text, ReceiptPrinter printer) {
        if (text == null) {
            text = "";
        }
        return repeat(pad, width - getDisplayWidth(text)) + text;
    }
}
