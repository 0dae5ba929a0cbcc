/*
 * Shows one list row per promotion combo group and reports taps to the hosting screen through
 * ComboGroupListener. getView recycles a row together with its ViewHolder. It rebinds name, price
 * and image only when the holder last showed a different position. The quantity badge and delete
 * area are recomputed on every call from the shared RamStatic.loginData.groupProducts list. Row
 * taps and delete taps pass the row position to the listener; row taps also pass null and the
 * row's image view.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.List;

public class ComboGroupAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Backing list read by position. It may be null, in which case getCount reports zero rows.
     */
    private List<SdkPromotionComboGroup> groups;
    /**
     * Receives row and delete taps. Each call site checks it for null, so with a null listener
     * taps do nothing.
     */
    private ComboGroupListener listener;
    private Context context;

    public ComboGroupAdapter(Context context, List<SdkPromotionComboGroup> groups, ComboGroupListener listener) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groups = groups;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty rather than failing.
        if (groups == null) {
            return 0;
        }
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SdkPromotionComboGroup group = groups.get(position);
        // Reuses the recycled row when one is passed in; otherwise inflates the row layout without
        // attaching it, since the ListView attaches the returned view itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_main_product, parent, false);
        }

        // The holder lives in the row's tag, so a recycled row keeps the child views it already
        // looked up, and findViewById runs once per inflated row.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.bindViews(convertView);
            convertView.setTag(holder);
        }
        // Skips rebinding text and image when this recycled row already shows the same position. A
        // new holder starts at -1, so its first use always binds.
        if (holder.position != position) {
            holder.bindPosition(position);
        }

        group = groups.get(position);
        BigDecimal allCnt = BigDecimal.ZERO;
        // Sums groupQty over entries without a main product whose group uid equals this combo's
        // uid. For example, entries of 1 and 2 show "x3".
        for (GroupProduct groupProduct : RamStatic.loginData.groupProducts) {
            if (groupProduct.getMainProduct() == null) {
                Long mainProUid = groupProduct.getGroupUid();
                if (mainProUid != null && (mainProUid.longValue() == group.getUid())) {
                    allCnt = allCnt.add(groupProduct.getGroupQty());
                }
            }
        }
        AppLogger.log("GGGGGG allCnt = " + allCnt);
        // With a positive total the badge shows the count and the delete area is shown and wired.
        // With zero both are hidden, which also resets a recycled row that showed a badge before.
        if (allCnt.compareTo(BigDecimal.ZERO) > 0) {
            holder.countTv.setText("x" + NumberUtils.format(allCnt));
            holder.countTv.setVisibility(View.VISIBLE);
            holder.delIv.setImageResource(R.drawable.del);
            holder.delLl.setVisibility(View.VISIBLE);
            // A new listener is made on each getView, so the captured position matches the row's
            // current position after recycling.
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

        // The anonymous listener needs a final copy of the holder; the tapped row's image view is
        // passed along with the position.
        final ViewHolder holderForClick = holder;
        holder.rootLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, null, holderForClick.img);
                }
            }
        });
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Fills name and price for the row at position. The price is shown as a range unless the max
     * price is present and numerically equal to the min. With min 10 and max 15 the text is the
     * currency symbol, the formatted 10, a tilde, the symbol again and the formatted 15.
     */
    private void bindView(int position, ViewHolder holder) {
        SdkPromotionComboGroup group = groups.get(position);
        BigDecimal minActuralPrice = group.getComboPrice();
        BigDecimal maxActuralPrice = group.getComboPriceMax();

        String actualPrice = NumberUtils.format(minActuralPrice);

        holder.nameTv.setText(group.getComboName());
        // BigDecimal.compareTo ignores scale, so 10.0 and 10.00 count as equal and are printed
        // as a single price.
        if (maxActuralPrice == null || minActuralPrice.compareTo(maxActuralPrice) != 0) {
            holder.priceTv.setText(AppConstants.currencySymbol + NumberUtils.format(minActuralPrice) + "~" + AppConstants.currencySymbol + NumberUtils.format(maxActuralPrice));
        } else {
            holder.priceTv.setText(AppConstants.currencySymbol + actualPrice);
        }
    }

    /**
     * Caches the row's child views and the position they were last bound to. It is an inner class
     * because its methods read the adapter's groups.
     */
    private class ViewHolder {
        TextView countTv;
        TextView nameTv;
        TextView priceTv;
        NetworkImageView img;
        LinearLayout rootLl;
        LinearLayout delLl;
        ImageView delIv;
        ImageView outOfStockIv;

        /**
         * Position last bound by bindPosition; -1 means the holder has never been bound.
         */
        int position = -1;

        void bindViews(View view) {
            rootLl = (LinearLayout) view.findViewById(R.id.root_ll);
            countTv = (TextView) view.findViewById(R.id.cnt);
            img = (NetworkImageView) view.findViewById(R.id.img);
            nameTv = (TextView) view.findViewById(R.id.name_tv);
            priceTv = (TextView) view.findViewById(R.id.price_tv);
            delLl = (LinearLayout) view.findViewById(R.id.del_ll);
            delIv = (ImageView) view.findViewById(R.id.del);
            outOfStockIv = (ImageView) view.findViewById(R.id.out_of_store_iv);
        }

        /**
         * The position is recorded only after the text and image are set.
         */
        void bindPosition(int position) {
            bindView(position, this);
            loadImage(position);
            this.position = position;
        }

        /**
         * 加载图片
         *
         * @param position
         */
        public void loadImage(int position) {
            String url = groups.get(position).getDefaultImagePath();

            // 设置占位符
            img.setDefaultImageResId(UiHelper.getComboBgSmallRes());
            img.setErrorImageResId(UiHelper.getComboBgSmallRes());

            // The view's tag holds the relative path of the last request, not the full URL built
            // below. A recycled row therefore asks the loader again only when the relative path
            // differs, and an empty path clears both image and tag so the placeholder shows.
            String loadedUrl = (String) img.getTag();

            // 没有图片地址，显示占位符
            if (StringUtils.isEmpty(url)) {
                img.setImageUrl(null, PosApplication.getImageLoader());
                img.setTag(null);
            } else if (StringUtils.isEmpty(loadedUrl) || !loadedUrl.equals(url)) {// 图片地址变化时加载图片
                // The image base URL from ApiConfig is prepended only for the request; the tag
                // keeps the relative form for the next comparison.
                String fullUrl = ApiConfig.getImageBaseUrl() + url;
                img.setImageUrl(fullUrl, PosApplication.getImageLoader());
                img.setTag(url);
            }
        }
    }
}
