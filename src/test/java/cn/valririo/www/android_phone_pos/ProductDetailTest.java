/*
 * Drives the product-line detail screen in Robolectric against a local CloudServer. Each test
 * opens the detail from a line of the sale (main screen) or of the wholesale cart, then changes
 * the line's discount, tag, gift or stock. It then checks the results in three places: the total
 * on screen, the ticket stored on the till, and the rows the cloud received. Screens are moved
 * along with next, which opens the screen a caller started, and returnResult, which hands a
 * screen's result back to its caller. The cloud lives for the whole class; the login data and the
 * checkout state are cleared after every test.
 */
package cn.valririo.www.android_phone_pos;

import static cn.valririo.www.android_phone_pos.LoginAndMainTest.await;
import static cn.valririo.www.android_phone_pos.LoginAndMainTest.positionOf;
import static cn.valririo.www.android_phone_pos.MembersTest.click;
import static cn.valririo.www.android_phone_pos.WholesaleTest.next;
import static cn.valririo.www.android_phone_pos.WholesaleTest.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cloud.CloudServer;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutActivity;
import cn.valririo.www.android_phone_pos.activity.comm.InputActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.android_phone_pos.activity.product.SingleProductEditActivity;
import cn.valririo.www.android_phone_pos.activity.wholesale.WholeSaleActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.TicketItemDao;

