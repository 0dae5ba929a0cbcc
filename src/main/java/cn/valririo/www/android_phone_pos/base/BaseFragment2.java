package cn.valririo.www.android_phone_pos.base;

import android.support.v4.app.Fragment;

/**
 * Base of the support-library fragments shown by BaseFragmentActivity.
 */
public class BaseFragment2 extends Fragment {

    /** True when the fragment consumed the back key. */
    public boolean handleBackPressed() {
        return false;
    }
}
