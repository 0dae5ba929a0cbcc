package cn.valririo.www.android_phone_pos.newHys;

import android.app.Activity;

import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.vo.SdkTicketDeliveryType;

/**
 * Opens the self-service member screens: member pay (2009), points by mobile number (2011) and
 * food card (2012). These screens are not part of this app.
 */
public class PageLauncher {

    public static void launchCustomerPay(Activity activity, SdkTicketDeliveryType deliveryType, int requestCode) {
        ActivityNavigator.notInApp(activity);
    }

    public static void launchForResult(Activity activity, int requestCode) {
        ActivityNavigator.notInApp(activity);
    }
}
