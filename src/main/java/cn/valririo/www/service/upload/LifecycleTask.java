package cn.valririo.www.service.upload;

/** A background task that SystemService starts and stops. */
public interface LifecycleTask {
    void start();

    void stop();
}
