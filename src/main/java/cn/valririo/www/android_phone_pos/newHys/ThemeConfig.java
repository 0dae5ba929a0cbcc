package cn.valririo.www.android_phone_pos.newHys;

import cn.valririo.www.anim.PrefsUtils;
import cn.valririo.www.app.PosApplication;

/**
 * Theme colours of the self-service screens: the offered start/end gradient pairs, the preference
 * keys of the chosen pair, and the chosen pair itself (themeColor, themeEndColor).
 */
public class ThemeConfig {

    public static final String themeColorKey = "hys_theme_color";
    public static final String themeEndColorKey = "hys_theme_end_color";

    public static final int[] themeColors = {0xFFFF6A3D, 0xFF2F80ED, 0xFF27AE60, 0xFFEB5757, 0xFF9B51E0, 0xFFF2994A};
    public static final int[] themeEndColors = {0xFFFF9A44, 0xFF56CCF2, 0xFF6FCF97, 0xFFFF8A80, 0xFFBB6BD9, 0xFFF2C94C};

    public static final int defaultThemeColor = themeColors[0];

    public static int themeColor = themeColors[0];
    public static int themeEndColor = themeEndColors[0];

    /** Takes the chosen pair from the preferences. */
    public static void refreshTheme() {
        themeColor = PrefsUtils.getInt(PosApplication.getInstance(), themeColorKey, defaultThemeColor);
        themeEndColor = PrefsUtils.getInt(PosApplication.getInstance(), themeEndColorKey, themeEndColors[0]);
    }
}
