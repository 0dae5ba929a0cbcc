/*
 * Implements MagcardDevice with no behaviour: opening and the init check report false, track reads
 * return an empty array, and cancel and close do nothing. Its null name makes MagcardManager drop
 * it.
 */
package hardware.card;

import cn.valririo.www.hardware.card.MagcardDevice;

/**
 * 干什么都不做的空刷卡器
 */
public class NullMagcardReader implements MagcardDevice {
    @Override
    public byte[] readTrack(int trackNumber) {
        return new byte[0];
    }

    @Override
    public boolean openDevice() {
        return false;
    }

    @Override
    public void cancelRead() {

    }

    @Override
    public void closeDevice() {

    }

    @Override
    public boolean hasInited() {
        return false;
    }

    @Override
    public String getName() {
        return null;
    }
}
