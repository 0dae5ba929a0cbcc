/*
 * Holds a printer setting: a nested synced-printer record with a uid and a name, plus an int
 * device type, all kept as plain get/set fields.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class LocalUserPrinter implements Serializable {
    private SyncUserPrinter syncUserPrinter;
    private int deviceType;

    /**
     * Static, so it can be built and deserialized without an outer instance. It implements
     * Serializable because default Java serialization of the outer object fails on a non-null
     * field whose type is not serializable.
     */
    public static class SyncUserPrinter implements Serializable {
        private long uid;
        private String name;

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
    }

    public SyncUserPrinter getSyncUserPrinter() {
        return syncUserPrinter;
    }

    public void setSyncUserPrinter(SyncUserPrinter syncUserPrinter) {
        this.syncUserPrinter = syncUserPrinter;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
