/*
 * A popup activity that lets the user edit a Calendar passed in the launching intent and hands it
 * back. onCreate binds the views, readIntentExtras takes the "target", "title" and "calendar"
 * extras (defaulting to the current time), and setupViews seeds the pickers from that calendar.
 * Each picker's change listener writes into the same calendar object. back, triggered by the close
 * button or the title's left action, returns it under "calendar" with RESULT_OK and finishes. The
 * time picker is shown only when target is 1.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.log.AppLogger;

import java.util.Calendar;

/**
 * 包含时间选择的弹窗
 *
 */
public class PopupDatePickerActivity extends BaseActivity2 {
    @Bind(R.id.title_tv)
    TextView titleTv;

    @Bind(R.id.close_ib)
    ImageButton closeIb;

    @Bind(R.id.date_picker)
    DatePicker datePicker;

    @Bind(R.id.time_picker)
    TimePicker timePicker;

    //1显示时间和日期，其他只显示日期
    private int targetType = 2;
    private String title;

    /**
     * Shared state: seeded from the intent, changed by both picker listeners, and returned by
     * back.
     */
    private Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_picker);
        ButterKnife.bind(this);
        // Must run before setupViews, which reads the title and the calendar.
        this.readIntentExtras();
        this.setupViews();
    }

    private void readIntentExtras(){
        this.targetType = this.getIntent().getIntExtra("target", 2);//用来表示是显示日期 还是时间
        this.title = this.getIntent().getStringExtra("title");
        // The extra must be a serialized Calendar; when it is absent, the current time is used.
        this.calendar = (Calendar) this.getIntent().getSerializableExtra("calendar");
        if(null == this.calendar){
            this.calendar = Calendar.getInstance();
            this.calendar.setTimeInMillis(System.currentTimeMillis());
        }
    }

    private void setupViews(){
        this.titleTv.setText(this.title);
        this.setupDatePicker();
        if(this.targetType == 1){//显示时间选择
            this.setupTimePicker();
        }
    }

    private void setupTimePicker(){
        this.timePicker.setVisibility(View.VISIBLE);
        // 24-hour display matches the 0–23 HOUR_OF_DAY values read from and written to the
        // calendar.
        this.timePicker.setIs24HourView(true);
        int hour = this.calendar.get(Calendar.HOUR_OF_DAY);
        int minute = this.calendar.get(Calendar.MINUTE);
        // setHour and setMinute exist from API 23; older devices use the deprecated setCurrentHour
        // and setCurrentMinute.
        if(Build.VERSION.SDK_INT >= 23 ){
            this.timePicker.setHour(hour);
            this.timePicker.setMinute(minute);
        }
        else
        {
            this.timePicker.setCurrentHour( hour );
            this.timePicker.setCurrentMinute( minute );
        }
        this.timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                AppLogger.info("picker", "hour == " + hourOfDay + " ; minute = " + minute);
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
            }
        });
    }

    private void setupDatePicker(){
        int year = this.calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, as DatePicker's are, so March passes as 2 in both
        // directions with no conversion.
        int month = this.calendar.get(Calendar.MONTH);
        int day = this.calendar.get(Calendar.DAY_OF_MONTH);
        this.datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                AppLogger.info("picker", "year == " + year + " ; month == " + month + " ; day === " + day);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DATE, day);
            }
        });
    }

    @OnClick({R.id.close_ib})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close_ib:
                this.back();
                break;
        }
    }

    @Override
    public void onTitleLeftClick(View title) {
        this.back();
    }

    /**
     * Always returns RESULT_OK; if nothing was changed, the caller gets back the starting
     * calendar.
     */
    public void back(){
        Intent it = new Intent();
        it.putExtra("calendar", this.calendar);
        this.setResult(Activity.RESULT_OK, it);
        this.finish();
    }

}
