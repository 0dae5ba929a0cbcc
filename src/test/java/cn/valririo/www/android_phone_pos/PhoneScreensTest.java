/*
 * Drives the app under Robolectric from the welcome screen through login, cashier sign-in and a
 * first sale, tapping each control with real touch events at its centre. After each step it checks
 * that the visible controls have a size and lie inside the root view, then follows the activity
 * the tap started by way of next(). The test starts a local CloudServer, and tearDown stops it
 * after running LoginAndMainTest's own cleanup. touch, row and the tree walk controlsOnScreen all
 * rely on onScreen for their visibility and bounds checks.
 */
package cn.valririo.www.android_phone_pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import cloud.CloudServer;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.SellingManager;

/** The way in from the start by touch on a phone of 360 x 740 dp: every control on it has a size and lies on the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreensTest {

    @After
    public void tearDown() throws Exception {
        // The other test class's cleanup runs first and the server is stopped last.
        new LoginAndMainTest().tearDown();
        CloudServer.stop();
    }

    @Test
    public void fromTheStartEachScreenNearItShowsItsControlsAndAnswersTouches() throws Exception {
        CloudServer.start();
        // The welcome screen starts the login screen itself, so next() opens whatever it started.
        Activity login = next(LoginAndMainTest.open(WelcomeActivity.class, null));
        ((TextView) login.findViewById(R.id.account_name_et)).setText("shop1");
        ((TextView) login.findViewById(R.id.account_psw_et)).setText("123456");
        touch(login.findViewById(R.id.login_btn));
        // Waits until login finishes, so the main screen's intent has already been started when
        // next() reads it.
        LoginAndMainTest.await(login::isFinishing);
        MainActivity main = (MainActivity) next(login);

        // The cashier sign-in dialog is the newest dialog shown once the main screen opens.
        Dialog signIn = ShadowDialog.getLatestDialog();
        controlsOnScreen(signIn.getWindow().getDecorView());
        ((TextView) signIn.findViewById(R.id.job_number_tv)).setText("1001");
        ((TextView) signIn.findViewById(R.id.password_tv)).setText("1234");
        touch(signIn.findViewById(R.id.ok_btn));
        // Sign-in succeeded only if job number 1001 resolved to this cashier.
        assertEquals("Anna", RamStatic.cashierData.getLoginCashier().getName());

        AdapterView<?> categories = main.findViewById(R.id.ctg_ls);
        AdapterView<?> products = main.findViewById(R.id.product_gv);
        // Position 1 of the category list is expected to hold two products.
        touch(row(categories, 1)); // Snacks
        assertEquals(2, products.getCount());
        touch(row(products, 0).findViewById(R.id.name_tv));
        // Waits for the sale to finish recalculating before its line and amount are checked.
        LoginAndMainTest.await(() -> !SellingManager.recalculating);
        row(main.findViewById(R.id.product_ls), 0); // the sale's line
        onScreen(main.findViewById(R.id.amount_tv));
        controlsOnScreen(main.getWindow().getDecorView());

        // Each tap must start a new activity, otherwise next() fails with "MainActivity opened
        // nothing". The taps keep going to main's views, which stay reachable after each new
        // screen opens.
        for (int id : new int[]{R.id.search_iv, R.id.right_tv, R.id.left_iv, R.id.hys_setting, R.id.checkout_tv}) {
            touch(main.findViewById(id));
            controlsOnScreen(next(main).getWindow().getDecorView());
        }
        // This control opens a popup menu, not an activity.
        touch(main.findViewById(R.id.right_iv));
        assertTrue(ShadowPopupMenu.getLatestPopupMenu() != null); // the other work
    }

    /** Opens the screen that the last touch started. */
    private static Activity next(Activity from) throws Exception {
        // Reading the started intent removes it from the queue, so each call sees a fresh one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(from.getClass().getSimpleName() + " opened nothing", intent != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = LoginAndMainTest.open(screen, intent);
        // Runs the work posted while the screen opened, so its layout is done before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A finger's tap at the middle of the view, which must lie whole on the screen. */
    private static void touch(View view) {
        int[] at = onScreen(view);
        // For a view at (20,100) that is 80 by 40 px, the tap lands at (60,120).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long time = SystemClock.uptimeMillis();
        // The coordinates are window coordinates, so they are sent to the root view, which routes
        // them down to the view.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // a list answers a tap after the pressed state's time
    }

    private static View row(AdapterView<?> list, int position) {
        onScreen(list);
        // Children are only the visible rows, so the adapter position is shifted: position 3 with
        // first visible 2 gives child 1. The child is null when the row is not laid out.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue(name(list) + " shows no row " + position, row != null);
        return row;
    }

    private static String name(View view) {
        // Views without an id are named by toString, because getResourceEntryName needs a real id.
        return view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
    }

    private static int[] onScreen(View view) {
        String name = name(view);
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
        // Bounds are checked against the root view's size in pixels, so any part past an edge
        // fails.
        assertTrue(name + " is off the screen at " + at[0] + "," + at[1],
                at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
        return at;
    }

    /** Every shown control and list of the screen, but those a scroll brings in, has a size and lies on the screen. */
    private static void controlsOnScreen(View view) {
        // A hidden view or a ScrollView is skipped with its whole subtree. A scroll's content may
        // lie beyond the screen.
        if (!view.isShown() || view instanceof ScrollView) {
            return;
        }
        // Only views that have an id and are clickable, or are lists, are checked.
        if (view.getId() != View.NO_ID && (view.isClickable() || view instanceof AdapterView)) {
            onScreen(view);
        }
        // A list's rows are not walked, because only its visible ones exist as children.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                controlsOnScreen(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
