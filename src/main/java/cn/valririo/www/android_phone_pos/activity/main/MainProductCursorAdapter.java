/*
 * Shows products from a database cursor with the same row layout as the list adapter. Each cursor
 * row becomes a Product through ProductDao, and may be swapped for a spec product that shares its
 * attribute5. It is then shown with name, image, stock marker, spec text, price and count badge.
 * newView inflates the row and stores a CursorViewHolder in its tag. bindView binds the holder
 * again only when the product changes, but always refreshes price and count from
 * RamStatic.loginData.groupProducts. Clicks report product uids to ProductImageListener and are
 * ignored until setListener is called. exactBarcodeMatch turns off the "-" prefix matching used
 * for the count.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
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
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.List;

public class MainProductCursorAdapter extends CursorAdapter {
    private Context context;
    private ProductImageListener listener;
    /**
     * Turns cursor rows into products and looks up spec products by attribute.
     */
    private ProductDao productDao = ProductDao.getInstance();
    private ProductImageDao productImageDao = ProductImageDao.getInstance();
    /**
     * Defaults to false, so show barcodes ending in "-" match by prefix until this is set.
     */
    private boolean exactBarcodeMatch = false;

    /**
     * autoRequery is passed straight to CursorAdapter. The listener is set separately through
     * setListener.
     */
    public MainProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
    }

    public void setListener(ProductImageListener listener) {
        this.listener = listener;
    }

    public void setExactBarcodeMatch(boolean exactBarcodeMatch) {
        this.exactBarcodeMatch = exactBarcodeMatch;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Each new row gets its holder here, so bindView can always cast the view tag.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.adapter_main_product, parent, false);

        CursorViewHolder holder = new CursorViewHolder();
        holder.findViews(convertView);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Reads the row the cursor is currently positioned on.
        Product p = productDao.cursorToProduct(cursor);
        //规格特殊处理
        if (p.isHasMore() && !TextUtils.isEmpty(p.getSdkProduct().getAttribute5()) && !"1".equals(p.getSdkProduct().getAttribute7())) {
            List<SdkProduct> sdkProducts = productDao.query("attribute5=? and attribute7=?", new String[]{p.getSdkProduct().getAttribute5(), "1"});
            if (sdkProducts.size() > 0) {
                Product specProduct = new Product(sdkProducts.get(0), RamStatic.getCustomerBaseQuantity(sdkProducts.get(0)));
                specProduct.setShowMinPrice(p.getShowMinPrice());
                specProduct.setShowMaxPrice(p.getShowMaxPrice());
                specProduct.setShowBarcode(p.getShowBarcode());
                p = specProduct;
            }
        }

        SdkProduct mainProduct = p.getSdkProduct();
        AppLogger.debug("holder.img click = " + mainProduct.getName() + ", hasMore = " + p.isHasMore());
        CursorViewHolder holder = (CursorViewHolder) view.getTag();
        // After a swap, the equality check compares the spec product, so rows showing the same
        // spec product are not bound again.
        if (holder.sdkProduct == null || !holder.sdkProduct.equals(mainProduct)) {
            holder.bind(mainProduct);
        }

        bindPrice(p, holder);
    }

    /**
     * Queries all images for the barcode. The first image is the default, and its path is resolved
     * even when empty. Any later image with a non-empty path and isCover 1 replaces it, so the
     * last cover wins. For example, [A (not a cover), B (cover)] shows B, and [A] alone shows A.
     */
    private void bindImage(final SdkProduct product, CursorViewHolder holder) {
        String barcode = product.getBarcode();
        List<SdkProductImage> images = ProductImageDao.getInstance().query("barcode=?", new String[]{barcode});
        SdkProductImage image = null;
        if (images.size() > 0) {
            image = images.get(0);
            image.setPath(BitmapUtils.resolveImagePath(image.getPath()));
            for (SdkProductImage pi : images) {
                if (TextUtils.isEmpty(pi.getPath())) {
                    continue;
                }
                if (pi.getIsCover() == 1) {
                    pi.setPath(BitmapUtils.resolveImagePath(pi.getPath()));
                    image = pi;
                }
            }
        }

        // The tag stores the last loaded relative path so an unchanged image is not requested
        // again.
        String oldData = (String) holder.img.getTag();
        holder.img.setDefaultImageResId(UiHelper.getProductBgSmallRes());
        holder.img.setErrorImageResId(UiHelper.getProductBgSmallRes());
        //后厨分单时，给图片加监听
        if (AppSettings.enableKitchenSplit) {
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the product uid rather than a position, so the callback does not
                        // depend on the cursor order.
                        listener.onImageClick(product.getUid());
                    }
                }
            });
        }

        String imgData = image != null ? image.getPath() : null;
        // An empty path clears both the image and the tag.
        if (StringUtils.isNullOrEmpty(imgData)) {
            holder.img.setImageUrl(null, PosApplication.getImageLoader());
            holder.img.setTag(null);
        } else if (StringUtils.isNullOrEmpty(oldData) || !oldData.equals(imgData)) {
            String imgUrl = ApiConfig.getImageHostUrl() + imgData;
            AppLogger.debug("MainProductAdapter imgUrl = " + imgUrl);
            holder.img.setImageUrl(imgUrl, PosApplication.getImageLoader());
            holder.img.setTag(imgData);
        }
    }

    /**
     * 绑定价格区间
     */
    private void bindPrice(Product p, CursorViewHolder holder) {
        // Both show prices must be non-null, and after a spec swap they come from the original
        // cursor row.
        BigDecimal minPrice = p.getShowMinPrice();
        BigDecimal maxPrice = p.getShowMaxPrice();
        if (minPrice.compareTo(maxPrice) != 0) {
            // Both bounds go through NumberUtils.format, as in the list adapter.
            holder.priceTv.setText(AppConstants.currencySymbol + NumberUtils.format(minPrice) + "~" + AppConstants.currencySymbol + NumberUtils.format(maxPrice));
        } else {
            holder.priceTv.setText(AppConstants.currencySymbol + NumberUtils.format(minPrice));
        }

        //此商品的总数量
        BigDecimal totalQty = BigDecimal.ZERO;
        for (GroupProduct groupProduct : RamStatic.loginData.groupProducts) {
            Product mainProduct = groupProduct.getMainProduct();
            if (mainProduct != null) {
                String barcode = p.getShowBarcode();
                String bar = mainProduct.getSdkProduct().getBarcode();
                //处理多条码的情况，在code码后加上通配符"-"，可以取pre为code的商品
                if (barcode.endsWith("-") && !exactBarcodeMatch) {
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
        // The badge and the button appear only for a positive total. Otherwise both are hidden so
        // reused rows do not keep them.
        if (totalQty.compareTo(BigDecimal.ZERO) > 0) {
            holder.countTv.setText(NumberUtils.format(totalQty));
            holder.countTv.setVisibility(View.VISIBLE);

            // A total above one shows the subtract icon. A total of one or less shows the delete
            // icon.
            if (totalQty.compareTo(BigDecimal.ONE) > 0) {
                holder.delIv.setImageResource(R.drawable.sub);
            } else {
                holder.delIv.setImageResource(R.drawable.del);
            }
            holder.delLl.setVisibility(View.VISIBLE);
            holder.delLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the uid of the displayed product, which is the spec product when
                        // bindView swapped it.
                        listener.onDeleteClick(p.getSdkProduct().getUid());
                    }
                }
            });
        } else {
            holder.countTv.setVisibility(View.GONE);
            holder.delLl.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the row's child views, including the spec text. sdkProduct records the last bound
     * product for bindView's skip check.
     */
    private class CursorViewHolder {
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
        //commodity spec text
        TextView extTv;
        SdkProduct sdkProduct = null;

        void findViews(View itemView) {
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
            extTv = (TextView) itemView.findViewById(R.id.ext_tv);
        }

        /**
         * Unlike the list adapter, no row click listener is set here. Only the image and the
         * delete button report clicks.
         */
        void bind(SdkProduct mainProduct) {
            nameTv.setText(mainProduct.getName());
            AppLogger.debug("MainProductCursorAdapter mainProduct = " + mainProduct.getName());

            bindImage(mainProduct, this);

            if (!RamStatic.loginData.hasStock(mainProduct, BigDecimal.ONE)) {
                outOfStockIv.setVisibility(View.VISIBLE);
            } else {
                outOfStockIv.setVisibility(View.INVISIBLE);
            }

            //规格处理
            String attr = SellingManager.getProductSpecText(mainProduct);
            // Spec text shows only when non-empty. Otherwise it is set to GONE so a reused row
            // does not keep the previous product's text.
            if (!TextUtils.isEmpty(attr)) {
                extTv.setText(attr);
                extTv.setVisibility(View.VISIBLE);
            } else {
                extTv.setVisibility(View.GONE);
            }

            // Recorded after all the views are set, so bindView skips this product next time.
            sdkProduct = mainProduct;
        }
    }
}
