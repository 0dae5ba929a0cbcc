package cn.valririo.www.android_phone_pos.activity.product;

/**
 * Asks how many labels to print for a product (extra "product"); the count comes back as the
 * product's quantity under "product".
 */
public class PopProductLabelPrintActivity extends PopProductCheckActivity {
}
