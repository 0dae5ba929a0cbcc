package cn.valririo.www.hardware.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

import cn.valririo.www.log.AppLogger;

/**
 * A printer driver: opens a channel to the device and writes a receipt job's lines to it.
 */
public abstract class BasePrinter extends ReceiptPrinter {

    public static final int CONNECTION_SERIAL = 1;
    public static final int CONNECTION_USB = 2;
    public static final int CONNECTION_BLUETOOTH = 3;

    private static final Charset PRINTER_CHARSET = Charset.forName("GBK");

    /** ESC p 0: pulse the cash drawer. */
    private static final byte[] OPEN_DRAWER = {0x1B, 'p', 0, 25, (byte) 250};

    protected int connectionType;

    public boolean connect() {
        return true;
    }

    public abstract boolean openChannel();

    public abstract boolean isConnected();

    protected abstract InputStream getInputStream();

    protected abstract OutputStream getOutputStream();

    public abstract String getName();

    public void disconnect() {
        closeOutput();
    }

    public void releaseResources() {
    }

    protected void onPrepare() {
    }

    protected void onFinish() {
    }

    /**
     * Pushes out what is buffered; the channel stays open for the next job.
     */
    protected void closeOutput() {
        OutputStream outputStream = getOutputStream();
        if (outputStream != null) {
            try {
                outputStream.flush();
            } catch (IOException e) {
                AppLogger.logError(e);
            }
        }
    }

    public int getConnectionType() {
        return connectionType;
    }

    /**
     * Renders the job for this printer and writes its lines. False when the device can't be
     * reached or the write fails.
     */
    public synchronized boolean print(cn.valririo.www.hardware.print.receipt.BasePrinter job) {
        onPrepare();
        try {
            if (!isConnected() && !(connect() && openChannel())) {
                return false;
            }
            OutputStream outputStream = getOutputStream();
            if (outputStream == null) {
                return false;
            }
            List<String> lines = job.render(this);
            if (lines == null) {
                // A job without content only opens the cash drawer.
                outputStream.write(OPEN_DRAWER);
            } else {
                for (String line : lines) {
                    if (line != null) {
                        outputStream.write(line.getBytes(PRINTER_CHARSET));
                    }
                }
            }
            outputStream.flush();
            return true;
        } catch (IOException e) {
            AppLogger.logError(e);
            return false;
        } finally {
            releaseResources();
            onFinish();
        }
    }
}
