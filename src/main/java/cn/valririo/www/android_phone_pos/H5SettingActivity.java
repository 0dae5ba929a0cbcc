/*
 * Top-level settings menu. Titles come from a string array, and a tap opens, by row position, the
 * system settings, a sub-setting screen or the account screen. A result of 1 from the account
 * screen makes this screen finish with 1 as well. Leaving by the title arrow or the back key goes
 * through exitSettings, which on a worker thread sets up storage again and reloads the stored
 * account. If an account exists, it also reloads config, services, hardware and the printer
 * driver, then finishes with RESULT_OK. A delayed handler message sends an unhide-bar broadcast
 * shortly after creation.
 */
package cn.valririo.www.android_phone_pos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.anim.ViewUtils;
import cn.valririo.www.android_phone_pos.activity.setting.BaseSettingActivity;
import cn.valririo.www.android_phone_pos.util.ActivityNavigator;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.app.AppSettings;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.storage.AppBootstrap;
import cn.valririo.www.storage.TokenStore;
import cn.valririo.www.hardware.manager.HardwareManager;
import cn.valririo.www.hardware.device.PrinterDriverFactory;
import cn.valririo.www.log.AppLogger;

import me.grantland.widget.AutofitTextView;

public class H5SettingActivity extends BaseSettingActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.menu_ls)
    ListView menuLs;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;

    /**
     * Row positions index this array both for the adapter and for the click switch, so reordering
     * the array changes which screen each row opens.
     */
    private String[] menuTitles;

    private SettingAdapter settingAdapter;

    private boolean exiting = false;

    /**
     * Built during activity construction on the main thread, so messages are handled there; only
     * message code 998 triggers the broadcast.
     */
    Handler unhideBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 998) {
                Intent outIntent = new Intent();
                outIntent.setAction("com.outform.unhidebar");
                sendBroadcast(outIntent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h5_activity_setting_new);
        ButterKnife.bind(this);

        // Sends the broadcast about 500 ms after creation.
        unhideBarHandler.sendEmptyMessageDelayed(998, 500);

        titleTv.setText(R.string.menu_setting);

        menuTitles = getResources().getStringArray(R.array.h5_menu);
        menuLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ViewUtils.isFastClick()) {
                    return;
                }
                // Positions 0 to 5 each open one screen; any other position does nothing.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        // The system settings screen is started in a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    case 1:
                        ActivityNavigator.toGeneralSetting(H5SettingActivity.this);
                        break;
                    case 2:
                        ActivityNavigator.toFunSetting(H5SettingActivity.this);
                        break;
                    case 3:
                        ActivityNavigator.toHardwareSetting(H5SettingActivity.this);
                        break;
                    case 4:
                        // Request code 72 is what onActivityResult matches to pass on a logout.
                        startActivityForResult(new Intent(H5SettingActivity.this, H5AccountActivity.class), 72);
                        break;
                    case 5:
                        ActivityNavigator.toAboutSetting(H5SettingActivity.this);
                        break;
                }
            }
        });
        settingAdapter = new SettingAdapter();
        menuLs.setAdapter(settingAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.log("requestCode = " + requestCode + ", resultCode = " + resultCode);
        switch (requestCode) {
            case 72:
                // Any other result, such as a plain back from the account screen, leaves this menu
                // open.
                if (resultCode == 1) {
                    setResult(1);
                    finish();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onTitleLeftClick(View view) {
        exitSettings();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key, so the default finish does not run and
                // exitSettings controls when the screen closes.
                exitSettings();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void exitSettings() {
        // A second tap or back press while the reload thread runs returns here, so only one thread
        // is ever started.
        if (exiting) {
            return;
        }

        exiting = true;


        showDefaultLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppBootstrap.init(H5SettingActivity.this.getApplicationContext());
                // After a logout the stored account is null, and the config, service, hardware and
                // printer steps are skipped.
                RamStatic.loginAccount = TokenStore.readAccount();

                if (RamStatic.loginAccount != null) {
                    PosApplication.loadConfig();
                    PosApplication.getInstance().startServices();
                    HardwareManager.init();
                    RamStatic.printerDriver = PrinterDriverFactory.create();
                }

                AppLogger.log("######");

                try {
                    // A fixed 456 ms pause before finishing; if interrupted, the trace is printed
                    // and the exit still goes on.
                    Thread.sleep(456);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        // -1 is Activity.RESULT_OK.
                        setResult(-1);
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Reads menuTitles from the activity, which onCreate sets before this adapter is attached to
     * the list.
     */
    class SettingAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public SettingAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return menuTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return menuTitles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row view is reused; a new one is inflated only when none is offered.
            if (view == null) {
                view = inflater.inflate(R.layout.h5_adapter_setting, null);
            }

            // The holder is cached in the view tag, which is set further down, so a fresh view
            // gets a new holder and a recycled one keeps its own.
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(view);
            }

            // Starting at -1 forces the first bind; after that, the title is rebound only when the
            // view moves to a different row.
            if (viewHolder.position != position) {
                viewHolder.bindPosition(position);
            }

            String menuStr = menuTitles[position];
            AppLogger.log("menu = " + menuStr);
            // Matched by localized title text. The option label is worked out on every call
            // because it depends on live settings: type 0 shows the host label, 1 the client
            // label, and 4 picks between two labels by enableKitchenPrint.
            if (menuStr.equals(UiHelper.getString(R.string.menu_fun))) {
                AppLogger.log("AppConfig.fun = " + AppSettings.managerCommType);
                if (AppSettings.managerCommType == 0) {
                    viewHolder.optionTv.setText(UiHelper.getString(R.string.fun_host));
                } else if (AppSettings.managerCommType == 1) {
                    viewHolder.optionTv.setText(UiHelper.getString(R.string.fun_client));
                } else if (AppSettings.managerCommType == 4) {
                    viewHolder.optionTv.setText((AppSettings.enableKitchenPrint) ? R.string.fun_hys : R.string.fun_hys_quick);
                }
            } else {
                // Other rows get an empty option, so a view recycled from the matching row does
                // not keep its label.
                viewHolder.optionTv.setText("");
            }

            view.setTag(viewHolder);

            return view;
        }

        class ViewHolder {
            /**
             * -1 means no row has been bound yet.
             */
            int position = -1;

            @Bind(R.id.name_tv)
            TextView nameTv;

            @Bind(R.id.option_tv)
            TextView optionTv;

            @Bind(R.id.arrow)
            ImageView arrow;

            @Bind(R.id.root_ll)
            LinearLayout rootLl;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindPosition(int position) {
                String menuText = menuTitles[position];
                nameTv.setText(menuText);

                this.position = position;
            }
        }
    }
}
