/*
 * Binds a Playlist's items to RecyclerView rows and labels each row with playback or download
 * status. Attaching to the list binds AudioCacheService and registers for four local cache
 * broadcasts, and detaching undoes both. A service connection or any of those broadcasts rebinds
 * every row. onBindViewHolder and addCacheEntries read cache state through getCacheItem, and
 * RowHolder passes its adapter position to the two listener interfaces.
 */
package com.ixlerel.dev1001397.app1177653;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of a player screen's playlist: each track's title and description, which track plays,
 * and its offline copy. A tap hands the row to the ItemClickListener. A row's context menu holds
 * what the ContextMenuListener adds, then the cache entries (groups 11-19) that the item's cache
 * state allows; the adapter reads that state from AudioCacheService, bound while the list holds
 * the adapter (the screen's DetachingRecyclerView drops it when it leaves the window).
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {

    /**
     * The position comes straight from getAdapterPosition, so it can be RecyclerView.NO_POSITION
     * while the adapter's data is being updated.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * This is called before addCacheEntries, so its items come before the cache entries in the
     * menu.
     */
    public interface ContextMenuListener {
        void populateContextMenu(ContextMenu menu, int position);
    }

    /**
     * onAttachedToRecyclerView appends STATUS_CHANGE, DOWNLOADED, DELETED and LOADED to this
     * prefix, so it has to match the actions the cache broadcasts are sent with.
     */
    private static final String CACHE_BROADCAST_PREFIX = "com.ixlerel.dev1001397.app1177653.AudioCache.broadcast.";

    private final Context context;
    private final ItemClickListener itemClickListener;
    private final ContextMenuListener contextMenuListener;
    private final int rowLayoutRes;
    /**
     * May be null, in which case getItemCount gives 0 and getItem gives null.
     */
    private Playlist playlist;
    /**
     * Null until the connection reports the service, and null again after a disconnect or a
     * detach; getCacheItem checks it on every call.
     */
    private AudioCacheService cacheService;

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder holds the service weakly, so get() may yield null, which leaves the rows
            // on empty cache items.
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            // Rows bound before the connection arrived showed no cache status, so all of them are
            // rebound.
            notifyDataSetChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is not inspected, so any of the four actions refreshes every row, not
            // just the affected track.
            notifyDataSetChanged();
        }
    };

    public PlaylistAdapter(Context context, ItemClickListener itemClickListener,
                           ContextMenuListener contextMenuListener, Playlist playlist, int rowLayoutRes) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
    }

    /**
     * No diff is computed: replacing the list rebinds all rows.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public AudioItem getItem(int position) {
        // Guards both a missing playlist and out-of-range positions. onBindViewHolder turns a null
        // into a blank row, and addCacheEntries returns without adding anything.
        return playlist != null && playlist.isValidIndex(position) ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // BIND_AUTO_CREATE creates the service if it isn't running. The single cacheConnection
        // object pairs this bind with the unbind in onDetachedFromRecyclerView.
        context.bindService(new Intent(context, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"STATUS_CHANGE", "DOWNLOADED", "DELETED", "LOADED"}) {
            filter.addAction(CACHE_BROADCAST_PREFIX + action);
        }
        // A broadcast that carries a category matches only a filter listing it, so this lets the
        // cache broadcasts sent with CATEGORY_DEFAULT through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(cacheReceiver, filter);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(cacheReceiver);
        context.unbindService(cacheConnection);
        // An explicit unbind does not call onServiceDisconnected, so the field is cleared here.
        cacheService = null;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(rowLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        AudioItem item = getItem(position);
        // Only this equality decides the bold title and the activated row state.
        boolean current = playlist != null && playlist.getCurrentIndex() == position;
        holder.title.setText(item != null ? item.title : "");
        holder.title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        holder.description.setText(item != null ? item.description : "");
        holder.itemView.setActivated(current);
        // 0 means no status text, and the playing or paused state of the current row takes
        // precedence over cache state. For example, a current, downloaded, Paused track shows
        // row_paused, not row_downloaded.
        int status = 0;
        if (current && playlist.playbackState == AudioService.PlaybackState.Playing) {
            status = R.string.row_playing;
        } else if (current && playlist.playbackState == AudioService.PlaybackState.Paused) {
            status = R.string.row_paused;
        } else if (item != null) {
            CacheItem cacheItem = getCacheItem(item);
            // downloaded is checked before the queue state. QUEUED or DOWNLOADING shows
            // row_downloading, and any other state leaves the text empty.
            if (cacheItem.downloaded) {
                status = R.string.row_downloaded;
            } else if (cacheItem.state == CacheItem.CacheState.QUEUED
                    || cacheItem.state == CacheItem.CacheState.DOWNLOADING) {
                status = R.string.row_downloading;
            }
        }
        holder.status.setText(status != 0 ? context.getString(status) : "");
    }

    private CacheItem getCacheItem(AudioItem item) {
        // An unbound service, an untracked URI or a null lookup all yield CacheItem.empty(), so
        // callers read the fields without null checks.
        CacheItem cacheItem = cacheService != null && cacheService.isTracked(item.uri) ? cacheService.getItem(item.uri) : null;
        return cacheItem != null ? cacheItem : CacheItem.empty();
    }

    /** Adds the cache entries the item's cache state allows; only downloadable tracks have them. */
    private void addCacheEntries(ContextMenu menu, int position) {
        AudioItem item = getItem(position);
        if (item == null || !item.isCacheable()) {
            return;
        }
        CacheItem cacheItem = getCacheItem(item);
        CacheItem.CacheState state = cacheItem.state;
        if (cacheItem.downloaded) {
            // The group id (11-19) names the action and the item id carries the row position, so a
            // menu handler can tell both from the chosen MenuItem.
            menu.add(15, position, 0, R.string.audio_context_menu_play_cached);
        } else if (state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING) {
            menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
        } else {
            menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
            menu.add(12, position, 0, R.string.audio_context_menu_download);
        }
        // Pause and Play exclude each other, and Play is left out for downloaded tracks, which
        // already have Play cached (15). For example, a QUEUED track gets Cancel download (13) and
        // Play (14).
        if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
            menu.add(16, position, 0, R.string.audio_context_menu_pause);
        } else if (!cacheItem.downloaded) {
            menu.add(14, position, 0, R.string.audio_context_menu_play);
        }
        if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING
                || state == CacheItem.CacheState.PAUSED) {
            menu.add(17, position, 0, R.string.audio_context_menu_stop);
        }
        // Rewind is offered once playback has moved past 0.
        if (cacheItem.progress > 0) {
            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
        }
        if (cacheItem.downloaded) {
            menu.add(19, position, 0, R.string.audio_context_menu_delete_cached);
        }
    }

    class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;
        final TextView description;
        final TextView status;

        RowHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.row_title);
            description = (TextView) row.findViewById(R.id.row_description);
            status = (TextView) row.findViewById(R.id.row_status);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // Adapter position rather than layout position, so the listener gets an index into the
            // current playlist even before layout catches up.
            itemClickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            // The menu listener and the cache entries read the same position, so their items refer
            // to one row.
            int position = getAdapterPosition();
            contextMenuListener.populateContextMenu(menu, position);
            addCacheEntries(menu, position);
        }
    }
}
