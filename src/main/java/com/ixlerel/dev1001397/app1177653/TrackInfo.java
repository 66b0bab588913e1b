package com.ixlerel.dev1001397.app1177653;

/**
 * The tags of an audio file (title, artist, album, year, comment) and what its header tells
 * (format, bitrate, length), with the file's size.
 */
public class TrackInfo {

    public String title;
    public String artist;
    public String album;
    public String year;
    String comment;
    String mimeType;
    /** In kbit/s. */
    int bitrate;
    /** In milliseconds. */
    int duration;
    /** In bytes. */
    int size;

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public String getComment() {
        return comment;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getDuration() {
        return duration;
    }

    public int getSize() {
        return size;
    }
}
