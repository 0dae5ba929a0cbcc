package cn.valririo.www.otto;

/**
 * A device state change (device 5 = network; type 1 = back online). Two events are equal when
 * they are about the same device, so RamStatic keeps the latest one per device.
 */
public class DeviceEvent {

    private int device;
    private int type;

    public DeviceEvent(int device, int type) {
        this.device = device;
        this.type = type;
    }

    public int getDevice() {
        return device;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceEvent && ((DeviceEvent) o).device == device;
    }

    @Override
    public int hashCode() {
        return device;
    }

    @Override
    public String toString() {
        return "DeviceEvent{device=" + device + ", type=" + type + "}";
    }
}
