package cn.valririo.www.service.upload;

/** The hang-order host server run by SystemService. */
public interface HangServer {
    void start();

    void stop();
}
