/*
 * Holds one queue number type setting: the people range, table prefix and count, project name,
 * type, time and ids. isDelete is transient, so Java serialization and a default Gson instance
 * skip it, yet toString still prints it.
 */
package cn.valririo.www.j;

import cn.garravan.valririo.sync.entity.Entity;

public class SyncQueueNumberTypeSetting extends Entity {

    private int minPeopleNumber;
    private int maxPeopleNumber;
    private String tablePrefix;
    private int maxTableCount;
    private String projectName;
    private int type;
    private long uid;
    private int projectTime;
    private transient boolean isDelete;

    private int id;
    private int userId;


    /**
     * The text lists fields in a different order from their declarations: projectTime comes before
     * type, and uid comes after userId.
     */
    @Override
    public String toString() {
        return "SyncQueueNumberTypeSetting{" +
                "minPeopleNumber=" + minPeopleNumber +
                ", maxPeopleNumber=" + maxPeopleNumber +
                ", tablePrefix='" + tablePrefix + '\'' +
                ", maxTableCount=" + maxTableCount +
                ", projectName='" + projectName + '\'' +
                ", projectTime=" + projectTime +
                ", type=" + type +
                ", id=" + id +
                ", userId=" + userId +
                ", uid=" + uid +
                ", isDelete=" + isDelete +
                '}';
    }
}
