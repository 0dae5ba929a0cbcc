package cn.valririo.www.wxfacepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import cn.garravan.valririo.sync.entity.SyncApiConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ConfigDatabase;
import cn.valririo.www.http.faceDetect.FaceController;
import cn.valririo.www.http.faceTencent.TencentFaceApi;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.vo.SdkUser;
import hardware.device.HardwareInit;
import outside.OutsideServer;
import outside.TencentCloud;
import outside.WeChatPay;

/** The outside face services on their stand-ins: Tencent Cloud face search, WeChat face pay. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JVM's own TLS talks to the stand-in
public class FaceServicesTest {

    /**
     * Replies in arrival order; awaitReply removes the oldest, so each search needs its own
     * awaitReply, or a leftover reply would be read by the next assertion.
     */
    private final List<ApiRespondData> replies = new ArrayList<>();

    @BeforeClass
    public static void outside() {
        OutsideServer.start();
    }

    @AfterClass
    public static void noOutside() {
        OutsideServer.stop();
    }

    /**
     * Otto calls this for each ApiRespondData posted while this instance is registered, which
     * happens only inside the search test's try block.
     */
    @Subscribe
    public void onReply(ApiRespondData reply) {
        replies.add(reply);
    }

    /** The shop's face groups are listed, then a signed search finds the enrolled member. */
    @Test
    public void faceSearchIsSignedAndFindsTheMember() {
        // The same id and key go into the config's custom JSON below; the second half of the test
        // changes the key to get a signature failure.
        TencentCloud.addCredential("AKIDshop1", "shop1-secret");
        // The same red 16x16 bitmap is enrolled here as member-7 and passed to searchFaces below.
        Bitmap face = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.RED);
        TencentCloud.addPerson("shop1-members", "member-7", TencentFaceApi.bitmapToBase64(face));
        SyncApiConfig config = new SyncApiConfig();
        config.setUid(9);
        config.setCustomJson("{\"tecentCloudConfig\":{\"secretId\":\"AKIDshop1\",\"secretKey\":\"shop1-secret\"}}");
        ConfigDatabase.getInstance().insert(config);

        FaceController.faceDetectInit();
        for (int i = 0; i < 250 && !FaceController.group_ids.contains("shop1-members"); i++) {
            idle();
        }
        // Comparing the whole list as a string also checks that no other group is listed.
        assertEquals("[shop1-members]", FaceController.group_ids.toString());

        // Unregistered in finally even when an assertion fails, because the bus from
        // BusProvider.getInstance is shared beyond this test.
        BusProvider.getInstance().register(this);
        try {
            TencentFaceApi.searchFaces("main", face, FaceController.faceConfigModel);
            ApiRespondData reply = awaitReply();
            // The tag is the first argument of searchFaces followed by TAG_TENCENT_SEARCHFACEA.
            assertEquals("main" + TencentFaceApi.TAG_TENCENT_SEARCHFACEA, reply.getTag());
            assertTrue(reply.getRaw(), reply.isSuccess());
            assertTrue(reply.getRaw(), reply.getRaw().contains("\"PersonId\":\"member-7\""));

            // a request signed with another key is refused
            FaceController.faceConfigModel.getTecentCloudConfig().setSecretKey("wrong");
            // The same faceConfigModel object is used again, so the changed key applies to this
            // call without another init.
            TencentFaceApi.searchFaces("main", face, FaceController.faceConfigModel);
            reply = awaitReply();
            assertFalse(reply.isSuccess());
            assertEquals("AuthFailure.SignatureFailure", reply.getStatus());
        } finally {
            BusProvider.getInstance().unregister(this);
        }
    }

    /**
     * The kiosk's face-pay device and WeChat Pay: authinfo for the device's rawdata, then a face
     * paid for the sale's amount, as the pay screen (HysNewPayQrcodeActivity) asks them.
     */
    @Test
    public void wxFacePayPaysTheSaleAmount() throws Exception {
        // Matches the mch_id and key in the config row below.
        WeChatPay.addMerchant("1900000109", "shop1-merchant-key");
        // commit writes synchronously, so the setting is stored before HardwareInit runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("valririo_settings", Context.MODE_PRIVATE)
                .edit().putBoolean("weixinFaceEnabled", true).commit();
        SyncApiConfig config = new SyncApiConfig();
        config.setUid(10);
        config.setTypeNumber(1004);
        config.setCustomJson("{\"appid\":\"wx2421b1c4370ec43b\",\"mch_id\":\"1900000109\",\"key\":\"shop1-merchant-key\"}");
        ConfigDatabase.getInstance().insert(config);
        RamStatic.valririoAccount = new ValririoAccount("shop1", "123456", true);
        RamStatic.store = new SdkUser();
        RamStatic.loginData.saleData.amount = new BigDecimal("12.50");
        // Collects messages from getAuthInfo, goWxFacePay and payFail in one list, so the final
        // assertion sees every message of the test in order.
        final List<String> messages = new ArrayList<>();
        final List<String> paid = new ArrayList<>();
        WxApiHelper.WxApiPayCallBack payCallBack = new WxApiHelper.WxApiPayCallBack() {
            @Override
            public void paySuccess(String transactionId, String outTradeNo) {
                paid.add(outTradeNo);
            }

            @Override
            public void payFail(String msg) {
                messages.add(msg);
            }
        };

        HardwareInit.init();   // as the kiosk starts its devices: the face-pay device gives its rawdata
        WxApiHelper.getAuthInfo(RuntimeEnvironment.getApplication(), messages::add);   // the pay screen opens
        // Polls the static authInfo; the collected messages become the failure text if it never
        // arrives.
        for (int i = 0; i < 250 && WxApiHelper.authInfo == null; i++) {
            idle();
        }
        assertNotNull(messages.toString(), WxApiHelper.authInfo);

        WxApiHelper.goWxFacePay(RuntimeEnvironment.getApplication(), messages::add, payCallBack);
        for (int i = 0; i < 250 && paid.isEmpty(); i++) {
            idle();
        }
        // Exactly one success, and its trade number is the one the app keeps in
        // loginData.outTradeNo after paying.
        assertEquals(messages.toString(), Collections.singletonList(String.valueOf(RamStatic.loginData.outTradeNo)), paid);

        // the customer turns to scanning a code on the device instead
        System.setProperty("wxpayface.result", "SCAN_PAYMENT");
        // finally clears the property even if the call throws, so the scan result does not carry
        // into later tests in the same JVM.
        try {
            Thread.sleep(600);   // a second tap, not a double one
            WxApiHelper.goWxFacePay(RuntimeEnvironment.getApplication(), messages::add, payCallBack);
        } finally {
            System.clearProperty("wxpayface.result");
        }
        // The whole test produced one message, "code": authinfo and the paid run added none.
        assertEquals(Collections.singletonList("code"), messages);
        // Choosing to scan adds no second payment.
        assertEquals(1, paid.size());
        assertFalse(WxApiHelper.hasGoFacePayPage); // the face page is closed: the pay screen's countdown ends it again
    }

    /**
     * Fails with "no reply" after 250 idle rounds; otherwise the oldest reply is removed and
     * returned.
     */
    private ApiRespondData awaitReply() {
        for (int i = 0; i < 250 && replies.isEmpty(); i++) {
            idle();
        }
        assertFalse("no reply", replies.isEmpty());
        return replies.remove(0);
    }

    /**
     * The sleep leaves background work time to post; idling then runs the tasks queued on
     * Robolectric's main looper, which the test thread has to do itself.
     */
    private static void idle() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Rethrown unchecked so tests and helpers can call idle without declaring
            // InterruptedException.
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
