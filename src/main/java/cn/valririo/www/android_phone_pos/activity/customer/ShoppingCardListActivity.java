/*
 * Shows each card as name and balance, kept in shoppingCards as a working copy of the passed list.
 * A tapped card opens ShoppingCardPayActivity with request code 1. It passes the categories
 * allowed by the card's rule, read from ShoppingCardBasisDao. A paid result replaces the card at
 * the remembered position, while a CustomerEvent of type 6 replaces the whole list. Both paths
 * redraw the rows and set the whole list as this screen's result, so the caller gets the latest
 * cards. If neither happens, no result is set here.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

import cn.garravan.valririo.sync.entity.SyncShoppingCardBasis;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.database.ShoppingCardBasisDao;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkShoppingCard;

/**
 * A member's shopping cards (ActivityNavigator.toShoppingCards, request 37). A tapped card opens
 * ShoppingCardPayActivity with the categories its rule may buy (table shoppingcardbasis); a card
 * paid with comes back with its new balance (a card found changed: all cards as the server has
 * them, CustomerEvent 6), and the cards then go back to the caller under "shoppingCard" (a List).
 */
public class ShoppingCardListActivity extends BaseActivity {

    private SdkCustomer sdkCustomer;
    /**
     * Filled from the intent, then changed by payment results and events. This list is what goes
     * back to the caller.
     */
    private ArrayList<SdkShoppingCard> shoppingCards;
    private ArrayAdapter<String> cardAdapter;
    /**
     * Position of the card last sent to payment. onActivityResult writes the returned card back at
     * this index.
     */
    private int selected;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        // Copying into a new ArrayList gives a list that set() can change and that is Serializable
        // when put back into the result intent.
        shoppingCards = new ArrayList<>((List<SdkShoppingCard>) getIntent().getSerializableExtra("shoppingCard"));
        ListView cardLs = new ListView(this);
        cardAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        cardLs.setAdapter(cardAdapter);
        cardLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pay(position);
            }
        });
        setContentView(cardLs);
        showCards();
    }

    private void showCards() {
        // Rebuilds every row from shoppingCards, so after a set() or a list swap the shown
        // balances match the data.
        cardAdapter.clear();
        for (SdkShoppingCard card : shoppingCards) {
            cardAdapter.add(card.getName() + "  " + NumberUtils.formatAmount(card.getBalance()));
        }
    }

    private void pay(int position) {
        selected = position;
        SdkShoppingCard card = shoppingCards.get(position);
        ArrayList<SdkCategory> categories = new ArrayList<>();
        // Rows are queried by the card's rule uid, turned into a string with "" + (rule uid 5
        // becomes "5"). Each matching row adds a category that carries only its uid.
        for (SyncShoppingCardBasis basis : ShoppingCardBasisDao.getInstance().query("shoppingCardRuleUid=?",
                new String[]{"" + card.getShoppingCardRuleUid()})) {
            categories.add(new SdkCategory(basis.getCategoryUid()));
        }
        Bundle bd = new Bundle();
        bd.putSerializable("customer", sdkCustomer);
        bd.putString("name", card.getName());
        bd.putSerializable("categoryUid", categories);
        bd.putSerializable("sdkShoppingCard", card);
        // All values travel in one Bundle under "bundlename". Request code 1 is the one
        // onActivityResult checks.
        startActivityForResult(new Intent(this, ShoppingCardPayActivity.class).putExtra("bundlename", bd), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Only the card at selected is replaced, and the other cards keep their balances. A
            // cancelled payment changes nothing.
            shoppingCards.set(selected, (SdkShoppingCard) data.getSerializableExtra("shoppingCard"));
            showCards();
            // The result is set after each paid card, so the caller still gets every change when
            // several cards are paid before leaving.
            setResult(RESULT_OK, new Intent().putExtra("shoppingCard", shoppingCards));
        }
    }

    /** A card found changed on the server before paying: the member's cards as the server has them. */
    @Subscribe
    public void onCustomerEvent(CustomerEvent event) {
        // Only type 6 carries the server's cards, and other event types are ignored here.
        if (event.getType() == 6) {
            shoppingCards = new ArrayList<>(event.getSdkShoppingCards());
            showCards();
            setResult(RESULT_OK, new Intent().putExtra("shoppingCard", shoppingCards));
        }
    }
}
