/*
 * Robolectric tests of member work: searching, adding, viewing, recharging, tags, pass cards,
 * shopping cards, coupons, and a sale's mark number and remark. Every test checks both session
 * state in RamStatic and rows in the CloudServer store. Robolectric starts no screen on its own,
 * so next() builds whichever screen the caller last started and records its controller in
 * CONTROLLERS, and returnResult() hands a finished screen's result back to its caller. Tests
 * therefore alternate click, next and returnResult, with closeDialog and confirm pressing loading
 * dialogs and await polling for answers from other threads. tearDown destroys the services and
 * every recorded screen and restarts the cloud.
 */
package cn.valririo.www.android_phone_pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.valririo.www.android_phone_pos.LoginAndMainTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloud.CloudServer;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutActivity;
import cn.valririo.www.android_phone_pos.activity.comm.ScanActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PayTypeChooseActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopRemarkAndMarkNoActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopRemarkInputActivity;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.android_phone_pos.activity.customer.BackPassProductActivity;
import cn.valririo.www.android_phone_pos.activity.customer.BuyPassProductActivity;
import cn.valririo.www.android_phone_pos.activity.customer.BuyShoppingCardActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerAddActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerCouponSelectActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerRechargeActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopPayInfoActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerSearchActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerTagEditActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PassProductActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PassProductRefundActivity;
import cn.valririo.www.android_phone_pos.activity.customer.ShoppingCardListActivity;
import cn.valririo.www.android_phone_pos.activity.customer.ShoppingCardPayActivity;
import cn.valririo.www.android_phone_pos.activity.customer.UsePassProductActivity;
import cn.valririo.www.android_phone_pos.activity.main.ComboSelectActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkShoppingCard;

