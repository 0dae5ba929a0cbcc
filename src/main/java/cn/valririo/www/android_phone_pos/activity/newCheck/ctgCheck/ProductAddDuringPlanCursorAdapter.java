/*
 * Shows one list row per cursor record. newView inflates adapter_check_simple_product and tags it
 * with a ViewHolder. bindView reads the uid, barcode, name and stock columns and hands them to
 * that holder, which keeps the uid it last showed so a recycled view is refilled only when its row
 * changes. When the cursor also has product.attribute1, the two attribute strings become an
 * optional extra line.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.NumberUtils;

import java.math.BigDecimal;

/**
 * 通过bindView方法把从数据库中读取到的数据放进UI中
 *
 */
public class ProductAddDuringPlanCursorAdapter extends CursorAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * autoRequery goes to CursorAdapter unchanged. The inflater is fetched once here and reused by
     * every newView call.
     */
    public ProductAddDuringPlanCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);

        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * UI试图初始化的时候会调用,一般UI试图只初始化一次
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.adapter_check_simple_product, parent, false);
        // The holder looks up its views once here, so bindView only has to read the tag.
        view.setTag(new ProductAddDuringPlanCursorAdapter.ViewHolder(view));
        return view;
    }

    /**
     * 把从数据库中读取到的值绑定到UI试图中
     */
    @Override
    public void bindView(View view, Context ctx, Cursor cursor) {
        ProductAddDuringPlanCursorAdapter.ViewHolder holder = (ProductAddDuringPlanCursorAdapter.ViewHolder) view.getTag();

        // The holder starts at uid -1, so a fresh view is always filled unless a row's uid is
        // itself -1. A matching uid skips the column reads and setText calls.
        long uid = cursor.getLong(cursor.getColumnIndex("uid"));
        // 如果 view 复用
        if (holder.uid != uid) {
            String barcode = cursor.getString(cursor.getColumnIndex("barcode"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            // bindRow is given a null unit, so the stock text never carries a unit suffix.
            BigDecimal stock = NumberUtils.toBigDecimal(cursor.getString(cursor.getColumnIndex("stock")));

            // 会同步设置uid
            holder.bindRow(uid, barcode, name, stock, null);
        }

        // getColumnIndex returns -1 when the query did not select the column, so the attribute
        // line is updated only when product.attribute1 exists. product.attribute2 is then read as
        // if it were present too. This block runs on every bind, even when the uid matched.
        if (cursor.getColumnIndex("product.attribute1") > -1) {
            String attribute1 = cursor.getString(cursor.getColumnIndex("product.attribute1"));
            String attribute2 = cursor.getString(cursor.getColumnIndex("product.attribute2"));
            holder.setExtInfo(attribute1, attribute2);
        }
    }

    /**
     * Holds the row's views plus the uid and quantity last shown. It is stored as the view's tag
     * by newView and read back in bindView.
     */
    class ViewHolder {
        @Bind(R.id.barcode_tv)
        TextView barcodeTv;
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.checked_stock_tv)
        TextView stockTv;
        @Bind(R.id.ext_tv)
        TextView extTv;
        @Bind(R.id.original_stock_tv)
        TextView originalStockTv;
        /**
         * -1 marks a holder that has shown no row yet.
         */
        long uid = -1;
        BigDecimal qty;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void bindRow(long uid, String barcode, String name, BigDecimal qty, String unit) {
            this.uid = uid;
            barcodeTv.setText(barcode);
            nameTv.setText(name);
            this.qty = qty;
            setStock(qty, unit);
        }

        /**
         * A non-null qty is formatted by NumberUtils, the unit is appended, and stockTv is
         * activated for state-based styling. A null qty shows "0" and clears the activated state.
         */
        void setStock(BigDecimal qty, String unit) {
            this.qty = qty;
            if (qty != null) {
                if (unit == null) {
                    unit = "";
                }
                stockTv.setText(NumberUtils.formatNumber(qty) + unit);
                stockTv.setActivated(true);
            } else {
                stockTv.setText("0");
                stockTv.setActivated(false);
            }
        }

        /**
         * Keeps each attribute only when it is non-null, non-empty and not y or n in any case,
         * then joins the kept values with a hyphen. Example: ("Red", "XL") shows "Red-XL", ("Y",
         * "XL") shows "XL", and ("", "n") sets extTv to GONE.
         */
        void setExtInfo(String attribute1, String attribute2) {
            StringBuilder extStringBuilder = new StringBuilder(32);
            if (attribute1 != null && !attribute1.equals("")
                    && !attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n")) {
                extStringBuilder.append(attribute1);
            }
            if (attribute2 != null && !attribute2.equals("")
                    && !attribute2.equalsIgnoreCase("y") && !attribute2.equalsIgnoreCase("n")) {
                if (extStringBuilder.length() == 0) {
                    extStringBuilder.append(attribute2);
                } else {
                    extStringBuilder.append("-");
                    extStringBuilder.append(attribute2);
                }
            }

            // When nothing is kept, only the visibility changes and the old text stays.
            if (extStringBuilder.length() > 0) {
                extTv.setText(extStringBuilder.toString());
                extTv.setVisibility(View.VISIBLE);
            } else {
                extTv.setVisibility(View.GONE);
            }
        }
    }
}
