package outside.payapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;

/**
 * Stands in for the device's payment app (the intent action cn.valririo.www.action.THIRD_PAY that
 * CheckoutLauncher starts): it pays the amount asked at once and answers as such an app does,
 * "payResultData" (result 0, one third-party payment with a serial number "PAY" + the order uid)
 * and "pay_type" (the ticket payment of the method and amount). Other operations answer result 0.
 */
public class PayAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        long uid = request.getLongExtra("uid", 0L);
        PayResultData result = new PayResultData();
        result.setResultCode(0);
        Intent answer = new Intent();
        answer.putExtra("operation", request.getIntExtra("operation", 0));
        SdkCustomerPayMethod method = (SdkCustomerPayMethod) request.getSerializableExtra("payMethod");
        if (method != null) {
            SdkThirdPartyPayment paid = new SdkThirdPartyPayment();
            paid.setSn("PAY" + uid);
            paid.setPayCode(method.getCode());
            paid.setPayName(method.getName());
            List<SdkThirdPartyPayment> payments = new ArrayList<>(1);
            payments.add(paid);
            result.setThirdPartyPayments(payments);
            SdkTicketPayment payment = new SdkTicketPayment();
            payment.setName(method.getName());
            payment.setPayMethod(method.getApiName());
            payment.setPayMethodCode(method.getCode());
            payment.setAmount((BigDecimal) request.getSerializableExtra("amount"));
            answer.putExtra("pay_type", payment);
        }
        answer.putExtra("payResultData", result);
        setResult(RESULT_OK, answer);
        finish();
    }
}