/** The product-line detail: the item discount and the tags (main screen), the wholesale gift and stock (wholesale cart). */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    /**
     * Starts the in-process cloud once, before the first test; the sign-ins, seeds and uploads
     * below go to it.
     */
    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    /**
     * Stops the cloud once all tests of the class have run.
     */
    @AfterClass
    public static void noCloud() {
        CloudServer.stop();
    }

    /**
     * After each test, resets the login data with true and then runs CheckoutTest's own cleanup,
     * so the next test signs in afresh.
     */
    @After
    public void tearDown() throws Exception {
        RamStatic.loginData.reset(true);
        new CheckoutTest().tearDown();
    }

    @Test
    public void anItemDiscountGrantedByAnotherCashierReachesTheSaleTotal() throws Exception {
        // An enabled auth row in the shape of the cloud's cashier rows; it is appended to one
        // cashier's sdkCashierAuths before anyone signs in.
        JsonObject auth = JsonParser.parseString("{\"uid\": 9, \"enable\": 1, \"sdkAuth\": {\"uid\": 1356752328991462543}}").getAsJsonObject();
        WholesaleTest.cloudRow("cashier", "1002").getAsJsonArray("sdkCashierAuths").add(auth); // Ben may discount items
        MainActivity main = LoginAndMainTest.login(); // Anna may not
        GridView products = main.findViewById(R.id.product_gv);
        // Tapping category row 1 reloads the grid; the await holds until the grid shows that
        // category's two products.
        shadowOf((ListView) main.findViewById(R.id.ctg_ls)).performItemClick(1);
        await(() -> products.getAdapter().getCount() == 2); // Snacks
        // positionOf finds the grid position of product uid 202, so the tap does not depend on
        // grid order.
        shadowOf(products).performItemClick(positionOf(products, 202)); // Chocolate: 10, promoted to 8
        TextView amount = main.findViewById(R.id.amount_tv);
        // A total ending in 8.00 shows that the promotion has already been applied to the new
        // line.
        await(() -> amount.getText().toString().endsWith("8.00"));

        // Row 0 of the sale list is the line just added; tapping it opens the detail for that
        // line.
        shadowOf((ListView) main.findViewById(R.id.product_ls)).performItemClick(0);
        ProductDetailActivity detail = next(main, ProductDetailActivity.class);
        // The discount needs a cashier who holds the right, so the tap asks for a sign-in before
        // any editor opens.
        click(detail.findViewById(R.id.discount_tv));
        LoginAndMainTest.signIn(detail, "1001", "1234"); // Anna herself is refused
        assertEquals(detail.getString(R.string.cashier_has_no_auth), ShadowToast.getTextOfLatestToast());
        // A refused sign-in shows a toast and starts no screen, so nothing is waiting to be
        // opened.
        assertEquals(null, shadowOf(detail).peekNextStartedActivity());
        LoginAndMainTest.signIn(detail, "1002", "5678");

        // The editor opens only after the second sign-in, which comes from the cashier granted the
        // auth above.
        InputActivity editor = next(detail, InputActivity.class);
        EditText value = WholesaleTest.find(editor, EditText.class);
        assertEquals("100.00", value.getText().toString()); // no discount yet
        // A non-number is rejected and the editor stays open; the test confirms this before it
        // types a valid value.
        value.setText("x");
        click(WholesaleTest.find(editor, android.widget.Button.class));
        assertTrue(!editor.isFinishing());
        // Fifty percent off: after the result returns, the detail shows the discount flag and a
        // current price of 10 x 50% = 5.00.
        value.setText("50");
        click(WholesaleTest.find(editor, android.widget.Button.class));
        returnResult(detail, editor);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.discount_flag_iv).getVisibility());
        assertTrue(((TextView) detail.findViewById(R.id.current_price_tv)).getText().toString().endsWith("5.00"));

        // choose_btn confirms the line and hands it back to the main screen. The total becomes
        // 5.00, not the 4.00 that stacking the discount on the promoted 8 would give.
        click(detail.findViewById(R.id.choose_btn));
        returnResult(main, detail);
        // the manual discount replaces the promotion: 10 x 50%
        await(() -> amount.getText().toString().endsWith("5.00"));
    }

    @Test
    public void aTagChosenInTheDetailIsSoldWithTheProduct() throws Exception {
        // Seeds a tag package holding two tags, ordered 1 and 2, and maps both tags to product
        // 101, so the product's detail offers them.
        MembersTest.seed("productAttributePackage", "{uid:61,packageName:'Ice',packageType:2,enable:1}");
        MembersTest.seed("productAttribute", "{uid:62,packageUid:61,attributeName:'No ice',attributeValue:'0',attributeOrder:1,enable:1}");
        MembersTest.seed("productAttribute", "{uid:63,packageUid:61,attributeName:'Extra ice',attributeValue:'1',attributeOrder:2,enable:1}");
        MembersTest.seed("productAttributeMapping", "{uid:64,productUid:101,productAttributeUid:62}");
        MembersTest.seed("productAttributeMapping", "{uid:65,productUid:101,productAttributeUid:63}"); // Cola's tags
        MainActivity main = CheckoutTest.login();
        GridView products = main.findViewById(R.id.product_gv);
        shadowOf(products).performItemClick(positionOf(products, 101)); // Cola 3.00
        shadowOf((ListView) main.findViewById(R.id.product_ls)).performItemClick(0);
        ProductDetailActivity detail = next(main, ProductDetailActivity.class);
        // withText looks through the tag list's views for the first text that begins with "Extra
        // ice", then taps it.
        click(withText(detail.findViewById(R.id.tag_rcv), "Extra ice"));
        click(detail.findViewById(R.id.choose_btn));
        returnResult(main, detail);
        TextView amount = main.findViewById(R.id.amount_tv);
        // Choosing the tag raises the line from 3.00 to 4.00 before checkout.
        await(() -> amount.getText().toString().endsWith("4.00"));
        click(main.findViewById(R.id.checkout_tv));
        CheckoutActivity checkout = next(main, CheckoutActivity.class);
        // The OK key completes payment; the await holds until the checkout screen closes itself.
        CheckoutTest.keys("OK");
        await(checkout::isFinishing);
        // Runs the services so the finished ticket is stored on the till and uploaded, which the
        // checks below read.
        CheckoutTest.runServices();
        long uid = CheckoutTest.lastTicket().getSdkTicket().getUid();
        // The stored ticket item still carries the chosen tag.
        assertEquals("Extra ice", TicketItemDao.getInstance().queryByTicketUid(uid).get(0).getSdkProductAttributes().get(0).getAttributeName());
        // The uploaded JSON has both the tagged total and the tag name on its first item.
        JsonObject sent = CheckoutTest.uploaded(uid);
        assertEquals(4, sent.get("totalAmount").getAsDouble(), 0.001);
        assertEquals("Extra ice", sent.getAsJsonArray("ticketItems").get(0).getAsJsonObject()
                .getAsJsonArray("sdkProductAttributes").get(0).getAsJsonObject().get("attributeName").getAsString());
    }

    /**
     * Depth-first search: a view matches if it is a TextView whose text begins with start. A view
     * is tested before its children, and the first match wins. The loop's condition re-checks
     * instanceof ViewGroup, so a plain view skips the loop, and null comes back when no view
     * matches.
     */
    private static TextView withText(View view, String start) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), start);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aWholesaleGiftGoesWithTheOrderAndTakesStock() throws Exception {
        WholeSaleActivity cart = WholesaleTest.cart(false);
        // Scans two Colas into the cart; the cloud holds 100 of them in stock.
        WholesaleTest.addByScan(cart, "6900000000101", 2); // Cola, 100 in stock
        ListView lines = cart.findViewById(R.id.data_ls);
        shadowOf(lines).performItemClick(0);
        ProductDetailActivity detail = next(cart, ProductDetailActivity.class);
        TextView gift = detail.findViewById(R.id.wholesale_gift_tv);
        // The gift entry is visible on the detail when it is opened from the wholesale cart.
        assertEquals(View.VISIBLE, gift.getVisibility());

        // A gift of 2 followed by a gift of 0 clears the gift. The label goes back to its plain
        // text and no pending products remain.
        giveGift(detail, "2");
        giveGift(detail, "0"); // no gift after all
        assertEquals(detail.getString(R.string.wholesale_gift), gift.getText().toString());
        assertTrue(RamStatic.loginData.pendingProducts.isEmpty());
        // A gift of 1 shows up in the label as the gift-quantity text followed by 1.00.
        giveGift(detail, "1");
        assertEquals(detail.getString(R.string.wholesale_gift_qty) + "1.00", gift.getText().toString());
        click(detail.findViewById(R.id.choose_btn));
        returnResult(cart, detail);
        // getView builds row 0 afresh, so the check reads the adapter's current data rather than a
        // view that may be stale.
        TextView giftTv = lines.getAdapter().getView(0, null, lines).findViewById(R.id.gift_tv);
        assertEquals(View.VISIBLE, giftTv.getVisibility());

        // Checkout starts by asking for an order number. By the time that prompt opens, the order
        // is already in the cloud's wholesaleOrder table.
        WholesaleTest.tap(cart.findViewById(R.id.checkout_btn));
        next(cart, InputActivity.class); // the order number
        JsonArray gifts = CloudServer.store().table("wholesaleOrder").get(0).getAsJsonArray("giftItems");
        assertEquals(1, gifts.size());
        assertEquals(1, gifts.get(0).getAsJsonObject().get("quantity").getAsInt());
        // The gift line has quantity 1 and an amount of 0.
        assertEquals(0, gifts.get(0).getAsJsonObject().get("amount").getAsDouble(), 0); // free
        // Stock falls by both the sale and the gift: 100 - 2 sold - 1 given = 97.
        assertEquals(97, WholesaleTest.stock(101));
    }

    @Test
    public void theWholesaleStockButtonEditsTheProductsStock() throws Exception {
        // An enabled auth row appended to the signed-in cashier's list in the cloud, in the same
        // shape as the discount grant above.
        JsonObject auth = JsonParser.parseString("{\"uid\": 10, \"enable\": 1, \"sdkAuth\": {\"uid\": 1369619075620503731}}").getAsJsonObject();
        WholesaleTest.cloudRow("cashier", "1001").getAsJsonArray("sdkCashierAuths").add(auth); // Anna may edit stock
        WholeSaleActivity cart = WholesaleTest.cart(false);
        WholesaleTest.addByScan(cart, "6900000000101", 1); // Cola, 100 in stock
        shadowOf((ListView) cart.findViewById(R.id.data_ls)).performItemClick(0);
        ProductDetailActivity detail = next(cart, ProductDetailActivity.class);
        // Tapping guider_tv opens the single-product editor on the cart line's product.
        click(detail.findViewById(R.id.guider_tv)); // the stock button
        SingleProductEditActivity edit = next(detail, SingleProductEditActivity.class);
        ((EditText) edit.findViewById(R.id.stockEt)).setText("80");
        // right_tv saves the edit; the await holds until the cloud's stock for product 101 reads
        // 80.
        click(edit.findViewById(R.id.right_tv));
        await(() -> WholesaleTest.stock(101) == 80);
    }

    /**
     * Sets the gift of the detail's line. It taps the gift entry, types qty into the editor that
     * opens, confirms, and hands the result back to the detail. Each call opens a fresh editor, so
     * calls can follow one another.
     */
    private static void giveGift(ProductDetailActivity detail, String qty) throws Exception {
        click(detail.findViewById(R.id.wholesale_gift_tv));
        InputActivity editor = next(detail, InputActivity.class);
        WholesaleTest.find(editor, EditText.class).setText(qty);
        click(WholesaleTest.find(editor, android.widget.Button.class));
        returnResult(detail, editor);
    }
}
