/*
 * Boots the app as Robolectric does from the manifest and checks three stages in order: the
 * Application object and its static accessor, the tables present in the database reached through
 * DbHelper, and the launch path from WelcomeActivity to AccountLoginActivity. The login screen is
 * built from the intent the welcome screen started, and its account and password fields must exist
 * in that screen's layout.
 */
package cn.valririo.www.android_phone_pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.android_phone_pos.activity.loginout.AccountLoginActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.app.ValririoApp;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.database.DbHelper;

/** The start as Android runs it: the manifest's Application, its database, and the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startCreatesTablesAndShowsLogin() {
        // Robolectric creates the manifest's Application before the test body runs. Comparing it
        // with PosApplication.getInstance() checks that the static accessor returns that same
        // object.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ValririoApp);
        assertEquals(app, PosApplication.getInstance());

        Set<String> tables = new HashSet<>();
        // sqlite_master has one row per schema object, and type='table' keeps only tables. Their
        // names go into a set so each expected name is a single lookup.
        Cursor cursor = DbHelper.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        // the tables of the first commit's own createTable()s
        for (String table : new String[]{"ticket", "promotionrule", "promotionrulecustomercategory",
                "promotiongradientdiscount", "promotiongradientdiscountitem", "promotionoptionpackage",
                "promotionproductdiscount", "promotionproductredemption", "promotionproductredemptiongroup",
                "promotionproductredemptionnew", "promotionproductselectionrule",
                "promotionproductselectionruleitem", "promotionsecondproducthalfprice",
                "promotionsecondproducthalfpricegroup", "queuenumberrecord", "queuenumbersetting",
                "queuenumbertypesetting", "recommendationcriteria", "recommendationproduct",
                "tempSummaryStockTakingAdjust", "tempSummaryStockTaking", "tempProduct", "thirdPartyPayment"}) {
            // The table name is the assertion message, so a failure reports which table is absent.
            assertTrue(table, tables.contains(table));
        }

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Runs the tasks queued on the main looper. A start that WelcomeActivity posts there,
        // instead of making it directly, has then happened before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), next.getComponent().getClassName());

        // Building the login screen with the captured intent gives it whatever extras the welcome
        // screen put in.
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.account_name_et));
        assertNotNull(login.findViewById(R.id.account_psw_et));
    }
}
