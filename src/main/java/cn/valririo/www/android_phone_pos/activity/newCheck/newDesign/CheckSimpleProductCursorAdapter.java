/*
 * Fills the rows of a stock-check product list from a Cursor. newView inflates the chosen layout
 * and stores a ViewHolder as the view's tag. bindView reads the uid, stock values and unit names
 * from optional columns. If the holder last showed another uid, it rebinds the whole row;
 * otherwise it only refreshes the stock texts. ViewHolder.bindStock picks the texts and view
 * states from mode, from whether a counted quantity exists and, when diffEnabled is set, from the
 * real stock minus the old stock.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;

import java.math.BigDecimal;

public class CheckSimpleProductCursorAdapter extends CursorAdapter {
    /**
     * Compared with each row's uid at the end of bindView to set that row's activated state; the
     * starting value -1 matches only a row whose uid is -1.
     */
    private long selectedUid = -1;
    private Context context;
    /**
     * Set once from an auth check in the constructor; when false, mode 1 rows that have an old
     * stock show only the counted quantity and never a difference.
     */
    private boolean diffEnabled;
    private LayoutInflater inflater;
    /**
     * Zero means the default layout. newView replaces zero with the default on its first call, so
     * a later setLayoutId affects only views inflated after it.
     */
    private int layoutId;

    /**
     * Read by bindStock on every bind: 1 selects the adjust/difference display, and any other
     * value shows the plain counted-quantity text.
     */
    private int mode = 0;


    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public CheckSimpleProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        diffEnabled = RamStatic.hasAuth(1369619075620456481L);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Falls back to the default row layout when none was set, and writes it back so later
        // calls skip the check.
        if (layoutId == 0) {
            layoutId = R.layout.adapter_check_simple_product;
        }
        View v = inflater.inflate(layoutId, parent, false);
        ViewHolder h = new ViewHolder(v);
        // The tag carries the holder, so bindView can reuse a recycled view without looking its
        // children up again.
        v.setTag(h);

        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder h = (ViewHolder) view.getTag();
        // Column position 2 is taken as the product uid, so the query must place it there.
        long uid = cursor.getLong(2);

        BigDecimal oldStock = null;
        BigDecimal realStock = null;
        String baseUnitName = null;

        // realStock and baseUnitName are read only when oldStock is present and non-null, so both
        // stay null otherwise. The index variable is reused for every column lookup.
        int oldStockIdToQuery = cursor.getColumnIndex("oldStock");
        if (oldStockIdToQuery > -1 && !cursor.isNull(oldStockIdToQuery)) {
            oldStock = NumberUtils.toBigDecimal(cursor.getString(oldStockIdToQuery));
            oldStockIdToQuery = cursor.getColumnIndex("realStock");
            if (oldStockIdToQuery > -1 && !cursor.isNull(oldStockIdToQuery)) {
                realStock = NumberUtils.toBigDecimal(cursor.getString(oldStockIdToQuery));
            }

            oldStockIdToQuery = cursor.getColumnIndex("baseUnitName");
            if (oldStockIdToQuery > -1 && !cursor.isNull(oldStockIdToQuery)) {
                baseUnitName = cursor.getString(oldStockIdToQuery);
            }
        }

        // A different uid means the view is new (holder uid starts at -1) or was recycled from
        // another product, so barcode, name and attributes are rebound. For example, a holder
        // showing uid 5 that gets a row with uid 5 takes the else branch and only its stock texts
        // change.
        if (h.uid != uid) {
            String barcode = cursor.getString(cursor.getColumnIndex("product.barcode"));
            String name = cursor.getString(cursor.getColumnIndex("product.name"));
            BigDecimal updateStock = null;
            String productUnitName = null;
            oldStockIdToQuery = cursor.getColumnIndex("updateStock");
            // In this branch productUnitName is read only when the updateStock column exists; the
            // else branch looks it up independently.
            if (oldStockIdToQuery > -1) {
                if (!cursor.isNull(oldStockIdToQuery)) {
                    updateStock = NumberUtils.toBigDecimal(cursor.getString(oldStockIdToQuery));
                }

                oldStockIdToQuery = cursor.getColumnIndex("productUnitName");
                if (oldStockIdToQuery > -1) {
                    productUnitName = cursor.getString(oldStockIdToQuery);
                }
            }
            h.bindRow(uid, barcode, name, updateStock, productUnitName, oldStock, realStock, baseUnitName);
            bindExtAttributes(cursor, h);
        } else {
            BigDecimal updateStock = null;
            oldStockIdToQuery = cursor.getColumnIndex("updateStock");
            if (oldStockIdToQuery > -1) {
                if (!cursor.isNull(oldStockIdToQuery)) {
                    updateStock = NumberUtils.toBigDecimal(cursor.getString(oldStockIdToQuery));
                }
            }

            String productUnitName = null;
            oldStockIdToQuery = cursor.getColumnIndex("productUnitName");
            if (oldStockIdToQuery > -1) {
                productUnitName = cursor.getString(oldStockIdToQuery);
            }

            h.bindStock(updateStock, productUnitName, oldStock, realStock, baseUnitName);
        }

        // Marks the selected product's row as activated and clears the flag on every other row,
        // since recycled views keep their old state.
        if (uid == selectedUid) {
            view.setActivated(true);
        } else {
            view.setActivated(false);
        }
    }

    /**
     * Skips attribute values that are null, empty, or "y"/"n" in any case. For example, "Red" and
     * "XL" give "Red-XL", "Y" and "XL" give "XL", and when nothing is left extTv is GONE and takes
     * no space.
     */
    private void bindExtAttributes(Cursor cursor, ViewHolder h) {
        String attribute1 = cursor.getString(cursor.getColumnIndex("attribute1"));
        String attribute2 = cursor.getString(cursor.getColumnIndex("attribute2"));
        StringBuilder sb = new StringBuilder(32);

        if (attribute1 != null && !attribute1.equals("") && !attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n")) {
            sb.append(attribute1);
        }

        if (attribute2 != null && !attribute2.equals("") && !attribute2.equalsIgnoreCase("y") && !attribute2.equalsIgnoreCase("n")) {
            if (sb.length() == 0) {
                sb.append(attribute2);
            } else {
                sb.append("-").append(attribute2);
            }
        }

        if (sb.length() > 0) {
            h.extTv.setText(sb.toString());
            h.extTv.setVisibility(View.VISIBLE);
        } else {
            h.extTv.setVisibility(View.GONE);
        }
    }

    /**
     * Inner class, so bindStock reads the adapter's mode, diffEnabled and context. Besides the
     * views, it keeps the last bound uid, quantity and unit name.
     */
    class ViewHolder {
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.ext_tv)
        TextView extTv;
        @Bind(R.id.barcode_tv)
        TextView barcodeTv;
        @Bind(R.id.name_cnt_ll)
        LinearLayout nameCntLl;
        @Bind(R.id.checked_stock_tv)
        TextView checkedStockTv;
        @Bind(R.id.original_stock_tv)
        TextView originalStockTv;
        @Bind(R.id.root_rl)
        RelativeLayout rootRl;


        String productUnitName;
        BigDecimal qty;
        long uid = -1;
        /**
         * Captured in the constructor before any setTextColor call, so mode 1 can restore the
         * layout's own colour list after a row in another mode or an uncounted row set a fixed
         * colour.
         */
        ColorStateList stockTextColors;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            stockTextColors = checkedStockTv.getTextColors();
        }

        /**
         * Records the uid first so the next bindView can detect the same product, then sets
         * barcode and name and delegates the stock texts to bindStock.
         */
        void bindRow(long uid, String barcode, String name, BigDecimal qty, String productUnitName, BigDecimal oldStock, BigDecimal realStock, String baseUnitName) {
            this.uid = uid;
            barcodeTv.setText(barcode);
            nameTv.setText(name);
            this.qty = qty;
            this.productUnitName = productUnitName;
            bindStock(qty, productUnitName, oldStock, realStock, baseUnitName);
        }

        void bindStock(BigDecimal qty, String productUnitName, BigDecimal oldStock, BigDecimal realStock, String baseUnitName) {
            this.qty = qty;
            this.productUnitName = productUnitName;

            // A null qty means the product has not been counted yet; that case is handled in the
            // final else.
            if (qty != null) {
                if (productUnitName == null) {
                    productUnitName = "";
                }


                // Resets the text colour to the layout's list, because a recycled view may carry a
                // fixed colour from the uncounted branch.
                if (mode == 1) {
                    checkedStockTv.setTextColor(stockTextColors);
                    // With no old stock the row gets the fixed label, and originalStockTv shows
                    // the counted quantity and unit through adjust_item_cnt.
                    if (oldStock == null) {
                        checkedStockTv.setSelected(false);
                        checkedStockTv.setActivated(false);
                        checkedStockTv.setText("补盘");
                        originalStockTv.setText(context.getString(R.string.adjust_item_cnt, NumberUtils.format(qty) + productUnitName));
                        originalStockTv.setVisibility(View.VISIBLE);
                    } else {
                        if (diffEnabled && realStock != null) {
                            // For example, realStock 12 and oldStock 10 give diff 2: activated,
                            // text "+2" plus the base unit. realStock 8 gives -2: selected, text
                            // "-2" plus the unit. Equal values give "0" with both flags cleared.
                            BigDecimal diff = realStock.subtract(oldStock);
                            checkedStockTv.setText(NumberUtils.format(diff));

                            int sign = diff.signum();
                            if (sign == 0) {
                                checkedStockTv.setSelected(false);
                                checkedStockTv.setActivated(false);
                                checkedStockTv.setText("0");
                            } else if (sign > 0) {
                                checkedStockTv.setSelected(false);
                                checkedStockTv.setActivated(true);
                                checkedStockTv.setText("+" + NumberUtils.format(diff) + (baseUnitName == null ? "" : baseUnitName));
                            } else {
                                checkedStockTv.setSelected(true);
                                checkedStockTv.setActivated(false);
                                checkedStockTv.setText(NumberUtils.format(diff) + (baseUnitName == null ? "" : baseUnitName));
                            }

                            originalStockTv.setText(context.getString(R.string.adjust_item_cnt, NumberUtils.format(qty) + productUnitName));
                            originalStockTv.setVisibility(View.VISIBLE);

                        } else {
                            // Used when the difference is disabled or realStock is missing: the
                            // counted quantity moves into checkedStockTv and originalStockTv is
                            // hidden.
                            checkedStockTv.setSelected(false);
                            checkedStockTv.setActivated(false);
                            checkedStockTv.setText(context.getString(R.string.adjust_item_cnt, NumberUtils.format(qty) + productUnitName));
                            originalStockTv.setVisibility(View.GONE);
                        }
                    }

                } else {
                    // Modes other than 1 show the counted quantity through check_item_cnt in a
                    // fixed colour resource.
                    checkedStockTv.setText(context.getString(R.string.check_item_cnt, NumberUtils.format(qty) + productUnitName));
                    checkedStockTv.setTextColor(UiHelper.getColor(R.color.check_product_stock_status_tv));
                }
            } else {
                // Uncounted rows clear both flags and show has_not_check in gray.
                checkedStockTv.setSelected(false);
                checkedStockTv.setActivated(false);
                checkedStockTv.setText(context.getString(R.string.has_not_check));
                checkedStockTv.setTextColor(UiHelper.getColor(R.color.pp_gray));
                // The original-stock line is hidden only in mode 1; other modes leave its
                // visibility unchanged.
                if (mode == 1) {
                    originalStockTv.setVisibility(View.GONE);
                }
            }
        }
    }
}
