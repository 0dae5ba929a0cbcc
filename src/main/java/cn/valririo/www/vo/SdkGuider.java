/*
 * Describes one guider by uid, name, job number and a creation datetime kept as a string, with
 * identity resting on the uid alone.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkGuider implements Serializable {
    private long uid;
    private String name;
    private String jobNumber;
    private String createdDatetime;

    public SdkGuider() {
    }

    public SdkGuider(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    /**
     * Guiders with equal uids are equal whatever their names or job numbers, and all instances
     * built with the no-arg constructor share uid 0 and so equal each other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof SdkGuider && ((SdkGuider) o).uid == uid;
    }

    /**
     * Folds the 64-bit uid into an int the way Long.hashCode does, which keeps it consistent with
     * equals; uid 5 hashes to 5.
     */
    @Override
    public int hashCode() {
        return (int) (uid ^ (uid >>> 32));
    }
}
