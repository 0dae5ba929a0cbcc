package cn.valririo.www.otto;

/** Background start-up progress (0 = services ready, 6 = local data cleared). */
public class InitEvent {

    private int type;

    public InitEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
