/*
 * Hosts the photo picker: it reads the picker options from the launching Intent, builds a
 * PhotoPickerModel fragment from them and shows it. When the user confirms, or presses back on the
 * last back-stack entry, finishWithResult collects the selected paths and ids from that model. It
 * moves the chosen cover photo to the front of both lists and returns them as RESULT_OK extras
 * SELECTED_PHOTOS, SELECTED_PHOTO_IDS and, when a cover was found, COVER_PHOTO_PATH.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.activity.comm.ImageSelectEvent;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.fragment.PhotoPickerModel;
import cn.valririo.www.android_phone_pos.base.BaseFragment2;
import cn.valririo.www.android_phone_pos.base.BaseFragmentActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.log.AppLogger;

import java.util.ArrayList;

/**
 * 这里可以选取封面图片，首图就是封面，数据的同步交由调用者自己
 */
public class PhotoPickerActivity extends BaseFragmentActivity {
    /**
     * The fragment that holds the selection state. finishWithResult reads from it, so it must be
     * set in onCreate before any confirm or back press.
     */
    private PhotoPickerModel pickerModel;
    private ArrayList<String> selectedPaths;
    private ArrayList<Integer> selectedPhotoIds;
    // 最大可选取照片数
    private int maxCount = 9;
    // 是否使用拍照，默认不使用
    private boolean showCamera = false;
    // 是否显示Gif，默认不显示
    private boolean showGif = false;
    //图片展示的列数，默认3列
    private int column = 3;

    public ImageView leftIv;
    private TextView rightTv;
    public TextView titleTv;
    public LinearLayout titleLl;
    public ImageView spreadIv;
    public RelativeLayout titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The camera option defaults to true when the extra is missing and goes straight into the
        // model.
        boolean cameraEnabled = getIntent().getBooleanExtra("SHOW_CAMERA", true);
        showGif = getIntent().getBooleanExtra("SHOW_GIF", false);
        setShowGif(showGif);


        setContentView(R.layout.activity_photo_picker);

        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        leftIv = (ImageView) findViewById(R.id.left_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleLl = (LinearLayout) findViewById(R.id.title_tv_ll);
        spreadIv = (ImageView) findViewById(R.id.spread_iv);
        rightTv = (TextView) findViewById(R.id.right_tv);

        // 最大图片选择数量
        maxCount = getIntent().getIntExtra("MAX_COUNT", 9);
        column = getIntent().getIntExtra("column", 3);
        // getStringArrayListExtra and getIntegerArrayListExtra return null when the extra is
        // absent, and the value is passed to the model as is.
        selectedPaths = getIntent().getStringArrayListExtra("SELECTED_PHOTOS"); //已经选择的图片信息
        selectedPhotoIds = getIntent().getIntegerArrayListExtra("SELECTED_PHOTO_IDS");

        pickerModel = PhotoPickerModel.newInstance(cameraEnabled, showGif, column, maxCount, selectedPaths, selectedPhotoIds);
        showFragment(pickerModel);
    }

    /**
     * 确认选择的相片
     */
    public void confirmSelection() {
        finishWithResult();
    }

    @Override
    public void onBackPressed() {
        // The shown fragment may consume back first, e.g. to close a preview it has open.
        if (currentFragment != null && currentFragment.handleBackPressed()) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        // With only one entry left, back finishes with the current selection instead of leaving an
        // empty container.
        if (fm.getBackStackEntryCount() == 1) {
            finishWithResult();
        } else {
            fm.popBackStackImmediate();
            // After the pop, currentFragment is refreshed from the content container so the next
            // back press goes to the fragment now shown.
            currentFragment = (BaseFragment2) fm.findFragmentById(R.id.content_ll);

        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        ArrayList<String> paths = pickerModel.getPhotoGrid().getSelectedPhotos();
        ArrayList<Integer> ids = pickerModel.getSelectedPhotoIds();
        // Starts at 0 and stays 0 when there is no cover or the cover is already first. In both
        // cases the order is kept.
        int coverIndex = 0;
        String coverImagePath = null;
        ImageSelectEvent coverEvent = pickerModel.getCoverImage();
        if (coverEvent != null) {
            // Matches the cover by path. If several entries have the same path, the last match
            // wins.
            for (int i = 0; i < paths.size(); i++) {
                if (coverEvent.getPath().equals(paths.get(i))) {
                    coverIndex = i;
                    coverImagePath = paths.get(coverIndex);
                }
            }
        }
        ArrayList<String> newPaths = new ArrayList<>();
        // Example: paths [a, b, c] with cover b gives coverIndex 1, and the list becomes [b, a,
        // c].
        if (coverIndex != 0) {
            newPaths.add(0, coverImagePath);
            paths.remove(coverIndex);
            newPaths.addAll(paths);
            paths = newPaths;
        }
        ArrayList<Integer> newIds = new ArrayList<>();
        // The ids are reordered with the same index so they stay aligned with the paths, e.g. [1,
        // 2, 3] becomes [2, 1, 3].
        if (coverIndex != 0) {
            newIds.add(0, ids.get(coverIndex));
            ids.remove(coverIndex);
            newIds.addAll(ids);
            ids = newIds;
        }

        AppLogger.debugWithTag("jdoe", "coverImagePath==" + coverImagePath);

        // Only sent when the cover path matched a selected photo. A cover that is already first
        // still sets this extra.
        if (coverImagePath != null) {
            intent.putExtra("COVER_PHOTO_PATH", coverImagePath);
        }
        intent.putStringArrayListExtra("SELECTED_PHOTOS", paths);
        intent.putIntegerArrayListExtra("SELECTED_PHOTO_IDS", ids);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void setShowGif(boolean showGif) {
        this.showGif = showGif;
    }
}
