/*
 * Shows a list of Product objects as rows of the adapter_main_product layout, each with a name, a
 * cover image, a stock marker, a price or price range, and a count badge with a delete or subtract
 * button. getView reuses rows through a ViewHolder kept in the view tag. ViewHolder.bind sets the
 * name, image, stock marker and row click, and runs only when the row's product changes. bindPrice
 * runs on every call, because the count comes from the shared RamStatic.loginData.groupProducts
 * list rather than from the row's product. Clicks go to MainProductListener as list positions.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.BitmapUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.List;

public class MainProductAdapter extends BaseAdapter {
    private Context context;
    private List<Product> products;
    private MainProductListener listener;
    private ProductImageDao productImageDao = ProductImageDao.getInstance();

    public MainProductAdapter(Context context, List<Product> products, MainProductListener listener) {
        this.context = context;
        this.products = products;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed here; every click callback passes the row position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are stable only while the list order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when there is no view to reuse, and its holder rides in the view
        // tag so findViewById runs once per row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_main_product, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Product p = products.get(position);
        SdkProduct mainProduct = p.getSdkProduct();
        // The name, image and stock marker are bound again only when the holder shows no product
        // or a product that is not equal to this one. This relies on SdkProduct.equals.
        if (holder.sdkProduct == null || !holder.sdkProduct.equals(mainProduct)) {
            holder.bind(mainProduct, position);
        }

        // Price and count are refreshed on every call because they do not depend on the holder's
        // cached product.
        bindPrice(p, holder, position);

        return convertView;
    }

    /**
     * Loads the cover images for the barcode and picks the last one whose path is non-empty,
     * resolving each kept path. For example, with covers A (empty path), B ("x") and C ("y"), C is
     * shown.
     */
    private void bindImage(final SdkProduct product, ViewHolder holder, final int position) {
        String barcode = product.getBarcode();
        List<SdkProductImage> mainProductImages = productImageDao.query("barcode=? AND isCover=?", new String[]{barcode, "1"});

        SdkProductImage productImage = null;
        if (mainProductImages.size() > 0) {
            for (SdkProductImage pi : mainProductImages) {
                if (pi.getPath() == null || pi.getPath().equals("")) {
                    continue;
                }
                pi.setPath(BitmapUtils.resolveImagePath(pi.getPath()));
                productImage = pi;
            }
        }

        // The tag holds the relative path last loaded into this view, so the same image is not
        // requested again.
        String oldData = (String) holder.img.getTag();
        holder.img.setDefaultImageResId(UiHelper.getProductBgSmallRes());
        holder.img.setErrorImageResId(UiHelper.getProductBgSmallRes());
        //后厨分单时，给图片加监听
        if (AppSettings.enableKitchenSplit) {
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick(position);
                    }
                }
            });
        }

        String imgData = productImage != null ? productImage.getPath() : null;
        // When there is no usable path, the image and tag are cleared, so the next product with a
        // path always triggers a load.
        if (StringUtils.isNullOrEmpty(imgData)) {
            holder.img.setImageUrl(null, PosApplication.getImageLoader());
            holder.img.setTag(null);
        } else if (StringUtils.isNullOrEmpty(oldData) || !oldData.equals(imgData)) {
            // The full URL is the image host followed by the resolved relative path.
            String imgUrl = ApiConfig.getImageHostUrl() + imgData;
            AppLogger.debug("MainProductAdapter imgUrl = " + imgUrl);
            holder.img.setImageUrl(imgUrl, PosApplication.getImageLoader());
            holder.img.setTag(imgData);
        }
    }

    /**
     * 绑定价格区间
     */
    private void bindPrice(Product p, ViewHolder holder, final int position) {
        // Both show prices are compared and formatted directly, so both must be non-null.
        BigDecimal minPrice = p.getShowMinPrice();
        BigDecimal maxPrice = p.getShowMaxPrice();
        // Different bounds show a range such as symbol+"5~"+symbol+"8". The bounds, like a single
        // price, go through NumberUtils.format.
        if (minPrice.compareTo(maxPrice) != 0) {
            holder.priceTv.setText(AppConstants.currencySymbol + NumberUtils.format(minPrice) + "~" + AppConstants.currencySymbol + NumberUtils.format(maxPrice));
        } else {
            holder.priceTv.setText(AppConstants.currencySymbol + NumberUtils.format(minPrice));
        }

        //此商品的总数量
        BigDecimal totalQty = BigDecimal.ZERO;
        // Adds up the quantity of every group product whose main product barcode matches the row's
        // show barcode. A show barcode ending in "-" matches by prefix: "123-" matches "123-1"
        // (qty 2) and "123-2" (qty 1), giving 3. Any other show barcode needs an exact match.
        for (GroupProduct groupProduct : RamStatic.loginData.groupProducts) {
            Product mainProduct = groupProduct.getMainProduct();
            if (mainProduct != null) {
                String barcode = p.getShowBarcode();
                String bar = mainProduct.getSdkProduct().getBarcode();
                //处理多条码的情况，在code码后加上通配符"-"，可以取pre为code的商品
                if (barcode.endsWith("-")) {
                    if (bar.startsWith(barcode)) {
                        totalQty = totalQty.add(mainProduct.getQty());
                    }
                } else if (bar.equals(barcode)) {
                    totalQty = totalQty.add(mainProduct.getQty());
                }
            }
        }

        //默认item背景
        holder.rootRl.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.main_product_item_bg));
        // The badge and the delete button appear only for a positive total. Otherwise both are set
        // to GONE so a reused row does not keep them.
        if (totalQty.compareTo(BigDecimal.ZERO) > 0) {
            holder.countTv.setText(NumberUtils.format(totalQty));
            holder.countTv.setVisibility(View.VISIBLE);

            // A total above one shows the subtract icon. A total of exactly one, or a fraction
            // such as 0.5, shows the delete icon.
            if (totalQty.compareTo(BigDecimal.ONE) > 0) {
                holder.delIv.setImageResource(R.drawable.sub);
            } else {
                holder.delIv.setImageResource(R.drawable.del);
            }
            holder.delLl.setVisibility(View.VISIBLE);
            // The delete click reports the row position and does nothing when no listener is set.
            holder.delLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteClick(position);
                    }
                }
            });
        } else {
            holder.countTv.setVisibility(View.GONE);
            holder.delLl.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the row's child views. sdkProduct records the last bound product so getView can skip
     * binding again.
     */
    private class ViewHolder {
        View itemView;
        RelativeLayout rootRl;
        LinearLayout rootLl;
        TextView countTv;
        NetworkImageView img;
        TextView nameTv;
        TextView priceTv;
        LinearLayout delLl;
        ImageView delIv;
        ImageView outOfStockIv;
        ImageView discountIv;
        SdkProduct sdkProduct = null;

        ViewHolder(View itemView) {
            this.itemView = itemView;

            rootRl = (RelativeLayout) itemView.findViewById(R.id.root_rl);
            rootLl = (LinearLayout) itemView.findViewById(R.id.root_ll);
            countTv = (TextView) itemView.findViewById(R.id.cnt);
            img = (NetworkImageView) itemView.findViewById(R.id.img);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            priceTv = (TextView) itemView.findViewById(R.id.price_tv);
            delLl = (LinearLayout) itemView.findViewById(R.id.del_ll);
            delIv = (ImageView) itemView.findViewById(R.id.del);
            outOfStockIv = (ImageView) itemView.findViewById(R.id.out_of_store_iv);
            discountIv = (ImageView) itemView.findViewById(R.id.discount_iv);
        }

        /**
         * Binds the parts of a row that depend only on the product. The row click captures the
         * position given at this bind.
         */
        void bind(SdkProduct mainProduct, final int position) {
            nameTv.setText(mainProduct.getName());
            AppLogger.debug("MainProductCursorAdapter mainProduct = " + mainProduct.getName());

            bindImage(mainProduct, this, position);

            // The out-of-stock marker shows when login data reports no stock for a quantity of
            // one. INVISIBLE keeps the marker's space in the layout.
            if (!RamStatic.loginData.hasStock(mainProduct, BigDecimal.ONE)) {
                outOfStockIv.setVisibility(View.VISIBLE);
            } else {
                outOfStockIv.setVisibility(View.INVISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, and the last two arguments are
                    // always null.
                    listener.onItemClick(position, null, null);
                }
            });

            // Recorded last, after the views are set, and used by getView's equality check.
            sdkProduct = mainProduct;
        }
    }
}
