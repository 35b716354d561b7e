/*
 * Immutable description of a media-store image bucket that can travel between components as a
 * Parcelable. The parcel constructor reads the fields back in the same order writeToParcel writes
 * them. A bucket id equal to ALL_BUCKET_ID marks the virtual album that covers every image.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class Album implements Parcelable {
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }

    };
    /**
     * Marker bucket id "-1". AlbumCursorLoader drops its bucket filter when it sees this value.
     */
    public static final String ALL_BUCKET_ID = String.valueOf(-1);
    private final String bucketId;
    private final long albumId;
    private final String name;
    private final long photoCount;
    private final String coverPath;

    public Album(String bucketId, long albumId, String name, long photoCount, String coverPath) {
        this.bucketId = bucketId;
        this.albumId = albumId;
        this.name = name;
        this.photoCount = photoCount;
        this.coverPath = coverPath;
    }

    /**
     * Must mirror writeToParcel: string, long, string, long, string. Reordering either side shifts
     * every field that follows.
     */
    protected Album(Parcel in) {
        this.bucketId = in.readString();
        this.albumId = in.readLong();
        this.name = in.readString();
        this.photoCount = in.readLong();
        this.coverPath = in.readString();
    }

    public String getBucketId() {
        return bucketId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bucketId);
        dest.writeLong(this.albumId);
        dest.writeString(this.name);
        dest.writeLong(this.photoCount);
        dest.writeString(this.coverPath);
    }

    public boolean isAllAlbum() {
        // Calling equals on the constant means a null bucketId yields false instead of throwing.
        return ALL_BUCKET_ID.equals(bucketId);
    }
}
