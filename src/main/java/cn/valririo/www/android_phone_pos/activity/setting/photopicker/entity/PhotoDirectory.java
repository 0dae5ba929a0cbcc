/*
 * Holds one album's metadata plus two parallel lists that addPhoto grows together, so index i of
 * the id list and of the path list describe the same photo. Identity for equals and hashCode rests
 * on the id alone.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo album (MediaStore bucket): id, name, cover, date, and its photos' ids and paths in the
 * same order. Albums are equal when their ids are.
 */
public class PhotoDirectory {

    private String id;
    private String name;
    private String coverPath;
    private long dateAdded;
    /**
     * The getters return these lists as they are, so callers can change them; only addPhoto keeps
     * the two the same length.
     */
    private final List<Integer> photoIds = new ArrayList<>();
    private final List<String> photoPaths = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void addPhoto(int photoId, String path) {
        photoIds.add(photoId);
        photoPaths.add(path);
    }

    public List<Integer> getPhotoIds() {
        return photoIds;
    }

    public List<String> getPhotoPaths() {
        return photoPaths;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoDirectory)) {
            return false;
        }
        String otherId = ((PhotoDirectory) o).id;
        // Two albums that both have a null id are equal, which matches hashCode giving 0 for a
        // null id.
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
