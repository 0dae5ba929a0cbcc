package cn.valririo.www.otto;

/**
 * Talks with the LoadingDialog of the same tag: the screen sends status (1 ok, 2 error), type and
 * msg; the dialog answers with callBackCode and actionCode (the button pressed).
 */
public class LoadingEvent {

    private String tag;
    private int status;
    private int type;
    private String msg;
    private int callBackCode;
    private int actionCode;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCallBackCode() {
        return callBackCode;
    }

    public void setCallBackCode(int callBackCode) {
        this.callBackCode = callBackCode;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }
}
