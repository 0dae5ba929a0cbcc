/*
 * Fills product rows showing a cover image, name, attribute text and stock figures from a Cursor.
 * bindView turns the row into a Product through ProductDao.readProduct, then overlays the counted
 * quantity from updateStock and the old stock from newStock. It rebinds image and name through
 * Holder.bindProduct only when the holder holds a different Product object, and always refreshes
 * the attribute and stock texts. showStock, set from an auth check in the constructor, decides
 * whether stockText reveals the stock or masks it.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.anim.BitmapUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkProductUnit;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class LackCtgProductCursorAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Shared DAO instances: productHelper builds a Product from each row and imageHelper finds
     * cover images.
     */
    private ProductDao productHelper = ProductDao.getInstance();
    private ProductImageDao imageHelper = ProductImageDao.getInstance();
    /**
     * When false, stockText shows "***" instead of the stock figure.
     */
    private boolean showStock = false;

    public LackCtgProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showStock = RamStatic.hasAuth(1369619075620456481L);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = inflater.inflate(R.layout.adapter_lack_ctg_product, parent, false);
        Holder h = new Holder(v);
        v.setTag(h);

        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Product product = productHelper.readProduct(cursor);

        // When updateStock holds a value, the unit name, unit uid and remarks are read as well.
        // Those columns are used without a -1 check, so a query that has updateStock must include
        // them.
        int idToQuery = cursor.getColumnIndex("updateStock");
        if (idToQuery > -1 && !cursor.isNull(idToQuery)) {
            String str = cursor.getString(idToQuery);
            product.setQty(NumberUtils.toBigDecimal(str));
            idToQuery = cursor.getColumnIndex("productUnitName");
            product.setProductUnitName(cursor.getString(idToQuery));
            idToQuery = cursor.getColumnIndex("productUnitUid");
            product.setProductUnitUid(cursor.getLong(idToQuery));
            idToQuery = cursor.getColumnIndex("remarks");
            product.setRemarks(cursor.getString(idToQuery));
        } else {
            // Clearing qty marks the product as not counted for bindStockViews.
            product.setQty(null);
        }

        // Old stock is reset first and set from newStock only when the text is non-empty, so a
        // null or empty value leaves it null.
        product.setOldStock(null);
        idToQuery = cursor.getColumnIndex("newStock");
        if (idToQuery > -1) {
            String str = cursor.getString(idToQuery);
            if (StringUtils.isNotNullOrEmpty(str)) {
                product.setOldStock(NumberUtils.toBigDecimal(str));
            }
        }

        Holder h = (Holder) view.getTag();
        // Reference comparison: the image query and name binding run only when the holder holds a
        // different Product object, while attributes and stock are bound on every call.
        if (h.product != product) {
            h.bindProduct(product);
        }
        bindAttributes(cursor, h);
        bindStockViews(h, product);
    }

    /**
     * For a counted product, newStockTv shows the quantity plus the unit name unless hideUnitName
     * is set, for example qty 3 and unit "box" give "3box". originalStockTv then shows the old
     * stock or the stock text on the del_line_dark background. For an uncounted product,
     * newStockTv is empty, any old stock is shown in checkedStockTv instead, and the background is
     * cleared.
     */
    private void bindStockViews(Holder holder, Product product) {
        SdkProduct sdkProduct = product.getSdkProduct();
        if (product.getQty() != null) {
            String productUnitName = product.getProductUnitName();
            String productUnitNameWithQty = NumberUtils.format(product.getQty()) + ((!RamStatic.loginData.hideUnitName && productUnitName != null) ? productUnitName : "");
            holder.newStockTv.setText(productUnitNameWithQty);
            holder.checkedStockTv.setText("");

            if (product.getOldStock() != null) {
                holder.originalStockTv.setText(context.getString(R.string.check_item_cnt, NumberUtils.format(product.getOldStock())));
            } else {
                holder.originalStockTv.setText(stockText(sdkProduct));
            }
            holder.originalStockTv.setBackgroundResource(R.drawable.del_line_dark);
        } else {
            holder.newStockTv.setText("");

            if (product.getOldStock() != null) {
                holder.originalStockTv.setText("");
                holder.checkedStockTv.setText(context.getString(R.string.check_item_cnt, NumberUtils.format(product.getOldStock())));
            } else {
                holder.checkedStockTv.setText("");
                holder.originalStockTv.setText(stockText(sdkProduct));
            }

            holder.originalStockTv.setBackgroundResource(0);
        }
    }

    /**
     * Appends the base unit's name when the product has a base unit, otherwise nothing. Without
     * showStock, the same string resource receives "***" in place of the number.
     */
    private String stockText(SdkProduct sdkProduct) {
        if (showStock) {
            SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
            String baseUnitName = baseUnit != null ? baseUnit.getSyncProductUnit().getName() : "";
            return context.getString(R.string.adapter_stock, NumberUtils.format(sdkProduct.getStock()) + baseUnitName);
        } else {
            return context.getString(R.string.adapter_stock, "***");
        }
    }

    //绑定属性
    private void bindAttributes(Cursor cursor, Holder holder) {
        // Reads the attribute columns under their "product." names and applies the same skip rule
        // for null, empty and "y"/"n". When nothing remains, extTv becomes INVISIBLE, which keeps
        // its space in the row.
        String attribute1 = cursor.getString(cursor.getColumnIndex("product.attribute1"));
        String attribute2 = cursor.getString(cursor.getColumnIndex("product.attribute2"));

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
            holder.extTv.setText(sb.toString());
            holder.extTv.setVisibility(View.VISIBLE);
        } else {
            holder.extTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * product is the last object passed to bindProduct, which bindView compares to avoid reloading
     * the image and name.
     */
    class Holder {
        @Bind(R.id.img)
        NetworkImageView img;
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.ext_tv)
        TextView extTv;
        @Bind(R.id.checked_stock_tv)
        TextView checkedStockTv;
        @Bind(R.id.original_stock_tv)
        TextView originalStockTv;
        @Bind(R.id.name_cnt_ll)
        LinearLayout nameCntLl;
        @Bind(R.id.new_stock_tv)
        TextView newStockTv;
        @Bind(R.id.root_rl)
        RelativeLayout rootRl;

        Product product;

        Holder(View v) {
            ButterKnife.bind(this, v);
        }

        /**
         * Takes images with the product's barcode and isCover "1"; among those with a non-empty
         * path, the last one wins, with its path converted by BitmapUtils.
         */
        private void loadImage(Product product) {
            List<SdkProductImage> imgs = imageHelper.query("barcode=? AND isCover=?", new String[]{product.getSdkProduct().getBarcode(), "1"});
            SdkProductImage cover = null;

            if (imgs.size() > 0) {
                for (SdkProductImage productImage : imgs) {
                    if (productImage.getPath() != null && !productImage.getPath().equals("")) {
                        productImage.setPath(BitmapUtils.convertImagePath(productImage.getPath()));
                        cover = productImage;
                    }
                }
            }

            // The image view's tag holds the last loaded path, so the URL is set only when the
            // path changes. With no path, both the URL and the tag are cleared, and the
            // placeholder resources cover the empty and failed states.
            String beforePic = (String) img.getTag();
            img.setDefaultImageResId(R.drawable.product_bg_small);
            img.setErrorImageResId(R.drawable.product_bg_small);
            String path = cover != null ? cover.getPath() : null;
            if (StringUtils.isNullOrEmpty(path)) {
                img.setImageUrl(null, PosApplication.getImageLoader());
                img.setTag(null);
            } else if (StringUtils.isNullOrEmpty(beforePic) || !beforePic.equals(cover.getPath())) {
                // The full URL is the configured image host followed by the cover path.
                String url = ApiConfig.getImageHostUrl() + cover.getPath();
                img.setImageUrl(url, PosApplication.getImageLoader());
                img.setTag(cover.getPath());
            }

        }

        void bindProduct(Product product) {
            loadImage(product);

            SdkProduct sdkProduct = product.getSdkProduct();
            // For clothing shops the name is joined with each non-empty attribute by "-", for
            // example "Shirt", "Red", "" gives "Shirt-Red"; other shops show the plain name.
            if (RamStatic.isClothingIndustry()) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(sdkProduct.getName());

                if (!TextUtils.isEmpty(sdkProduct.getAttribute1())) {
                    stringBuilder.append("-")
                            .append(sdkProduct.getAttribute1());
                }
                if (!TextUtils.isEmpty(sdkProduct.getAttribute2())) {
                    stringBuilder.append("-")
                            .append(sdkProduct.getAttribute2());
                }
                nameTv.setText(stringBuilder.toString());
            } else {
                nameTv.setText(sdkProduct.getName());
            }
            // Stored last, after image and name are bound, so bindView's comparison sees the
            // product only once binding has finished.
            this.product = product;
        }
    }
}
