/*
 * Keeps one IC card reader behind a lazily created singleton that wraps an IcCardDevice and drops
 * it when the device has no name or fails to open. startRead runs a daemon thread that checks for
 * a card every 300 ms. Each non-empty read becomes an uppercase string without spaces and is
 * posted on the event bus as an InputEvent of type 1. stopRead clears the running flag and the
 * singleton, and the worker thread closes the device once its loop ends.
 */
package hardware.card;

import cn.valririo.www.hardware.card.IcCardDevice;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;

public class IcCardReader {
    private static IcCardReader instance;

    private Thread readThread;

    private boolean running;

    /**
     * 获取IC卡刷卡器
     */
    public synchronized static IcCardReader getInstance() {
        if (instance == null) {
            instance = new IcCardReader();
        }

        return instance;
    }

    /**
     * Null here means there is no usable device, and startRead then does nothing.
     */
    private IcCardDevice reader = new NullIcCardReader();

    /**
     * With NullIcCardReader assigned above, getName returns null, so reader ends up null and
     * startRead returns at once.
     */
    private IcCardReader() {
        if (reader.getName() == null) {
            reader = null;
        } else {
            if (!reader.openDevice()) {
                reader = null;
            }
        }
    }

    /**
     * 开始读取刷卡器
     */
    public void startRead() {
        if (reader == null) {
            return;
        }

        running = true;

        readThread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (running) {
                    AppLogger.log("ICCardReader isRunning = " + running);
                    if (reader.hasCard()) {
                        byte[] result = reader.readCard();
                        if (result != null && result.length > 0) {
                            // For example, bytes reading "ab 12 cd" become "AB12CD".
                            String data = new String(result).replace(" ", "").toUpperCase();
                            AppLogger.log("ICCardReader data = " + data);

                            InputEvent event = new InputEvent();
                            event.setType(1);
                            event.setData(data);

                            BusProvider.getInstance().post(event);
                        }
                    }

                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The device is closed here on the worker thread, after the loop has seen running
                // turn false.
                if (reader != null) {
                    reader.closeDevice();
                    reader = null;
                }
            }
        });

        readThread.setDaemon(true);
        readThread.start();
    }

    /**
     * 停止读取
     */
    public void stopRead() {
        running = false;
        // Clearing the singleton makes the next getInstance build and open a new reader.
        instance = null;
    }
}
