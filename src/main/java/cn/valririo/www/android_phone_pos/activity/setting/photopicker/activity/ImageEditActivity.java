/*
 * Shows one image from a list of local file paths in a crop view, where a checkbox switches a
 * fixed-aspect crop overlay on or off. On ok with the box checked, it saves the cropped bitmap as
 * a new cover file and registers that file with the MediaStore. It then posts an ImageSelectEvent
 * carrying the media id, the resolved path and the index on the Otto bus, and closes. With the box
 * unchecked, it either returns the current index as an activity result or just closes. The paths,
 * index, tag and source flag all arrive in the "bundle" extra and are read once in onCreate.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.ImageSelectEvent;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.BitmapUtils;
import cn.valririo.www.storage.AppPaths;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.otto.BusProvider;
import cn.refactor.library.SmoothCheckBox;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import me.grantland.widget.AutofitTextView;

/**
 * 图片编辑
 */
public class ImageEditActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.cropImageView)
    CropImageView cropImageView;
    @Bind(R.id.cb_cover)
    SmoothCheckBox cbCover;
    @Bind(R.id.ok_btn)
    Button okBtn;

    /**
     * Read from ARG_FROM. The value 1 makes an unchecked ok return ARG_CURRENT_ITEM through
     * setResult, and any other value just closes.
     */
    private int sourceFrom;
    /**
     * Index into imagePaths of the shown image. It stays 0 when no bundle is passed.
     */
    private int currentIndex = 0;
    private ArrayList<String> imagePaths;
    /**
     * Name of the calling screen. In onClick it selects the event type: 2, 3 or 1.
     */
    private String tag;
    private String coverPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");

        // The list starts empty so the size check below simply loads nothing when no bundle or no
        // PATHS array is passed.
        imagePaths = new ArrayList<>();
        if (bundle != null) {
            String[] imagePathsArray = bundle.getStringArray("PATHS");
            imagePaths.clear();
            if (imagePathsArray != null) {
                imagePaths = new ArrayList<>(Arrays.asList(imagePathsArray));
            }
            // Bundle.getInt yields 0 and getString yields null when the key is absent.
            currentIndex = bundle.getInt("ARG_CURRENT_ITEM");
            tag = bundle.getString("ARG_TAG");
            sourceFrom = bundle.getInt("ARG_FROM");
        }

        cbCover.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                // Checked: the overlay is shown and its aspect ratio is locked.
                if (isChecked) {
                    cropImageView.aZ(200, 200);
                    cropImageView.setFixedAspectRatio(true);
                    cropImageView.setShowCropOverlay(true);
                } else {
                    // Unchecked: the original file is loaded into the view again and the overlay
                    // is hidden.
                    cropImageView.UQ();
                    String path = imagePaths.get(currentIndex);
                    System.out.println("path = " + path);
                    Uri uri = Uri.parse("file://" + path);
                    cropImageView.setImageUriAsync(uri);
                    cropImageView.setShowCropOverlay(false);
                }
            }
        });

        // Loads the image only when the index is inside the list.
        if (currentIndex < imagePaths.size()) {
            String path = imagePaths.get(currentIndex);
            System.out.println("path = " + path);
            Uri uri = Uri.parse("file://" + path);
            cropImageView.setImageUriAsync(uri);
            cropImageView.setShowCropOverlay(false);
        }

    }

    @OnClick({R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_btn:
                // Cover branch: the crop is written to a new file rather than over the source
                // image.
                if (cbCover.isChecked()) {
                    String oldPath = imagePaths.get(currentIndex);

                    AppLogger.debug("oldPath = " + oldPath);
                    // If the path has no '/', lastIndexOf returns -1 and the whole path is used as
                    // the file name.
                    int j1 = oldPath.lastIndexOf('/');
                    String fileName = oldPath.substring(j1 + 1);

                    // A file name without '.' gets the suffix appended at its end.
                    int j2 = fileName.lastIndexOf('.');
                    if (j2 < 0) {
                        j2 = fileName.length();
                    }
                    // The last four digits of the clock, 0 to 9999, go into the name. For example,
                    // IMG_1.jpg at time 4321 becomes IMG_1_4321_cover.jpg.
                    int time = (int) (System.currentTimeMillis() % (10000));
                    String newFileName = fileName.substring(0, j2) + "_" + time + "_cover" + fileName.substring(j2);
                    AppLogger.debug("newFileName = " + newFileName);

                    // The cover folder under the app image directory is created on first use so
                    // the save below has a parent directory.
                    File fileCover = new File(AppPaths.imageDir + "cover/");
                    if (!fileCover.exists()) {
                        fileCover.mkdirs();
                    }
                    //本地图片路径，裁剪封面的文件名加_cover标志
                    coverPath = AppPaths.imageDir + "cover/" + newFileName;
                    AppLogger.debug("coverPath = " + coverPath);

                    cropImageView.setShowProgressBar(true);
                    // Takes the bitmap of the current crop selection.
                    Bitmap bitmap = cropImageView.getCroppedImage();

                    try {
                        // Makes sure the Pictures and DCIM/Camera folders exist on external
                        // storage before the MediaStore insert.
                        File fileDir = new File(Environment.getExternalStorageDirectory(), "/Pictures");
                        if (!fileDir.exists() || fileDir.isFile()) {
                            fileDir.mkdirs();
                        }
                        File camerafileDir = new File(Environment.getExternalStorageDirectory(), "/DCIM/Camera");
                        if (!camerafileDir.exists() || camerafileDir.isFile()) {
                            camerafileDir.mkdirs();
                        }

                        BitmapUtils.saveBitmap(bitmap, coverPath);
                        int end = coverPath.lastIndexOf('/');
                        String title = coverPath.substring(end + 1);

                        // insertImage copies the saved file into the shared image store, using the
                        // file name as title, and returns the new content URI as a string.
                        String url = MediaStore.Images.Media.insertImage(getContentResolver(), coverPath, title, "valririoCropCover");
                        AppLogger.debug("url = " + url);

                        //根据URI获取path
                        String realPath = BitmapUtils.getRealPathFromUri(url);

                        AppLogger.debug("realPath = " + realPath);

                        // On an exception the progress bar is hidden in the catch block instead.
                        cropImageView.setShowProgressBar(false);

                        ImageSelectEvent event = new ImageSelectEvent();
                        // The last path segment of the content URI is parsed as the media id. A
                        // non-numeric segment throws, and the catch block then handles it.
                        int id = Integer.parseInt(url.substring(url.lastIndexOf('/') + 1)); //返回的id
                        event.setId(id);
                        //真实路径
                        event.setPath(realPath);
                        event.setIndex(currentIndex);

                        // Four caller tags map to type 2, AdActivity to type 3, and any other tag
                        // to type 1.
                        if (tag.equals("ProductAddActivity") || tag.equals("UploadPictureActivity") || tag.equals("SingleProductAddFragment")
                                || tag.equals("ColorSizeMultiFragment")) {
                            event.setType(2);
                        } else if (tag.equals("AdActivity")) {
                            event.setType(3);
                        } else {
                            event.setType(1);
                        }

                        // The event is posted before the activity closes, so subscribers receive
                        // the new path and id.
                        BusProvider.getInstance().post(event);
                        onBackPressed();

                    } catch (Exception e) {
                        AppLogger.error(e);
                        AppLogger.debug("保存图片失败");
                        cropImageView.setShowProgressBar(false);
                        Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // From source 1 the caller gets the current index back with RESULT_OK.
                    if (sourceFrom == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("ARG_CURRENT_ITEM", currentIndex);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        onBackPressed();
                    }
                }
                break;
        }

    }

    /**
     * Back closes the screen without setting a result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding after super.onDestroy nulls the view fields.
        ButterKnife.unbind(this);
    }
}
