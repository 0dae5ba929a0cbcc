package cn.valririo.www.hardware.printer;

/**
 * Where a job goes: the job class (kitchen slip, KDS order...) and the printer index (0-3 for the
 * kitchen printers) or printer uid.
 */
public class PrintRouteKey {

    private Class<?> jobClass;
    private long index;

    public PrintRouteKey(Class<?> jobClass, long index) {
        this.jobClass = jobClass;
        this.index = index;
    }

    public Class<?> getJobClass() {
        return jobClass;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PrintRouteKey)) {
            return false;
        }
        PrintRouteKey other = (PrintRouteKey) o;
        return index == other.index && jobClass == other.jobClass;
    }

    @Override
    public int hashCode() {
        return 31 * (jobClass == null ? 0 : jobClass.hashCode()) + (int) (index ^ (index >>> 32));
    }
}
