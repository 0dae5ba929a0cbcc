package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Taps on a product tile of the main product grid, by position.
 */
public interface MainProductListener {

    void onItemClick(int position, View view, NetworkImageView imageView);

    void onImageClick(int position);

    void onDeleteClick(int position);
}
