package com.ixlerel.dev1001397.app1177653;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status from its Shoutcast server: the page 7.html beside the stream
 * (http://host:port/stream gives http://host:port/7.html), whose body is one line
 * "current listeners,status,peak listeners,max listeners,unique listeners,bitrate,song title".
 */
public class ShoutcastInfoTask extends MetadataTask<String> {

    /** The helpers' form of the callback; a failure gives onError, then onLoaded(ShoutcastInfo.empty()). */
    public interface LoadCallback {
        void onLoaded(ShoutcastInfo info);

        /**
         * @param html the stream URL whose status page failed
         * @param code -1 the answer is not a status page, -2 the host could not be reached or read,
         *             -3 the server answered with an HTTP error
         */
        void onError(String html, int code);
    }

    private static final int NOT_A_STATUS_PAGE = -1;
    private static final int UNREACHABLE = -2;
    private static final int HTTP_ERROR = -3;

    /** A failure of the status page itself, as opposed to the host being unreachable. */
    private static class StatusPageException extends IOException {
        final int code;

        StatusPageException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public ShoutcastInfoTask(Callback<ShoutcastInfo> callback) {
        super(callback);
    }

    public ShoutcastInfoTask(final LoadCallback callback) {
        super(new Callback<ShoutcastInfo>() {
            @Override
            public void onInfoReady(String url, ShoutcastInfo info) {
                callback.onLoaded(info);
            }

            @Override
            public void onError(String url, Throwable e) {
                callback.onError(url, e instanceof StatusPageException ? ((StatusPageException) e).code : UNREACHABLE);
                callback.onLoaded(ShoutcastInfo.empty());
            }
        });
    }

    @Override
    Object read(String streamUrl) throws IOException {
        URL statusUrl = new URL(new URL(streamUrl), "7.html");
        HttpURLConnection connection = (HttpURLConnection) statusUrl.openConnection();
        // A Shoutcast server sends browsers the status page and anyone else the stream.
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new StatusPageException(HTTP_ERROR, "HTTP " + code + " for " + statusUrl);
            }
            // A status page is short: a longer answer is cut here and then fails to parse.
            byte[] page = new byte[4096];
            int length = 0;
            InputStream in = connection.getInputStream();
            try {
                for (int n; length < page.length && (n = in.read(page, length, page.length - length)) != -1; ) {
                    length += n;
                }
            } finally {
                in.close();
            }
            String[] values = new String(page, 0, length, "UTF-8").replaceAll("<[^>]*>", "").trim().split(",", 7);
            if (values.length == 7) {
                try {
                    return new ShoutcastInfo(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
                            Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()),
                            Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()), values[6].trim());
                } catch (NumberFormatException e) {
                    // not a status page
                }
            }
            throw new StatusPageException(NOT_A_STATUS_PAGE, "Not a status page: " + statusUrl);
        } finally {
            connection.disconnect();
        }
    }
}
