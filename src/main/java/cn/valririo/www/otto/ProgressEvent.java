/*
 * Bus event carrying a single int progress value, which is 0 until setProgress is called.
 */
package cn.valririo.www.otto;

public class ProgressEvent {

    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
