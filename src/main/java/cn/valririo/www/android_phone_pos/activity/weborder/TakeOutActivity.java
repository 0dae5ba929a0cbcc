/*
 * Shows the orders OrderDao returns in a RecyclerView, keeping them in the orders field that the
 * adapter and both event handlers share. A tap opens TakeOutDetailActivity with request code 1,
 * and its return reloads the whole list, while bus events change an order's state in place.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.activity.weborder.adapter.WebOrderAdapter;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.database.OrderDao;
import cn.valririo.www.otto.OrderStateEvent;
import cn.valririo.www.otto.TakeOutOrderAutoEvent;
import cn.valririo.www.vo.ProductOrderAndItems;

/**
 * The list of web and take-out orders stored on this device, by state; a row opens the order's
 * detail, and the row buttons accept, ship and complete orders.
 */
public class TakeOutActivity extends BaseActivity {

    private RecyclerView orderRv;
    private List<ProductOrderAndItems> orders = new ArrayList<>();
    private WebOrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is built when the base class marks the activity as restored.
        if (restored) {
            return;
        }
        orderRv = new RecyclerView(this);
        orderRv.setLayoutManager(new LinearLayoutManager(this));
        setContentView(orderRv);
        loadOrders();
    }

    private void loadOrders() {
        List<ProductOrderAndItems> stored = OrderDao.getInstance().query(null, null, "state", 200);
        // A null query result becomes an empty list. The adapter and click listener are rebuilt
        // around the new list, so tapped positions refer to it.
        orders = stored != null ? stored : new ArrayList<ProductOrderAndItems>();
        adapter = new WebOrderAdapter(this, orders);
        adapter.setItemClickListener(new WebOrderItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(TakeOutActivity.this, TakeOutDetailActivity.class);
                // The order at the tapped position goes in the args_order extra. Request code 1 is
                // what onActivityResult reloads on, whatever the result code.
                intent.putExtra("args_order", orders.get(position));
                startActivityForResult(intent, 1);
            }
        });
        orderRv.setAdapter(adapter);
    }

    /** A row's action ended (OrderViewHolder): the row's order takes the new state. */
    @Subscribe
    public void onOrderStateEvent(OrderStateEvent event) {
        hideLoading();
        // An out-of-range position is ignored, and no row is redrawn here.
        if (event.getPostion() >= 0 && event.getPostion() < orders.size()) {
            orders.get(event.getPostion()).setState(event.getState());
        }
    }

    /** Automatic processing moved an order on. */
    @Subscribe
    public void onTakeOutOrderAutoEvent(TakeOutOrderAutoEvent event) {
        for (int i = 0; i < orders.size(); i++) {
            // Matching is by order number and continues past the first match, so each order with
            // that number is updated and its row redrawn.
            if (orders.get(i).getOrderNo().equals(event.getOrderNo())) {
                orders.get(i).setState(event.getState());
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            loadOrders();
        }
    }
}
