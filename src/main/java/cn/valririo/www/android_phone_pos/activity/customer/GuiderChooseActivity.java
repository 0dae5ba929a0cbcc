/*
 * Presents the guiders from RamStatic.sdkGuiders as a searchable list and returns the user's
 * choice as an activity result. In single-select mode one guider is kept and returned under
 * singleGuider; otherwise a set of guiders is toggled and returned under sdkGuiders. The entry at
 * index 0 of RamStatic.sdkGuiders stays first in every filtered list. In multi-select mode,
 * picking that entry replaces the whole selection, and picking another guider drops it. The
 * adapter marks rows whose guider is in selectedGuiders, and each selection change calls
 * notifyDataSetChanged.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.vo.SdkGuider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 营业员选择
 */
public class GuiderChooseActivity extends BaseActivity2 {

    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.item_ls)
    ListView guiderLs;
    @Bind(R.id.search_ll)
    LinearLayout searchLl;
    @Bind(R.id.dv)
    View divider;
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.ok_tv)
    TextView okTv;
    @Bind(R.id.clear_iv)
    ImageView clearIv;

    /**
     * Rows currently shown, either RamStatic.sdkGuiders itself or a filtered copy. Click positions
     * index into this list, so it must be replaced together with the adapter.
     */
    private List<SdkGuider> guiders;
    private GuiderAdapter guiderAdapter;
    /**
     * Selected guiders, matched by equals through List.contains; never null once onCreate has
     * finished.
     */
    private List<SdkGuider> selectedGuiders;
    // 是否单选模式，为true时，只选择一个guider返回
    private boolean singleSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_guider_select);
        ButterKnife.bind(this);

        singleSelect = getIntent().getBooleanExtra("singleSelect", false);

        if (singleSelect) {
            SdkGuider singleGuider = (SdkGuider) getIntent().getSerializableExtra("singleGuider");
            // A passed guider with uid 0 counts as no preselection, so selectedGuiders is later
            // created empty.
            if (singleGuider != null && singleGuider.getUid() != 0) {
                selectedGuiders = new ArrayList<>(4);
                selectedGuiders.add(singleGuider);
            }
        } else {
            // Raw cast of the multi-select extra; a missing extra leaves null, which the null
            // check below replaces.
            selectedGuiders = (List) getIntent().getSerializableExtra("sdkGuiders");
        }

        AppLogger.debug("selectedGuider = " + selectedGuiders);

        if (selectedGuiders == null) {
            selectedGuiders = new ArrayList<>(4);
        }

        titleTv.setText(R.string.guider_selector_title);
        guiders = RamStatic.sdkGuiders;
        guiderAdapter = new GuiderAdapter(guiders);
        guiderLs.setAdapter(guiderAdapter);

        guiderLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                SdkGuider sg = guiders.get(position);
                // In single-select mode each tap clears the list first, so it never holds more
                // than one guider.
                if (singleSelect) {
                    selectedGuiders.clear();
                    selectedGuiders.add(sg);
                } else {
                    // Multi-select: tapping row 0 replaces the selection with that entry. Tapping
                    // another row first removes the index-0 entry if it is the only selection,
                    // then toggles the guider. Example: with [entry0] selected, tapping A gives
                    // [A]; tapping A again gives an empty list, which ok_tv rejects with a toast.
                    if (position == 0) {
                        selectedGuiders.clear();
                        selectedGuiders.add(sg);
                    } else {
                        if (selectedGuiders.size() == 1
                                && selectedGuiders.get(0).equals(RamStatic.sdkGuiders.get(0))) {
                            selectedGuiders.remove(0);
                        }
                        if (selectedGuiders.contains(sg)) {
                            selectedGuiders.remove(sg);
                        } else {
                            selectedGuiders.add(sg);
                        }
                    }
                }
                guiderAdapter.notifyDataSetChanged();
            }
        });


        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty keyword restores the full list. Otherwise the index-0 entry is kept,
                // and the remaining guiders are matched by case-sensitive substring on job number
                // or name. A new adapter is set each time so rows and click positions follow the
                // new guiders list.
                String keyword = editable.toString();
                if (TextUtils.isEmpty(keyword)) {
                    guiders = RamStatic.sdkGuiders;
                    guiderAdapter = new GuiderAdapter(guiders);
                    guiderLs.setAdapter(guiderAdapter);
                } else {
                    guiders = new ArrayList<>(RamStatic.sdkGuiders.size());

                    SdkGuider none = RamStatic.sdkGuiders.get(0);
                    guiders.add(none);
                    // Starts at 1 so the index-0 entry is neither tested nor added twice.
                    for (int i = 1; i < RamStatic.sdkGuiders.size(); i++) {
                        SdkGuider sg = RamStatic.sdkGuiders.get(i);
                        if (sg.getJobNumber().contains(keyword) || sg.getName().contains(keyword)) {
                            guiders.add(sg);
                        }
                    }

                    guiderAdapter = new GuiderAdapter(guiders);
                    guiderLs.setAdapter(guiderAdapter);
                }
            }
        });

    }

    @OnClick({R.id.close_ib, R.id.ok_tv, R.id.clear_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                // Closing returns RESULT_CANCELED with no data.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.clear_iv:
                // Clearing the text fires afterTextChanged, which restores the full list.
                keywordEt.setText("");
                break;
            case R.id.ok_tv:
                // With nothing selected, the screen stays open and a toast asks the user to choose
                // first.
                if (ListUtils.isNotEmpty(selectedGuiders)) {
                    Intent intent = new Intent();
                    if (singleSelect) {
                        intent.putExtra("singleGuider", selectedGuiders.get(0));
                    } else {
                        intent.putExtra("sdkGuiders", (Serializable) selectedGuiders);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToastResourceDefault(R.string.select_guider_first);
                }
                break;
        }
    }

    class GuiderAdapter extends BaseAdapter {
        /**
         * The adapter's own reference to the list it was built with; each filter builds a fresh
         * adapter instead of changing this one.
         */
        private List<SdkGuider> guiders;

        public GuiderAdapter(List<SdkGuider> guiders) {
            this.guiders = guiders;
        }

        @Override
        public int getCount() {
            return guiders.size();
        }

        @Override
        public Object getItem(int i) {
            return guiders.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_single_radio, null);
            }

            GuiderViewHolder holder = (GuiderViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new GuiderViewHolder(convertView);
            }
            // position starts at -1, so a new holder binds its text on first use. The holder is
            // attached with setTag only when bound, and a reused row with the same position skips
            // rebinding.
            if (holder.position != position) {
                holder.bindData(position);
                convertView.setTag(holder);
            }

            AppLogger.debug("position = " + position);
            final SdkGuider sdkGuider = guiders.get(position);

            // Checked state is recomputed on every call, because the selection changes without the
            // row being rebound.
            if (ListUtils.isNotEmpty(selectedGuiders) && selectedGuiders.contains(sdkGuider)) {
                AppLogger.debug("has select");
                holder.checkIv.setActivated(true);
            } else {
                AppLogger.debug("not select");
                holder.checkIv.setActivated(false);
            }

            return convertView;
        }

        class GuiderViewHolder {
            LinearLayout rootLl;
            TextView nameTv;
            ImageView checkIv;

            int position = -1;

            GuiderViewHolder(View convertView) {
                rootLl = (LinearLayout) convertView.findViewById(R.id.root_ll);
                nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                checkIv = (ImageView) convertView.findViewById(R.id.check_iv);

            }

            void bindData(int position) {
                AppLogger.debug("bindView position = " + position);
                SdkGuider sdkGuider = guiders.get(position);
                // The row label is the name followed by the job number in parentheses; a guider
                // named Sam with job number 12 shows as Sam(12).
                nameTv.setText(sdkGuider.getName() + "(" + sdkGuider.getJobNumber() + ")");

                this.position = position;
            }
        }
    }

}
