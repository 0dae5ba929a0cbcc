package cn.valririo.www.service.upload;

/** Upload and push settings set at start-up. */
public class UploadConfig {
    /** Websocket push host. */
    public static String wsHost;
}
