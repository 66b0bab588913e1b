/*
 * Turns an audio asset's bytes into a TrackInfo. read opens the asset's stream and hands it to
 * readTags. readTags copies the stream to a temporary file, has jaudiotagger read that file, and
 * fills in the tag fields, format, bitrate, duration and byte size. read closes the stream and
 * readTags deletes the temporary file, whether the parse succeeds or throws.
 */
package com.ixlerel.dev1001397.app1177653;

import android.content.res.AssetFileDescriptor;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the tags of an audio asset with jaudiotagger. The callback's url is null.
 */
public class AssetInfoTask extends MetadataTask<AssetFileDescriptor> {

    public AssetInfoTask(Callback<TrackInfo> callback) {
        super(callback);
    }

    public AssetInfoTask(InfoCallback callback) {
        super(of(callback));
    }

    @Override
    Object read(AssetFileDescriptor asset) throws Exception {
        // Passing null as the MIME type makes readTags fall back to the format name from the audio
        // header.
        InputStream in = asset.createInputStream();
        try {
            return readTags(in, null);
        } finally {
            in.close();
        }
    }

    /**
     * jaudiotagger reads only files, so the bytes go to a temporary file first (java.io.tmpdir
     * is the app's cache dir on Android). The format is told by the file's content.
     */
    static TrackInfo readTags(InputStream in, String mimeType) throws Exception {
        File file = File.createTempFile("trackinfo", null);
        try {
            // size counts the bytes actually copied, so TrackInfo.size is the length of the stream
            // that was read.
            int size = 0;
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                // The loop ends only when read returns -1; a read of 0 bytes just goes round
                // again.
                for (int n; (n = in.read(buffer)) != -1; size += n) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            AudioFile audioFile = AudioFileIO.readMagic(file);
            AudioHeader header = audioFile.getAudioHeader();
            TrackInfo info = new TrackInfo();
            Tag tag = audioFile.getTag();
            if (tag != null) {
                info.title = tag.getFirst(FieldKey.TITLE);
                info.artist = tag.getFirst(FieldKey.ARTIST);
                info.album = tag.getFirst(FieldKey.ALBUM);
                info.year = tag.getFirst(FieldKey.YEAR);
                info.comment = tag.getFirst(FieldKey.COMMENT);
            }
            // A MIME type given by the caller wins over the header's format name.
            info.mimeType = mimeType != null ? mimeType : header.getFormat();
            info.bitrate = (int) header.getBitRateAsNumber();
            // getPreciseTrackLength is in seconds, so 183.4567 s becomes 183457 ms after rounding,
            // then is cast to int.
            info.duration = (int) Math.round(header.getPreciseTrackLength() * 1000);
            info.size = size;
            return info;
        } finally {
            // This runs even when reading the tags throws, so no temporary copy is left behind.
            file.delete();
        }
    }
}
