/*
 * Prepares a camera capture into a new file in the public Pictures directory and later asks the
 * media scanner to index it. createImageFile, also reached through createCaptureIntent, records
 * the file path in currentPhotoPath, which addToMediaStore reads. onSaveInstanceState and
 * onRestoreInstanceState carry that path across recreation of the host while the camera app is in
 * front.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Camera capture helper for photo picker
 */
public class CameraCapture {

    private String currentPhotoPath;
    private Context mContext;

    public CameraCapture(Context context) {
        mContext = context;
    }

    public File createImageFile() throws IOException {
        // Yields a prefix of the form JPEG_yyyyMMdd_HHmmss_; createTempFile appends random
        // characters and .jpg, so two captures in the same second still get distinct names.
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists() && !storageDir.mkdir()) {
            throw new IOException();
        }
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    public Intent createCaptureIntent() throws IOException {
        Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // A file is created and passed as EXTRA_OUTPUT only when some activity can handle the
        // capture; otherwise the intent is returned without an output file and currentPhotoPath is
        // left unchanged.
        if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
            File photoFile = createImageFile();
            if (photoFile != null) {
                takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
        }
        return takePictureIntent;
    }

    public void addToMediaStore() {
    	// Needs currentPhotoPath to have been set by createImageFile or by restored state, since
    	// new File(null) throws a NullPointerException.
    	Uri contentUri = Uri.fromFile(new File(currentPhotoPath));
    	Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(contentUri);
        mContext.sendBroadcast(mediaScanIntent);
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    public void onSaveInstanceState(Bundle outState) {
        if(outState != null && currentPhotoPath != null) {
            outState.putString("mCurrentPhotoPath", currentPhotoPath);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null && savedInstanceState.containsKey("mCurrentPhotoPath")) {
            currentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
    }

}
