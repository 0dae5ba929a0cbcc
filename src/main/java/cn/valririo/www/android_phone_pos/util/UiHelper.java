/*
 * Static UI helpers that resolve resources through the PosApplication instance, convert units and
 * colours, attach list footers, style activity windows and pick industry-specific placeholder
 * images from RamStatic.sdkUser. The methods share no state of their own, but the resource helpers
 * need the application instance to exist before they are called. Two of them reach framework
 * members by reflection and print rather than rethrow any failure.
 */
package cn.valririo.www.android_phone_pos.util;

import android.app.Activity;
import android.app.Service;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class UiHelper {

    /**
     * From API 23 the theme-aware overload is used; older releases fall back to the
     * single-argument call.
     */
    public static final int getColor(int resId) {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            return PosApplication.getInstance().getResources().getColor(resId, PosApplication.getInstance().getTheme());
        } else {
            return PosApplication.getInstance().getResources().getColor(resId);
        }
    }

    /**
     * Same version split as getColor, applied to colour state lists.
     */
    public static final ColorStateList getColorStateList2(int resId) {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            return PosApplication.getInstance().getResources().getColorStateList(resId, PosApplication.getInstance().getTheme());
        }

        return PosApplication.getInstance().getResources().getColorStateList(resId);
    }

    public static final String getString(int resId) {
        return PosApplication.getInstance().getString(resId);
    }

    public static final String getString(int id, Object... formatArgs) {
        return PosApplication.getInstance().getString(id, formatArgs);
    }

    /**
     * 获取数组
     */
    public static final String[] getStringArray(int resId) {
        return PosApplication.getInstance().getResources().getStringArray(resId);
    }

    public static final int getDimen(int resId) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10.6 becomes 11 and 10.4 stays
        // 10.
        return (int) (PosApplication.getInstance().getResources().getDimension(resId) + 0.5f);
    }


    public static final int dipToPx(int dip) {

        // The value is scaled by display density and then truncated: 10 dip at density 1.5 gives
        // 15 px, while 3 dip gives 4.5, which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, PosApplication.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * 获取 EditText 设置的最大长度
     */
    public static int getMaxLength(TextView textView) {
        // The value stays -1 when no length filter is found or when the reflection fails.
        int maxLength = -1;
        try {
            InputFilter[] inputFilters = textView.getFilters();
            for (InputFilter filter : inputFilters) {
                Class<?> c = filter.getClass();
                // A length filter is matched by class name and its private mMax field is read; if
                // several length filters are present, the last one wins.
                if (c.getName().equals("android.text.InputFilter$LengthFilter")) {
                    Field[] fields = c.getDeclaredFields();
                    for (Field f : fields) {
                        if (f.getName().equals("mMax")) {
                            f.setAccessible(true);
                            maxLength = (Integer) f.get(filter);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxLength;
    }

    /**
     * 底部追加到头
     */
    public static final void addEndFooter(ListView listView, int sdk) {
        LayoutInflater inflater = (LayoutInflater) listView.getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // Passing the list as the parent supplies layout params without attaching the view;
        // addFooterView attaches it afterwards.
        View footerView = inflater.inflate(R.layout.list_footer, listView, false);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PosApplication.getInstance().showToastResourceDefault(R.string.list_end);
            }
        });

        listView.addFooterView(footerView);
    }


    /**
     * Unlike addEndFooter, this takes a footer view the caller has already built; a tap shows the
     * end-of-list toast only when showToast is true.
     */
    public static final void addFooterWithClick(ListView listView, int sdk, View footerView, final boolean showToast) {
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showToast)
                    PosApplication.getInstance().showToastResourceDefault(R.string.list_end);
            }
        });

        listView.addFooterView(footerView);
    }

    /**
     * 将TextView的 xml color 转换为 十六进制的
     */
    public static String colorToHex(int resId) {
        // The mask drops the alpha byte and the format prints six lowercase hex digits, so
        // 0xFF3366CC becomes #3366cc.
        return String.format("#%06x", getColor(resId) & 0x00ffffff);
    }

    public static GradientDrawable createRoundedDrawable(int bg_color) {
        GradientDrawable background = new GradientDrawable();
        // GradientDrawable reads this radius in pixels, not dip.
        background.setCornerRadius(4);                                          //边框圆角
        background.setColor(bg_color);                                          //边框填充色
        return background;
    }


    // 隐藏标题栏并全屏显示
    public static void setFullScreen(Activity activity) {
        // The framework accepts window features only before the content view is set, so this must
        // run before setContentView.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    public static void setStatusBarColor(Activity activity, int statusColor) {
        // Below Lollipop the call does nothing; on newer releases the translucent flag is cleared
        // and system-bar drawing is enabled, because the window applies a status bar colour only
        // with both in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            //取消状态栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(statusColor);
            //设置Activity是否全屏显示或者非全屏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * 获取 行业固定的 背景图片 小
     */
    public static int getProductBgSmallRes() {
        // The default image is returned when there is no user, no industry, or an industry string
        // outside the seven listed.
        int bgRes = R.drawable.product_bg_small_default;
        if (RamStatic.sdkUser != null && RamStatic.sdkUser.getIndustry() != null) {

            switch (RamStatic.sdkUser.getIndustry()) {
                case "餐饮行业":
                    bgRes = R.drawable.product_bg_small_food;
                    break;
                case "烘焙行业":
                    bgRes = R.drawable.product_bg_small_bake;
                    break;
                case "服装鞋帽":
                    bgRes = R.drawable.product_bg_small_clothing;
                    break;
                case "母婴行业":
                    bgRes = R.drawable.product_bg_small_maternal_supply;
                    break;
                case "宠物行业":
                    bgRes = R.drawable.product_bg_small_pet;
                    break;
                case "美业休闲":
                    bgRes = R.drawable.product_bg_small_hair;
                    break;
                case "生鲜称重":
                    bgRes = R.drawable.product_bg_small_fresh;
                    break;
            }

        }
        return bgRes;
    }

    /**
     * 获取 行业固定的 背景图片 大
     */
    public static int getProductBgBigRes() {
        // Same industry mapping as the small image, using the large product drawables.
        int bgRes = R.drawable.product_bg_big_default;
        if (RamStatic.sdkUser != null && RamStatic.sdkUser.getIndustry() != null) {

            switch (RamStatic.sdkUser.getIndustry()) {
                case "餐饮行业":
                    bgRes = R.drawable.product_bg_big_food;
                    break;
                case "烘焙行业":
                    bgRes = R.drawable.product_bg_big_bake;
                    break;
                case "服装鞋帽":
                    bgRes = R.drawable.product_bg_big_clothing;
                    break;
                case "母婴行业":
                    bgRes = R.drawable.product_bg_big_maternal_supply;
                    break;
                case "宠物行业":
                    bgRes = R.drawable.product_bg_big_pet;
                    break;
                case "美业休闲":
                    bgRes = R.drawable.product_bg_big_hair;
                    break;
                case "生鲜称重":
                    bgRes = R.drawable.product_bg_big_fresh;
                    break;
            }

        }
        return bgRes;
    }

    /**
     * 获取 行业固定的 套餐背景图片 小
     */
    public static int getComboBgSmallRes() {
        // Same industry mapping, using the combo drawables.
        int bgRes = R.drawable.combo_bg_small_default;
        if (RamStatic.sdkUser != null && RamStatic.sdkUser.getIndustry() != null) {

            switch (RamStatic.sdkUser.getIndustry()) {
                case "餐饮行业":
                    bgRes = R.drawable.combo_bg_small_food;
                    break;
                case "烘焙行业":
                    bgRes = R.drawable.combo_bg_small_bake;
                    break;
                case "服装鞋帽":
                    bgRes = R.drawable.combo_bg_small_clothing;
                    break;
                case "母婴行业":
                    bgRes = R.drawable.combo_bg_small_maternal_supply;
                    break;
                case "宠物行业":
                    bgRes = R.drawable.combo_bg_small_pet;
                    break;
                case "美业休闲":
                    bgRes = R.drawable.combo_bg_small_hair;
                    break;
                case "生鲜称重":
                    bgRes = R.drawable.combo_bg_small_fresh;
                    break;
            }

        }
        return bgRes;
    }

    /**
     * 禁用 输入法
     */
    public static void disableSoftInput(EditText editText) {

        try {
            // Because the method is looked up by reflection, its absence surfaces only as a caught
            // exception, which leaves the soft-input behaviour unchanged.
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});

            method.setAccessible(true);

            // Passing false stops the soft keyboard from opening when the field gains focus.
            method.invoke(editText, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
