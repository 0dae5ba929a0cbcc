/*
 * Shows the products chosen for a wholesale order as list rows, each with name, quantity, price,
 * attributes and warnings. getView reuses rows and binds a product through the inner holder only
 * when the row shows a different product instance. The plus and minus buttons share one listener,
 * which reads the row position and button type from view tags. It then writes the changed quantity
 * back to RamStatic.loginData by position, or removes the product when the quantity reaches zero.
 * The product list is a copy taken in the constructor, while stock and missing-product lists come
 * from the caller.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 批发下单 收银主界面已选商品adapter
 */
public class WholeSaleListAdapter extends BaseAdapter {
    /**
     * Snapshot of the order's products, indexed by the same positions used in loginData updates.
     */
    private List<Product> products;
    /**
     * Products flagged as not existing; a row whose uid matches one shows the no_exits_plu
     * warning.
     */
    private List<Product> pluProducts;
    /**
     * Stock levels checked against each row's quantity to show a low-stock warning.
     */
    private List<ProductStock> productStocks;
    private LayoutInflater inflater;
    private Activity activity;

    @Override
    public int getCount() {
        if (products != null) {
            return products.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int positon) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0L;
    }

    /**
     * Rebinds only when the holder's product is a different object (reference comparison), so a
     * reused row showing the same instance keeps its current text.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Product product = products.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_whole_sale_product, parent, false);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        if (holder == null) {
            holder = new ViewHolder(convertView);
        }

        if (holder.product == null || holder.product != product) {
            holder.bindProduct(position, product);
            convertView.setTag(holder);
        }

        return convertView;
    }

    /**
     * Holds the row widgets and the product last bound, which getView compares to skip redundant
     * rebinding.
     */
    class ViewHolder {
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.subtract_iv)
        ImageView subtractIv;
        @Bind(R.id.qty_ll)
        LinearLayout qtyLl;
        @Bind(R.id.qty_et)
        EditText qtyEt;
        @Bind(R.id.add_iv)
        ImageView addIv;
        @Bind(R.id.attrs_tv)
        TextView attrsTv;
        @Bind(R.id.stock_tv)
        TextView stockTv;
        @Bind(R.id.current_price_tv)
        TextView currentPrice;
        @Bind(R.id.old_price_tv)
        TextView oldPrice;
        @Bind(R.id.gift_tv)
        AutofitTextView giftTv;

        Product product;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Position is stored in the button tags, so the click listener can find the product
         * without holding the holder.
         */
        public void bindProduct(int position, Product product) {
            this.product = product;
            SdkProduct sdkProduct = product.getSdkProduct();

            nameTv.setText(sdkProduct.getName());
            qtyEt.setText(product.getQty() + "");
            currentPrice.setText(AppConstants.currencySymbol + NumberUtils.format(product.getAmount()));

            //检查是否有赠送
            boolean hasGift = false;
            // Takes the first pending product with the same barcode, and only when this product's
            // manual discount equals NO_DISCOUNT. It shows that pending product's quantity as the
            // gift amount.
            for (Product pdt : SellingManager.pendingProducts) {
                if (pdt.getSdkProduct().getBarcode().equals(product.getSdkProduct().getBarcode()) && product.getManualDiscount().compareTo(NumberUtils.NO_DISCOUNT) == 0) {
                    hasGift = true;
                    giftTv.setText(activity.getString(R.string.wholesale_gift_qty) + NumberUtils.format(pdt.getQty()));
                    break;
                }
            }
            giftTv.setVisibility(hasGift ? View.VISIBLE : View.GONE);

            updateOldPrice(product);

            // Joins attribute4 and attribute1 with a space. For example, "Red" and "XL" give "Red
            // XL", while "Red" with "Y" gives "Red " because a y or n value is dropped in any
            // case.
            String attributes = "";
            String attribute1 = sdkProduct.getAttribute1();
            if (sdkProduct.getAttribute4() != null && sdkProduct.getAttribute4().length() > 0) {
                attributes = sdkProduct.getAttribute4() + " ";
            }
            // y/n 属性值不显示
            if (attribute1 != null && !attribute1.equals("") && !attribute1.equalsIgnoreCase("y")
                    && !attribute1.equalsIgnoreCase("n")) {
                attributes = attributes + attribute1;
            }
            if (!StringUtils.isNullOrEmpty(attributes)) {
                attrsTv.setText(attributes);
                attrsTv.setVisibility(View.VISIBLE);
            } else {
                attrsTv.setVisibility(View.GONE);
            }

            // 库存不足提示
            stockTv.setVisibility(View.GONE);
            // The warning is hidden first because rows are reused. Each stock entry with the same
            // uid and a stock below the quantity sets the text, so the last match wins; stock 2
            // against quantity 5 shows the stock label with 2.
            if (productStocks != null && productStocks.size() > 0) {
                for (ProductStock productStock : productStocks) {
                    if (productStock.getProductUid() == sdkProduct.getUid() && productStock.getStock().compareTo(product.getQty()) < 0) {
                        stockTv.setVisibility(View.VISIBLE);
                        stockTv.setText(activity.getString(R.string.stock) + NumberUtils.format(productStock.getStock()));
                    }
                }
            }
            // 商品不存在提示
            if (pluProducts != null && pluProducts.size() > 0) {
                // Runs after the stock check, so a missing-product match replaces any low-stock
                // text on the same row.
                for (Product pdt : pluProducts) {
                    if (pdt.getSdkProduct().getUid() == sdkProduct.getUid()) {
                        stockTv.setVisibility(View.VISIBLE);
                        stockTv.setText(activity.getString(R.string.no_exits_plu));
                    }
                }
            }

            // Listener and tags are set on every bind, so recycled buttons always carry the
            // current position.
            subtractIv.setTag(R.id.tag_position, position);
            subtractIv.setTag(R.id.tag_type, TYPE_SUBTRACT);
            addIv.setTag(R.id.tag_position, position);
            addIv.setTag(R.id.tag_type, TYPE_ADD);

            subtractIv.setOnClickListener(clickListener);
            addIv.setOnClickListener(clickListener);
        }

