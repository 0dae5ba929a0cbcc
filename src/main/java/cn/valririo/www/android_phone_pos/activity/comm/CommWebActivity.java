/*
 * Loads the intent's URL into a full-screen WebView and lets back walk the page history before
 * leaving the screen.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.valririo.www.android_phone_pos.base.BaseActivity;

/**
 * Shows a web page (extra "args_url") inside the app.
 */
public class CommWebActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restore nothing is built and webView stays null, which onBackPressed allows for.
        if (restored) {
            return;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("args_url"));
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
