/*
 * Lists non-reversed tickets dated from a cutoff onward and lets the user filter them by the sn
 * column. onCreate binds the views, adds a hidden footer and attaches a debounced search watcher.
 * Each search, and each reloadTickets call, replaces tickets and shownTickets and puts a new
 * HistoryOrderAdapter over shownTickets. The adapter builds each row from the ticket plus two
 * database lookups, one for the customer and one for the summed item quantity, and sets the upload
 * icon from sentState. Upload events posted through Otto hand the adapter a status map that
 * overrides each ticket's sentState and writes it back.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.app.AppConstants;
import cn.valririo.www.database.DbHelper;
import cn.valririo.www.database.TicketCustomerDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.otto.TicketUploadEvent;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkTicket;

import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

public class HistoryOrderListActivity extends BaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.order_ls)
    ListView orderLs;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.clear_iv)
    ImageView clearIv;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.title_search_ll)
    LinearLayout titleSearchLl;

    /**
     * Recreated on every query, so it can be null before the first reload; onTicketUploadEvent
     * checks for that.
     */
    private HistoryOrderAdapter orderAdapter;

    private List<Ticket> tickets;

    /**
     * The list the adapter and the item click handler index into. It is currently always the same
     * list object as tickets.
     */
    private List<Ticket> shownTickets;

    private TicketDao ticketDao = TicketDao.getInstance();

    private View footerView;

    /**
     * Holds only the latest pending search, so that a new keystroke can cancel it before it fires.
     */
    private Timer debounceTimer;

    /**
     * Inflates the footer without attaching it (false), then adds it to the list hidden. It
     * becomes visible only when a query returns more than 50 tickets.
     */
    public void addFooter() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.list_footer, orderLs, false);
        TextView tv = (TextView) footerView.findViewById(R.id.tv);
        tv.setText(R.string.history_order_search_warning);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast(R.string.history_order_search_warning);
            }
        });
        footerView.setVisibility(View.GONE);
        orderLs.addFooterView(footerView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_order_list);
        ButterKnife.bind(this);
        initViews();

        // The title bar's right text acts as the search toggle handled in onTitleRightClick.
        rightTv.setClickable(true);

        orderLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes shownTickets, which is the list the current adapter shows, so
                // the detail screen opens for the tapped row's ticket uid.
                ActivityNavigator.openTicketDetail(HistoryOrderListActivity.this, shownTickets.get(position).getSdkTicket().getUid());
            }
        });

        addFooter();

        keywordEt.addTextChangedListener(new TextWatcher() {

            // Milliseconds to wait after the last edit. For example, typing "12" and then "3"
            // within 500 ms cancels the first timer, so only the query for "123" runs.
            private long debounceDelay = 500;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Cancelling the previous Timer drops its still-pending search, so only the newest
                // text is queried.
                if (debounceTimer != null) {
                    debounceTimer.cancel();
                }
                debounceTimer = new Timer();
                debounceTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The Timer fires on its own background thread, so the database query and
                        // all list and footer changes are moved to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Detaches the old adapter before the lists are swapped, so the
                                // ListView does not read the new list through the old adapter.
                                orderLs.setAdapter(null);
                                tickets = queryTickets(s.toString());
                                shownTickets = tickets;
                                orderAdapter = new HistoryOrderAdapter();
                                orderLs.setAdapter(orderAdapter);
                                // Long result lists show the search hint footer
                                if (tickets.size() > 50) {
                                    footerView.setVisibility(View.VISIBLE);
                                } else {
                                    footerView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }, debounceDelay);
            }
        });


    }

    /**
     * Cancels any pending search so its timer task does not fire after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (debounceTimer != null) {
            debounceTimer.cancel();
            debounceTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 56 is handled. A result code of 1 closes this list too, and RESULT_OK
        // (-1) re-runs the unfiltered query.
        if (requestCode == 56) {
            if (resultCode == 1) {
                finish();
            } else if (resultCode == Activity.RESULT_OK) {
                reloadTickets();
            }
        }
    }

    /**
     * Toggles between title mode and search mode. Leaving search mode clears the keyword, which
     * through the watcher triggers an unfiltered query after the debounce delay.
     */
    @Override
    public void onTitleRightClick(View view) {
        if (titleTv.getVisibility() == View.VISIBLE) {
            titleTv.setVisibility(View.GONE);
            titleSearchLl.setVisibility(View.VISIBLE);
            rightTv.setText(R.string.cancel);
            ViewUtils.showKeyboard(keywordEt);
        } else {
            // Clearing only non-empty text avoids firing the watcher, and a needless query, when
            // nothing was typed.
            if (keywordEt.length() > 0) {
                keywordEt.setText("");
            }
            titleSearchLl.setVisibility(View.GONE);
            titleTv.setVisibility(View.VISIBLE);
            rightTv.setText(R.string.search);
            ViewUtils.hideKeyboard(keywordEt);
        }
    }

    /**
     * Always queries with an empty keyword, so it shows the unfiltered list whatever keywordEt
     * holds. The footer threshold matches the search path: 51 tickets show it, 50 hide it.
     */
    @Override
    protected boolean reloadTickets() {
        tickets = queryTickets("");
        shownTickets = tickets;
        orderAdapter = new HistoryOrderAdapter();
        orderLs.setAdapter(orderAdapter);
        if (tickets.size() > 50) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }

        return super.reloadTickets();
    }

    /**
     * Both branches keep only rows with reversed = 0 and datetime at or after the string from
     * DateUtils.getDateOffset(-7). A null or empty keyword returns an empty LinkedList only if the
     * DAO returns one.
     */
    private List<Ticket> queryTickets(String keyword) {
        String endTime = DateUtils.getDateOffset(-7);
        List<Ticket> tickets = new LinkedList<>();
        if (keyword == null || keyword.equals("")) {
            // Without a keyword, a row is dropped only when its sn ends in 9999 and its sentState
            // is 10. For example, sn "A9999" with sentState 10 is excluded, and the same sn with
            // sentState 0 is kept.
            tickets = ticketDao.queryRecentTickets("reversed=? AND datetime>=? AND (sn NOT LIKE '%9999' OR sentState!=?)", new String[]{"0", endTime, "10"});
        } else {
            // The keyword is wrapped in % on both sides, so "88" matches any sn containing 88.
            // Unlike the empty-keyword branch, the 9999 and sentState rule is not applied here.
            tickets = ticketDao.queryRecentTickets("sn like ? AND reversed=? AND datetime>=?", new String[]{"%" + keyword + "%", "0", endTime});
        }

        return tickets;
    }

    /**
     * Reads shownTickets from the enclosing activity on every call rather than keeping its own
     * copy.
     */
    class HistoryOrderAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        /**
         * Maps ticket uid to the latest sentState from upload events. It is null until the first
         * event arrives.
         */
        private HashMap<Long, Integer> ticketStatusMap;

        /**
         * notifyDataSetChanged makes the ListView call getView again, which applies the new states
         * to the visible rows.
         */
        public void setTicketStatusMap(HashMap<Long, Integer> ticketStatusMap) {
            this.ticketStatusMap = ticketStatusMap;
            notifyDataSetChanged();
        }

        public HistoryOrderAdapter() {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return shownTickets.size();
        }

        @Override
        public Object getItem(int position) {
            return shownTickets.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the id, so ids are stable only while shownTickets is
            // unchanged.
            return position;
        }

        class ViewHolder {

            /**
             * The last ticket passed to bind. getView compares against it to skip rebinding, and
             * the database queries with it, when the recycled row already shows the same ticket.
             */
            Ticket boundTicket;
            @Bind(R.id.upload_status_iv)
            ImageView uploadStatusIv;
            @Bind(R.id.type_tv)
            TextView typeTv;
            @Bind(R.id.sn_tv)
            TextView snTv;
            @Bind(R.id.ntf_msg_tv)
            TextView infoTv;
            @Bind(R.id.amount_tv)
            TextView amountTv;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Runs two database queries per call, one for the customer and one for the quantity
             * sum, so getView calls it only when the ticket changes.
             */
            void bind(Ticket ticket) {
                SdkTicket sdkTicket = ticket.getSdkTicket();

                if (sdkTicket.getRefund() == 1) {
                    typeTv.setVisibility(View.VISIBLE);
                } else {
                    typeTv.setVisibility(View.GONE);
                }

                snTv.setText(sdkTicket.getSn());

                // Defaults to the no-customer string. It is replaced only when the first matching
                // customer exists and has a non-zero uid.
                String customerName = getResources().getString(R.string.no_customer);
                List<TicketCustomer> ticketCustomers = TicketCustomerDao.getInstance().queryCustomers("sn=?", new String[]{sdkTicket.getSn()});
                if (ListUtils.isNotEmpty(ticketCustomers)) {
                    SdkCustomer customer = ticketCustomers.get(0).getSdkCustomer();
                    if (customer != null && customer.getUid() != 0) {
                        customerName = customer.getName();
                    }
                }

                String allQuantity = "0";
                // The sum is read as a string. "0" stays only when the cursor is null, has no
                // rows, or lacks the allQuantity column.
                String sql = "SELECT SUM(quantity) AS allQuantity from ticketitem WHERE ticketUid=" + sdkTicket.getUid();
                Cursor cursor = DbHelper.getDatabase().rawQuery(sql, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        int index = cursor.getColumnIndex("allQuantity");
                        // Moves to the first row before reading, because the sum query yields at
                        // most one row.
                        cursor.moveToFirst();


                        AppLogger.log("allQuantity index = " + index);

                        if (index > -1) {
                            allQuantity = cursor.getString(index);
                        }
                    }

                    cursor.close();
                }

                infoTv.setText(getString(R.string.history_order_info, allQuantity, customerName));
                // The total is prefixed with the shared currency symbol and formatted through
                // NumberUtils.
                amountTv.setText(AppConstants.currencySymbol + NumberUtils.format(sdkTicket.getTotalAmount()));

                boundTicket = ticket;
            }
        }

        /**
         * Reuses convertView and its tagged holder when present; otherwise it inflates a row and
         * creates a holder. The tag is set at the end so later recycling finds the holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_history_order, parent, false);

            }
            holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
            }

            Ticket ticket = shownTickets.get(position);
            // Compares by reference, so an equal but different Ticket object from a new query
            // still gets rebound.
            if (holder.boundTicket == null || holder.boundTicket != ticket) {
                holder.bind(ticket);
            }

            // Re-applies refund visibility on every call, including when bind was skipped because
            // the same ticket is still shown.
            if (ticket.getSdkTicket().getRefund() == 1) {
                holder.typeTv.setVisibility(View.VISIBLE);
            } else {
                holder.typeTv.setVisibility(View.GONE);
            }

            Integer sentState = null;
            if (ticketStatusMap != null) {
                sentState = ticketStatusMap.get(ticket.getSdkTicket().getUid());
            }

            // A state from the map takes priority and is stored into the Ticket, so it stays after
            // the map changes. Without a map entry, the ticket's own sentState is used.
            if (sentState == null) {
                sentState = ticket.getSentState();
            } else {
                ticket.setSentState(sentState);
            }

            // States 0, 2 and 4 activate the upload icon; any other value, for example 1 or 10,
            // deactivates it.
            if (sentState == 0 || sentState == 2 || sentState == 4) {
                holder.uploadStatusIv.setActivated(true);
            } else {
                holder.uploadStatusIv.setActivated(false);
            }

            view.setTag(holder);

            return view;
        }
    }

    /**
     * Otto may post on a non-UI thread, so the map is applied on the UI thread. The event is
     * ignored while no adapter exists yet.
     */
    @Subscribe
    public void onTicketUploadEvent(final TicketUploadEvent event) {
        AppLogger.log("onTicketUploadEvent = " + event.getTicketStatusMap());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (orderAdapter != null) {
                    orderAdapter.setTicketStatusMap(event.getTicketStatusMap());
                }
            }
        });
    }
}
