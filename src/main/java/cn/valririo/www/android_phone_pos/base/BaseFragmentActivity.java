package cn.valririo.www.android_phone_pos.base;

import android.support.v4.app.FragmentActivity;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;

/**
 * Base of screens that show their pages as fragments in the content_ll container.
 */
public class BaseFragmentActivity extends FragmentActivity {

    protected BaseFragment2 currentFragment;

    /** Shows the fragment in content_ll on the back stack and makes it the current one. */
    public void showFragment(BaseFragment2 fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_ll, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
        currentFragment = fragment;
    }
}
