/*
 * Returns one scanned code to the caller as RESULT_OK with extra "qrCode", from whichever source
 * gives it first: the camera view's single decode, or keys from a keyboard-style scanner gathered
 * until Enter. The camera runs only between onResume and onPause.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.google.zxing.ResultPoint;

import java.util.List;

import cn.valririo.www.android_phone_pos.base.BaseActivity;

/**
 * Scans one bar or QR code with the camera, or takes it from a hardware scanner typing it as keys
 * ending with Enter; the code comes back as "qrCode".
 */
public class ScanActivity extends BaseActivity {

    private DecoratedBarcodeView barcodeView;
    /**
     * Characters typed since the screen opened; never cleared, since the screen finishes at the
     * first Enter that has text.
     */
    private final StringBuilder typedCode = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance builds nothing and leaves barcodeView null, which the lifecycle
        // methods check for.
        if (restored) {
            return;
        }
        barcodeView = new DecoratedBarcodeView(this);
        setContentView(barcodeView);
        // decodeSingle stops after the first result, so the camera delivers one code.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                finishWithCode(result.getText());
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (barcodeView != null) {
            barcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        if (barcodeView != null) {
            barcodeView.pause();
        }
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-downs other than back are taken; back and all key-ups go the normal way, so
        // back still closes the screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // Enter with nothing typed is swallowed; e.g. keys 6, 9, 0 then Enter return
                // "690".
                if (typedCode.length() > 0) {
                    finishWithCode(typedCode.toString());
                }
                return true;
            }
            int c = event.getUnicodeChar();
            if (c > 0) {
                typedCode.append((char) c);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void finishWithCode(String code) {
        Intent data = new Intent();
        data.putExtra("qrCode", code);
        setResult(RESULT_OK, data);
        finish();
    }
}
