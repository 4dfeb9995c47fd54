/*
 * Holds one audio file's id, artist, title, path and album-art location as strings, and flattens
 * them into a Parcel so the record can travel in an Intent or Bundle. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, and Android rebuilds instances through
 * CREATOR.
 */
package com.rallato.whatsapp.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One music file of the device, as read from MediaStore for the making-ringtone list.
 */
public class AudioData implements Parcelable {
    private String id;
    private String artist;
    private String title;
    private String path;
    private String albumArt;

    public AudioData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    /**
     * Reads the five strings in exactly the order writeToParcel wrote them; adding or moving a
     * field on only one side shifts every later value into the wrong field.
     */
    protected AudioData(Parcel in) {
        id = in.readString();
        artist = in.readString();
        title = in.readString();
        path = in.readString();
        albumArt = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(artist);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeString(albumArt);
    }

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so no content flags are set.
        return 0;
    }

    public static final Creator<AudioData> CREATOR = new Creator<AudioData>() {
        @Override
        public AudioData createFromParcel(Parcel in) {
            return new AudioData(in);
        }

        @Override
        public AudioData[] newArray(int size) {
            return new AudioData[size];
        }
    };
}
