/*
 * Fetches a URL and reads tags from the response stream through AssetInfoTask.readTags; the read
 * runs in MetadataTask's background step, so any exception, including a refused status, reaches
 * the callback's onError.
 */
package com.ixlerel.dev1001397.app1177653;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the tags of a remote audio file: downloads it, then reads it as AssetInfoTask does.
 */
public class HttpInfoTask extends MetadataTask<String> {

    public HttpInfoTask(Callback<TrackInfo> callback) {
        super(callback);
    }

    public HttpInfoTask(InfoCallback callback) {
        // Wraps an InfoCallback so that a failed read delivers null to onTrackInfo.
        super(of(callback));
    }

    @Override
    Object read(String fileUrl) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
        try {
            int code = connection.getResponseCode();
            // Only 200 is accepted; other 2xx codes such as 206 also fail.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + fileUrl);
            }
            InputStream in = connection.getInputStream();
            try {
                return AssetInfoTask.readTags(in, connection.getContentType());
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
