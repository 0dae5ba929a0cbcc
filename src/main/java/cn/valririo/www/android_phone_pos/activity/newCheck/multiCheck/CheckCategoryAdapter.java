/*
 * Adapts a list of category options to rows that show the category name, its checked count and the
 * total to check. Checked counts come from the map passed in, and totals come from
 * StockTakingSession.categoryCountMap. When includeChildren is set, each row also adds the totals
 * and checked counts of the children listed in StockTakingSession.childCategoryMap. Rows are
 * recycled through a ViewHolder kept in the view's tag, which remembers the position it last
 * showed.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.HashMap;
import java.util.List;

public class CheckCategoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SdkCategoryOption> categoryOptions;
    /**
     * Keyed by category uid; a missing or null entry counts as zero checked.
     */
    private HashMap<Long, Integer> checkedCounts;
    private boolean includeChildren;

    public CheckCategoryAdapter(Context ctx, List<SdkCategoryOption> categoryOptions,
                                HashMap<Long, Integer> checkedCounts, boolean includeChildren) {
        super();
        this.categoryOptions = categoryOptions;
        this.checkedCounts = checkedCounts;
        this.includeChildren = includeChildren;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return categoryOptions.size();
    }

    /**
     * Returns null rather than the option, so callers index the option list themselves, as
     * CheckCtgActivity does.
     */
    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_product_check_ctg_new, parent, false);
        }

        // The tag holds the ViewHolder on a reused row and is null on a freshly inflated one.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        if (holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Rebinds only when this row last showed a different position; a row reused for the same
        // position keeps its earlier text.
        if (holder.position != pos) {
            holder.bindItem(pos);
        }

        return convertView;
    }

    class ViewHolder {
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.checked_tv)
        TextView checkedTv;
        @Bind(R.id.qty_tv)
        TextView qtyTv;
        @Bind(R.id.arrow_iv)
        ImageView arrowIv;
        /**
         * -1 matches no real position, so the first getView on a new holder always binds.
         */
        int position = -1;

        ViewHolder(View contentView) {
            ButterKnife.bind(this, contentView);
        }

        void bindItem(int pos) {
            SdkCategoryOption categoryOption = categoryOptions.get(pos);
            long categoryUid = categoryOption.getSdkCategory().getUid();
            nameTv.setText(categoryOption.getSdkCategory().getName());
            // Null when the map has no entry for this uid.
            Integer checkedCnt = checkedCounts.get(categoryUid);

            // The row with uid -999 hides its arrow, and every other row shows it.
            if (categoryUid == -999) {
                arrowIv.setVisibility(View.GONE);
            } else {
                arrowIv.setVisibility(View.VISIBLE);
            }

            Long totalCk = StockTakingSession.categoryCountMap.get(categoryUid);
            if (totalCk == null) {
                totalCk = 0L;
            }
            // Sums one level only: each listed child adds its own total and checked count, and
            // grandchildren are not visited. Example: a parent with total 10 and 3 checked, plus
            // children with totals 5 and null and checked 2 and 0, gives 3+2 checked over 10+5,
            // shown as "5" and "/15".
            if (includeChildren) {
                List<SdkCategoryOption> childCategoryOptions = StockTakingSession.childCategoryMap.get(categoryUid);
                if (ListUtils.isNotEmpty(childCategoryOptions)) {
                    for (SdkCategoryOption option : childCategoryOptions) {
                        Long total2 = StockTakingSession.categoryCountMap.get(option.getCategoryUid());
                        if (total2 != null) {
                            totalCk += total2;
                        }

                        Integer checkedCnt2 = checkedCounts.get(option.getCategoryUid());
                        if (checkedCnt2 != null && checkedCnt2 > 0) {
                            if (checkedCnt == null) {
                                checkedCnt = checkedCnt2;
                            } else {
                                checkedCnt += checkedCnt2;
                            }
                        }
                    }
                }
            }
            // Null and zero both render as "0"; the total is shown the same way in both branches.
            if (checkedCnt == null || checkedCnt == 0) {

                checkedTv.setText("0");
                qtyTv.setText("/" + totalCk);
            } else {
                checkedTv.setText("" + checkedCnt);
                qtyTv.setText("/" + totalCk);
            }

            // Recorded after binding so that a later getView for the same position can skip the
            // work.
            this.position = pos;
        }
    }
}
