/*
 * Keeps a cache record for each URI (file path, downloaded flag, state, progress) in an
 * access-ordered LinkedHashMap. Every get or put makes an entry the newest, and eviction removes
 * the least recently touched one and deletes its file. Every read or write of the table holds the
 * instance lock. State changes reach statusListener after the lock is released, while evictions
 * reach deleteListener inside it. load and save move the whole table to and from a JSON array, and
 * both stop early once the CancelToken is cancelled.
 */
package com.ixlerel.dev1001397.app1177653;

import android.content.Context;
import android.os.Environment;
import android.webkit.URLUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cache entries by URI, least recently used first. Past its capacity the oldest entry is
 * dropped and its file deleted. It is kept as JSON in a file in the app's files directory.
 */
public class AudioCacheMap {

    public interface DeleteListener {
        void onDeleted(String key, String path, boolean success);
    }

    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * setState calls this only when the state really changes, and only after the lock has been
     * released.
     */
    public StatusListener statusListener;
    public DeleteListener deleteListener;

    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap() {
        this(AudioCacheService.defaultCacheSize(), null);
    }

    public AudioCacheMap(final int capacity, DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        // The true flag gives access order, so get and put move an entry to the end and the eldest
        // entry is the least recently used. contains and isTracked use containsKey, which leaves
        // the order unchanged.
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // This runs after each put of a new key. With capacity 3, the fourth distinct key
                // makes the size 4 and evicts the eldest. Its file is deleted whenever its path is
                // non-empty, downloaded or not; an entry without a path is dropped without telling
                // the listener.
                if (size() <= capacity) {
                    return false;
                }
                String path = eldest.getValue().fileName;
                if (path.length() > 0) {
                    File file = new File(path);
                    boolean success = !file.exists() || file.delete();
                    if (AudioCacheMap.this.deleteListener != null) {
                        AudioCacheMap.this.deleteListener.onDeleted(eldest.getKey(), path, success);
                    }
                }
                // The entry is removed even when deleting its file failed; the listener's success
                // flag is the only record of that.
                return true;
            }
        };
    }

    /** Takes in every entry of other; where both have a key, other's entry wins. */
    public void merge(AudioCacheMap other) {
        // other's entries are copied into a list under other's lock before this lock is taken, so
        // the two locks are never held together.
        List<Map.Entry<String, CacheItem>> entries = other.entries();
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : entries) {
                // Each item is copied, so the two maps never share a CacheItem. If the merged
                // total passes the capacity, these puts can evict this map's oldest entries.
                items.put(entry.getKey(), copy(entry.getValue()));
            }
        }
    }

    private synchronized List<Map.Entry<String, CacheItem>> entries() {
        return new ArrayList<>(items.entrySet());
    }

    public synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    public synchronized boolean isTracked(String key) {
        return items.containsKey(key);
    }

    /** The cached file of an entry; for a name that is no key, that file in the cache directory. */
    public synchronized String getPath(String key) {
        CacheItem item = items.get(key);
        if (item != null) {
            return item.fileName;
        }
        // For a name that is not a key, the last path segment goes into the cache directory:
        // "a/b/song.mp3" gives "<cache dir>/song.mp3". A null or empty name gives "".
        if (key == null || key.length() == 0) {
            return "";
        }
        return new File(getCacheDirectory(), new File(key).getName()).getAbsolutePath();
    }

    public synchronized void setPath(String key, String path) {
        // item creates the entry when it is missing, so this can insert a key and cause an
        // eviction. A null path is stored as "", which removeEldestEntry treats as having no file.
        item(key).fileName = path != null ? path : "";
    }

    public synchronized String getFileName(String key) {
        CacheItem item = items.get(key);
        // Only the last segment of the stored path is returned; an unknown key and an entry
        // without a path both give "".
        return item != null ? new File(item.fileName).getName() : "";
    }

    public synchronized CacheItem.CacheState getState(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.state : CacheItem.CacheState.NONE;
    }

    public void setState(String key, CacheItem.CacheState state) {
        boolean changed;
        synchronized (this) {
            CacheItem item = item(key);
            // changed is computed under the lock, so the listener gets one call per real
            // transition; setting the same state again notifies nobody.
            changed = item.state != state;
            item.state = state;
        }
        if (changed && statusListener != null) {
            statusListener.onStatusChanged(key, state);
        }
    }

    public synchronized void setAvailable(String key, boolean available) {
        item(key).downloaded = available;
    }

    public synchronized void setProgress(String key, int progress) {
        item(key).progress = progress;
    }

    public void setProgress(String key, int progress, CacheItem.CacheState state) {
        // These are two separate lock holds, so another thread can act between the progress write
        // and the state change.
        setProgress(key, progress);
        setState(key, state);
    }

    /** A copy of the entry, or an empty item. */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // An unknown key gives CacheItem.empty() without adding an entry or changing the order.
        return item != null ? copy(item) : CacheItem.empty();
    }

    public String getCacheDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.ixlerel.dev1001397.app1177653/files/audio_cache").getAbsolutePath();
    }

    /** A new path in the cache directory for the file at uri, e.g. ".../18c2f0a1b2c_song.mp3". */
    public String generateFileName(String uri) {
        String name = URLUtil.guessFileName(uri, null, null);
        File file;
        // If a file with that name already exists, the stamp is raised by one and tried again,
        // e.g. 18c2f0a1b2c, then 18c2f0a1b2d.
        long stamp = System.currentTimeMillis();
        do {
            file = new File(getCacheDirectory(), Long.toHexString(stamp++) + "_" + name);
        } while (file.exists());
        return file.getAbsolutePath();
    }

    /** Reads the entries of the file in the app's files directory; FileNotFoundException if absent. */
    public void load(Context context, String file, CancelToken token) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (FileInputStream in = context.openFileInput(file)) {
            byte[] buffer = new byte[8192];
            int count;
            // Reading stops at the end of the stream or as soon as the token is cancelled; the
            // check below then throws the partial bytes away.
            while ((count = in.read(buffer)) > 0 && !token.isCancelled()) {
                bytes.write(buffer, 0, count);
            }
        }
        if (token.isCancelled()) {
            return;
        }
        try {
            // The file must hold one JSON array of objects with key, fileName, downloaded, state
            // and progress. A missing field or an unknown state name becomes an IOException, and
            // the entries put before the bad one stay in the map.
            JSONArray array = new JSONArray(bytes.toString("UTF-8"));
            synchronized (this) {
                for (int i = 0; i < array.length() && !token.isCancelled(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    CacheItem item = new CacheItem();
                    item.fileName = object.getString("fileName");
                    item.downloaded = object.getBoolean("downloaded");
                    item.state = CacheItem.CacheState.valueOf(object.getString("state"));
                    item.progress = object.getInt("progress");
                    // Loaded entries go in through put. A file with more entries than the capacity
                    // therefore keeps only the last ones, and the earlier ones are evicted with
                    // their files deleted.
                    items.put(object.getString("key"), item);
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Bad audio cache file " + file, e);
        }
    }

    /** Writes the entries, oldest first, to the file in the app's files directory. */
    public void save(Context context, String file, CancelToken token) throws IOException {
        JSONArray array = new JSONArray();
        try {
            // The loop runs over a snapshot, so the map is not locked while the JSON is built.
            // Entries are written least recently used first, and load re-creates that order by
            // putting them in the same sequence.
            for (Map.Entry<String, CacheItem> entry : entries()) {
                if (token.isCancelled()) {
                    // A cancelled save returns before the file is opened, so the previous file
                    // stays as it was.
                    return;
                }
                CacheItem item = entry.getValue();
                array.put(new JSONObject()
                        .put("key", entry.getKey())
                        .put("fileName", item.fileName)
                        .put("downloaded", item.downloaded)
                        .put("state", item.state.name())
                        .put("progress", item.progress));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // MODE_PRIVATE replaces the whole file instead of appending to it.
        try (FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE)) {
            out.write(array.toString().getBytes("UTF-8"));
        }
    }

    /**
     * Callers hold the lock. A new entry goes in through put and may evict the eldest; an existing
     * entry is moved to the newest place by get.
     */
    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    private static CacheItem copy(CacheItem item) {
        CacheItem result = new CacheItem();
        result.fileName = item.fileName;
        result.downloaded = item.downloaded;
        result.state = item.state;
        result.progress = item.progress;
        return result;
    }
}
