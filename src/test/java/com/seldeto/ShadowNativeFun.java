package com.seldeto;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the mt332 USB RFID card reader behind NativeFun (its native library libmt332 runs
 * only on the device): a Robolectric shadow of NativeFun's native methods, registered in
 * robolectric.properties. The device opens on any USB file descriptor; a card lies on the reader
 * while the system property "mt332.card" holds its serial number (hex, e.g. "0A1B2C3D").
 */
@Implements(value = NativeFun.class, isInAndroidSdk = false)
public class ShadowNativeFun {

    @Implementation
    protected static int opendevicefd(int fd) {
        return fd >= 0 ? 1 : -1;
    }

    /** 0 and the card's serial bytes in s while a card is given, else 1. */
    @Implementation
    protected static int rfcard(byte[] s) {
        String card = System.getProperty("mt332.card");
        if (card == null || card.isEmpty()) {
            return 1;
        }
        for (int i = 0; i < card.length() / 2 && i < s.length; i++) {
            s[i] = (byte) Integer.parseInt(card.substring(2 * i, 2 * i + 2), 16);
        }
        return 0;
    }

    /** The first len bytes of buf as upper-case hex characters in buf2. */
    @Implementation
    protected static int hex2asc(byte[] buf, byte[] buf2, int len) {
        for (int i = 0; i < len && 2 * i + 1 < buf2.length; i++) {
            byte[] hex = String.format("%02X", buf[i]).getBytes();
            buf2[2 * i] = hex[0];
            buf2[2 * i + 1] = hex[1];
        }
        return 0;
    }

    @Implementation
    protected static int devbeep(int volume, int freqDev1, int freqDev2) {
        return 0;
    }
}
