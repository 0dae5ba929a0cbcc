/*
 * Reads images from a cursor supplied by a PhotoCursorLoader and groups them into albums for the
 * photo picker. loadAlbums starts the loader through the activity's support LoaderManager.
 * AlbumLoaderCallbacks creates that loader and walks the finished cursor once. It then hands a
 * list of PhotoDirectory objects to an AlbumCallback, with a combined "ALL" album at index 0
 * followed by one entry per bucket.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.media;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import cn.valririo.www.android_phone_pos.activity.setting.photopicker.entity.PhotoDirectory;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Photos loader using LoaderCallbacks
 */
public class AlbumLoader {

    public static void loadAlbums(FragmentActivity activity, Bundle args, AlbumCallback callback) {
        // The loader id is fixed at 0, so a repeat call in the same activity reuses the existing
        // loader instead of starting a second one; args must be non-null because onCreateLoader
        // reads from it.
        activity.getSupportLoaderManager().initLoader(0, args, new AlbumLoaderCallbacks(activity, callback));
    }

    static class AlbumLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        private AlbumCallback callback;
        /**
         * Held weakly so the loader callbacks do not keep the activity alive; both onCreateLoader
         * and onLoadFinished dereference it.
         */
        private WeakReference<Context> contextRef;

        public AlbumLoaderCallbacks(Context context, AlbumCallback callback) {
            this.contextRef = new WeakReference<Context>(context);
            this.callback = callback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new PhotoCursorLoader(contextRef.get(), args.getBoolean("SHOW_GIF", false));
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (data == null) {
                return;
            }

            List<PhotoDirectory> wrappers = new ArrayList<PhotoDirectory>();
            PhotoDirectory albumAll = new PhotoDirectory();
            albumAll.setName(contextRef.get().getString(R.string.__picker_all_image));
            albumAll.setId("ALL");

            // An empty cursor fails moveToFirst, so neither null nor empty data ever reaches the
            // callback.
            if (data.moveToFirst()) {
                do {
                    int photoId = data.getInt(data.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    String id = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                    String name = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                    PhotoDirectory wrapper = new PhotoDirectory();
                    wrapper.setId(id);
                    wrapper.setName(name);
                    // contains and indexOf rely on PhotoDirectory's equals to match a bucket seen
                    // earlier, and the first row of a bucket sets its cover and date. Example:
                    // rows A1 and A2 in bucket X and B1 in bucket Y, read in the order A1, B1, A2,
                    // give X{A1, A2} and Y{B1}; after the loop the list becomes [ALL{A1, B1, A2},
                    // X, Y].
                    if (!wrappers.contains(wrapper)) {
                        wrapper.setCoverPath(path);
                        wrapper.addPhoto(photoId, path);
                        wrapper.setDateAdded(data.getLong(data.getColumnIndexOrThrow("date_added")));
                        wrappers.add(wrapper);
                    } else {
                        wrappers.get(wrappers.indexOf(wrapper)).addPhoto(photoId, path);
                    }
                    albumAll.addPhoto(photoId, path);
                } while (data.moveToNext());

                if (albumAll.getPhotoPaths().size() > 0) {
                    albumAll.setCoverPath(albumAll.getPhotoPaths().get(0));
                }

                // 全部
                wrappers.add(0, albumAll);

                if (callback != null) {
                    callback.onAlbumsLoaded(wrappers);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }

    public interface AlbumCallback {
        void onAlbumsLoaded(List<PhotoDirectory> wrappers);
    }
}
