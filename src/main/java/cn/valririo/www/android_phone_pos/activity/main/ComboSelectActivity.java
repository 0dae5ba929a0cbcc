/*
 * Shows the combo's name with its price or price range, and a multi-choice list of its items.
 * Fixed items start ticked and cannot be unticked, and option items start unticked. confirm counts
 * the ticked items per option package and stops unless every package's count equals its
 * optionQuantity. It then looks up the combo group by name in RamStatic.loginData. Each ticked
 * item gets that group's uid, one shared batch uid and a package of quantity one. All items are
 * added to the sale in one call.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.anim.NumberUtils;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.TicketItemPackage;

/**
 * Picks the items of one promotion combo (ActivityNavigator.toComboSelect, request 10): the fixed
 * items are always taken, each option package takes its optionQuantity picks. OK adds the items
 * to the sale as one combo of the group named "comboName" and returns RESULT_OK; back cancels.
 */
public class ComboSelectActivity extends BaseActivity {

    /**
     * Row i of comboLs is combos.get(i). The ticking loop, the click handler and confirm all rely
     * on this index match.
     */
    private List<SdkPromotionCombo> combos;
    private ListView comboLs;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            return;
        }
        combos = (List<SdkPromotionCombo>) getIntent().getSerializableExtra("combos");
        BigDecimal price = (BigDecimal) getIntent().getSerializableExtra("price");
        BigDecimal priceMax = (BigDecimal) getIntent().getSerializableExtra("priceMax");
        TextView titleTv = new TextView(this);
        // When min and max compare equal, one price is shown. Otherwise it shows min, "~", max,
        // for example the formats of 10 and 15 joined by "~". compareTo ignores scale, so 10 and
        // 10.00 count as equal.
        titleTv.setText(getIntent().getStringExtra("comboName") + "  " + NumberUtils.format(price)
                + (price.compareTo(priceMax) == 0 ? "" : "~" + NumberUtils.format(priceMax)));
        List<String> rows = new ArrayList<>();
        for (SdkPromotionCombo combo : combos) {
            SyncPromotionOptionPackage pack = combo.getSyncPromotionOptionPackage();
            // Option rows are prefixed with their package name, which is also the name the refusal
            // toast in confirm shows.
            rows.add((isOption(combo) ? pack.getPackageName() + ": " : "") + combo.getSdkProduct().getName()
                    + " x" + NumberUtils.format(combo.getProductQuantity()));
        }
        comboLs = new ListView(this);
        comboLs.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        comboLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        for (int i = 0; i < combos.size(); i++) {
            // Fixed items start ticked and option items unticked, following isOption.
            comboLs.setItemChecked(i, !isOption(combos.get(i)));
        }
        comboLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView toggles the row's checked state before calling this listener.
                // Setting it back to true undoes any untick of a fixed row, while option rows
                // toggle freely.
                if (!isOption(combos.get(position))) {
                    comboLs.setItemChecked(position, true);
                }
            }
        });
        Button okBtn = new Button(this);
        okBtn.setText(android.R.string.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleTv);
        root.addView(comboLs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(okBtn);
        setContentView(root);
    }

    /**
     * A package whose optionQuantity is null or 0, or an item with no package, counts as fixed.
     * Such items are always taken and never counted.
     */
    private static boolean isOption(SdkPromotionCombo combo) {
        SyncPromotionOptionPackage pack = combo.getSyncPromotionOptionPackage();
        return pack != null && pack.getOptionQuantity() != null && pack.getOptionQuantity() != 0;
    }

    private void confirm() {
        // Counts ticked option rows per package. For example, two ticked rows of one package give
        // it 2.
        Map<SyncPromotionOptionPackage, Integer> picks = new HashMap<>();
        for (int i = 0; i < combos.size(); i++) {
            if (isOption(combos.get(i)) && comboLs.isItemChecked(i)) {
                SyncPromotionOptionPackage pack = combos.get(i).getSyncPromotionOptionPackage();
                picks.put(pack, picks.containsKey(pack) ? picks.get(pack) + 1 : 1);
            }
        }
        for (SdkPromotionCombo combo : combos) {
            SyncPromotionOptionPackage pack = combo.getSyncPromotionOptionPackage();
            // A package with no ticked row has no entry, and Integer.equals(null) is false. So
            // every option package needs exactly optionQuantity picks. A package asking for 2 with
            // 1 or 3 ticked shows its name and "x2", and the screen stays open.
            if (isOption(combo) && !pack.getOptionQuantity().equals(picks.get(pack))) {
                Toast.makeText(this, pack.getPackageName() + " x" + pack.getOptionQuantity(), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        SdkPromotionComboGroup group = null;
        // All groups are scanned without stopping, so if two groups share the name, the last one
        // wins.
        for (SdkPromotionComboGroup g : RamStatic.loginData.promotionComboGroups) {
            if (g.getComboName().equals(getIntent().getStringExtra("comboName"))) {
                group = g;
            }
        }
        // All lines of this pick share one batch uid, and each confirm makes a new one. Two picks
        // of the same combo therefore stay separate in the sale.
        long batchUid = NumberUtils.generateUid();
        List<Product> products = new ArrayList<>();
        for (int i = 0; i < combos.size(); i++) {
            if (comboLs.isItemChecked(i)) {
                Product product = new Product(combos.get(i).getSdkProduct(), combos.get(i).getProductQuantity());
                product.setGroupUid(group.getUid());
                product.setGroupBatchUId(batchUid);
                // Each line gets its own package, made from the group with quantity one.
                product.setTicketItemPackage(TicketItemPackage.createTicketItemPackage(group, BigDecimal.ONE));
                products.add(product);
            }
        }
        // The lines go in together only after every option check passed, so a refused pick adds
        // nothing to the sale.
        RamStatic.loginData.addProducts(products);
        // No data is returned. The caller finds the added lines in RamStatic.loginData.
        setResult(RESULT_OK);
        finish();
    }
}
