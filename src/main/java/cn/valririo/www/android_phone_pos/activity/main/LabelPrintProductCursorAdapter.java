package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.database.Cursor;

/**
 * Products found for label printing: the product tiles of MainProductCursorAdapter, matched on the
 * exact barcode.
 */
public class LabelPrintProductCursorAdapter extends MainProductCursorAdapter {

    public LabelPrintProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        setExactBarcodeMatch(true);
    }
}
