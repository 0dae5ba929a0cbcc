/*
 * Fetches a URL over HTTP and saves the body to a local path, returning true only once the file is
 * in place; connect and read each time out after 15 seconds.
 */
package cn.valririo.www.file.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.valririo.www.log.AppLogger;

/** Blocking download of one image to a local file. */
public class ImageDownloader {
    public static boolean download(String url, String localPath) {
        HttpURLConnection conn = null;
        File target = new File(localPath);
        // The body goes to this sibling file first and is renamed at the end, so the target never
        // holds a partial download.
        File tmp = new File(localPath + ".tmp");
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 fails before any file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // The result of the rename is the result of the whole download.
            return tmp.renameTo(target);
        } catch (IOException e) {
            AppLogger.error(e);
            // Drops whatever part of the body was already written.
            tmp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