/** Members: find, add, view, recharge, tags, pass products, shopping cards, coupons (on the cloud stand-in). */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    @AfterClass
    public static void noCloud() {
        CloudServer.stop();
    }

    @After
    public void tearDown() throws Exception {
        // The SystemService started by runServices goes first, before any screens.
        if (services != null) { // its threads would outlive the test
            services.destroy();
            services = null;
        }
        // Controllers come from two places: this class's map and LoginAndMainTest.opened, because
        // main() opens the login and main screens through LoginAndMainTest.
        List<ActivityController<?>> screens = new ArrayList<>(CONTROLLERS.values());
        screens.addAll(LoginAndMainTest.opened);
        for (ActivityController<?> screen : screens) { // a finished screen still hears the bus
            // Each screen is destroyed in its own try, so one controller that throws does not keep
            // the others alive.
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already paused or destroyed
            }
        }
        // Both registries are emptied, so the next test starts with no leftover screens.
        CONTROLLERS.clear();
        LoginAndMainTest.opened.clear();
        CloudServer.stop(); // a fresh store for the next test
        CloudServer.start();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void findAMemberAndChooseItForTheSale() throws Exception {
        // The keyword finds a single member, and the search opens that member's detail by itself.
        CustomerSearchActivity search = search(main(), "Dora");
        // the only hit opens its detail, which chooses it once its cards and coupons arrived
        CustomerDetailActivity detail = next(search, CustomerDetailActivity.class);
        // The detail screen finishes on its own, with RESULT_OK, once the member's cards and
        // coupons are loaded.
        await(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Handing the result back makes the search screen finish with RESULT_OK as well.
        returnResult(search, detail);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // Member 801 becomes the sale's member, with one shopping card and one coupon in the
        // session state.
        assertEquals(801, RamStatic.loginData.state.loginMember.getUid());
        assertEquals(1, RamStatic.loginData.state.sdkShoppingCards.size());
        assertEquals(1, RamStatic.loginData.state.customerCoupons.size());
    }

    @Test
    public void addAMemberWithACategory() throws Exception {
        CustomerSearchActivity search = openSearch(main());
        // The test depends on the add button being the first Button in the search screen's view
        // tree.
        click(find(search.getWindow().getDecorView(), Button.class));
        CustomerAddActivity add = next(search, CustomerAddActivity.class);
        type(add, R.id.card_num_et, "M0100");
        type(add, R.id.name_et, "Fritz");
        type(add, R.id.tel_et, "13800000100");
        click(add.findViewById(R.id.ctg_tv));
        CustomerCategoryActivity categories = next(add, CustomerCategoryActivity.class);
        ListView items = categories.findViewById(R.id.item_ls);
        // The list has three rows: the no-category row followed by two categories.
        await(() -> items.getCount() == 3); // "no category", Gold, Silver
        // Position 1 is the first real category, whose name then shows on the add screen.
        items.performItemClick(null, 1, 1);
        returnResult(add, categories);
        assertEquals("Gold", ((TextView) add.findViewById(R.id.ctg_tv)).getText().toString());
        // Saving shows a loading dialog, and closeDialog presses its OK button when the save is
        // done.
        click(add.findViewById(R.id.action_tv));
        closeDialog();
        assertTrue(add.isFinishing());
        returnResult(search, add);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The new member becomes the sale's member straight away.
        assertEquals("M0100", RamStatic.loginData.state.loginMember.getNumber());
        JsonObject row = cloudRow("customer", "number", "M0100");
        // The cloud row is stored under shop user 3001 with category uid 51. It also has a
        // discount of 90, although the test typed no discount.
        assertEquals(3001, row.get("userId").getAsInt());
        assertEquals(51, row.get("customerCategoryUid").getAsInt());
        assertEquals(90, row.get("discount").getAsInt());
    }

    @Test
    public void addRefusesAnEmptyRequiredFieldAndATakenNumber() throws Exception {
        CustomerSearchActivity search = openSearch(main());
        click(find(search.getWindow().getDecorView(), Button.class));
        CustomerAddActivity add = next(search, CustomerAddActivity.class);
        // M0001 is a number another member already has.
        type(add, R.id.card_num_et, "M0001");
        type(add, R.id.tel_et, "13800000100");
        type(add, R.id.discount_et, "100");
        click(add.findViewById(R.id.action_tv));
        // With the name empty, the field shows an error and no dialog appears, so no request was
        // sent.
        assertNotNull(((EditText) add.findViewById(R.id.name_et)).getError());
        assertNull(ShadowDialog.getLatestDialog());
        // the server refuses a number another member has; the screen stays
        type(add, R.id.name_et, "Fritz");
        // With the name filled in, the request goes out and the server refuses it. The dialog is
        // closed and the screen stays open with no member chosen.
        click(add.findViewById(R.id.action_tv));
        closeDialog();
        assertTrue(!add.isFinishing());
        assertNull(RamStatic.loginData.state.loginMember);
        // The store still holds only one member with number M0001.
        assertEquals(1, CloudServer.store().where("customer", "number", "M0001").size());
    }

    @Test
    public void viewAMemberAndRechargeItsBalanceByARule() throws Exception {
        // The keyword matches two members, and position 0 is opened.
        CustomerDetailActivity detail = detail(main(), "Dor", 0); // Dora, of Dora and Dorian
        assertEquals("Dora", text(detail, R.id.name_tv));
        click(detail.findViewById(R.id.recharge_tv));
        CustomerRechargeActivity recharge = next(detail, CustomerRechargeActivity.class);
        // Passing -1 keeps the first pay method the screen offers.
        rechargeByTheRule(recharge, -1); // the balance rule, not the shopping-card one
        // The rule gives 20.00 on top of the amount paid.
        assertEquals("20.00", text(recharge, R.id.gift_tv));
        closeDialog();
        await(recharge::isFinishing);
        returnResult(detail, recharge);
        // A recharge of 100 with 20 given brings the balance to 220, so the member held 100
        // before. compareTo is used so that 220 and 220.00 count as equal.
        assertEquals(0, new BigDecimal("220").compareTo(cloudRow("customer", "uid", 801).get("money").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("220").compareTo(((SdkCustomer) shadowOf(recharge).getResultIntent().getSerializableExtra("sdkCustomer")).getMoney()));
    }

    @Test
    public void inRuleTapModeTheRuleOfAFailedRechargeIsDeselectedByASecondTap() throws Exception {
        // the shop recharges by tapping a rule (user config 101)
        CloudServer.store().insert("userConfig", com.google.gson.JsonParser.parseString("{uid: 101, userId: 3001, configTypeNumber: 101, configValue: '1'}").getAsJsonObject());
        try {
            CustomerDetailActivity detail = detail(main(), "Dor", 0);
            click(detail.findViewById(R.id.recharge_tv));
            CustomerRechargeActivity recharge = next(detail, CustomerRechargeActivity.class);
            ListView rules = recharge.findViewById(R.id.rule_ls);
            await(() -> rules.getCount() == 1);
            // In this mode, tapping the rule opens the pay screen directly.
            rules.performItemClick(null, 0, 0);
            PopPayInfoActivity pay = next(recharge, PopPayInfoActivity.class);
            // With the server stopped, the recharge request fails.
            CloudServer.stop(); // the recharge fails, the rule stays selected
            click(pay.findViewById(R.id.ok_tv));
            returnResult(recharge, pay);
            // The network error dialog is closed, and the rule is still selected.
            confirm(recharge, R.string.net_error_warning);
            // A second tap on the same rule deselects it. Both amounts go back to 0.00 and no pay
            // screen is started.
            rules.performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("0.00", text(recharge, R.id.money_tv));
            assertEquals("0.00", text(recharge, R.id.gift_tv));
            assertNull(shadowOf(recharge).peekNextStartedActivity()); // no pay screen
        } finally {
            cn.valririo.www.app.AppSettings.enableStockWarning = false; // a setting the next sign-in keeps
        }
    }

    @Test
    public void editAMembersTagsKeepsAtMostFive() throws Exception {
        // Row 0 of the detail list is the tags row.
        CustomerDetailActivity detail = detail(main(), "Dor", 0); // Dora is a VIP
        ((ListView) detail.findViewById(R.id.detail_list)).performItemClick(null, 0, 0); // the tags row
        CustomerTagEditActivity edit = next(detail, CustomerTagEditActivity.class);
        GridView grid = edit.findViewById(R.id.tag_gv);
        // The grid offers six tags.
        assertEquals(6, grid.getCount());
        for (int i = 1; i < 6; i++) {
            // The member already holds the tag at position 0. Tapping positions 1 to 5 makes six,
            // so the oldest is dropped and five remain.
            grid.performItemClick(null, i, i); // a sixth tag drops the oldest, VIP
        }
        click(edit.findViewById(R.id.action_tv));
        await(edit::isFinishing);
        returnResult(detail, edit);
        List<String> tagUids = new ArrayList<>();
        for (JsonObject mapping : CloudServer.store().where("customerTagMapping", "customerUid", 801)) {
            tagUids.add(mapping.get("customerTagUid").getAsString());
        }
        // The cloud mappings for member 801 are exactly tag uids 42 to 46, in that order.
        assertEquals(Arrays.asList("42", "43", "44", "45", "46"), tagUids);
    }

    @Test
    public void sellAPassCardAndListTheMembersPassCards() throws Exception {
        CustomerDetailActivity detail = detail(main(), "Dor", 0);
        click(detail.findViewById(R.id.pass_product_tv));
        BuyPassProductActivity buy = next(detail, BuyPassProductActivity.class);
        ((ListView) buy.findViewById(R.id.pass_product_ls)).performItemClick(null, 0, 0);
        // Confirming opens the pay screen, and its OK pays for the card.
        click(buy.findViewById(R.id.confirm_ll));
        PopPayInfoActivity pay = next(buy, PopPayInfoActivity.class);
        click(pay.findViewById(R.id.ok_tv));
        returnResult(buy, pay);
        closeDialog();
        await(buy::isFinishing);
        returnResult(detail, buy);
        List<JsonObject> cards = CloudServer.store().where("customerPassProduct", "customerUid", 801);
        // The member now holds two pass cards, and the one just sold has 10 uses available.
        assertEquals(2, cards.size());
        assertEquals(10, cards.get(1).get("availableTimes").getAsInt());
        // the member's pass cards: the one held and the one sold
        ((GridView) detail.findViewById(R.id.detail_gv)).performItemClick(null, 3, 3);
        // Position 3 of the detail grid opens the member's pass card list, which shows both cards.
        PassProductActivity list = next(detail, PassProductActivity.class);
        assertEquals(2, ((ListView) list.findViewById(R.id.card_ls)).getCount());
    }

    @Test
    public void sellAShoppingCard() throws Exception {
        CustomerDetailActivity detail = detail(main(), "Dor", 0);
        click(detail.findViewById(R.id.shopping_card_tv));
        BuyShoppingCardActivity buy = next(detail, BuyShoppingCardActivity.class);
        ListView rules = buy.findViewById(R.id.card_ls);
        // Only one rule is offered here, the shopping-card rule.
        await(() -> rules.getCount() == 1); // the shopping-card rule only
        rules.performItemClick(null, 0, 0);
        click(buy.findViewById(R.id.confirm_ll));
        PopPayInfoActivity pay = next(buy, PopPayInfoActivity.class);
        click(pay.findViewById(R.id.ok_tv));
        returnResult(buy, pay);
        closeDialog();
        await(buy::isFinishing);
        // The result carries the member's cards: the one already held and the one sold.
        List<?> cards = (List<?>) shadowOf(buy).getResultIntent().getSerializableExtra("shoppingCard");
        assertEquals(2, cards.size());
        JsonObject sold = CloudServer.store().where("shoppingCard", "customerUid", 801).get(1);
        // The sold card, second in the store's list, starts with a balance of 200.
        assertEquals(0, new BigDecimal("200").compareTo(sold.get("balance").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("100").compareTo(cloudRow("customer", "uid", 801).get("money").getAsBigDecimal()));
    }

    @Test
    public void viewAMembersCouponsAndChooseOneForTheSale() throws Exception {
        CustomerDetailActivity detail = detail(main(), "Dor", 0);
        ((GridView) detail.findViewById(R.id.detail_gv)).performItemClick(null, 2, 2); // coupons
        CustomerCouponSelectActivity coupons = next(detail, CustomerCouponSelectActivity.class);
        // The code entry row is hidden when coupons are opened from a member's detail.
        assertEquals(View.GONE, coupons.findViewById(R.id.inputLl).getVisibility()); // no code entry here
        RecyclerView list = coupons.findViewById(R.id.couponRecyclerView);
        // The RecyclerView shows one coupon as a child view once the member's coupons have loaded.
        await(() -> list.getChildCount() == 1);
        click(list.getChildAt(0));
        click(coupons.findViewById(R.id.confirmBtn));
        // Choosing a coupon finishes the detail screen, and the coupon's member becomes the sale's
        // member.
        returnResult(detail, coupons);
        // the coupon's member is chosen for the sale too
        assertTrue(detail.isFinishing());
        assertEquals(801, RamStatic.loginData.state.loginMember.getUid());
        assertEquals("C0001", RamStatic.loginData.sellingData.usedCoupons.get(0).getCode());
    }

    @Test
    public void addACouponToTheSaleByItsCode() throws Exception {
        Activity main = main();
        // Opening the screen with false and null brings it up with the code entry row, as the
        // checkout opens it.
        ActivityNavigator.startCoupon(main, false, null); // as the checkout opens it
        CustomerCouponSelectActivity coupons = next(main, CustomerCouponSelectActivity.class);
        type(coupons, R.id.inputEt, "C9999");
        click(coupons.findViewById(R.id.checkCouponTv));
        // An unknown code shows the server's message as a toast, and nothing is added.
        await(() -> "券码无效".equals(ShadowToast.getTextOfLatestToast()));
        type(coupons, R.id.inputEt, "C0002");
        click(coupons.findViewById(R.id.checkCouponTv));
        RecyclerView list = coupons.findViewById(R.id.couponRecyclerView);
        // A valid code adds its coupon to the list.
        await(() -> list.getAdapter().getItemCount() == 1);
        click(coupons.findViewById(R.id.confirmBtn));
        assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());
        assertEquals("C0002", RamStatic.loginData.sellingData.usedCoupons.get(0).getCode());
        // A coupon added by code is marked as manually added.
        assertTrue(RamStatic.loginData.sellingData.usedCoupons.get(0).isManualAdd());
    }

    @Test
    public void refundAPassCard() throws Exception {
        CustomerDetailActivity detail = detail(main(), "Dor", 0);
        ((GridView) detail.findViewById(R.id.detail_gv)).performItemClick(null, 3, 3); // pass cards
        PassProductActivity list = next(detail, PassProductActivity.class);
        // The list's right-hand title button opens the refund screen.
        click(list.findViewById(R.id.right_tv)); // refund_card
        BackPassProductActivity back = next(list, BackPassProductActivity.class);
        ((ListView) back.findViewById(R.id.card_ls)).performItemClick(null, 0, 0);
        click(back.findViewById(R.id.ok_btn));
        PassProductRefundActivity confirm = next(back, PassProductRefundActivity.class);
        // The last visible Button of the confirm screen carries out the refund.
        click(last(confirm.getWindow().getDecorView(), Button.class));
        returnResult(back, confirm); // the refund goes out when the card list shows again
        closeDialog();
        await(back::isFinishing);
        // After the refund the member has no pass cards in the cloud, and the result's list is
        // empty too.
        assertTrue(CloudServer.store().where("customerPassProduct", "customerUid", 801).isEmpty());
        assertTrue(((List<?>) shadowOf(back).getResultIntent().getSerializableExtra("passProducts")).isEmpty());
    }

    @Test
    public void redeemAPassCardTwice() throws Exception {
        Activity main = main();
        // Here runServices builds and starts the SystemService, the service the app started at
        // login, which uploads the ticket that this pass-card redemption creates.
        runServices(); // the ticket upload
        CustomerDetailActivity detail = detail(main, "Dor", 0);
        ((GridView) detail.findViewById(R.id.detail_gv)).performItemClick(null, 3, 3);
        PassProductActivity list = next(detail, PassProductActivity.class);
        ((ListView) list.findViewById(R.id.card_ls)).performItemClick(null, 0, 0);
        UsePassProductActivity use = next(list, UsePassProductActivity.class);
        ((TextView) use.findViewById(R.id.use_time_tv)).setText("2");
        click(last(use.findViewById(R.id.keyboard_fl), Button.class)); // the keyboard's OK
        closeDialog();
        await(use::isFinishing);
        // settled as a sale of 2 colas to the member, paid by the card, uploaded; 3 times left
        assertEquals(1, CloudServer.store().table("ticket").size());
        paidByPassOnly(5); // 2 uses at 25 / 10 each, nothing charged
        CheckedPassProduct used = (CheckedPassProduct) shadowOf(use).getResultIntent().getSerializableExtra("passProduct");
        // The card had 5 uses. Using 2 leaves 3.
        assertEquals(3, used.getPassProduct().getAvailableTimes());
    }

    @Test
    public void payForProductsWithAShoppingCard() throws Exception {
        Activity main = main();
        runServices(); // the ticket upload
        GridView grid = main.findViewById(R.id.product_gv);
        // Tapping product 102 puts it in the current sale before the card pay starts.
        shadowOf(grid).performItemClick(LoginAndMainTest.positionOf(grid, 102)); // a sale of green tea meanwhile
        // The test waits for SellingManager to finish recalculating, so the sale is settled before
        // tickets are counted.
        await(() -> !SellingManager.recalculating);
        // Counting tickets now shows later that the card pay adds exactly one ticket locally.
        long tickets = LoginAndMainTest.count("SELECT count(*) FROM ticket");
        CustomerDetailActivity detail = detail(main, "Dor", 0);
        ShoppingCardListActivity cards = cards(detail);
        ShoppingCardPayActivity pay = next(cards, ShoppingCardPayActivity.class);
        // Two taps of + on row 0 make 2 units at 8.00 each, 16.00 in total.
        add(pay, 0, 2); // 2 apples: the card buys fruit only
        click(pay.findViewById(R.id.pay_ll));
        closeDialog(); // "paid", once the sale is uploaded
        await(pay::isFinishing);
        // the green tea comes back to the sale, repriced while the card's screen is not yet destroyed: no ticket for it
        await(() -> !SellingManager.recalculating);
        // The product from before is back as the first line of the sale after the card pay.
        assertEquals(102, RamStatic.loginData.state.resultPlus.get(0).getSdkProduct().getUid());
        // Only the card sale was ticketed, one ticket above the earlier count.
        assertEquals(tickets + 1, LoginAndMainTest.count("SELECT count(*) FROM ticket"));
        returnResult(cards, pay);
        // The card list is left with back, and its result goes to the detail screen.
        returnResult(detail, finish(cards));
        // 16.00 less the members' fruit offer, paid by the card
        JsonObject payment = uploadedPayments().get(0).getAsJsonObject();
        // Pay method code 19 is the shopping card.
        assertEquals(19, payment.get("payMethodCode").getAsInt());
        // 16.00 with the members' fruit offer is 14.40. 50.00 − 14.40 leaves 35.60 on card 7101,
        // both in the cloud and in the detail screen's list.
        assertEquals(0, new BigDecimal("14.4").compareTo(payment.get("amount").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("35.6").compareTo(cloudRow("shoppingCard", "uid", 7101).get("balance").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("35.6").compareTo(detail.shoppingCards.get(0).getBalance()));
    }

    @Test
    public void cardPayRefusesMoreThanTheBalanceAndAChangedCard() throws Exception {
        CustomerDetailActivity detail = detail(main(), "Dor", 0);
        ShoppingCardListActivity cards = cards(detail);
        ShoppingCardPayActivity pay = next(cards, ShoppingCardPayActivity.class);
        // Seven taps make 7 × 8.00 = 56.00, above the card's 50.00, so a toast refuses the pay.
        add(pay, 0, 7); // 56.00 on a card of 50.00
        click(pay.findViewById(R.id.pay_ll));
        assertEquals(pay.getString(R.string.shopping_card_not_enough), ShadowToast.getTextOfLatestToast());
        // Six taps of − leave 1 unit, 8.00.
        add(pay, 0, -6);
        // The stored cloud row is changed in place, so the server's balance no longer matches the
        // balance the screen holds.
        cloudRow("shoppingCard", "uid", 7101).addProperty("balance", 40); // spent elsewhere meanwhile
        click(pay.findViewById(R.id.pay_ll));
        await(pay::isFinishing);
        // The changed card makes the pay screen cancel without a ticket, and the card list then
        // shows the new balance of 40.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        assertTrue(CloudServer.store().table("ticket").isEmpty());
        List<?> shown = (List<?>) shadowOf(finish(cards)).getResultIntent().getSerializableExtra("shoppingCard");
        assertEquals(0, new BigDecimal("40").compareTo(((SdkShoppingCard) shown.get(0)).getBalance()));
    }

    @Test
    public void aSalesMarkNumberAndRemark() throws Exception {
        // Product 101 is put in the cart and the checkout opens.
        CheckoutActivity checkout = checkout(main(), 101);
        click(checkout.findViewById(R.id.number_tv));
        PopRemarkAndMarkNoActivity number = next(checkout, PopRemarkAndMarkNoActivity.class);
        type(number, R.id.markno_et, "0");
        click(number.findViewById(R.id.commit_tv));
        // A mark number of 0 is refused, so the screen stays open.
        assertTrue(!number.isFinishing()); // 0 is no mark number
        type(number, R.id.markno_et, "12");
        click(number.findViewById(R.id.commit_tv));
        returnResult(checkout, number);
        click(checkout.findViewById(R.id.remark_tv));
        PopRemarkInputActivity remark = next(checkout, PopRemarkInputActivity.class);
        // The surrounding blanks are trimmed from the stored remark.
        type(remark, R.id.remark_et, " no ice ");
        click(remark.findViewById(R.id.commit_tv));
        returnResult(checkout, remark);
        CheckoutTest.keys("OK"); // cash, the amount due
        await(checkout::isFinishing);
        // The saved ticket carries both the mark number and the trimmed remark.
        assertEquals("12", CheckoutTest.lastTicket().getMarkNO());
        assertEquals("no ice", CheckoutTest.lastTicket().getRemark());
    }

    @Test
    public void tooLittleStoredValueOffersARecharge() throws Exception {
        CheckoutActivity checkout = checkout(main(), 101);
        // Pay method 2 is stored value. With no member chosen, it opens the member search.
        CheckoutTest.payMethod(checkout, 2); // stored value without a member: the search opens
        CustomerSearchActivity search = next(checkout, CustomerSearchActivity.class);
        EditText keyword = find(search.getWindow().getDecorView(), EditText.class);
        // This member's balance is 0, so the stored-value payment cannot be covered.
        keyword.setText("Emil"); // balance 0
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        CustomerDetailActivity chosen = next(search, CustomerDetailActivity.class);
        await(chosen::isFinishing);
        returnResult(search, chosen);
        // The chosen member reaches the checkout, and stored value is picked again.
        returnResult(checkout, search);
        CheckoutTest.payMethod(checkout, 2);
        CheckoutTest.keys("OK");
        // The dialog offering a recharge is the one that has an ok_btn.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn)); // recharge
        CustomerDetailActivity detail = next(checkout, CustomerDetailActivity.class);
        // The detail screen opens the recharge screen at once, without a tap.
        CustomerRechargeActivity recharge = next(detail, CustomerRechargeActivity.class); // at once
        rechargeByTheRule(recharge, -1);
        closeDialog();
        await(recharge::isFinishing);
        returnResult(detail, recharge);
        // Once the recharge is done, the detail screen finishes and returns to the checkout.
        assertTrue(detail.isFinishing());
        returnResult(checkout, detail);
        // A balance of 0 plus a recharge of 100 plus 20 given is 120, both in the session and in
        // the cloud.
        assertEquals(0, new BigDecimal("120").compareTo(RamStatic.loginData.state.loginMember.getMoney()));
        assertEquals(0, new BigDecimal("120").compareTo(cloudRow("customer", "uid", 802).get("money").getAsBigDecimal()));
    }

    @Test
    public void rechargeByAScannedOpenPayCard() throws Exception {
        CustomerDetailActivity detail = detail(main(), "Dor", 0);
        click(detail.findViewById(R.id.recharge_tv));
        CustomerRechargeActivity recharge = next(detail, CustomerRechargeActivity.class);
        rechargeByTheRule(recharge, 90); // the shop's open-pay prepaid card: pos/v1/UnifiedPayment/PosScanClient
        // The scanned number is the card the recharge is charged to.
        scan(recharge, "6222000011112222");
        confirm(recharge, R.string.customer_recharge_success);
        await(recharge::isFinishing);
        assertEquals(0, new BigDecimal("220").compareTo(cloudRow("customer", "uid", 801).get("money").getAsBigDecimal()));
        // The cloud books a payOrder of 100 under the scanned card's number.
        assertEquals(0, new BigDecimal("100").compareTo(cloudRow("payOrder", "code", "6222000011112222").get("totalAmount").getAsBigDecimal()));
    }

    @Test
    public void aScannedWeChatRechargeCancelledAfterItWasPaidIsBookedOnce() throws Exception {
        CustomerDetailActivity detail = detail(main(), "Dor", 0);
        click(detail.findViewById(R.id.recharge_tv));
        CustomerRechargeActivity recharge = next(detail, CustomerRechargeActivity.class);
        rechargeByTheRule(recharge, 13); // WeChat: pos/v1/customer/RechargeOnline
        // While the scan runs, the test holds the store's lock.
        synchronized (CloudServer.store()) { // the cloud answers only after the scan
            scan(recharge, "134567890123456789");
        }
        // the cashier cancels while waiting, when the cloud has already booked it (its answer not yet shown)
        for (int i = 0; i < 400 && cloudRow("customerRecharge", "customerUid", 801) == null; i++) {
            Thread.sleep(25);
        }
        // The last button of the waiting dialog is its cancel button.
        Button cancel = last(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class);
        assertTrue(cancel.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The cancel finds the recharge already paid. Both dialogs are closed, and the screen
        // finishes with RESULT_OK.
        confirm(recharge, R.string.pay_success_already); // so says the cancel
        confirm(recharge, R.string.customer_recharge_success);
        await(recharge::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(recharge).getResultCode());
        assertEquals(0, new BigDecimal("220").compareTo(((SdkCustomer) shadowOf(recharge).getResultIntent().getSerializableExtra("sdkCustomer")).getMoney()));
        // Only one recharge is booked, and the balance rises once, to 220.
        assertEquals(1, CloudServer.store().table("customerRecharge").size());
        assertEquals(0, new BigDecimal("220").compareTo(cloudRow("customer", "uid", 801).get("money").getAsBigDecimal()));
    }

    // ------------------------------------------------------------------ helpers

    /** Recharges by the balance rule (100 + 20) with the pay method of the code (-1: the first offered). */
    static void rechargeByTheRule(CustomerRechargeActivity recharge, int payCode) throws Exception {
        // The recharge screen must offer exactly one rule before it is tapped.
        ListView rules = recharge.findViewById(R.id.rule_ls);
        await(() -> rules.getCount() == 1);
        rules.performItemClick(null, 0, 0);
        click(recharge.findViewById(R.id.ok_btn)); // the keyboard's OK
        PopPayInfoActivity pay = next(recharge, PopPayInfoActivity.class);
        // Any other code opens the pay type chooser. Each row whose code matches is clicked; if no
        // row matches, nothing is clicked and the chooser's result is returned as it is.
        if (payCode != -1) {
            click(pay.findViewById(R.id.pay_type_ll));
            PayTypeChooseActivity types = next(pay, PayTypeChooseActivity.class);
            ListView list = types.findViewById(R.id.pay_type_ls);
            for (int i = 0; i < list.getCount(); i++) {
                if (((SdkCustomerPayMethod) list.getAdapter().getItem(i)).getCode() == payCode) {
                    list.performItemClick(null, i, i);
                }
            }
            returnResult(pay, types);
        }
        // OK on the pay screen pays, and its result goes back to the recharge screen.
        click(pay.findViewById(R.id.ok_tv));
        returnResult(recharge, pay);
    }

    /** The scanner the screen opened reads the code. */
    static void scan(Activity screen, String code) throws Exception {
        // The scanner screen is the one the caller last started.
        ScanActivity scan = next(screen, ScanActivity.class);
        // Each digit is sent as a key-down of KEYCODE_0 plus the digit, for example '6' becomes
        // KEYCODE_6, and a final ENTER ends the code. Only digits map correctly.
        for (char c : (code + "\n").toCharArray()) {
            scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0')));
        }
        returnResult(screen, scan);
    }

    /** Closes the loading dialog once it shows the message. */
    static void confirm(Activity screen, int message) throws Exception {
        // The message is looked up as a string resource. The wait ends when any text in the latest
        // dialog contains it.
        String text = screen.getString(message);
        await(() -> ShadowDialog.getLatestDialog() != null
                && CheckoutTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).indexOf(text) >= 0);
        closeDialog();
    }

    /** Puts the product in the cart on the main screen and opens the checkout. */
    static CheckoutActivity checkout(Activity main, long productUid) throws Exception {
        // Every grid position whose item id equals the uid is clicked, with the uid passed as the
        // id.
        AbsListView grid = main.findViewById(R.id.product_gv);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItemId(i) == productUid) {
                grid.performItemClick(null, i, productUid);
            }
        }
        // The test waits until the sale has been recalculated before it opens the checkout.
        await(() -> !SellingManager.recalculating);
        click(main.findViewById(R.id.checkout_tv));
        return next(main, CheckoutActivity.class);
    }


    /** The member's shopping cards, from its detail; their first card tapped. */
    static ShoppingCardListActivity cards(CustomerDetailActivity detail) throws Exception {
        ((GridView) detail.findViewById(R.id.detail_gv)).performItemClick(null, 4, 4);
        // Position 4 of the detail grid opens the card list, and tapping the list's first row
        // starts the card pay screen.
        ShoppingCardListActivity cards = next(detail, ShoppingCardListActivity.class);
        find(cards.getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        return cards;
    }

    /** Taps + (or -) on the row of the card-pay screen's product list. */
    static void add(ShoppingCardPayActivity pay, int row, int times) {
        // A new row view is built from the adapter, and its + or − icon is clicked |times| times.
        // The sign of times picks the icon, so add(pay, 0, -6) taps − six times.
        ListView products = pay.findViewById(R.id.card_ls);
        View view = products.getAdapter().getView(row, null, products);
        for (int i = 0; i < Math.abs(times); i++) {
            click(view.findViewById(times > 0 ? R.id.add_iv : R.id.subtract_iv));
        }
    }

    /** Leaves the screen by its back button and gives it. */
    static Activity finish(Activity screen) {
        // Back finishes the screen, and the screen is returned so that its result can be read.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static void runServices() {
        // The service intent the app started during login is taken and run as SystemService. It is
        // kept in services so that tearDown can destroy it.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        services = Robolectric.buildService(SystemService.class, service).create().startCommand(0, 1);
    }

    static com.google.gson.JsonArray uploadedPayments() throws Exception {
        // The method waits until exactly one ticket is in the store, then returns that ticket's
        // payments.
        await(() -> CloudServer.store().table("ticket").size() == 1);
        return CloudServer.store().table("ticket").get(0).getAsJsonArray("sdkTicketpayments");
    }


    /** The detail of the index-th member the search finds for the keyword (not chosen yet). */
    static CustomerDetailActivity detail(Activity from, String keyword, int index) throws Exception {
        // The wait needs more than one hit, so the keyword must match at least two members.
        CustomerSearchActivity search = search(from, keyword);
        ListView list = find(search.getWindow().getDecorView(), ListView.class);
        await(() -> list.getCount() > 1);
        list.performItemClick(null, index, index);
        CustomerDetailActivity detail = next(search, CustomerDetailActivity.class);
        // The detail screen is ready once its grid shows five entries.
        await(() -> ((GridView) detail.findViewById(R.id.detail_gv)).getCount() == 5);
        return detail;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Signs in (the shop's data downloaded) and gives the main screen, cashier "1001" at the till. */
    static Activity main() throws Exception {
        MainActivity main = LoginAndMainTest.login();
        // Cashier 1001 is put at the till directly from the local cashier table.
        RamStatic.cashierData.setLoginCashier(CashierDao.getInstance().queryCashiers("jobNumber=?", new String[]{"1001"}).get(0));
        return main;
    }

    static CustomerSearchActivity openSearch(Activity from) throws Exception {
        // The search screen is opened through ActivityNavigator, the same way the app opens it.
        ActivityNavigator.startCustomerSearch(from);
        return next(from, CustomerSearchActivity.class);
    }

    /** Opens the customer search as the checkout does and searches for the keyword. */
    static CustomerSearchActivity search(Activity from, String keyword) throws Exception {
        CustomerSearchActivity search = openSearch(from);
        // The first EditText of the search screen is its keyword field, and IME_ACTION_SEARCH
        // starts the search.
        EditText keywordEt = find(search.getWindow().getDecorView(), EditText.class);
        keywordEt.setText(keyword);
        keywordEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    /** The screen the activity started last, created, resumed and focused (screens load on focus). */
    static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        final Intent[] next = new Intent[1];
        // peek waits without using up the intent. The get that follows removes it, so the next
        // call sees the screen started after it.
        await(() -> (next[0] = shadowOf(from).peekNextStartedActivity()) != null);
        shadowOf(from).getNextStartedActivity();
        // If the caller started a different screen, the test fails here.
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, next[0]).setup().windowFocusChanged(true);
        T activity = controller.get();
        // The controller is recorded so that returnResult can pause and resume this screen, and
        // tearDown can destroy it.
        CONTROLLERS.put(activity, controller);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Maps each screen opened by next() to its controller. It is emptied only in tearDown.
     */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();
    private static ServiceController<SystemService> services;

    /** Hands a finished screen's result to the screen that started it, which then resumes. */
    static void returnResult(Activity caller, Activity finished) {
        // Screens opened by next() are paused before the result and resumed after it, so their
        // resume code runs as it does on a device. Screens not in the map, such as the main
        // screen, get the result with no lifecycle calls.
        ActivityController<?> controller = CONTROLLERS.get(caller);
        if (controller != null) {
            controller.pause();
        }
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        if (controller != null) {
            controller.resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        // performClick returns false when no click listener is set, so a dead button fails the
        // test.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the last button of the dialog shown last (the loading dialog's OK once done). */
    static void closeDialog() throws Exception {
        // The wait repeats until a dialog is showing and holds a visible button. The last such
        // button is then clicked.
        final Button[] button = new Button[1];
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            button[0] = dialog == null ? null : last(dialog.getWindow().getDecorView(), Button.class);
            return button[0] != null;
        });
        click(button[0]);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> cls) {
        // The search is depth-first and checks a view before its children, so the first match is
        // returned. Hidden views count too.
        if (cls.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T last(View view, Class<T> cls) {
        // Children are searched before the view itself, and each later match replaces an earlier
        // one, so the last match in view-tree order wins.
        T found = null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T inner = last(((ViewGroup) view).getChildAt(i), cls);
                found = inner != null ? inner : found;
            }
        }
        // A view matches by itself only if it is visible and no view inside it matched.
        return found != null ? found : cls.isInstance(view) && view.getVisibility() == View.VISIBLE ? (T) view : null;
    }

    static JsonObject cloudRow(String table, String field, Object value) {
        // The first stored row of the table whose field holds the value is returned.
        return CloudServer.store().find(table, field, value);
    }

    // ------------------------------------------------------------------ a pass card for a combo

    @Test
    public void redeemAComboPassCard() throws Exception {
        // Promotion rule 507 is a combo at price 9. It holds product 101 fixed, plus one product
        // picked from option package 72, which offers 201 or 202.
        seed("promotionRule", "{uid:507,type:'PromotionCombo',name:'Snack combo',enable:1,startDatetime:'2020-01-01 00:00:00',endDatetime:'2099-12-31 23:59:59',forCustomer:0}");
        seed("promotionComboGroup", "{uid:71,promotionRuleUid:507,comboName:'Snack combo',comboPrice:9,showInCategory:1}");
        seed("promotionOptionPackage", "{uid:72,optionQuantity:1,packageName:'Snack'}");
        seed("promotionCombo", "{uid:73,promotionComboGroupUid:71,productUid:101,productQuantity:1}");
        seed("promotionCombo", "{uid:74,promotionComboGroupUid:71,productUid:201,productQuantity:1,promotionOptionPackageUid:72}");
        seed("promotionCombo", "{uid:75,promotionComboGroupUid:71,productUid:202,productQuantity:1,promotionOptionPackageUid:72}");
        // Pass product 92 buys this combo, 5 uses for 30, and member 801 holds such a card with 5
        // uses left.
        seed("passProduct", "{uid:92,productUid:0,promotionRuleUid:507,productName:'Snack combo x5',price:30,passQuantity:5,enable:1,sellable:1,usageLimitType:0,expireDateTime:'2099-12-31 23:59:59'}");
        seed("customerPassProduct", "{uid:9102,customerUid:801,passProductUid:92,availableTimes:5,buyDate:'2024-03-01 10:00:00'}");
        Activity main = main();
        runServices();
        CustomerDetailActivity detail = detail(main, "Dor", 0);
        ((GridView) detail.findViewById(R.id.detail_gv)).performItemClick(null, 3, 3);
        PassProductActivity list = next(detail, PassProductActivity.class);
        ((ListView) list.findViewById(R.id.card_ls)).performItemClick(null, 1, 1);
        UsePassProductActivity use = next(list, UsePassProductActivity.class);
        ((TextView) use.findViewById(R.id.use_time_tv)).setText("1");
        click(last(use.findViewById(R.id.keyboard_fl), Button.class));
        ComboSelectActivity combo = next(use, ComboSelectActivity.class);
        ListView items = find(combo.getWindow().getDecorView(), ListView.class);
        // Confirming before any snack is picked is refused, and the combo screen stays open.
        click(last(combo.getWindow().getDecorView(), Button.class)); // no snack picked: refused
        assertTrue(!combo.isFinishing());
        // Row 2 of the combo screen's list is product 202.
        items.performItemClick(null, 2, 2); // the chocolate
        click(last(combo.getWindow().getDecorView(), Button.class));
        returnResult(use, combo);
        closeDialog();
        await(use::isFinishing);
        // settled as one combo of the cola and the chocolate to the member, paid by the card, uploaded; 4 times left
        await(() -> CloudServer.store().table("ticket").size() == 1);
        com.google.gson.JsonArray sold = CloudServer.store().table("ticket").get(0).getAsJsonArray("ticketItems");
        // The ticket lists the two combo items, the second being product 202.
        assertEquals(2, sold.size());
        assertEquals(202, sold.get(1).getAsJsonObject().get("productUid").getAsInt());
        paidByPassOnly(6); // one use of the card (30 / 5) instead of the combo's price 9, nothing charged
        CheckedPassProduct used = (CheckedPassProduct) shadowOf(use).getResultIntent().getSerializableExtra("passProduct");
        // The card had 5 uses. One use leaves 4.
        assertEquals(4, used.getPassProduct().getAvailableTimes());
    }

    /** The uploaded ticket comes to this amount, all of it paid by the pass card (code 4). */
    static void paidByPassOnly(int amount) {
        // The first ticket in the store is read.
        JsonObject ticket = CloudServer.store().table("ticket").get(0);
        // A delta of 0.001 is used because the amounts are read as doubles.
        assertEquals(amount, ticket.get("totalAmount").getAsDouble(), 0.001);
        com.google.gson.JsonArray payments = ticket.getAsJsonArray("sdkTicketpayments");
        // There must be exactly one payment, with code 4, covering the whole amount.
        assertEquals(1, payments.size());
        assertEquals(4, payments.get(0).getAsJsonObject().get("payMethodCode").getAsInt());
        assertEquals(amount, payments.get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
    }

    static void seed(String table, String row) {
        // The row text uses unquoted keys and single quotes, which the parser accepts. userId 3001
        // is added, so every seeded row belongs to the test shop.
        JsonObject json = new com.google.gson.JsonParser().parse(row).getAsJsonObject();
        json.addProperty("userId", 3001);
        CloudServer.store().insert(table, json);
    }
}
