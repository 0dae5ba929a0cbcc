/*
 * Implements IcCardDevice as a device that does nothing: opening fails, no card is ever present
 * and reads return an empty array. Its null name makes IcCardReader discard it.
 */
package hardware.card;

import cn.valririo.www.hardware.card.IcCardDevice;

/**
 * 干什么都不做的空刷卡器
 */
public class NullIcCardReader implements IcCardDevice {
    @Override
    public boolean openDevice() {
        return false;
    }

    @Override
    public boolean hasCard() {
        return false;
    }

    @Override
    public byte[] readCard() {
        return new byte[0];
    }

    @Override
    public void closeDevice() {

    }

    @Override
    public String getName() {
        return null;
    }
}
