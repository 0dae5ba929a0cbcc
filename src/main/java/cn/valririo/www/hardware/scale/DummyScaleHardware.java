package cn.valririo.www.hardware.scale;

/** No scale attached: nothing to stop or clear. */
public class DummyScaleHardware implements ScaleHardware {

    @Override
    public void stop() {
    }

    @Override
    public void clear() {
    }
}
