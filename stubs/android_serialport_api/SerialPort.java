// Stand-in for android_serialport_api.SerialPort (native serial-port library): what is written goes to a file, what is read comes from one.
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Device "/dev/ttyX" maps to files in the directory named by the system property
 * "serialport.dir" (default: java.io.tmpdir/serialport): output is appended to "ttyX.out"; input
 * is read from "ttyX.in" when that file exists, otherwise reads wait as on a silent line.
 */
public class SerialPort {

    private final FileOutputStream outputStream;
    private final InputStream inputStream;
    private PipedOutputStream silentLine;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        File dir = new File(System.getProperty("serialport.dir",
                new File(System.getProperty("java.io.tmpdir"), "serialport").getPath()));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = device.getName();
        outputStream = new FileOutputStream(new File(dir, name + ".out"), true);
        File in = new File(dir, name + ".in");
        if (in.isFile()) {
            inputStream = new FileInputStream(in);
        } else {
            silentLine = new PipedOutputStream();
            inputStream = new PipedInputStream(silentLine);
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            outputStream.close();
            inputStream.close();
            if (silentLine != null) {
                silentLine.close();
            }
        } catch (IOException ignore) {
            // already closed
        }
    }
}
