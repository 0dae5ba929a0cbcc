/*
 * Builds a four-column grid of buttons from KEYS when the view is created, and each click posts
 * that key's string on the shared event bus. The enabled state lives in a field, so disabling
 * before the view exists still takes effect once onCreateView runs.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;

/**
 * The checkout keypad: each key posts an InputEvent with its text ("0"-"9", ".", "00"), "DEL",
 * "ALL_DEL" or "OK".
 */
public class CheckoutKeyboardFragment extends Fragment {

    /**
     * The grid fills left to right, so the last row leaves its fourth cell empty.
     */
    private static final String[][] KEYS = {
            {"7", "8", "9", "DEL"},
            {"4", "5", "6", "ALL_DEL"},
            {"1", "2", "3", "."},
            {"0", "00", "OK"},
    };

    private GridLayout keyGrid;
    private boolean enabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        keyGrid = new GridLayout(getActivity());
        keyGrid.setColumnCount(4);
        for (String[] row : KEYS) {
            for (final String key : row) {
                Button button = new Button(getActivity());
                // Only the label changes; the key still posts "ALL_DEL".
                button.setText("ALL_DEL".equals(key) ? "C" : key);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputEvent event = new InputEvent();
                        event.setData(key);
                        BusProvider.getInstance().post(event);
                    }
                });
                keyGrid.addView(button);
            }
        }
        // Applies a state set before the view was built.
        setKeysEnabled(enabled);
        return keyGrid;
    }

    public void disableKeyboard() {
        setKeysEnabled(false);
    }

    public void enableKeyboard() {
        setKeysEnabled(true);
    }

    private void setKeysEnabled(boolean enabled) {
        this.enabled = enabled;
        // Before onCreateView only the field is updated.
        if (keyGrid != null) {
            for (int i = 0; i < keyGrid.getChildCount(); i++) {
                keyGrid.getChildAt(i).setEnabled(enabled);
            }
        }
    }
}
