/*
 * Stand-in for the Shoutcast server of the live stream the playlists name (part of StandInServer).
 * /stream broadcasts an audio file over and over, paced at its bitrate; /7.html is the server's
 * status page in Shoutcast's form, "current listeners,status,peak listeners,max listeners,unique
 * listeners,bitrate,song title", counted from the listeners connected now; /station/ answers any
 * path under it with the station's web page, which is not a status page.
 *
 * Setting (system property): standin.stream, the audio file (default stubs/stream/live.mp3); its
 * title tag is the song title.
 */
package com.ixlerel.dev1001397.app1177653.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

final class LiveStream {

    static final String FILE_PROPERTY = "standin.stream";
    private static final int MAX_LISTENERS = 32;

    private final byte[] audio;
    /** In kbit/s. */
    private final int bitrate;
    private final String title;
    /** The address of each listener connected now. */
    private final List<String> listeners = new ArrayList<>();
    private int peak;

    LiveStream(File file) throws IOException {
        audio = Files.readAllBytes(file.toPath());
        try {
            AudioFile audioFile = AudioFileIO.read(file);
            bitrate = (int) audioFile.getAudioHeader().getBitRateAsNumber();
            title = audioFile.getTag() == null ? "" : audioFile.getTag().getFirst(FieldKey.TITLE);
        } catch (Exception e) {
            throw new IOException("Cannot read " + file, e);
        }
    }

    void register(StandInServer server) {
        server.handle("/stream", this::stream);
        server.handle("/7.html", this::status);
        server.handle("/station/", this::station);
    }

    private void stream(HttpExchange exchange) throws IOException {
        String listener = exchange.getRemoteAddress().getAddress().getHostAddress();
        synchronized (this) {
            if (listeners.size() >= MAX_LISTENERS) {
                StandInServer.send(exchange, 503, "text/html", "<html><body>Server full</body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            listeners.add(listener);
            peak = Math.max(peak, listeners.size());
        }
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, 0);
            // A quarter second at a time, until the listener hangs up.
            for (int at = 0; ; at = at == audio.length ? 0 : at) {
                int n = Math.min(bitrate * 1000 / 8 / 4, audio.length - at);
                out.write(audio, at, n);
                out.flush();
                at += n;
                Thread.sleep(n * 8L / bitrate);
            }
        } catch (IOException | InterruptedException e) {
            // the listener hung up
        } finally {
            synchronized (this) {
                listeners.remove(listener);
            }
        }
    }

    private void status(HttpExchange exchange) throws IOException {
        String line;
        synchronized (this) {
            line = listeners.size() + ",1," + peak + "," + MAX_LISTENERS + "," + new HashSet<>(listeners).size() + ","
                    + bitrate + "," + title;
        }
        StandInServer.send(exchange, 200, "text/html", ("<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>"
                + line + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private void station(HttpExchange exchange) throws IOException {
        StandInServer.send(exchange, 200, "text/html; charset=utf-8", ("<html><body><h1>" + title
                + "</h1><p>Listen at <a href=\"/stream\">/stream</a>.</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
