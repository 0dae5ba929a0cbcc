/*
 * Shows a customer's pass cards received through the intent and opens a usable card when it is
 * tapped. The confirm button opens an add-card screen, and the title's right action opens the
 * screen reached through openBackPassProduct. The list passProducts is shared state: onCreate
 * reads it, the adapter renders it, and onActivityResult replaces or patches it when a child
 * screen returns, setting dataChanged. A tap stores selectedIndex before it opens a card, and the
 * request-34 OK result writes back at that index, so the two stay paired. Leaving through the
 * title's left button or the back key returns the list to the caller only when dataChanged is set.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.model.PassProduct;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.DateUtils;
import cn.valririo.www.anim.StringUtils;
import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCustomer;

import java.io.Serializable;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 计次卡界面
 */
public class PassProductActivity extends BaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.card_ls)
    ListView cardLs;
    @Bind(R.id.ok_btn)
    TextView okBtn;
    @Bind(R.id.right_tv)
    TextView rightTv;

    private PassProductAdapter adapter;
    private List<CheckedPassProduct> passProducts;
    private SdkCustomer sdkCustomer;
    /**
     * Captured once at creation; expiry checks compare expire-date strings to it with
     * String.compareTo, so ordering holds only while both strings share one fixed-width,
     * zero-padded layout.
     */
    private String datetime = DateUtils.getNowDateTime();
    /**
     * Set only when a usable card is tapped; the request-34 OK result stores the returned card at
     * this position.
     */
    private int selectedIndex = -1;
    /**
     * Becomes true after any child screen reports a change, and decides whether leaving returns
     * the list with RESULT_OK.
     */
    private boolean dataChanged = false;

    /**
     * Wires the list to a fresh adapter and handles taps. A missing list ends the screen at once,
     * before any adapter exists.
     */
    private void setupCardList() {
        if (passProducts == null) {
            showToast(R.string.no_pass_product);
            finish();
            return;
        }

        AppLogger.debug("passProducts = " + passProducts.size());

        adapter = new PassProductAdapter();
        cardLs.setAdapter(adapter);
        cardLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Taps under the "passProductList" key that come too close together are dropped,
                // which keeps a card from being opened twice.
                if (ViewUtils.isFastClick("passProductList")) {
                    return;
                }

                AppLogger.debug("cardLs onItemClick = " + position);
                CheckedPassProduct checkedPassProduct = passProducts.get(position);
                PassProduct passProduct = checkedPassProduct.getPassProduct();
                String expDateTime = passProduct.getExpireDate();

                // A usage limit is checked only when its type is non-zero. For example, with type
                // 1 and limit 3, a card already used 3 times since its count start is refused, and
                // the message reports the limit of 3 with 3 used. A type other than 1 to 3 adds no
                // period text.
                if (passProduct.getUsageLimitType() != 0 && checkedPassProduct.getUseTimesFromCountStartTime() >= passProduct.getUsageLimitTimes()) {
                    StringBuilder sb = new StringBuilder(32);
                    sb.append("使用限制：");
                    switch (passProduct.getUsageLimitType()) {
                        case 1:
                            sb.append("每日限制使用");
                            break;
                        case 2:
                            sb.append("每星期限制使用");
                            break;
                        case 3:
                            sb.append("每月限制使用");
                            break;
                    }
                    sb.append(passProduct.getUsageLimitTimes()).append("次").append("，已经使用")
                            .append(checkedPassProduct.getUseTimesFromCountStartTime()).append("次");
                    showMessage(sb.toString());
                } else if (passProduct.getEnable() != 0 && passProduct.getAvailableTimes() > 0
                        && (StringUtils.isEmpty(expDateTime) || expDateTime.compareTo(datetime) >= 0)) {
                    // Reached only for an enabled card with a positive available count whose
                    // expiry is empty or not before datetime.
                    selectedIndex = position;
                    ActivityNavigator.openPassProduct(PassProductActivity.this, checkedPassProduct, sdkCustomer);
                } else {
                    // Shows a toast for the first failing condition, checked in order: disabled,
                    // then zero count, then expired.
                    if (passProduct.getEnable() == 0) {
                        showToast(R.string.pass_product_invalid);
                    } else if (passProduct.getAvailableTimes() == 0) {
                        showToast(R.string.pass_product_cnt_zero);
                    } else if (!StringUtils.isEmpty(expDateTime) && expDateTime.compareTo(datetime) < 0) {
                        showToast(R.string.pass_product_expired);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_pass_product);
        ButterKnife.bind(this);

        titleTv.setText(R.string.customer_detail_pass_product);

        rightTv.setText(R.string.refund_card);
        rightTv.setClickable(true);

        // Either extra may be absent; a missing passProducts list makes setupCardList show a toast
        // and finish the screen.
        passProducts = (List<CheckedPassProduct>) getIntent().getSerializableExtra("passProducts");
        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");

        setupCardList();
    }

    /**
     * Merges what child screens send back into passProducts and marks the list changed, so the
     * caller gets it on exit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request 34, RESULT_OK carries one updated card that replaces the entry at
        // selectedIndex. Result code 1 instead carries a list of PassProduct objects whose counts
        // are copied onto the matching cards.
        if (requestCode == 34) {
            if (resultCode == Activity.RESULT_OK) {
                CheckedPassProduct checkedPassProduct = (CheckedPassProduct) data.getSerializableExtra("passProduct");
                passProducts.set(selectedIndex, checkedPassProduct);
                adapter.notifyDataSetChanged();
                dataChanged = true;
            } else if (resultCode == 1) {
                List<PassProduct> updatePassProducts = (List<PassProduct>) data.getSerializableExtra("updatePassProducts");
                // Matches each card to the first updated product with the same id and copies only
                // its available count. For example, an update with id 7 and a count of 4 sets card
                // 7's count to 4; cards with no match are left unchanged.
                for (CheckedPassProduct cpp : passProducts) {
                    for (PassProduct pp : updatePassProducts) {
                        if (cpp.getPassProduct().getId() == pp.getId()) {
                            cpp.getPassProduct().setAvailableTimes(pp.getAvailableTimes());
                            break;
                        }
                    }
                }
                // Installing a fresh adapter redraws every row with the patched counts and their
                // enabled state.
                adapter = new PassProductAdapter();
                cardLs.setAdapter(adapter);
                dataChanged = true;
            }
        } else if (requestCode == 32) {
            if (resultCode == Activity.RESULT_OK) {
                // Requests 32 and 35 return a whole new list that replaces the field; the adapter
                // reads the outer field on each call, so it is recreated over the new list.
                passProducts = (List<CheckedPassProduct>) data.getSerializableExtra("passProducts");
                adapter = new PassProductAdapter();
                cardLs.setAdapter(adapter);
                dataChanged = true;
            }
        } else if (requestCode == 35) {
            if (resultCode == Activity.RESULT_OK) {
                passProducts = (List<CheckedPassProduct>) data.getSerializableExtra("passProducts");
                AppLogger.debug("BackPassProductActivity passProducts = " + passProducts.size());
                adapter = new PassProductAdapter();
                cardLs.setAdapter(adapter);
                dataChanged = true;
            }
        }
    }

    /**
     * With changes, the screen returns the current list under "passProducts" with RESULT_OK and
     * closes; without changes, the base class handles the click.
     */
    @Override
    public void onTitleLeftClick(View v) {
        if (dataChanged) {
            Intent intent = new Intent();
            intent.putExtra("passProducts", (Serializable) passProducts);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            super.onTitleLeftClick(v);
        }
    }

    @Override
    public void onTitleRightClick(View v) {
        super.onTitleRightClick(v);
        ActivityNavigator.openBackPassProduct(this, sdkCustomer, passProducts);
    }

    /**
     * The back key goes through onTitleLeftClick with a null view, so both exits return changed
     * data the same way; returning true keeps the default back handling from running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Opens the add-card screen directly when the logged-in cashier holds the customer recharge
     * permission. Otherwise an AuthDialog asks for a cashier who has it and opens the screen only
     * on success; cancelling does nothing.
     */
    @OnClick(R.id.ok_btn)
    public void onClick() {
        if (RamStatic.cashierData.getLoginCashier().hasAuth(SdkCashierAuth.AUTHID_CUSTOMER_RECHARGE)) {
            ActivityNavigator.openAddPassProduct(this, sdkCustomer);
        } else {
            AuthDialog authDialog = AuthDialog.newInstance(SdkCashierAuth.AUTHID_CUSTOMER_RECHARGE);
            authDialog.setCallback(new AuthDialog.AuthCallback() {
                @Override
                public void onSuccess(SdkCashier authCashier) {
                    ActivityNavigator.openAddPassProduct(PassProductActivity.this, sdkCustomer);
                }

                @Override
                public void onCancel() {

                }
            });
            authDialog.show(this);
        }
    }

    /**
     * Reads the activity's passProducts on every call, so counts and rows always follow the
     * current field; item ids are simply positions.
     */
    class PassProductAdapter
            extends BaseAdapter {

        private LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return passProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return passProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_pass_product, parent, false);
            }

            // A recycled row carries its holder in its tag, while a new row gets a holder that
            // binds its child views; setTag below stores that holder for reuse.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            PassProduct passProduct = passProducts.get(position).getPassProduct();
            holder.fillData(passProduct);

            convertView.setTag(holder);

            String expDateTime = passProduct.getExpireDate();
            // Uses the same usability test as the tap handler, so rows for disabled, used-up or
            // expired cards are drawn disabled; change both tests together.
            if (passProduct.getEnable() != 0 && passProduct.getAvailableTimes() > 0
                    && (StringUtils.isEmpty(expDateTime) || expDateTime.compareTo(datetime) >= 0)) {
                convertView.setEnabled(true);
            } else {
                convertView.setEnabled(false);
            }

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.ntf_msg_tv)
            TextView infoTv;
            @Bind(R.id.exp_date_tv)
            TextView expDateTv;
            @Bind(R.id.remain_time_tv)
            TextView remainTimeTv;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * A null timeLimitable or a value of 1 shows the total and remaining counts. For
             * example, total 10 and available 4 show the product name with "10" and the times
             * label, plus the remaining text formatted with 4. Any other value shows the
             * not-limited text in both fields.
             */
            void fillData(PassProduct passProduct) {
                nameTv.setText(passProduct.getDescription());

                if (passProduct.getTimeLimitable() != null && passProduct.getTimeLimitable() != 1) {
                    infoTv.setText(passProduct.getProductName() + " " + getString(R.string.not_limit_times));
                    remainTimeTv.setText(R.string.not_limit_times);
                } else {
                    infoTv.setText(passProduct.getProductName() + " " + passProduct.getTotalTimes() + " " + getString(R.string.times));
                    remainTimeTv.setText(getString(R.string.remain_time, passProduct.getAvailableTimes()));
                }

                String expDateTime = passProduct.getExpireDate();
                if (StringUtils.isEmpty(expDateTime)) {
                    expDateTv.setText(R.string.exp_unlimited);
                } else {
                    // An expiry string longer than 10 characters is cut to its first 10; a shorter
                    // one is shown whole.
                    String showDt = expDateTime.length() > 10 ? expDateTime.substring(0, 10) : expDateTime;
                    expDateTv.setText(showDt);
                }
            }
        }

    }

}
