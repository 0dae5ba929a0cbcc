/*
 * Owns one magnetic-stripe reader behind a lazily created singleton and polls track 1 on a daemon
 * thread. Each non-empty read has its spaces removed and is posted on the event bus as an
 * InputEvent of type 5. The device is opened on the worker thread, not in startRead, and the
 * thread quits if the device reports that it did not initialize. stopRead clears the flag, cancels
 * any pending read, closes the device and drops both reader and singleton, so a later getInstance
 * starts fresh.
 */
package hardware.card;

import cn.valririo.www.hardware.card.MagcardDevice;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;

/**
 * 磁卡刷卡集线
 */
public class MagcardManager {
    /**
     * 单例对象
     */
    private static MagcardManager instance;

    /**
     * 当前刷卡器
     */
    private MagcardDevice reader;

    private Thread readThread;

    private boolean running;

    /**
     * 获取磁卡刷卡管理器
     */
    public synchronized static MagcardManager getInstance() {
        if (instance == null) {
            instance = new MagcardManager();
        }
        AppLogger.log("MagcardManager = " + instance);
        return instance;
    }

    /**
     * reader has no initializer, so it is always null here and NullMagcardReader is used. Its null
     * name then sets reader back to null.
     */
    private MagcardManager() {
        if (reader == null) {
            reader = new NullMagcardReader();
        }

        if (reader.getName() == null) {
            reader = null;
        }
    }


    public void startRead() {
        if (reader == null) {
            return;
        }

        readThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // running is set on the worker itself, just before the device is opened.
                running = true;
                AppLogger.log("XXXXXX MagcardManager openDevice start");
                reader.openDevice();
                AppLogger.log("XXXXXX MagcardManager openDevice end");

                // If the device did not initialize, the thread returns without polling, and
                // running stays true until stopRead.
                if (!reader.hasInited()) {
                    AppLogger.log("XXXXXX MagcardManager hasInited = false");
                    return;
                }

                AppLogger.log("XXXXXX MagcardManager readTrack start");

                while (running) {
                    byte[] track1Bytes = reader.readTrack(1);
                    AppLogger.log("XXXXXX MagcardManager readTrack = " + track1Bytes);
                    if (track1Bytes != null && track1Bytes.length > 0) {
                        AppLogger.log("MagcardManager readTrack(1).len = " + track1Bytes.length);

                        String data = new String(track1Bytes);
                        AppLogger.log("MagcardManager data = " + data);

                        // For example, "1234 5678" becomes "12345678".
                        data = data.replace(" ", "");

                        InputEvent event = new InputEvent();
                        event.setType(5);
                        event.setData(data);

                        BusProvider.getInstance().post(event);
                    }

                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                AppLogger.log("XXXXXX MagcardManager read stop");
            }
        });

        readThread.setDaemon(true);
        readThread.start();
    }

    /**
     * 停止磁卡刷卡
     */
    public void stopRead() {
        AppLogger.log("XXXXXX MagcardManager stopRead");
        running = false;
        if (reader != null) {
            // cancelRead runs before closeDevice while the worker may still be inside readTrack.
            reader.cancelRead();
            reader.closeDevice();
        }
        reader = null;
        instance = null;
    }
}
