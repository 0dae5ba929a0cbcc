package cn.valririo.www.android_phone_pos.activity.weborder;

/**
 * A tap on a row of the web-order list, by position.
 */
public interface WebOrderItemClickListener {

    void onItemClick(int position);
}
