/*
 * Volley HTTP stack whose connection factory only defers to HurlStack, so connections behave
 * exactly like the default stack.
 */
package cn.valririo.www.app;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomHurlStack extends HurlStack {
    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return super.createConnection(url);
    }
}
