package cn.valririo.www.android_phone_pos.activity.main;

import android.widget.ImageView;

/**
 * Taps on a product tile of a cursor list, by product uid. The screens name some events
 * differently; each other name hands on to the one the adapter calls.
 */
public interface ProductImageListener {

    void onImageClick(long productUid);

    /** Remove one of the product. */
    default void onDeleteClick(long productUid) { onImageLongClick(productUid); }

    default void onImageLongClick(long productUid) { }

    default void onAddClick(long productUid) { }

    /** The tile's picture views were bound. */
    default void onImageBind(long productUid, ImageView imageIv, ImageView otherIv) { onImageChanged(productUid, imageIv, otherIv); }

    default void onImageChanged(long productUid, ImageView imageIv, ImageView otherIv) { }
}
