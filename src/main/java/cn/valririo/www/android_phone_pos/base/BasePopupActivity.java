package cn.valririo.www.android_phone_pos.base;

/**
 * Base of plain popup screens.
 */
public class BasePopupActivity extends BaseActivity2 {
}
