/*
 * Adapts a list of Product objects to rows showing barcode, name and counted quantity. Each row
 * view keeps a ViewHolder in its tag. The holder remembers the product and quantity it last
 * displayed, so getView rewrites the texts only when the product instance, its SdkProduct or its
 * quantity has changed.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.List;

public class ProductCheckAdapter extends BaseAdapter {

    private Context context;
    private List<Product> products;
    private LayoutInflater layoutInflater;

    public ProductCheckAdapter(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than product identity.
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        if (itemView == null) {
            itemView = layoutInflater.inflate(R.layout.adapter_check_list_new, parent, false);
        }

        // Recycled rows already carry a holder in their tag; a new row gets one created and
        // attached.
        ViewHolder holder = (ViewHolder) itemView.getTag();
        if (holder == null) {
            holder = new ViewHolder(itemView);
            itemView.setTag(holder);
        }

        Product product = products.get(position);
        // The checks use reference identity, so a different Product or SdkProduct instance with
        // equal data still causes a rebind. bindProduct also refreshes the quantity.
        if (holder.product == null || holder.product != product || holder.product.getSdkProduct() != product.getSdkProduct()) {
            holder.bindProduct(product);
        }

        BigDecimal productQty = product.getQty();
        // The checks are null-safe, and compareTo ignores scale, so 1.0 against 1.00 counts as
        // unchanged and no rebind happens.
        if (holder.qty == null && productQty != null
                || holder.qty != null && productQty == null
                || holder.qty != null && productQty != null && holder.qty.compareTo(productQty) != 0
                ) {
            holder.bindQty(product.getQty());
        }

        itemView.setTag(holder);

        return itemView;
    }

    class ViewHolder {
        @Bind(R.id.barcode_tv)
        TextView barcodeTv;
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.stock_tv)
        TextView stockTv;

        Product product;
        BigDecimal qty;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void bindProduct(Product product) {
            this.product = product;
            SdkProduct p = product.getSdkProduct();
            barcodeTv.setText(p.getBarcode());
            nameTv.setText(p.getName());
            qty = product.getQty();
            bindQty(qty);
        }

        /**
         * Reads this.product for the unit name, so bindProduct must have set a product first. A
         * null quantity shows the not-checked text with the view deactivated; otherwise, for
         * example, qty 3 with unit "box" is formatted into the check_item_cnt string and the view
         * is activated.
         */
        void bindQty(BigDecimal qty) {
            this.qty = qty;
            if (qty != null) {
                String unitName = product.getProductUnitName();
                if (unitName == null) {
                    unitName = "";
                }
                stockTv.setText(context.getString(R.string.check_item_cnt, NumberUtils.formatNumber(qty) + unitName));
                stockTv.setActivated(true);
            } else {
                stockTv.setText(context.getString(R.string.has_not_check));
                stockTv.setActivated(false);
            }
        }
    }

}
