package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Taps on a combo promotion tile, by position.
 */
public interface ComboGroupListener {

    void onItemClick(int position, View view, NetworkImageView imageView);

    void onDeleteClick(int position);
}
