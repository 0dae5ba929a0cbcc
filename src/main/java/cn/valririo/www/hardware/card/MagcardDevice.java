package cn.valririo.www.hardware.card;

/** A magnetic stripe reader. */
public interface MagcardDevice {

    byte[] readTrack(int trackNumber);

    boolean openDevice();

    void cancelRead();

    void closeDevice();

    boolean hasInited();

    /** Null when there is no real reader. */
    String getName();
}
