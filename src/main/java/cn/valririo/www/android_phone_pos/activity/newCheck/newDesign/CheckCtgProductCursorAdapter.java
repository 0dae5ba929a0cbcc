package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Context;
import android.database.Cursor;

/**
 * The products of a category being counted: the check rows of CheckSimpleProductCursorAdapter
 * over the category's product cursor.
 */
public class CheckCtgProductCursorAdapter extends CheckSimpleProductCursorAdapter {

    public CheckCtgProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }
}