        /**
         * Returns false and hides the label when old prices are hidden, the discount list is null,
         * or NONE is its only entry. Otherwise it shows qty × (sellPrice + sum of tag values)
         * struck through. For example, sell price 10, tags "2" and "1.5", and quantity 3 give 13.5
         * × 3 = 40.5.
         */
        private boolean updateOldPrice(Product product) {
            List<DiscountType> discountTypes = product.getDiscountTypes();

            if (ViewUtils.isOldPriceHidden()
                    || discountTypes == null
                    || (discountTypes.size() == 1 && discountTypes.contains(DiscountType.NONE))) {
                oldPrice.setText("");
                oldPrice.setVisibility(View.GONE);
                return false;
            }
            // sellPrice + attribute
            BigDecimal sp = product.getSdkProduct().getSellPrice();
            BigDecimal attribute = BigDecimal.ZERO;
            List<SdkProductAttribute> tags = product.getTags();
            if (ListUtils.isNotEmpty(tags)) {
                for (SdkProductAttribute attributeVO : tags) {
                    attribute = attribute.add(NumberUtils.parseDecimal(attributeVO.getAttributeValue()));
                }
            }
            BigDecimal base = sp.add(attribute);
            BigDecimal old = product.getQty().multiply(base);
            oldPrice.setText(AppConstants.currencySymbol + NumberUtils.format(old));
            oldPrice.setVisibility(View.VISIBLE);
            oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中划线

            return true;
        }
    }

    /**
     * Values stored under tag_type on the buttons; TYPE_NONE is never assigned to a button here.
     */
    final int TYPE_SUBTRACT = -1;
    final int TYPE_NONE = 0;
    final int TYPE_ADD = 1;

    /**
     * Ignores rapid repeat clicks and views without both tags before changing any quantity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ViewUtils.isFastClick()) {
                return;
            }

            Integer position = (Integer) view.getTag(R.id.tag_position);
            if (position == null) {
                return;
            }
            Integer type = (Integer) view.getTag(R.id.tag_type);
            if (type == null) {
                return;
            }

            // Position indexes both the snapshot and loginData's product list, so the two must be
            // in the same order.
            Product p = products.get(position);
            SdkProduct sdkProduct = p.getSdkProduct();
            BigDecimal qty = p.getQty();
            BigDecimal customerBaseQuantity = RamStatic.getCustomerBaseQuantity(sdkProduct);

            // Minus steps down by the customer base quantity, clamping at zero. With base 2,
            // quantity 5 becomes 3 and quantity 1 becomes 0. Plus adds the base only if the result
            // stays within MAX_QTY, otherwise the quantity is unchanged.
            if (type == TYPE_SUBTRACT) {
                if (qty.compareTo(customerBaseQuantity) >= 0) {
                    qty = qty.subtract(customerBaseQuantity);
                } else {
                    qty = BigDecimal.ZERO;
                }
            } else if (type == TYPE_ADD && qty.add(customerBaseQuantity).compareTo(NumberUtils.MAX_QTY) <= 0) {
                qty = qty.add(customerBaseQuantity);
            }

            // Any positive quantity, including an unchanged one after a refused plus, is written
            // back with setProductAt.
            if (qty.compareTo(BigDecimal.ZERO) > 0) {
                p.setQty(qty);
                RamStatic.loginData.setProductAt(p, position);
                return;
            }

            // 移除
            RamStatic.loginData.removeProductAt(position);
            // Removal from loginData happens first, then ProductRemover is told about the removed
            // product.
            ProductRemover.onRemoved(p);
        }
    };

    /**
     * Copies the current product list, so later changes in loginData appear only in a newly built
     * adapter.
     */
    public WholeSaleListAdapter(Activity activity, List<ProductStock> productStocks, List<Product> pluProducts) {
        this.activity = activity;
        this.products = new ArrayList<>(RamStatic.loginData.state.products);
        this.productStocks = productStocks;
        this.pluProducts = pluProducts;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the snapshot itself, not a copy, so changes through it affect what getView and the
     * click listener see.
     */
    public List<Product> getProducts() {
        return products;
    }
}
