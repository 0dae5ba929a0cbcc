package cn.valririo.www.otto;

/** Input from a device or dialog: type 0 barcode, 1 IC/RFID card, 4 keyboard, 5 magnetic card. */
public class InputEvent {

    private int type;
    private String data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
