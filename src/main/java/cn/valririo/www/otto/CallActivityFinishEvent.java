/*
 * Bus event carrying one string type, which stays null until setType is called.
 */
package cn.valririo.www.otto;

public class CallActivityFinishEvent {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
