/*
 * Starts the QR-code pay screen once, under request 2008 with the current delivery type, and
 * relays its outcome: on RESULT_OK it first opens the pay-success screen, then for any code it
 * sets that same result and finishes.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.content.Intent;
import android.os.Bundle;

import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;

/**
 * The kiosk's customer-pay screen, plainest form: the sale in RamStatic.loginData.saleData is paid
 * on HysNewPayQrcodeActivity; once paid, HysPaySuccessActivity follows. Returns the pay screen's
 * result.
 */
public class HysCustomerPayActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance has already launched the pay screen, so returning here keeps it from
        // opening twice.
        if (savedInstanceState != null) {
            return;
        }
        Intent pay = new Intent(this, HysNewPayQrcodeActivity.class);
        pay.putExtra("deliveryType", SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType());
        startActivityForResult(pay, 2008);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2008) {
            if (resultCode == RESULT_OK) {
                startActivity(new Intent(this, HysPaySuccessActivity.class));
            }
            setResult(resultCode);
            finish();
        }
    }
}
