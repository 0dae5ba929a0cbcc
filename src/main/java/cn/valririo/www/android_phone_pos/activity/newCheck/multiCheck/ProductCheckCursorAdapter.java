/*
 * Binds rows of a product stock-check cursor into views showing barcode, name, counted quantity
 * and, where permitted, the difference from system stock. In check mode the counted quantity is
 * compared with the old stock. In adjust mode (mode 1) the difference between real and old stock
 * is shown instead. Each view's holder caches the uid it last displayed, so rebinding the same
 * product reloads only the stock fields and skips the barcode and name. The row whose uid equals
 * selectedUid is marked activated, and every other row is cleared.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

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

import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.app.RamStatic;

import java.math.BigDecimal;

public class ProductCheckCursorAdapter extends CursorAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Boxed so that null means no row is selected.
     */
    private Long selectedUid;
    private int mode = 0; // 0-盘点，1-调整
    /**
     * Zero means "not set"; newView then substitutes and stores the default layout.
     */
    private int layoutResId; // 布局的ID

    /**
     * Read once in the constructor from a permission check, so a permission change takes effect
     * only in a new adapter.
     */
    private boolean diffEnabled;

    public ProductCheckCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 是否显示库存差异
        diffEnabled = RamStatic.hasAuth(1369619075620456481L);
    }

    /**
     * Must be set before views are created. Whatever layout is used must contain all five ids that
     * ViewHolder binds.
     */
    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /**
     * Once set, this setter cannot clear the selection back to null.
     */
    public void setSelectedUid(long selectedUid) {
        this.selectedUid = selectedUid;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        if (layoutResId == 0) {
            layoutResId = R.layout.adapter_check_simple_product;
        }

        View itemView = layoutInflater.inflate(layoutResId, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        // The holder is stored in the tag, where bindView reads it back.
        itemView.setTag(holder);

        return itemView;
    }

    @Override
    public void bindView(View itemView, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) itemView.getTag();

        // 第3列为商品uid
        long uid = cursor.getLong(2);
        // holder.uid starts at -1, so a freshly inflated view always takes the full branch. A
        // recycled view showing the same uid only refreshes its stock fields.
        if (holder.uid != uid) {
            String barcode = cursor.getString(cursor.getColumnIndex("product.barcode"));
            String name = cursor.getString(cursor.getColumnIndex("product.name"));

            BigDecimal oldStock = null;
            BigDecimal realStock = null;
            String baseUnit = null;
            // Real stock and base unit are read only when an old stock value is present, so a row
            // without oldStock leaves all three null.
            int oldStockIndex = cursor.getColumnIndex("oldStock");
            if (oldStockIndex > -1 && !cursor.isNull(oldStockIndex)) {
                oldStock = NumberUtils.parseBigDecimal(
                        cursor.getString(oldStockIndex));
                int realStockIndex = cursor.getColumnIndex("realStock");
                if (realStockIndex > -1 && !cursor.isNull(realStockIndex)) {
                    realStock = NumberUtils.parseBigDecimal(cursor.getString(cursor.getColumnIndex("realStock")));
                }
                int baseUnitIndex = cursor.getColumnIndex("baseUnitName");
                if (baseUnitIndex > -1 && !cursor.isNull(baseUnitIndex)) {
                    baseUnit = cursor.getString(baseUnitIndex);
                }
            }

            BigDecimal qty = null;
            String productUnit = null;

            // In this branch the product unit is read only when the cursor also has an updateStock
            // column.
            int stockIndex = cursor.getColumnIndex("updateStock");
            if (stockIndex > -1) {
                if (!cursor.isNull(stockIndex)) {
                    qty = NumberUtils.parseBigDecimal(cursor.getString(stockIndex));
                }
                int unitNameIndex = cursor.getColumnIndex("productUnitName");
                if (unitNameIndex > -1) {
                    productUnit = cursor.getString(cursor.getColumnIndex("productUnitName"));
                }
            }
            holder.bindFullRow(uid, barcode, name, qty, productUnit, oldStock, realStock, baseUnit);
        } else {

            BigDecimal qty = null;
            String productUnit = null;

            // Here the product unit is read whenever its column exists, independent of the
            // updateStock column.
            int stockIndex = cursor.getColumnIndex("updateStock");
            if (stockIndex > -1 && !cursor.isNull(stockIndex)) {
                qty = NumberUtils.parseBigDecimal(cursor.getString(stockIndex));
            }
            int productUnitNameIndex = cursor.getColumnIndex("productUnitName");
            if (productUnitNameIndex > -1) {
                productUnit = cursor.getString(productUnitNameIndex);
            }

            BigDecimal oldStock = null;
            BigDecimal realStock = null;
            String baseUnit = null;
            int oldStockIndex = cursor.getColumnIndex("oldStock");
            if (oldStockIndex > -1 && !cursor.isNull(oldStockIndex)) {
                oldStock = NumberUtils.parseBigDecimal(
                        cursor.getString(oldStockIndex));
                int realStockIndex = cursor.getColumnIndex("realStock");
                if (realStockIndex > -1 && !cursor.isNull(realStockIndex)) {
                    realStock = NumberUtils.parseBigDecimal(cursor.getString(cursor.getColumnIndex("realStock")));
                }
                int baseUnitIndex = cursor.getColumnIndex("baseUnitName");
                if (baseUnitIndex > -1 && !cursor.isNull(baseUnitIndex)) {
                    baseUnit = cursor.getString(baseUnitIndex);
                }
            }

            holder.bindStockRow(qty, productUnit, oldStock, realStock, baseUnit);
        }

        // Extended text is updated only when the cursor has an attribute1 column; otherwise extTv
        // keeps whatever state it had.
        int attribute1Index = cursor.getColumnIndex("attribute1");
        if (attribute1Index > -1) {
            holder.bindExtText(cursor.getString(attribute1Index), cursor.getString(cursor.getColumnIndex("attribute2")));
        }

        // Every non-matching row is explicitly deactivated so recycled views do not keep a
        // highlight.
        if (selectedUid != null) {
            if (uid == selectedUid) {
                itemView.setActivated(true);
            } else {
                itemView.setActivated(false);
            }
        } else {
            itemView.setActivated(false);
        }
    }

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
         * -1 acts as "nothing bound yet", which forces the first bindView call into the full-row
         * path.
         */
        long uid = -1;
        BigDecimal qty;
        String productUnitName;
        /**
         * Captured from the layout so the normal colours can be restored after an unchecked row is
         * painted gray.
         */
        ColorStateList stockTextColors;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            stockTextColors = stockTv.getTextColors();
        }

        /**
         * Records the uid that bindView compares against to decide whether barcode and name need
         * rewriting.
         */
        void bindFullRow(long uid, String barcode, String name, BigDecimal qty, String productUnitName, BigDecimal oldStock, BigDecimal realStock, String baseUnitName) {
            this.uid = uid;
            barcodeTv.setText(barcode);
            nameTv.setText(name);

            this.qty = qty;
            this.productUnitName = productUnitName;

            bindStockRow(qty, productUnitName, oldStock, realStock, baseUnitName);
        }

        void bindStockRow(BigDecimal qty, String productUnitName, BigDecimal oldStock, BigDecimal realStock, String baseUnitName) {
            this.qty = qty;
            this.productUnitName = productUnitName;

            if (qty != null) {
                // Restores the layout's own colours in case this view last showed the gray
                // not-checked state.
                stockTv.setTextColor(stockTextColors);
                String unitName = productUnitName;
                if (unitName == null) {
                    unitName = "";
                }

                if (mode == 1) {
                    // Adjust mode with no old stock shows the fixed label 补盘, with the adjusted
                    // quantity in the secondary view.
                    if (oldStock == null) {
                        stockTv.setSelected(false);
                        stockTv.setActivated(false);
                        stockTv.setText("补盘");
                        originalStockTv.setText(context.getString(R.string.adjust_item_cnt, NumberUtils.formatNumber(qty) + unitName));
                        originalStockTv.setVisibility(View.VISIBLE);
                    } else {

                        if (diffEnabled && realStock != null) {
                            // 盈余情况
                            BigDecimal subtract = realStock.subtract(oldStock);
                            int scale = subtract.signum();
                            if (scale == 0) {
                                // 盈余为0，显示为0
                                stockTv.setSelected(false);
                                stockTv.setActivated(false);
                                stockTv.setText("0");
                            } else if (scale > 0) {
                                // 盈余为正数，显示为+subtract
                                stockTv.setSelected(false);
                                stockTv.setActivated(true);
                                stockTv.setText("+" + NumberUtils.formatNumber(subtract) + (baseUnitName == null ? "" : baseUnitName));
                            } else {
                                // 盈余为负数，显示为subtract
                                stockTv.setSelected(true);
                                stockTv.setActivated(false);
                                stockTv.setText(NumberUtils.formatNumber(subtract) + (baseUnitName == null ? "" : baseUnitName));
                            }

                            // The adjusted quantity moves to the secondary view while stockTv
                            // carries the difference.
                            originalStockTv.setText(context.getString(R.string.adjust_item_cnt, NumberUtils.formatNumber(qty) + unitName));
                            originalStockTv.setVisibility(View.VISIBLE);
                        } else {
                            // Without the diff permission or a real stock value, only the adjusted
                            // quantity is shown and the secondary view is hidden.
                            stockTv.setSelected(false);
                            stockTv.setActivated(false);
                            stockTv.setText(context.getString(R.string.adjust_item_cnt, NumberUtils.formatNumber(qty) + unitName));
                            originalStockTv.setVisibility(View.GONE);
                        }

                    }
                } else {
                    // Check mode always shows the counted quantity; its styling then depends on
                    // how it compares with the old stock.
                    stockTv.setText(context.getString(R.string.check_item_cnt, NumberUtils.formatNumber(qty) + unitName));

                    if (diffEnabled && oldStock != null) {
                        // compareTo ignores scale, so 5 against 5.00 counts as equal and the old
                        // stock is hidden.
                        if (qty.compareTo(oldStock) == 0) {
                            stockTv.setSelected(false);
                            stockTv.setActivated(false);
                            originalStockTv.setVisibility(View.GONE);
                        } else if (qty.compareTo(oldStock) > 0) {
                            // 盘点比系统数多
                            stockTv.setSelected(false);
                            stockTv.setActivated(true);

                            originalStockTv.setText(UiHelper.getString(R.string.adapter_stock, NumberUtils.formatNumber(oldStock)));
                            originalStockTv.setBackgroundResource(R.drawable.del_line);
                            originalStockTv.setVisibility(View.VISIBLE);
                        } else {
                            // 盘点比系统数少
                            stockTv.setSelected(true);
                            stockTv.setActivated(false);

                            originalStockTv.setText(UiHelper.getString(R.string.adapter_stock, NumberUtils.formatNumber(oldStock)));
                            originalStockTv.setBackgroundResource(R.drawable.del_line);
                            originalStockTv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        stockTv.setSelected(false);
                        stockTv.setActivated(false);
                        originalStockTv.setVisibility(View.GONE);
                    }
                }
            } else {
                // A null quantity means not yet counted. The gray colour set here is undone at the
                // top of the non-null branch on a later bind.
                stockTv.setText(context.getString(R.string.has_not_check));
                stockTv.setTextColor(UiHelper.getColor(R.color.pp_gray));
                stockTv.setSelected(false);
                stockTv.setActivated(false);
                originalStockTv.setVisibility(View.GONE);
            }
        }

        /**
         * Joins the two attributes with "-", skipping null, empty and the flags "y" and "n" in any
         * case. For example, "Red" and "L" give "Red-L", "Y" and "L" give "L", and when both are
         * filtered out the view is hidden.
         */
        void bindExtText(String attribute1, String attribute2) {
            StringBuilder result = new StringBuilder(32);
            if (attribute1 != null && !attribute1.equals("") && !attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n")) {
                result.append(attribute1);
            }

            if (attribute2 != null && !attribute2.equals("") && !attribute2.equalsIgnoreCase("y") && !attribute2.equalsIgnoreCase("n")) {
                if (result.length() == 0) {
                    result.append(attribute2);
                } else {
                    result.append("-");
                    result.append(attribute2);
                }
            }
            if (result.length() > 0) {
                extTv.setText(result.toString());
                extTv.setVisibility(View.VISIBLE);
            } else {
                extTv.setVisibility(View.GONE);
            }
        }
    }

}
