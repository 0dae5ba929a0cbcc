/*
 * Runs a grid of device photos through its adapter, PhotoGrid, which owns both the shown photos
 * and the selection. Taps go to openCamera or PhotoGrid.toggle, and camera results return through
 * onActivityResult into addTaken. The loader callback fills the grid. Options travel as fragment
 * arguments and the selection as saved state, so both survive recreation. The confirm click casts
 * the host activity to PhotoPickerActivity.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.activity.comm.ImageSelectEvent;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.entity.PhotoDirectory;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.media.AlbumLoader;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.media.CameraCapture;
import cn.valririo.www.android_phone_pos.base.BaseFragment2;
import cn.valririo.www.android_phone_pos.selfhelpH5.R;

/**
 * The photo grid of the picker: all pictures of the device (and a camera cell when allowed); a tap
 * selects or deselects a picture, up to the maximum. The first selected picture is the cover.
 * The title's right button confirms the selection.
 */
public class PhotoPickerModel extends BaseFragment2 {

    private static final int REQUEST_CAMERA = 1;
    private static final String ARG_SHOW_CAMERA = "photo_picker_show_camera";
    private static final String ARG_SHOW_GIF = "photo_picker_show_gif";
    private static final String ARG_COLUMN = "photo_picker_column";
    private static final String ARG_MAX_COUNT = "photo_picker_max_count";
    private static final String STATE_SELECTED_PATHS = "photo_picker_selected_paths";
    private static final String STATE_SELECTED_IDS = "photo_picker_selected_ids";

    private boolean showCamera;
    private boolean showGif;
    private int column;
    private int maxCount;
    private final PhotoGrid photoGrid = new PhotoGrid();
    private CameraCapture cameraCapture;

