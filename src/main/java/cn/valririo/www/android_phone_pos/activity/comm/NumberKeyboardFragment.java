/*
 * An on-screen numeric keypad that edits the text of whichever TextView was last passed to
 * setInputView. Key presses arrive at onClick, which turns digits, dot and plus into append calls
 * and delete into delete, and sends OK, close and special-key presses as string actions to the
 * OnActionListener. inputBuffer mirrors the target's text. append enforces integer-only input, one
 * decimal point per operand, the decimal-place limit, the view's max length and the plus rules of
 * mode 3. firstInput makes the first key after focus replace the old text instead of extending it.
 * mode and inputType can be set before the view exists; they are stored and applied in
 * onCreateView.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.anim.StringUtils;

public class NumberKeyboardFragment extends BaseFragment {

    /**
     * Takes no arguments; the target view, mode and listener are all supplied afterwards through
     * setters.
     */
    public static final NumberKeyboardFragment newInstance() {
        return new NumberKeyboardFragment();
    }

    @Bind(R.id.keyboard_bg_ll)
    LinearLayout keyboardBg;

    @Bind(R.id.num_pad_ll)
    LinearLayout numPadLl;

    @Bind(R.id.num_del)
    ImageButton numDel;

    @Bind(R.id.ok_btn)
    Button okBtn;

    @Bind(R.id.num_1)
    Button num1;

    @Bind(R.id.num_2)
    Button num2;

    @Bind(R.id.num_3)
    Button num3;

    @Bind(R.id.num_4)
    Button num4;

    @Bind(R.id.num_5)
    Button num5;

    @Bind(R.id.num_6)
    Button num6;

    @Bind(R.id.num_7)
    Button num7;

    @Bind(R.id.num_8)
    Button num8;

    @Bind(R.id.num_9)
    Button num9;

    @Bind(R.id.num_dot)
    Button numDot;

    @Bind(R.id.num_00)
    Button num00;

    @Bind(R.id.num_0)
    Button num0;

    @Bind(R.id.num_add)
    Button numAdd;

    @Bind(R.id.num_close)
    ImageView numClose;

    @Bind(R.id.dv_add)
    View dvAdd;

    /**
     * The view being edited. While it is null, append, delete and clearInput return without doing
     * anything.
     */
    private TextView inputView;
    private OnActionListener actionListener;
    private String originalText;

    /**
     * Copied from the target view by setInputView; -1 means no limit, as the check in append
     * shows.
     */
    private int maxLength;
    private int inputType = 0;
    /**
     * Selects the OK key text and the extra keys in applyMode; append also reads it for the mode-3
     * plus rule.
     */
    private int mode = 0;
    /**
     * Working copy of the target's text; each accepted key is appended here and the whole buffer
     * is then written back to the view.
     */
    private StringBuffer inputBuffer = new StringBuffer(16);
    /**
     * Set when a view is attached or its text is replaced, so that the next key overwrites rather
     * than extends the shown value.
     */
    private boolean firstInput = true;
    private int inputLimit = UiHelper.dipToPx(20);
    /**
     * Digits allowed after the point: with 2, the operand "1.23" refuses another digit.
     */
    private int maxDecimals = 2;
    /**
     * Chooses what the 00 key does: 0 types two zeros, 1 fills 999 and confirms, 2 clears, 3 asks
     * for the system keyboard. Only applyMode changes it.
     */
    private int keyMode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.checkout_keyboard, container, false);
        ButterKnife.bind(this, rootView);
        // A long press on delete wipes the whole input; returning true consumes the press, so no
        // ordinary delete click follows it.
        numDel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clearInput();
                return true;
            }
        });

        // Re-applies an input type that was stored before the view existed, when setInputType
        // could only record it.
        if (inputType == 1) {
            numDot.setEnabled(false);
        }

        // Likewise pushes a mode stored earlier onto the freshly bound views.
        applyMode(mode);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    public void clearInputView() {
        inputView = null;
    }

    /**
     * inputView is dereferenced without a null check, so it must be non-null. The previous target
     * is unmarked first, so only one view shows as selected at a time.
     */
    public void setInputView(TextView inputView) {
        if (this.inputView != null) {
            this.inputView.setSelected(false);
        }
        this.inputView = inputView;
        originalText = inputView.getText().toString();
        if (inputBuffer.length() > 0) {
            inputBuffer.delete(0, inputBuffer.length());
        }
        inputBuffer.append(inputView.getText().toString());
        maxLength = UiHelper.getMaxLength(this.inputView);
        firstInput = true;
        inputView.requestFocus();
        inputView.setSelected(true);
    }

    /**
     * inputView must already be set, since it is used without a check. Resetting firstInput means
     * the next key replaces this text.
     */
    public void setText(String text) {
        if (inputBuffer.length() > 0) {
            inputBuffer.delete(0, inputBuffer.length());
        }
        inputBuffer.append(text);
        firstInput = true;
        inputView.setText(text);
        inputView.requestFocus();
        inputView.setSelected(true);
    }

    /**
     * 设置输入类型
     *
     * @param type 0：不限制，1：整数（禁用小数点）
     */
    public void setInputType(int type) {
        inputType = type;
        // Before onCreateView, or while detached, only the value is stored; onCreateView applies
        // it later.
        if (rootView == null || !isAdded()) {
            return;
        }

        if (type == 1) {
            numDot.setEnabled(false);
        } else {
            numDot.setEnabled(true);
        }
    }

    /**
     * 设置模式
     *
     * @param newMode 模式，决定确定键的文字及附加按键的显示
     */
    public void applyMode(int newMode) {
        // The mode is stored before the view check so that onCreateView can apply it if the views
        // do not exist yet.
        mode = newMode;
        if (rootView == null || !isAdded()) {
            return;
        }

        // Modes 1, 0, -1, 5 and 6 change only the OK label and hide the add key; they leave
        // keyMode and the 00 label as they were. Any mode not listed changes no view.
        if (mode == 1) {
            okBtn.setText(R.string.key_search);
            numAdd.setVisibility(View.GONE);
            dvAdd.setVisibility(View.GONE);
        } else if (mode == 0) {
            okBtn.setText(R.string.key_confirm);
            numAdd.setVisibility(View.GONE);
            dvAdd.setVisibility(View.GONE);
        } else if (mode == -1) {
            okBtn.setText(R.string.back);
            numAdd.setVisibility(View.GONE);
            dvAdd.setVisibility(View.GONE);
        } else if (mode == 2) {
            // Mode 2 relabels the 00 key and sets keyMode 1, so pressing it fills 999 and
            // confirms.
            num00.setText(getResources().getString(R.string.check_zero_recovery));
            okBtn.setText(R.string.key_confirm);
            numAdd.setVisibility(View.GONE);
            dvAdd.setVisibility(View.GONE);
            keyMode = 1;
        } else if (mode == 3) {
            // Mode 3 shows the add key and its divider and turns 00 into a clear key (keyMode 2);
            // append then applies the plus restrictions.
            numAdd.setVisibility(View.VISIBLE);
            dvAdd.setVisibility(View.VISIBLE);
            num00.setText("C");
            keyMode = 2;
        } else if (mode == 5) {
            okBtn.setText(R.string.key_exit);
            numAdd.setVisibility(View.GONE);
            dvAdd.setVisibility(View.GONE);
        } else if (mode == 6) {
            okBtn.setText(R.string.key_choose);
            numAdd.setVisibility(View.GONE);
            dvAdd.setVisibility(View.GONE);
        } else if (mode == 7) {
            okBtn.setText(R.string.key_confirm);
            // Mode 7 turns 00 into a key that requests the system input method (keyMode 3).
            num00.setText("输入法");
            num00.setTextSize(20);
            numAdd.setVisibility(View.GONE);
            dvAdd.setVisibility(View.GONE);
            keyMode = 3;
        } else if (mode == 8) {
            // In mode 8 the later GONE calls win, so the add key and divider end up hidden, while
            // the dot is hidden and the close key is shown.
            numAdd.setVisibility(View.VISIBLE);
            dvAdd.setVisibility(View.VISIBLE);
            num00.setText("C");
            keyMode = 2;
            numDot.setVisibility(View.GONE);
            numClose.setVisibility(View.VISIBLE);
            okBtn.setText(R.string.check_coupon_ver);
            numAdd.setVisibility(View.GONE);
            dvAdd.setVisibility(View.GONE);
        }
    }

    public TextView getInputView() {
        return inputView;
    }

    public void setOnActionListener(OnActionListener l) {
        actionListener = l;
    }

    public void setFirstInput(boolean b) {
        this.firstInput = b;
    }

    /**
     * Goes through performClick, so it takes the same listener path as a tap and ends in onClick
     * reporting "OK".
     */
    public void clickOk() {
        okBtn.performClick();
    }

    /**
     * Its effect depends on keyMode: two zeros, 999 plus confirm, clear, or a system-keyboard
     * request.
     */
    public void clickDoubleZero() {
        num00.performClick();
    }

    /**
     * Disables the digit, dot and delete keys and dims delete. okBtn stays enabled, marked
     * activated and relabelled, and numAdd and numClose are left as they were.
     */
    public void disableKeyboard() {
        keyboardBg.setEnabled(false);
        numPadLl.setEnabled(false);
        num1.setEnabled(false);
        num4.setEnabled(false);
        num7.setEnabled(false);
        num00.setEnabled(false);
        num2.setEnabled(false);
        num5.setEnabled(false);
        num8.setEnabled(false);
        num0.setEnabled(false);
        num3.setEnabled(false);
        num6.setEnabled(false);
        num9.setEnabled(false);
        numDot.setEnabled(false);
        numDel.setEnabled(false);
        numDel.setAlpha(0.3f);

        okBtn.setActivated(true);
        okBtn.setText(R.string.key_finish);
    }

    /**
     * 输出字符
     *
     * @param c 字符
     */
    private void append(char c) {
        if (inputView == null) {
            return;
        }

        // Any key other than '+' wipes the old text first; '+' keeps it, so a shown "5" becomes
        // "5+" and can grow into a sum.
        if (firstInput) {
            if (c != '+') {
                this.clearInput();
            }
            firstInput = false;
        }

        AppLogger.debug("inputType = " + inputType);
        AppLogger.debug("append c = " + c);
        //已经存在小数点了
        String inputText = inputBuffer.toString();
        //0.30+0.3 识别+后的小数点
        if (inputText.contains("+")) {
            // Only the operand after the first '+' is checked for a point and decimals. For
            // example, "0.30+0.3" checks "0.3", and "0.30+" checks "".
            String[] array = inputText.split("\\+");
            if (array.length > 1 && !StringUtils.isEmpty(array[1])) {
                inputText = array[1];
            } else {
                inputText = "";
            }
        }
        // Rejects a dot when input is integer-only or the current operand already has one.
        if ((inputType == 1 || inputText.contains(".")) && c == '.') {
            return;
        }

        // In mode 3, '+' is refused on an empty buffer or once a '+' already appears after the
        // first character.
        if (mode == 3 && (inputBuffer.length() == 0 || inputBuffer.indexOf("+") > 0)
                && c == '+') {//模式3下不允许以+开头或重复输入+
            return;
        }


        //检查小数位数的位数
        int decimalPointIndex = inputText.indexOf(".");

        // With maxDecimals 2, "1.23" gives 4 - 1 = 3 > 2, so the digit is dropped, while "1.2"
        // gives 2 and is accepted. '+' is exempt, so "1.23+" is allowed.
        if (decimalPointIndex > -1 && c != '+' && (inputText.length() - decimalPointIndex) > maxDecimals) {
            return;
        }

        AppLogger.debug("maxLen = " + maxLength);
        // When the buffer already holds maxLength characters, the key is dropped silently.
        if (maxLength == -1 || maxLength > inputBuffer.length()) {
            inputBuffer.append(c);
            inputView.setText(inputBuffer.toString());
            //判断如果是EditText则将光标移动到最后面
            if ((inputView instanceof EditText) && inputView.length() > 0) {
                ((EditText) inputView).setSelection(inputView.length());
            }
        }
        // Reached even when the length cap dropped the key, but not after the early returns above.
        inputView.setSelected(false);
    }

    /**
     * 删除一个字符
     */
    public void delete() {
        if (inputView == null) {
            return;
        }

        AppLogger.debug("delete isFirstInput = " + firstInput);
        // The first delete after focus clears everything, matching how the first typed key
        // replaces the text.
        if (firstInput) {
            clearInput();
            firstInput = false;
        } else {
            // Otherwise the buffer is rebuilt from the view's current text, so edits made outside
            // the keypad are kept before the last character is removed.
            if (inputBuffer.length() > 0) {
                inputBuffer.delete(0, inputBuffer.length());
            }
            AppLogger.debug("inputView.getText().toString()");
            inputBuffer.append(inputView.getText().toString());
            if (inputBuffer.length() > 0) {
                inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                inputView.setText(inputBuffer.toString());
                //判断如果是EditText则将光标移动到最后面
                if ((inputView instanceof EditText) && inputView.length() > 0) {
                    ((EditText) inputView).setSelection(inputView.length());
                }
            }
        }
        inputView.setSelected(false);
    }

    /**
     * 清空输入内容
     */
    public void clearInput() {
        if (inputView == null) {
            return;
        }

        if (inputBuffer.length() > 0) {
            inputBuffer.delete(0, inputBuffer.length());
        }
        inputView.setText("");
        inputView.setSelected(false);
    }

    /**
     * Alias that does exactly what clearInput does.
     */
    public void clear() {
        clearInput();
    }

    /**
     * The text comes from the application instance rather than the fragment, so it works while
     * detached, but okBtn must still be bound.
     */
    public void setOkButtonText(int resId) {
        okBtn.setText(PosApplication.getInstance().getText(resId));
    }

    @OnClick({R.id.num_1, R.id.num_4, R.id.num_7, R.id.num_2, R.id.num_5, R.id.num_8, R.id.num_0, R.id.num_3, R.id.num_6, R.id.num_9, R.id.num_dot, R.id.num_del, R.id.ok_btn, R.id.num_00, R.id.num_add, R.id.num_close})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.num_1:
                append('1');
                break;
            case R.id.num_2:
                append('2');
                break;
            case R.id.num_3:
                append('3');
                break;
            case R.id.num_4:
                append('4');
                break;
            case R.id.num_5:
                append('5');
                break;
            case R.id.num_6:
                append('6');
                break;
            case R.id.num_7:
                append('7');
                break;
            case R.id.num_8:
                append('8');
                break;
            case R.id.num_9:
                append('9');
                break;
            case R.id.num_0:
                append('0');
                break;
            case R.id.num_00:
                // Writes 999 straight to the view, bypassing inputBuffer and firstInput, and
                // confirms at once.
                if (keyMode == 1) {//00键直接填入999并确认
                    if (inputView == null) {
                        break;
                    }
                    inputView.setText("999");
                    if (actionListener != null) {
                        actionListener.onAction("OK");
                    }
                } else if (keyMode == 2) {
                    clearInput();
                } else if (keyMode == 3) {//打开系统输入法
                    if (actionListener != null) {
                        actionListener.onAction("SYSTEM_KEYBOARD");
                    }
                } else {
                    // Each zero passes all of append's checks separately: the first clears
                    // firstInput, and the second can still be dropped, for example when the length
                    // cap is reached after one zero.
                    append('0');
                    append('0');
                }
                break;
            case R.id.num_add:
                append('+');
                break;
            case R.id.num_dot:
                append('.');
                break;
            case R.id.num_del:
                delete();
                break;
            // OK only notifies the listener; reading the value is left to the listener, for
            // example through getInputView.
            case R.id.ok_btn:
                if (actionListener != null) {
                    actionListener.onAction("OK");
                }
                break;
            case R.id.num_close:
                if (actionListener != null) {
                    actionListener.onAction("CLOSE");
                }
                break;
        }
    }

    /**
     * Receives one of the strings "OK", "CLOSE" or "SYSTEM_KEYBOARD" sent by onClick.
     */
    public interface OnActionListener {
        void onAction(String action);
    }
}
