/*
 * Status and Content-Type are checked before any file is opened, then the body is copied in 16 KB
 * reads. The listener gets the total size, then progress reports; it may stop the copy at any
 * report, and the file is kept only when the final report does not abort.
 */
package com.ixlerel.dev1001397.app1177653;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/** Downloads a URL into a file over HTTP, reporting progress in chunks. */
public final class DownloadUtils {

    public interface DownloadListener {
        /** Bytes between two progress reports. */
        int getChunkSize();

        void setTotalBytes(long totalBytes);

        /** Returns true to abort the download. */
        boolean onProgress(long bytesSoFar);
    }

    private DownloadUtils() {
    }

    /**
     * Refuses an HTTP error and a Content-Type in unacceptableMimeTypes with an IOException that
     * says why. An aborted download returns normally and leaves no file.
     */
    public static void download(String url, File to, String acceptHeader, Collection<String> unacceptableMimeTypes,
                                DownloadListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            // Any status from 200 to 299 passes; for example 304 gives 3 and is refused.
            if (code / 100 != 2) {
                throw new IOException("Download of " + url + " failed: HTTP " + code + " " + connection.getResponseMessage());
            }
            String contentType = connection.getContentType();
            // Only the media type before any parameters is compared, trimmed and lower-cased, so
            // "Audio/MPEG; charset=x" becomes "audio/mpeg"; a missing Content-Type gives the empty
            // string.
            String mimeType = contentType != null ? contentType.split(";")[0].trim().toLowerCase() : "";
            if (unacceptableMimeTypes != null && unacceptableMimeTypes.contains(mimeType)) {
                throw new IOException("Download of " + url + " refused: the server sent " + mimeType + ", not a media file");
            }
            // getContentLength gives -1 when the length is unknown, and the listener gets that
            // value unchanged.
            long total = connection.getContentLength();
            listener.setTotalBytes(total);

            File parent = to.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            boolean complete = false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(to)) {
                byte[] buffer = new byte[16384];
                long done = 0;
                long nextReport = listener.getChunkSize();
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                    done += count;
                    // With a chunk size of 100000 and full 16384-byte reads, the first report
                    // comes at 114688 bytes and the next at or after 214688.
                    if (done >= nextReport) {
                        nextReport = done + listener.getChunkSize();
                        if (listener.onProgress(done)) {
                            // Returning here leaves complete false, so the finally deletes the
                            // partial file.
                            return;
                        }
                    }
                }
                // After the loop one more report is made, even at a byte count already reported,
                // and its answer decides whether the file is kept.
                complete = !listener.onProgress(done);
            } finally {
                if (!complete) {
                    to.delete();
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