    /**
     * Sets the fields directly and also stores them as arguments, because a fragment the system
     * recreates is built with the no-argument constructor, and onCreate then reads the values back
     * from the arguments.
     */
    public static PhotoPickerModel newInstance(boolean showCamera, boolean showGif, int column, int maxCount,
                                               ArrayList<String> selectedPaths, ArrayList<Integer> selectedIds) {
        PhotoPickerModel model = new PhotoPickerModel();
        model.showCamera = showCamera;
        model.showGif = showGif;
        model.column = column;
        model.maxCount = maxCount;
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_SHOW_CAMERA, showCamera);
        arguments.putBoolean(ARG_SHOW_GIF, showGif);
        arguments.putInt(ARG_COLUMN, column);
        arguments.putInt(ARG_MAX_COUNT, maxCount);
        model.setArguments(arguments);
        // Each selected path gets an id at the same index, and missing ids become 0. Three paths
        // with one id therefore give ids [id0, 0, 0], so both lists keep the same length.
        if (selectedPaths != null) {
            model.photoGrid.selectedPaths.addAll(selectedPaths);
            for (int i = 0; i < selectedPaths.size(); i++) {
                model.photoGrid.selectedIds.add(selectedIds != null && i < selectedIds.size() ? selectedIds.get(i) : 0);
            }
        }
        return model;
    }

    public PhotoGrid getPhotoGrid() {
        return photoGrid;
    }

    public ArrayList<Integer> getSelectedPhotoIds() {
        return photoGrid.selectedIds;
    }

    /** The cover: the first selected picture, or null with none selected. */
    public ImageSelectEvent getCoverImage() {
        // No selection gives null; otherwise index 0 of both lists, which toggle keeps in step,
        // forms the cover.
        if (photoGrid.selectedPaths.isEmpty()) {
            return null;
        }
        ImageSelectEvent event = new ImageSelectEvent();
        event.setIndex(0);
        event.setPath(photoGrid.selectedPaths.get(0));
        event.setId(photoGrid.selectedIds.get(0));
        return event;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            showCamera = arguments.getBoolean(ARG_SHOW_CAMERA);
            showGif = arguments.getBoolean(ARG_SHOW_GIF);
            column = arguments.getInt(ARG_COLUMN);
            maxCount = arguments.getInt(ARG_MAX_COUNT);
        }
        if (savedInstanceState != null) {
            ArrayList<String> paths = savedInstanceState.getStringArrayList(STATE_SELECTED_PATHS);
            ArrayList<Integer> ids = savedInstanceState.getIntegerArrayList(STATE_SELECTED_IDS);
            // A saved selection replaces any passed to newInstance; if either saved list is
            // missing, the current selection is kept.
            if (paths != null && ids != null) {
                photoGrid.selectedPaths.clear();
                photoGrid.selectedPaths.addAll(paths);
                photoGrid.selectedIds.clear();
                photoGrid.selectedIds.addAll(ids);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // The capture helper is rebuilt with each view and restores its own state from the same
        // bundle that onSaveInstanceState writes it to.
        cameraCapture = new CameraCapture(activity);
        cameraCapture.onRestoreInstanceState(savedInstanceState);
        GridView gridView = new GridView(activity);
        gridView.setNumColumns(column);
        gridView.setAdapter(photoGrid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the camera cell shown, grid position 0 is the camera and every photo sits
                // one place later, so position 3 toggles photo index 2.
                if (showCamera && position == 0) {
                    openCamera();
                } else {
                    photoGrid.toggle(position - (showCamera ? 1 : 0));
                }
            }
        });
        // The confirm button is looked up on the activity rather than in this fragment's view; if
        // the activity has no right_tv view, no listener is set.
        View rightTv = activity.findViewById(R.id.right_tv);
        if (rightTv != null) {
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PhotoPickerActivity) activity).confirmSelection();
                }
            });
        }
        Bundle args = new Bundle();
        args.putBoolean("SHOW_GIF", showGif);
        // The loader gets its own bundle, with the gif flag under SHOW_GIF. Its callback takes the
        // first album returned and replaces the grid's photos with that album's ids and paths.
        AlbumLoader.loadAlbums(getActivity(), args, new AlbumLoader.AlbumCallback() {
            @Override
            public void onAlbumsLoaded(List<PhotoDirectory> albums) {
                PhotoDirectory all = albums.get(0);
                photoGrid.setPhotos(all.getPhotoIds(), all.getPhotoPaths());
            }
        });
        return gridView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the selection is saved; the photo list is not saved and comes back from the loader.
        outState.putStringArrayList(STATE_SELECTED_PATHS, photoGrid.selectedPaths);
        outState.putIntegerArrayList(STATE_SELECTED_IDS, photoGrid.selectedIds);
        if (cameraCapture != null) {
            cameraCapture.onSaveInstanceState(outState);
        }
    }

    private void openCamera() {
        try {
            // createCaptureIntent can throw IOException, which is shown as a toast, and no camera
            // opens.
            startActivityForResult(cameraCapture.createCaptureIntent(), REQUEST_CAMERA);
        } catch (IOException e) {
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful camera result with a known file path is used. The file is added to the
        // media store, then addTaken puts it first in the grid and selects it.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && cameraCapture.getCurrentPhotoPath() != null) {
            cameraCapture.addToMediaStore();
            photoGrid.addTaken(cameraCapture.getCurrentPhotoPath());
        }
    }

    /** The grid's pictures and the selection (paths and MediaStore ids in the same order). */
    public class PhotoGrid extends BaseAdapter {

        /**
         * Parallel lists of the shown photos, where index i of each describes the same photo. The
         * selected lists below are parallel in the same way, and package-visible so the fragment
         * can fill and save them.
         */
        private final List<Integer> photoIds = new ArrayList<>();
        private final List<String> photoPaths = new ArrayList<>();
        final ArrayList<String> selectedPaths = new ArrayList<>();
        final ArrayList<Integer> selectedIds = new ArrayList<>();

        public ArrayList<String> getSelectedPhotos() {
            return selectedPaths;
        }

        void setPhotos(List<Integer> ids, List<String> paths) {
            photoIds.clear();
            photoIds.addAll(ids);
            photoPaths.clear();
            photoPaths.addAll(paths);
            notifyDataSetChanged();
        }

        /**
         * A taken photo has no media-store id here, so it is inserted at index 0 with id 0 and
         * then toggled. If the selection is already full, toggle shows the maximum in a toast
         * instead of selecting it.
         */
        void addTaken(String path) {
            photoIds.add(0, 0);
            photoPaths.add(0, path);
            notifyDataSetChanged();
            toggle(0);
        }

        /**
         * Selection is keyed by path. A selected path is removed from both lists at the same
         * index; a new one is added only while fewer than maxCount are selected. For example, with
         * maxCount 9 and nine selected, a tenth tap toasts 9. With maxCount 0, nothing can be
         * selected.
         */
        void toggle(int index) {
            String path = photoPaths.get(index);
            int pos = selectedPaths.indexOf(path);
            if (pos >= 0) {
                selectedPaths.remove(pos);
                selectedIds.remove(pos);
            } else if (selectedPaths.size() < maxCount) {
                selectedPaths.add(path);
                selectedIds.add(photoIds.get(index));
            } else {
                Toast.makeText(getActivity(), String.valueOf(maxCount), Toast.LENGTH_SHORT).show();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return photoPaths.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are reused only if they are ImageViews. Each cell is a square whose side is
            // the grid width over the column count, with 0 columns treated as 1; 720 px over 3
            // columns gives 240 px cells.
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
            int size = parent.getWidth() / Math.max(column, 1);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (showCamera && position == 0) {
                imageView.setImageResource(android.R.drawable.ic_menu_camera);
                imageView.setColorFilter(null);
                return imageView;
            }
            String path = photoPaths.get(position - (showCamera ? 1 : 0));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Sample size 4 decodes each file at a quarter of its width and height, which is one
            // sixteenth of the pixels.
            options.inSampleSize = 4;
            imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
            // A selected photo is shaded with a translucent black filter. Otherwise the filter is
            // cleared, since a reused view may still carry it.
            if (selectedPaths.contains(path)) {
                imageView.setColorFilter(Color.argb(96, 0, 0, 0));
            } else {
                imageView.setColorFilter(null);
            }
            return imageView;
        }
    }
}
