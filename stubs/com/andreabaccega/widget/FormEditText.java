// Stand-in for com.andreabaccega.widget.FormEditText (android-edittext-validator): an EditText whose testValidity() refuses an empty required field.
package com.andreabaccega.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A field is required unless its layout says emptyAllowed="true"; the message comes from
 * emptyErrorString when given.
 */
public class FormEditText extends EditText {

    private boolean emptyAllowed;
    private String emptyErrorString = "This field is required";

    public FormEditText(Context context) {
        super(context);
    }

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public FormEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("emptyAllowed".equals(name)) {
                emptyAllowed = attrs.getAttributeBooleanValue(i, false);
            } else if ("emptyErrorString".equals(name)) {
                int resId = attrs.getAttributeResourceValue(i, 0);
                emptyErrorString = resId != 0 ? getContext().getString(resId) : attrs.getAttributeValue(i);
            }
        }
    }

    public void setEmptyAllowed(boolean emptyAllowed) {
        this.emptyAllowed = emptyAllowed;
    }

    /** False, with the error shown on the field, when a required field is empty. */
    public boolean testValidity() {
        if (!emptyAllowed && getText().toString().trim().length() == 0) {
            setError(emptyErrorString);
            return false;
        }
        return true;
    }
}
