package cn.valririo.www.hardware.card;

/** An IC card reader. */
public interface IcCardDevice {

    boolean openDevice();

    boolean hasCard();

    byte[] readCard();

    void closeDevice();

    /** Null when there is no real reader. */
    String getName();
}
