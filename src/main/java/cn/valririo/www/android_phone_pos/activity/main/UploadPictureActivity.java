/*
 * Lets the user choose up to four photos for a product, drop or replace them, and upload them,
 * then finishes with the first photo's local path as the cover. When opened with KEY_FROM equal to
 * 1, it first preloads the product's stored images by barcode, reusing cached files under the
 * cover folder and downloading the rest. selectedPaths and selectedPhotoIds are parallel lists;
 * the picker result, the editor event and the delete buttons change them together, and
 * refreshPictureViews rebuilds the thumbnail strip after each change. Confirm sends one upload per
 * path under a shared tag, and onHttpResponse counts the replies down. If one reply matches the
 * cover path, its uid is sent in an updateProductImages request before the screen finishes.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.ImageSelectEvent;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ProductRequestHelper;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.ImageEditActivity;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity;
import cn.valririo.www.android_phone_pos.util.UiHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;
import cn.valririo.www.anim.BitmapUtils;
import cn.valririo.www.anim.CryptoUtil;
import cn.valririo.www.anim.ListUtils;
import cn.valririo.www.app.PosApplication;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.storage.AppPaths;
import cn.valririo.www.http.ApiConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.AppLogger;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.vo.EditProductImageResponse;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class UploadPictureActivity extends BaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.picture_mdf_ll)
    LinearLayout pictureMdfLl;
    @Bind(R.id.btn_confirm)
    Button mBtnConfirm;
    /**
     * Simple class name passed to the image editor as ARG_TAG; it is separate from the base
     * class's tag, which prefixes request tags.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Absolute file paths in display order, with index 0 as the cover, kept at the same indices as
     * selectedPhotoIds. It stays null until the preload or a picker result creates it.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Ids handed to the photo picker: the MediaStore id for downloaded images, the path's hashCode
     * for already cached files.
     */
    private ArrayList<Integer> selectedPhotoIds;
    private SdkProduct sdkProduct;
    /**
     * Set from the first path when confirm is tapped. It is compared with each reply's request
     * string to find the cover's uid, and it is returned as cover_path.
     */
    private String coverPath;
    /**
     * Uid of the uploaded cover image. It stays 0 when no reply matched coverPath, and then the
     * screen finishes without a cover update.
     */
    private long coverUid;
    private List<SdkProductImage> productImages;//拥有相同barcode的SdkProductImage
    /**
     * Value of KEY_FROM, defaulting to 0. Only 1 triggers the preload of existing images; any
     * other value starts with no selection.
     */
    private int fromSource;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class aborted creation, nothing below runs. The base class registers the
        // screen on the bus.
        if (createAborted) {
            return;
        }

        setContentView(R.layout.activity_upload_picture);
        ButterKnife.bind(this);
        titleTv.setText(getString(R.string.title_upload_picture));
        // The product extra is needed when KEY_FROM is 1 and on confirm, since its barcode is read
        // in both places.
        sdkProduct = (SdkProduct) getIntent().getSerializableExtra("product");
        Intent i = getIntent();
        fromSource = i.getIntExtra("KEY_FROM", 0);
        if (fromSource == 1) {
            selectedPaths = new ArrayList<>();
            selectedPhotoIds = new ArrayList<>();
            productImages = ProductImageDao.getInstance().query("barcode=?", new String[]{sdkProduct.getBarcode()});
            for (int k = 0; k < productImages.size(); k++) {
                // Each stored image is cached locally under a name built from a hash of its server
                // path plus .png, so a later visit can find it by path.
                String fileName = CryptoUtil.hash(productImages.get(k).getPath()) + ".png";
                final String filePath = AppPaths.basePath + "cover/" + fileName;
                File file = new File(filePath);
                if (!file.exists()) {//本地没有图片的情况下，根据url下载图片
                    AppLogger.log("lll---->图片不存在 " + k);
                    // When the bitmap is not already in the loader's memory cache, the reply comes
                    // after this loop ends. Such images are then appended behind the cached files,
                    // in the order their downloads finish.
                    PosApplication.getImageLoader().get(ApiConfig.getImageBaseUrl() + productImages.get(k).getPath(), new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // Volley's ImageLoader can first call onResponse immediately with a
                            // null bitmap while the request is still pending; that call is
                            // skipped, and the later call carrying the bitmap saves it.
                            if (response.getBitmap() != null) {
                                try {
                                    //保存图片
                                    BitmapUtils.saveBitmap(response.getBitmap(), filePath);
                                    //将图片插入MediaStore数据库
                                    int lastIndex = filePath.lastIndexOf('/');
                                    String filename = filePath.substring(lastIndex + 1);
                                    //返回的是内容URI的字符串
                                    String url = MediaStore.Images.Media.insertImage(getContentResolver(), filePath, filename, "acmeImageDownloadFromNet");
                                    AppLogger.log("url = " + url);
                                    // The photo id is the last segment of the content URI returned
                                    // by insertImage; a URI ending in /media/42 gives 42. Any
                                    // failure while saving, inserting or parsing is caught, and
                                    // that image is left out of both lists.
                                    int photoId = Integer.parseInt(url.substring(url.lastIndexOf('/') + 1));
                                    selectedPaths.add(filePath);
                                    selectedPhotoIds.add(photoId);
                                    AppLogger.log("lll----->filePath = " + filePath);
                                    // Rebuilds the strip after each finished download, so each
                                    // image appears as soon as it is stored.
                                    refreshPictureViews();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLogger.log("lll----下载失败" + error.getMessage());
                        }
                    });
                } else {//本地存在图片
                    AppLogger.log("lll---->图片已存在 " + k);
                    selectedPaths.add(filePath);
                    selectedPhotoIds.add(filePath.hashCode());
                    AppLogger.log("lll----->filePath = " + filePath);
                }
            }
        }
        // Draws the first strip: the cached images when preloading, otherwise only the add tile,
        // because selectedPaths is still null.
        refreshPictureViews();
    }

    /**
     * 添加图片组件易删除图片
     */
    private void refreshPictureViews() {
        if (pictureMdfLl != null) {
            // Each call rebuilds the strip from scratch, so the indices captured by the listeners
            // below always match the current lists.
            pictureMdfLl.removeAllViews();
        }
        if (ListUtils.isNotEmpty(selectedPaths)) {
            for (int i = 0; i < selectedPaths.size(); i++) {
                View layout = LayoutInflater.from(this).inflate(R.layout.item_upload_picture, null, false);
                ImageView productIv = (ImageView) layout.findViewById(R.id.iv_product_add);
                ImageView delIv = (ImageView) layout.findViewById(R.id.iv_product_del);
                TextView tvCover = (TextView) layout.findViewById(R.id.tv_cover);

                // Only the first picture carries the cover label, matching the cover chosen on
                // confirm.
                if (i == 0) {
                    tvCover.setVisibility(View.VISIBLE);
                } else {
                    tvCover.setVisibility(View.INVISIBLE);
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at a quarter of the width and height, one sixteenth of the pixels; a
                // 4000x3000 photo becomes 1000x750.
                options.inSampleSize = 4;
                productIv.setImageBitmap(BitmapFactory.decodeFile(selectedPaths.get(i), options));
                final int index = i;
                delIv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removes the same index from both lists so they stay paired, then
                        // rebuilds so that later pictures move down one index.
                        selectedPaths.remove(index);
                        selectedPhotoIds.remove(index);
                        refreshPictureViews();
                    }
                });

                productIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //图片查看
                        Intent intent = new Intent(context, ImageEditActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putStringArray("PATHS", selectedPaths.toArray(new String[selectedPaths.size()]));
                        bundle.putInt("ARG_CURRENT_ITEM", index);
                        bundle.putString("ARG_TAG", TAG);
                        intent.putExtra("bundle", bundle);
                        startActivityForResult(intent, 80);
                    }
                });

                pictureMdfLl.addView(layout);
            }
        }
        // The add tile shows while fewer than four pictures are chosen, matching the picker's
        // MAX_COUNT. With two chosen its label reads 2/4; with none it shows the add-image text.
        if (selectedPaths == null || selectedPaths.size() < 4) {
            //添加新增图片按钮
            View layout = LayoutInflater.from(this).inflate(R.layout.item_photo_add, null, false);
            pictureMdfLl.addView(layout);
            FrameLayout flPhotoAdd = (FrameLayout) layout.findViewById(R.id.fl_photo_add);
            TextView tvAdd = (TextView) layout.findViewById(R.id.tv_photo_add);
            if (selectedPaths != null && selectedPaths.size() > 0) {
                tvAdd.setText(selectedPaths.size() + "/4");
            } else {
                tvAdd.setText(getString(R.string.product_add_image));
            }
            flPhotoAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 开启图片选择器
                    Intent intent = new Intent(context, PhotoPickerActivity.class);
                    intent.putExtra("column", 4);
                    intent.putExtra("MAX_COUNT", 4);
                    intent.putExtra("SHOW_CAMERA", true);
                    intent.putExtra("SHOW_GIF", true);
                    // Passes the current selection and ids to the picker. Its result, under
                    // request code 79, replaces both lists in onActivityResult.
                    intent.putExtra("SELECTED_PHOTOS", selectedPaths);
                    intent.putExtra("SELECTED_PHOTO_IDS", selectedPhotoIds);
                    startActivityForResult(intent, 79);
                }
            });
        }
    }

    @OnClick(R.id.btn_confirm)
    public void onViewClicked() {
        // With no selection only a toast is shown. Otherwise the first path is fixed as the cover
        // before any upload starts. All paths are then sent at once, and every upload uses the
        // same tag, so the only way to tell replies apart is their request string.
        if (ListUtils.isNotEmpty(selectedPaths)) {
            loadingDialog = LoadingDialog.newInstance(tag + "uploadImage", UiHelper.getString(R.string.product_image_uploading));
            loadingDialog.show(this);
            //将第一张图片作为封面图片显示
            coverPath = selectedPaths.get(0);
            for (String s : selectedPaths) {
                uploadImage(sdkProduct.getBarcode(), s);
            }
        } else {
            showToast(getString(R.string.product_image_noselect_tips));
        }

    }

    private void uploadImage(String barcode, String path) {
        // Every upload shares this tag. Registering it lets onHttpResponse accept the replies, and
        // the tag text is how replies to uploads are told apart from replies to cover updates.
        String tag = this.tag + "uploadImage";
        ProductRequestHelper.instance.uploadImage(barcode, path, tag);
        addRequestTag(tag);
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData data) {
        String tag = data.getTag();
        AppLogger.log("data.tag = " + tag + ", isSuccess = " + data.isSuccess());
        // Replies whose tag was not registered through addRequestTag are ignored.
        if (requestTags.contains(tag)) {
            if (data.isSuccess()) {  //正常接收服务器返回数据
                //上传图片成功
                if (tag.contains("uploadImage")) {
                    //判断是否上传列表都上传完了
                    EditProductImageResponse editProductImageResponse = (EditProductImageResponse) data.getResult();
                    SdkProductImage sdkProductImage = new SdkProductImage(editProductImageResponse.getUid());
                    sdkProductImage.setPath(editProductImageResponse.getImagePath());
                    sdkProductImage.setBarcode(sdkProduct.getBarcode());
                    sdkProductImage.setProductName(sdkProduct.getName());
                    sdkProductImage.setSdkProduct(sdkProduct);
                    ProductImageDao.getInstance().insert(sdkProductImage);
                    // The reply's request string is compared with coverPath to find the cover
                    // upload; only that reply sets coverUid.
                    if (coverPath != null && coverPath.equals(data.getRequestJsonStr())) {
                        coverUid = editProductImageResponse.getUid();
                    }

                    // selectedPaths works as a countdown: each successful reply removes the head,
                    // whichever file the reply was for. With three uploads, the third reply
                    // empties the list and triggers completion. After a failed reply has cleared
                    // the list, later replies stop here.
                    if (selectedPaths.size() > 0) {
                        selectedPaths.remove(0);
                    } else {
                        return;
                    }

                    if (ListUtils.isEmpty(selectedPaths)) {
                        // A matched cover uid leads to a cover update request, and that request's
                        // reply finishes the screen; otherwise the screen finishes now.
                        if (coverUid > 0) {
                            updateProductImages(coverUid);
                        } else {
                            LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(tag);
                            loadingEvent.setStatus(1);
                            loadingEvent.setType(0);
                            loadingEvent.setMsg(UiHelper.getString(R.string.product_image_upload_success));
                            BusProvider.getInstance().post(loadingEvent);
                            Intent activityResultIntent = new Intent();
                            // cover_path carries the local file path chosen as cover, not the
                            // server path.
                            activityResultIntent.putExtra("cover_path", coverPath);
                            setResult(Activity.RESULT_OK, activityResultIntent);
                            finish();
                        }
                    }
                    //更新封面操作
                } else if (tag.contains("updateProductImages")) {
                    // Reply to the cover update: it reports success and returns the cover path the
                    // same way as the branch with no cover above.
                    LoadingEvent loadingEvent = new LoadingEvent();
                    loadingEvent.setTag(tag);
                    loadingEvent.setStatus(1);
                    loadingEvent.setType(0);
                    loadingEvent.setMsg(UiHelper.getString(R.string.product_image_upload_success));
                    BusProvider.getInstance().post(loadingEvent);
                    Intent activityResultIntent = new Intent();
                    activityResultIntent.putExtra("cover_path", coverPath);
                    setResult(Activity.RESULT_OK, activityResultIntent);
                    finish();
                }
            } else {
                if (tag.contains("uploadImage")) {
                    // A failed upload clears the whole selection and the strip, so the user must
                    // choose again. The dialog is dismissed with state loss allowed because the
                    // reply can arrive after the activity has saved its state.
                    selectedPaths.clear();
                    refreshPictureViews();
                    showToastRes(R.string.upload_image_fail);
                    loadingDialog.dismissAllowingStateLoss();
                } else if (tag.contains("updateProductImages")) {
                    loadingDialog.dismissAllowingStateLoss();
                }
            }
        }
    }

    @Subscribe
    public void onImageGot(ImageSelectEvent event) {
        // Type 2 replaces the picture at index with the edited one and moves it to the front,
        // making it the cover. For [a, b, c], index 1 and new path x, the list becomes [x, a, c];
        // the ids change the same way.
        if (event.getType() == 2) {
            int index = event.getIndex();
            String s = event.getPath();
            int id = event.getId();
            selectedPaths.remove(index);
            ArrayList<String> newPics = new ArrayList<>();
            newPics.add(0, s);
            newPics.addAll(selectedPaths);
            selectedPaths = newPics;
            selectedPhotoIds.remove(index);
            ArrayList<Integer> newIds = new ArrayList<>();
            newIds.add(0, id);
            newIds.addAll(selectedPhotoIds);
            selectedPhotoIds = newIds;
            refreshPictureViews();
        }
    }

    @Override
    public void onTitleLeftClick(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 79 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The picker returns the full selection, so both lists are replaced rather than
                // merged.
                selectedPaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                selectedPhotoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS");
                refreshPictureViews();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields after the base class has done its own teardown.
        ButterKnife.unbind(this);
    }

    /**
     * Sends the cover uid with a flag of true under its own tag. A successful reply finishes the
     * screen; a failed one only dismisses the dialog.
     */
    private void updateProductImages(long uid) {
        String tag = this.tag + "updateProductImages";
        ProductRequestHelper.instance.updateProductImages(uid, true, tag);
        addRequestTag(tag);
    }

}
