/*
 * Feeds a list of Product objects to an AdapterView, one row per product, showing barcode, unit
 * price, quantity, name, subtotal and a promotion marker. getView reuses recycled rows and keeps a
 * ViewHolder in each row's tag. That way the views are looked up once per row, and only their
 * contents are refreshed for each position.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

import java.util.List;

/**
 * 零售版主界面商品adapter
 */
public class MainRetailAdapter extends BaseAdapter {

    /**
     * The list is kept by reference, so changes the owner makes to it appear only after
     * notifyDataSetChanged triggers new getCount and getView calls.
     */
    private List<Product> products;
    private LayoutInflater layoutInflater;
    private Context context;

    public MainRetailAdapter(Context context, List<Product> products) {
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
        // The position doubles as the id, so an id belongs to a slot rather than to a product and
        // shifts when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_main_retail, parent, false);
        }

        // A freshly inflated row has no tag yet, so its holder is created and cached on first use.
        // A recycled row returns the holder it already carries.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        if (viewHolder == null) {
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        Product product = products.get(position);

        // Always rebound: merging lines changes the quantity of the same Product instance in
        // place.
        //需要重新bind
        viewHolder.bindProduct(product);

        return convertView;
    }

    class ViewHolder {
        @Bind(R.id.promotion_iv)
        ImageView promotionIv;
        @Bind(R.id.barcode_tv)
        TextView barcodeTv;
        @Bind(R.id.price_tv)
        TextView priceTv;
        @Bind(R.id.multiple_tv)
        TextView multipleTv;
        @Bind(R.id.qty_tv)
        TextView qtyTv;
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.subtotal_tv)
        TextView subtotalTv;
        Product product;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void bindProduct(Product product) {
            this.product = product;
            SdkProduct sdkProduct = product.getSdkProduct();
            List<DiscountType> discountTypes = product.getDiscountTypes();
            // The marker shows unless the discount list is null or is exactly [NONE]. For example,
            // [NONE] hides it, while [NONE, X] or an empty list shows it.
            if (discountTypes != null && (discountTypes.size() == 1 && discountTypes.contains(DiscountType.NONE)) == false) {
                promotionIv.setVisibility(View.VISIBLE);
            } else {
                promotionIv.setVisibility(View.GONE);
            }
            barcodeTv.setText(sdkProduct.getBarcode());
            // Price and subtotal share the currency symbol prefix. The subtotal is read from
            // product.getAmount rather than computed here from price and quantity.
            priceTv.setText(AppConstants.currencySymbol + NumberUtils.formatNumber(sdkProduct.getSellPrice()));
            qtyTv.setText(NumberUtils.formatNumber(this.product.getQty()));
            nameTv.setText(sdkProduct.getName());
            subtotalTv.setText(AppConstants.currencySymbol + NumberUtils.formatNumber(product.getAmount()));
        }
    }
}
