package com.ixlerel.dev1001397.app1177653;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A screen's list of tracks with its current index and its shuffle and repeat modes. The rows keep
 * the order of the screen's arrays; shuffling changes only the order of play.
 */
public class Playlist {

    public enum ShuffleMode {
        SEQUENTIAL, SHUFFLE
    }

    public enum RepeatMode {
        OFF, ONE_TRACK, ALL_TRACKS
    }

    public enum PlaylistSource {
        AUTOMATIC
    }

    /** MANUAL: the user asked for the next track; COMPLETED: the current track played to its end. */
    public enum AdvanceReason {
        MANUAL, COMPLETED
    }

    public String id;
    public String name;
    public String folder;
    public String activityClassName;
    public PlaylistSource source;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;

    private final List<AudioItem> items;
    /** Item indexes in the order of play while shuffled. */
    private List<Integer> order;
    private int currentIndex = -1;

    private Playlist(List<AudioItem> items) {
        this.items = items;
    }

    /** True when any of the screen's tracks is remote or a stream, so its playlist is expanded by its manager. */
    public static boolean isExpandable(Context context, int trackTypesArrayRes, int trackFilesArrayRes) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(trackTypesArrayRes);
        String[] files = res.getStringArray(trackFilesArrayRes);
        for (int i = 0; i < types.length; i++) {
            if (AudioItem.Type.of(types[i]) != AudioItem.Type.ASSET || (i < files.length && files[i].contains("://"))) {
                return true;
            }
        }
        return false;
    }

    /** Called before the screens compare their playlist with the service's; there is nothing to prepare. */
    public static void prepare() {
    }

    public int size() {
        return items.size();
    }

    public AudioItem getItem(int index) {
        return items.get(index);
    }

    public String getUri(int index) {
        return items.get(index).uri;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public AudioItem getCurrentItem() {
        return isValidIndex(currentIndex) ? items.get(currentIndex) : null;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** Same logical list: the same id. */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && id != null && id.equals(other.id);
    }

    /** Same tracks, played in the same order. */
    public boolean hasSameOrder(Playlist other) {
        if (other == null || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(playIndex(i)).isSameAs(other.items.get(other.playIndex(i)))) {
                return false;
            }
        }
        return true;
    }

    /** A new order of play that starts with the current track. */
    public void shuffle() {
        List<Integer> newOrder = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            if (i != currentIndex) {
                newOrder.add(i);
            }
        }
        Collections.shuffle(newOrder);
        if (isValidIndex(currentIndex)) {
            newOrder.add(0, currentIndex);
        }
        order = newOrder;
    }

    /**
     * To the next track in the order of play. A finished track is played again under ONE_TRACK; after
     * the last track play ends (index -1) unless the repeat mode is ALL_TRACKS. A manual move wraps.
     */
    public void next(AdvanceReason reason) {
        if (items.isEmpty()) {
            return;
        }
        boolean completed = reason == AdvanceReason.COMPLETED;
        if (completed && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return;
        }
        int position = positionOf(currentIndex) + 1;
        if (position >= items.size()) {
            if (completed && repeatMode != RepeatMode.ALL_TRACKS) {
                currentIndex = -1;
                return;
            }
            position = 0;
        }
        currentIndex = playIndex(position);
    }

    /** To the previous track in the order of play, from the first to the last. */
    public void previous() {
        if (items.isEmpty()) {
            return;
        }
        int position = isValidIndex(currentIndex) ? positionOf(currentIndex) - 1 : -1;
        currentIndex = playIndex(position < 0 ? items.size() - 1 : position);
    }

    private boolean isShuffled() {
        return shuffleMode == ShuffleMode.SHUFFLE && order != null && order.size() == items.size();
    }

    /** Item index at a position of the order of play. */
    private int playIndex(int position) {
        return isShuffled() ? order.get(position) : position;
    }

    /** Position of an item index in the order of play; -1 for none. */
    private int positionOf(int index) {
        return isShuffled() ? order.indexOf(index) : (isValidIndex(index) ? index : -1);
    }

    /** Builds a playlist from a screen's four arrays: on the screen itself or, as the expander, on a playlist manager's worker thread. */
    public static class PlaylistBuilder {
        private enum BuildState {
            PENDING, RUNNING, DONE
        }

        public String id;
        public String name;
        public PlaylistSource source;
        public ShuffleMode shuffleMode;
        public RepeatMode repeatMode;
        public String activityClassName;

        private final List<AudioItem> items = new ArrayList<AudioItem>();
        private volatile BuildState state = BuildState.PENDING;
        private volatile boolean cancelled;

        public PlaylistBuilder(Context context) {
        }

        public PlaylistBuilder(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public PlaylistBuilder fromResources(Context context, int files, int titles, int descriptions, int types) {
            Resources res = context.getResources();
            return addTracks(res.getStringArray(files), res.getStringArray(titles),
                    res.getStringArray(descriptions), res.getStringArray(types));
        }

        /** One track per file; stops early once cancelled. */
        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            state = BuildState.RUNNING;
            for (int i = 0; i < files.length && !cancelled; i++) {
                items.add(new AudioItem(files[i], titles[i], descriptions[i], AudioItem.Type.of(types[i])));
            }
            return this;
        }

        /** The playlist's id is its name unless one was given. */
        public Playlist build() {
            Playlist playlist = new Playlist(new ArrayList<AudioItem>(items));
            playlist.id = id != null ? id : name;
            playlist.name = name;
            playlist.source = source;
            playlist.activityClassName = activityClassName;
            if (shuffleMode != null) {
                playlist.shuffleMode = shuffleMode;
            }
            if (repeatMode != null) {
                playlist.repeatMode = repeatMode;
            }
            state = BuildState.DONE;
            return playlist;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isPending() {
            return state == BuildState.PENDING;
        }

        public boolean isRunning() {
            return state == BuildState.RUNNING;
        }
    }

    /** Saves a playlist as JSON in the app's files, with the time it was saved, and loads it back. */
    public static class PlaylistLoader {
        public enum LoadState {
            PENDING, LOADING, SAVING, DONE, FAILED, CANCELLED
        }

        public volatile LoadState state = LoadState.PENDING;
        /** When the loaded playlist was saved (epoch ms). */
        public long timestamp;

        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Throws FileNotFoundException when there is no such file; an unreadable playlist leaves the loader failed. */
        public void load(Context context, String fileName) throws IOException {
            if (isCancelled()) {
                return;
            }
            state = LoadState.LOADING;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = context.openFileInput(fileName);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1 && !isCancelled()) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            if (isCancelled()) {
                return;
            }
            try {
                JSONObject json = new JSONObject(bytes.toString("UTF-8"));
                JSONArray tracks = json.getJSONArray("items");
                List<AudioItem> items = new ArrayList<AudioItem>();
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject t = tracks.getJSONObject(i);
                    AudioItem item = new AudioItem(t.getString("uri"), t.optString("title"),
                            t.optString("description"), AudioItem.Type.valueOf(t.getString("type")));
                    item.artist = t.optString("artist", null);
                    item.album = t.optString("album", null);
                    item.year = t.optString("year", null);
                    items.add(item);
                }
                Playlist loaded = new Playlist(items);
                loaded.id = json.optString("id", null);
                loaded.name = json.optString("name", null);
                loaded.folder = json.optString("folder", null);
                loaded.activityClassName = json.optString("activityClassName", null);
                if (json.has("source")) {
                    loaded.source = PlaylistSource.valueOf(json.getString("source"));
                }
                loaded.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                loaded.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                timestamp = json.getLong("timestamp");
                playlist = loaded;
                state = LoadState.DONE;
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
                state = LoadState.FAILED;
            }
        }

        /** The playlist read by load. */
        public Playlist createPlaylist(Context context) {
            return playlist;
        }

        public void save(Context context, String fileName) throws IOException {
            if (isCancelled()) {
                return;
            }
            state = LoadState.SAVING;
            String text;
            try {
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.items) {
                    tracks.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                            .put("description", item.description).put("type", item.type.name())
                            .putOpt("artist", item.artist).putOpt("album", item.album).putOpt("year", item.year));
                }
                text = new JSONObject().put("timestamp", System.currentTimeMillis())
                        .putOpt("id", playlist.id).putOpt("name", playlist.name).putOpt("folder", playlist.folder)
                        .putOpt("activityClassName", playlist.activityClassName)
                        .putOpt("source", playlist.source == null ? null : playlist.source.name())
                        .put("shuffleMode", playlist.shuffleMode.name()).put("repeatMode", playlist.repeatMode.name())
                        .put("items", tracks).toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
            OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            state = LoadState.DONE;
        }

        public boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoadState.FAILED;
        }

        public boolean isLoading() {
            return state == LoadState.LOADING;
        }

        public boolean isSaving() {
            return state == LoadState.SAVING;
        }
    }
}
