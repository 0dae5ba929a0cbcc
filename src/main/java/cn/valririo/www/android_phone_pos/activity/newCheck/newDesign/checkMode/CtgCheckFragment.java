/*
 * Fragment for stock-taking by category: a left list shows categories and a right list shows the
 * products of the chosen category. Products come from a database cursor for the current plan and
 * participant held in StockTakingSession. Tapping a category with children in
 * StockTakingSession.childCategoryMap opens a popup whose choice replaces the product list.
 * showCategoryProducts records the selection, closes the old cursor, loads a new one and attaches
 * an adapter chosen by the host CheckingModeActivity's checkType; refreshAdapters reuses that
 * adapter when the fragment becomes visible again. The host activity must be a
 * CheckingModeActivity, since it is cast to one throughout.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.activity.main.CategoryAdapter;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckCtgProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.LackCtgProductCursorAdapter;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.android_phone_pos.view.CategoryPopup;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.CategoryDao2;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CtgCheckFragment extends BaseFragment {

    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.product_ls_header_tv)
    TextView productLsHeaderTv;
    @Bind(R.id.product_ls)
    ListView productLs;

    /**
     * Category uids passed in through newInstance; null, empty or a first entry of -999 means the
     * plan's own scope decides the categories.
     */
    private List<Long> ctgUids;
    ProductDao productManager = ProductDao.getInstance();
    /**
     * Categories in the left list, in the same order as categoryAdapter, so a list position
     * indexes it directly.
     */
    private List<SdkCategoryOption> categoryOptions;
    private CategoryAdapter categoryAdapter;
    /**
     * Set by showCategoryProducts; refreshAdapters does nothing while it is null.
     */
    private SdkCategoryOption selectedCategoryOption;
    CategoryPopup subcategoryPopup = new CategoryPopup() {

        @Override
        protected void onCategorySelected(String name, final SdkCategoryOption categoryOption) {
            // The e-shop display name is used when present, otherwise the category's own name, so
            // the header reads e.g. "Drinks > Juice".
            String displayName = categoryOption.geteShopDisplayName();
            if (StringUtils.isNullOrEmpty(displayName)) {
                displayName = categoryOption.getSdkCategory().getName();
            }

            productLsHeaderTv.setText(name + " > " + displayName);
            productLsHeaderTv.setVisibility(View.VISIBLE);

            // Loading is posted to the UI thread queue, so it runs after this popup callback has
            // returned.
            ctgLs.post(new Runnable() {
                @Override
                public void run() {
                    showCategoryProducts(categoryOption);
                    if (productLs.getVisibility() == View.VISIBLE) {
                        // The footer is removed before the count is read and then added back, so
                        // the list never carries it twice. With no rows it shows the no-product
                        // text and is added with a false flag; otherwise it shows the list-end
                        // text and is added with true.
                        productLs.removeFooterView(footerView);
                        if (productLs.getAdapter().getCount() == 0) {
                            footerTextView.setText(R.string.category_no_product);
                            UiHelper.addFooterWithClick(productLs, 60, footerView, false);
                        } else {
                            footerTextView.setText(R.string.list_end);
                            UiHelper.addFooterWithClick(productLs, 60, footerView, true);
                        }
                    }
                }
            });
        }
    };
    private CheckCtgProductCursorAdapter checkProductAdapter;
    private LackCtgProductCursorAdapter lackProductAdapter;
    /**
     * Cursor behind the product list; this fragment owns it and closes it in clearProductList.
     */
    private Cursor productCursor;
    private TextView footerTextView;
    private View footerView;

    public CtgCheckFragment() {

    }

    /**
     * Stores the uid list in the arguments bundle; the cast requires the list object to implement
     * Serializable.
     */
    public static CtgCheckFragment newInstance(List<Long> ctgUids) {
        CtgCheckFragment fragment = new CtgCheckFragment();
        Bundle args = new Bundle();
        args.putSerializable("ctgUids", (Serializable) ctgUids);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_ctg_check, container, false);
        ButterKnife.bind(this, rootView);
        ctgUids = (List<Long>) getArguments().getSerializable("ctgUids");
        // With no explicit uids the categories come from the current plan's scopes. For scope keys
        // 12 and 34 the query filter becomes "uid IN (12,34)" once the trailing comma is dropped.
        if (ctgUids == null || ctgUids.size() == 0 || ctgUids.get(0) == -999) {
            List<SyncStockTakingPlanScope> scope = StockTakingSession.currentPlan.getScopes();
            if (ListUtils.isNotEmpty(scope)) {
                categoryOptions = new ArrayList<>(scope.size());
                StringBuilder sb = new StringBuilder(256);
                for (SyncStockTakingPlanScope scopeId : scope) {
                    sb.append(scopeId.getEntityKey());
                    sb.append(",");
                }
                sb.deleteCharAt(sb.length() - 1);

                List<SdkCategory> categories = CategoryDao2.getInstance().queryCategories("uid IN (" + sb + ")", null);
                categoryOptions = new ArrayList<>(categories.size());
                for (SdkCategory category : categories) {
                    categoryOptions.add(CategoryDao2.toCategoryOption(category));
                }
            } else {
                // 读取分类信息
                RamStatic.loginData.loadCategories();
                // A plan without scopes falls back to every category loaded into the login data.
                categoryOptions = RamStatic.loginData.getCategoryOptions(false, false);
            }
        } else {
            // Explicit uids are queried the same way; the list order follows what queryCategories
            // returns, not the order of ctgUids.
            categoryOptions = new ArrayList<>(ctgUids.size());
            StringBuilder sb = new StringBuilder(256);
            for (long uid : ctgUids) {
                sb.append(uid);
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);

            List<SdkCategory> categories = CategoryDao2.getInstance().queryCategories("uid IN (" + sb + ")", null);
            categoryOptions = new ArrayList<>(categories.size());
            for (SdkCategory category : categories) {
                categoryOptions.add(CategoryDao2.toCategoryOption(category));
            }
        }

        // The footer is inflated once and reused, being removed and re-added whenever the product
        // list changes.
        footerView = inflater.inflate(R.layout.list_footer, productLs, false);
        footerTextView = (TextView) footerView.findViewById(R.id.tv);

        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The uid is read from the fragment's categoryOptions field; the local list
                // declared next shadows that field and holds only the tapped category's children.
                long ctgUid = categoryOptions.get(position).getSdkCategory().getUid();
                List<SdkCategoryOption> categoryOptions = StockTakingSession.childCategoryMap.get(ctgUid);
                if (ListUtils.isNotEmpty(categoryOptions)) {
                    AppLogger.log("showSubcategoryPop");
                    subcategoryPopup.show(getActivity(), view, position, categoryOptions);
                } else {
                    productLsHeaderTv.setVisibility(View.GONE);
                }
                // The products of the tapped top category are shown at once; a later popup choice
                // replaces them through onCategorySelected.
                categoryAdapter.setSelectedPosition(position);
                selectCategory(position);
                if (productLs.getVisibility() == View.VISIBLE) {
                    productLs.removeFooterView(footerView);
                    if (productLs.getAdapter().getCount() == 0) {
                        footerTextView.setText(R.string.category_no_product);
                        UiHelper.addFooterWithClick(productLs, 60, footerView, false);
                    } else {
                        footerTextView.setText(R.string.list_end);
                        UiHelper.addFooterWithClick(productLs, 60, footerView, true);
                    }
                }
            }
        });
        // The adapter also receives the current plan and participant uids, so both must be set in
        // the session before the view is created.
        categoryAdapter = new CategoryAdapter(getActivity(), categoryOptions, StockTakingSession.currentPlan.getUid(), StockTakingSession.currentParticipant.getUid());
        ctgLs.setAdapter(categoryAdapter);


        productLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rapid repeated taps are dropped before any lookup.
                if (ViewUtils.isFastDoubleClick()) {
                    return;
                }

                AppLogger.log("productLs onItemClick = " + position);
                // The row id the list reports is looked up as a product id; an unknown id shows a
                // toast instead of starting a check.
                SdkProduct product = productManager.getProduct(id);
                if (product == null) {
                    System.out.println("clickAddProduct product not found: " + id);
                    showToast(R.string.product_not_found);
                    return;
                }

                ((CheckingModeActivity) getActivity()).checkProduct(product, true);
            }
        });
        // 如果有数据，默认选择第一个分类
        if (ListUtils.isNotEmpty(categoryOptions)) {
            // Posting the click lets the list attach its adapter first; the click then takes the
            // same path as a user tap on position 0.
            ctgLs.post(new Runnable() {
                @Override
                public void run() {
                    ctgLs.performItemClick(null, 0, 0);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The product list and its cursor are released before the views are unbound, while
        // productLs is still set.
        clearProductList();
        ButterKnife.unbind(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only the change to visible reloads data.
        if (isVisibleToUser) {
            refreshAdapters();
        }
    }

    public void refreshAdapters() {
        AppLogger.log("CtgCheckFragment onCaculateEvent");
        // Reloads the last chosen category and puts the new cursor into the adapter that matches
        // checkType, which is the one showCategoryProducts created; the category list is redrawn
        // too.
        if (selectedCategoryOption != null) {
            loadProductCursor();
            if (((CheckingModeActivity) getActivity()).checkType == 1) {
                lackProductAdapter.changeCursor(productCursor);
            } else {
                checkProductAdapter.changeCursor(productCursor);
            }
            categoryAdapter.notifyDataSetChanged();
        }
    }

    private void clearProductList() {
        // The adapter is detached before the cursor closes, so the list no longer reads from it.
        productLs.setAdapter(null);
        if (productCursor != null && !productCursor.isClosed()) {
            productCursor.close();
            productCursor = null;
        }
    }

    private void loadProductCursor() {
        List<Long> ctgUids = new ArrayList<>();
        // The selected uid always comes first. A category whose parentUid is not 0 also brings in
        // the uids from getChildCategoryUids, e.g. 20 with children 21 and 22 gives [20, 21, 22].
        ctgUids.add(selectedCategoryOption.getSdkCategory().getUid());

        if (selectedCategoryOption.getSdkCategory().getParentUid() != 0) {
            ctgUids.addAll(productManager.getChildCategoryUids(ctgUids.get(0)));
        }
        // The boolean argument is true when checkType is 1 or the plan type is 4.
        productCursor = ProductDao.getInstance().queryCategoryProducts(
                StockTakingSession.currentPlan.getUid(),
                StockTakingSession.currentParticipant.getUid(),
                (((CheckingModeActivity) getActivity()).checkType == 1) || StockTakingSession.currentPlan.getPlanType() == 4,
                ctgUids);
    }

    /**
     * 显示某个分类的商品
     */
    private void showCategoryProducts(SdkCategoryOption categoryOption) {
        // The steps run in this order: the selection is recorded, the previous cursor is closed,
        // and a new cursor is loaded before the adapter that reads it is built.
        selectedCategoryOption = categoryOption;
        clearProductList();
        loadProductCursor();

        // checkType 1 selects the lack adapter, and any other value selects the check adapter.
        if (((CheckingModeActivity) getActivity()).checkType == 1) {
            lackProductAdapter = new LackCtgProductCursorAdapter(getActivity(), productCursor, false);
            productLs.setAdapter(lackProductAdapter);
        } else {
            checkProductAdapter = new CheckCtgProductCursorAdapter(getActivity(), productCursor, false);
            productLs.setAdapter(checkProductAdapter);
        }

    }

    /**
     * 选择当前索引的分类
     */
    private void selectCategory(int position) {
        // position must be a valid index into categoryOptions.
        showCategoryProducts(categoryOptions.get(position));
    }
}
