// Stands in for the view lookup that the Gradle-only kotlin-android-extensions plugin compiles into its synthetic view properties.
package kotlinx.android.synthetic;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

public final class SyntheticViews {

    private SyntheticViews() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /** Null while the fragment has no view, as with the plugin. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Fragment fragment, int id) {
        View view = fragment.getView();
        return view == null ? null : (T) view.findViewById(id);
    }
}
