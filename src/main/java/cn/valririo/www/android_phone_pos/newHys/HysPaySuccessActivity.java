/*
 * Looks up partner promotions after a payment, shows up to three of their coupons and prints a
 * code for a coupon the customer claims. A type-0 request fetches distribution entries, and its
 * success sends one type-1 detail request per entry. Replies of either outcome are counted, and
 * the gathered coupons are shown once all have answered. Claiming a coupon sends a type-2 request
 * whose code becomes a print job. Closing runs through message 666 on the handler: 30 seconds
 * after create and each resume, 5 seconds when nothing is offered or a lone coupon is claimed, and
 * onPause removes every pending close.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.hardware.print.receipt.CouponCodeItem;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.ApiRequestQueue;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.l.json.JsonUtil;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.service.upload.HardwareService;
import cn.valririo.www.view.AvatarView;
import cn.valririo.www.vo.AllianceDistributeInfo;
import cn.valririo.www.vo.AlliancePromotionCode;
import cn.valririo.www.vo.AlliancePromotionCoupon;

import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HysPaySuccessActivity extends BaseActivity2 implements ApiCallback {
    @Bind(R.id.back_home_tv)
    TextView backTv;
    @Bind(R.id.coupon_hint_tv)
    TextView hintTv;
    @Bind(R.id.coupon_content_ll)
    LinearLayout llContent;
    @Bind(R.id.success_icon)
    ImageView successIcon;

    /**
     * This is the number of detail requests sent. responseCount is compared against it to know
     * when every type-1 reply, success or error, has arrived.
     */
    private int distributeCount = 0;
    private int responseCount = 0;
    private List<AlliancePromotionCoupon> couponList;
    /**
     * One flag is shared by every coupon's button, so only one code request can be pending at a
     * time. Both callbacks of that request clear it.
     */
    private boolean receiving = false;

    /**
     * Several delayed 666 messages can be pending at once. The isFinishing check keeps a later one
     * from calling finish again.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 666) {
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        ButterKnife.bind(this);

        if (TokenStore.shouldHideSuccessIcon()) {
            successIcon.setVisibility(View.GONE);
        }

        // 联盟商家业务 Start
        couponList = new ArrayList<>();
        ApiRequestQueue.enqueue(ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/promotionCouponAlliance/queryCommisionDistributedInfo"), this, new HashMap<>(ApiConfig.defaultParams), null, 0, this);
        // 联盟商家业务 End

        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HysPaySuccessActivity.this.finish();
            }
        });

        // This is the fallback close: the page shuts after 30 seconds even if no coupon path
        // schedules an earlier one.
        handler.sendEmptyMessageDelayed(666, 30 * 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupOnResume();
        // onPause removed the pending close: armed again, so the page still closes by itself.
        handler.sendEmptyMessageDelayed(666, 30 * 1000);
    }

    @Override
    public void success(ApiRespondData respondData) {
        // The type given at enqueue time tells the replies apart: 0 is the distribution list and 1
        // is a coupon detail. Type-2 replies go to their own callback instead.
        switch (respondData.getRequestType()) {
            case 0:// 获取云端联盟商家赠送的信息
                List<AllianceDistributeInfo> distributeInfos = (List<AllianceDistributeInfo>) JsonUtil.parseList(respondData.getRaw(), "data", AllianceDistributeInfo.class);
                // A null or empty list means there is no partner offer, so the 5-second close is
                // used instead of waiting for the 30-second one.
                if (distributeInfos != null && distributeInfos.size() > 0) {
                    // Example: 3 entries set the target to 3 and send 3 type-1 requests, each to
                    // that entry's own detail URL.
                    distributeCount = distributeInfos.size();
                    for (AllianceDistributeInfo distributeInfo : distributeInfos) {
                        Map<String, Object> map = new HashMap<>(ApiConfig.defaultParams);
                        String url = distributeInfo.getLoadCouponDetailUrl();
                        ApiRequestQueue.enqueue(url, this, map, null, 1, this);
                    }
                } else {
                    // 没有商家赠送，延迟5秒后关闭支付成功页面
                    scheduleFinish();
                }
                break;
            case 1:
                // The reply is counted before parsing, so a reply with no data still moves toward
                // the target. error() counts failed detail replies the same way.
                responseCount++;
                List<AlliancePromotionCoupon> alliancePromotionCoupons = (List<AlliancePromotionCoupon>) JsonUtil.parseList(respondData.getRaw(), "data", AlliancePromotionCoupon.class);
                if (alliancePromotionCoupons != null) {
                    couponList.addAll(alliancePromotionCoupons);
                }

                // Example: with 3 requests, suppose the first returns 2 coupons, the second fails
                // and the third returns none. The third reply brings the count to 3, and the 2
                // coupons are shown. If the last reply is a success and nothing was gathered, no
                // early close is scheduled, so the 30-second timeout remains.
                if (responseCount >= distributeCount) {
                    if (couponList != null && couponList.size() > 0) {
                        showCoupons(couponList);
                        hintTv.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void error(ApiRespondData respondData) {
        AppLogger.log("error..." + respondData);


        switch (respondData.getRequestType()) {
            // Without the distribution list there is nothing to show, so the page closes after 5
            // seconds.
            case 0:
                scheduleFinish();
                break;
            case 1:
                // If the last detail response is a failure, collected coupons are still shown;
                // with none collected, the page closes in 5 seconds.
                responseCount++;
                if (responseCount >= distributeCount) {
                    if (couponList != null && couponList.size() > 0) {
                        showCoupons(couponList);
                        hintTv.setVisibility(View.VISIBLE);
                    } else {
                        scheduleFinish();
                    }
                }
                break;

            default:
                break;
        }
    }

    private void showCoupons(final List<AlliancePromotionCoupon> coupons) {
        // The container is emptied first, so a repeated call does not stack duplicate cards.
        llContent.removeAllViews();

        for (int i = 0; i < coupons.size(); i++) {
            // Only list positions 0 to 2 are considered. A coupon skipped at one of those
            // positions still uses it up, so fewer than three cards can appear even when later
            // coupons qualify.
            if (i > 2) {
                return;
            }

            final AlliancePromotionCoupon coupon = coupons.get(i);
            int commissionQuantity = coupon.getCommissionQuantity();
            int commissionCreatedQuantity = coupon.getCommissionCreatedQuantity();
            // Example: 10 issued with 10 already created leaves 0, so the coupon is skipped below.
            int leaveQuantity = commissionQuantity - commissionCreatedQuantity;

            // 等于1的时候启用，仍有券未领完才显示
            if (!coupon.getEnable().equalsIgnoreCase("1") || leaveQuantity <= 0) {
                continue;
            }

            View view = LayoutInflater.from(this).inflate(R.layout.hys_coupon_item, null);
            RelativeLayout bgLayout = (RelativeLayout) view.findViewById(R.id.bg_rl);
            TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
            TextView avaliableTimeTv = (TextView) view.findViewById(R.id.avaliable_time_tv);
            TextView addressTv = (TextView) view.findViewById(R.id.address_tv);
            TextView companyTv = (TextView) view.findViewById(R.id.company_tv);
            NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.iv);
            AvatarView logoImg = (AvatarView) view.findViewById(R.id.logo_img);
            final Button receiveBtn = (Button) view.findViewById(R.id.receive_btn);

            imageView.setImageUrl(coupon.getDefaultImagePath(), PosApplication.getImageLoader());
            logoImg.setImageUrl(coupon.getCompanyLogo(), PosApplication.getImageLoader());

            // The colour follows the list position, not the number of cards shown: position 0 is
            // red, 1 is yellow and 2 is green.
            switch (i) {
                case 1: {
                    bgLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_board_yellow));
                    break;
                }
                case 2: {
                    bgLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_board_green));
                    break;
                }
                default: {
                    bgLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_board_red));
                    break;
                }
            }

            // The range is built once per card and captured, so the printed code item carries the
            // same range the card shows.
            final String dateRange = formatDate(coupon.getStartDate()) + "-" + formatDate(coupon.getEndDate());
            nameTv.setText(coupon.getName());
            addressTv.setText(coupon.getAddress());
            companyTv.setText(coupon.getCompany());
            avaliableTimeTv.setText(dateRange);

            receiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This ignores taps on any card while a code request is still pending.
                    if (HysPaySuccessActivity.this.receiving) {
                        return;
                    }
                    receiving = true;
                    // The tapped button stays disabled and dimmed after the request completes,
                    // whatever the outcome; only the shared flag is reset.
                    receiveBtn.setEnabled(false);
                    receiveBtn.setAlpha(0.5f);

                    String url = coupon.getGenerateCodeUrl();
                    Map<String, Object> map = new HashMap<>(ApiConfig.defaultParams);
                    map.put("commissionUid", coupon.getCommissionUid());
                    // This asks for exactly one code for this coupon's commission.
                    map.put("codeNum", 1);

                    // The request uses type 2 with its own callback, so the reply is handled here
                    // rather than in the activity's success and error switches.
                    ApiRequestQueue.enqueue(url, HysPaySuccessActivity.this, map, null, 2, new ApiCallback() {
                        @Override
                        public void success(ApiRespondData respondData) {
                            AlliancePromotionCode promotionCode = (AlliancePromotionCode) JsonUtil.parseObjectByKey(respondData.getRaw(), "data", AlliancePromotionCode.class);
                            // A reply without a data object prints nothing and leaves the page
                            // open.
                            if (promotionCode != null) {
                                CouponCodeItem codeItem = new CouponCodeItem(promotionCode, coupon, dateRange);
                                HardwareService.getInstance().addPrintJob(codeItem);

                                // 只有一张券时，点击领取后5秒自动关闭
                                if (coupons.size() < 2) {
                                    // coupons is the whole gathered list, not just the cards
                                    // shown. A list of two where one card was skipped therefore
                                    // does not close early.
                                    scheduleFinish();
                                }
                            }
                            // The flag is reset after either outcome so another card can be
                            // claimed.
                            receiving = false;
                        }

                        @Override
                        public void error(ApiRespondData respondData) {
                            // A toast appears only when there is a message; the flag is reset
                            // either way.
                            if (respondData.getAllErrorMessage() != null) {
                                showToast(respondData.getAllErrorMessage());
                            }
                            receiving = false;
                        }
                    });
                }
            });

            llContent.addView(view);
        }
    }

    /**
     * The input is parsed as "yyyy-MM-dd HH:mm:ss" and rewritten as "yyyy.MM.dd", dropping the
     * time. New formatters are made on each call, because SimpleDateFormat instances keep mutable
     * state.
     */
    public String formatDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long l = d.getTime();
        SimpleDateFormat newsdf = new SimpleDateFormat("yyyy.MM.dd");
        return newsdf.format(new Date(l));
    }

    private void scheduleFinish() {
        // This adds a 5-second close alongside any 30-second one already pending; whichever fires
        // first closes the page.
        handler.sendEmptyMessageDelayed(666, 5 * 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels every pending close while the page is hidden; onResume arms it again.
        handler.removeMessages(666);
        // The request queue is also cleared whenever the page is hidden.
        ApiRequestQueue.clear();
    }
}
