/*
 * Base record for hang jobs, holding an int type, a hang action code, a mark number and a version
 * type. Subclasses add the payload for each kind of job.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class HangJob implements Serializable {
    private int type;
    private int hangAction;
    private String markNO;
    private int versionType;

    /**
     * Named codes for versionType (0 and 1) and hangAction (0 to 2); the int fields themselves are
     * not limited to these values.
     */
    public static final int VERSIONTYPE_PAIHAO = 0;
    public static final int VERSIONTYPE_TABLE = 1;
    public static final int HANGACTION_SINGLE = 0;
    public static final int HANGACTION_SPLIT = 1;
    public static final int HANGACTION_COMBINE = 2;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHangAction() {
        return hangAction;
    }

    public void setHangAction(int hangAction) {
        this.hangAction = hangAction;
    }

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public int getVersionType() {
        return versionType;
    }

    public void setVersionType(int versionType) {
        this.versionType = versionType;
    }
}
