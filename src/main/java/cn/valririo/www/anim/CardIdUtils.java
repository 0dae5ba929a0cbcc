package cn.valririo.www.anim;

public class CardIdUtils {

    private CardIdUtils() {
    }

    /** A card's tag id as upper-case hex, first byte first (e.g. {0x04, 0xA1} gives "04A1"). */
    public static String toCardId(byte[] tagId) {
        if (tagId == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(tagId.length * 2);
        for (byte b : tagId) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
