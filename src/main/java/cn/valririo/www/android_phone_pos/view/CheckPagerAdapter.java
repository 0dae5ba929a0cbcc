/*
 * Supplies a fixed list of framework fragments to a ViewPager. Each fragment is added to the
 * pager's container the first time its page is needed and is never removed. setPrimaryItem keeps
 * each fragment's user-visible hint in step with the current page.
 */
package cn.valririo.www.android_phone_pos.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of (framework) fragments for a ViewPager; every page stays attached.
 */
public class CheckPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private final List<Fragment> fragments;

    public CheckPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        // A fragment that is already attached is returned as it is, so it keeps its view and
        // state.
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(container.getId(), fragment, "page" + position);
            transaction.commitAllowingStateLoss();
            // Running the add at once creates the fragment's view before the ViewPager calls
            // isViewFromObject. Otherwise the page would have no view to match.
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages stay attached.
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is matched by its fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Only the fragment at position gets true, and all the others get false.
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setUserVisibleHint(i == position);
        }
    }
}
