package cn.valririo.www.hardware.scale;

/** An electronic scale. */
public interface ScaleHardware {

    /** Stops reading weights. */
    void stop();

    /** Forgets the last weight read. */
    void clear();
}
