/*
 * Lists products of a count summary. bindView reads product.uid, barcode and name, plus oldStock,
 * realStock and productUnitName when the cursor has them, and passes them to a ViewHolder that
 * newView tags onto each inflated row. The holder shows the counted stock, or has_not_check in
 * gray when there is none. When a RamStatic flag read at construction is on, it compares the count
 * with oldStock to set the selected or activated state and show the old value. A recycled view
 * that already shows the same uid gets no update at all, the attribute line included.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.app.RamStatic;

import java.math.BigDecimal;

/**
 * 通过bindView方法把从数据库中读取到的数据放进UI中
 *
 */
public class SummaryProductCursorAdapter extends CursorAdapter {
    private Context context;
    private LayoutInflater inflater;

    private boolean diffHighlightEnabled;

    public SummaryProductCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);

        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The flag is read only here, so every bind of this adapter uses the value from
        // construction time.
        diffHighlightEnabled = RamStatic.isEnabled(1369619075620456481L);
    }

    /**
     * UI试图初始化的时候会调用,一般UI试图只初始化一次
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.adapter_check_simple_product, parent, false);
        view.setTag(new ViewHolder(view));
        return view;
    }

    /**
     * 把从数据库中读取到的值绑定到UI试图中
     */
    @Override
    public void bindView(View view, Context ctx, Cursor cursor) {
        SummaryProductCursorAdapter.ViewHolder holder = (SummaryProductCursorAdapter.ViewHolder) view.getTag();

        // Columns here carry the product. prefix. A uid equal to the holder's last one skips the
        // whole block below, including setExtInfo.
        long uid = cursor.getLong(cursor.getColumnIndex("product.uid"));
        // 如果 view 复用
        if (holder.uid != uid) {
            String barcode = cursor.getString(cursor.getColumnIndex("product.barcode"));
            String name = cursor.getString(cursor.getColumnIndex("product.name"));

            // oldStock stays null when the column is absent. setStock then skips the diff
            // highlight even with the flag on.
            BigDecimal oldStock = null;
            int oldStockColumnIndex = cursor.getColumnIndex("oldStock");
            if (oldStockColumnIndex > -1) {
                oldStock = NumberUtils.toBigDecimal(cursor.getString(oldStockColumnIndex));
            }

            BigDecimal stock = null;
            // Without realStock, stock stays null and the row shows has_not_check. productUnitName
            // is read only in that case, so it is expected alongside realStock.
            int stockColumnIndex = cursor.getColumnIndex("realStock");
            String unitName = null;
            if (stockColumnIndex != -1) {
                unitName = cursor.getString(cursor.getColumnIndex("productUnitName"));
                stock = NumberUtils.toBigDecimal(cursor.getString(stockColumnIndex));
            }

            // 会同步设置uid
            holder.bindRow(uid, barcode, name, stock, unitName, oldStock);

            // Unlike the plan adapter, attributes are refreshed only when the uid changed.
            if (cursor.getColumnIndex("product.attribute1") > -1) {
                String attribute1 = cursor.getString(cursor.getColumnIndex("product.attribute1"));
                String attribute2 = cursor.getString(cursor.getColumnIndex("product.attribute2"));
                holder.setExtInfo(attribute1, attribute2);
            }
        }
    }

    /**
     * One holder is created per inflated row. uid and qty record what it last showed.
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
         * -1 until the first bindRow, so a new holder matches no row unless that row's uid is -1.
         */
        long uid = -1;
        BigDecimal qty;
        /**
         * Captured before any change, so a counted row can undo the gray that the not-checked
         * branch set on a recycled view.
         */
        private ColorStateList defaultStockColors;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            // This must come after ButterKnife.bind, since stockTv is null until then.
            defaultStockColors = stockTv.getTextColors();
        }

        void bindRow(long uid, String barcode, String name, BigDecimal qty, String unit, BigDecimal oldStock) {
            this.uid = uid;
            barcodeTv.setText(barcode);
            nameTv.setText(name);
            this.qty = qty;
            setStock(qty, unit, oldStock);
        }

        /**
         * Every branch sets both the selected and activated states and the visibility of
         * originalStockTv. A reused view therefore never keeps its previous row's highlight.
         */
        void setStock(BigDecimal qty, String unit, BigDecimal oldStock) {
            this.qty = qty;
            if (qty != null) {
                if (unit == null) {
                    unit = "";
                }
                // A null unit becomes empty first, because string concatenation would otherwise
                // append "null".
                stockTv.setText(context.getString(R.string.check_item_cnt, NumberUtils.formatNumber(qty) + unit));
                stockTv.setTextColor(defaultStockColors);

                // compareTo ignores scale, so 5 and 5.00 count as equal. Equal clears both states
                // and hides the old value, a higher count activates stockTv, and a lower one
                // selects it. Example: qty 7 with oldStock 5 takes the activated branch and shows
                // 5 through adapter_stock on the del_line background.
                if (diffHighlightEnabled && oldStock != null) {
                    if (qty.compareTo(oldStock) == 0) {
                        stockTv.setSelected(false);
                        stockTv.setActivated(false);
                        originalStockTv.setVisibility(View.GONE);
                    } else if (qty.compareTo(oldStock) > 0) {
                        stockTv.setSelected(false);
                        stockTv.setActivated(true);

                        originalStockTv.setText(UiHelper.getString(R.string.adapter_stock, NumberUtils.formatNumber(oldStock)));
                        originalStockTv.setBackgroundResource(R.drawable.del_line);
                        originalStockTv.setVisibility(View.VISIBLE);
                    } else {
                        // Lower than oldStock: selected instead of activated, so the layout can
                        // style a shortfall apart from a surplus.
                        stockTv.setSelected(true);
                        stockTv.setActivated(false);

                        originalStockTv.setText(UiHelper.getString(R.string.adapter_stock, NumberUtils.formatNumber(oldStock)));
                        originalStockTv.setBackgroundResource(R.drawable.del_line);
                        originalStockTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The flag is off or oldStock is missing, so only the plain count is shown.
                    stockTv.setSelected(false);
                    stockTv.setActivated(false);
                    originalStockTv.setVisibility(View.GONE);
                }
            } else {
                // Null qty shows has_not_check in pp_gray. The next counted bind restores
                // defaultStockColors.
                stockTv.setText(context.getString(R.string.has_not_check));
                stockTv.setTextColor(UiHelper.getColor(R.color.pp_gray));
                stockTv.setSelected(false);
                stockTv.setActivated(false);
                originalStockTv.setVisibility(View.GONE);
            }
        }

        /**
         * Filters and joins the attributes as the plan adapter does. Example: ("N", "") keeps
         * nothing and hides extTv, while ("Blue", null) shows "Blue".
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

            // The hidden case leaves the old text in place and changes only the visibility.
            if (extStringBuilder.length() > 0) {
                extTv.setText(extStringBuilder.toString());
                extTv.setVisibility(View.VISIBLE);
            } else {
                extTv.setVisibility(View.GONE);
            }
        }
    }
}
