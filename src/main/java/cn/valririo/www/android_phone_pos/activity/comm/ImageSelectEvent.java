package cn.valririo.www.android_phone_pos.activity.comm;

/**
 * A picture picked or edited: type of event, its index in the selection, file path and
 * MediaStore id.
 */
public class ImageSelectEvent {

    private int type;
    private int index;
    private String path;
    private int id;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
