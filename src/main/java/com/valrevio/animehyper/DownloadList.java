/*
 * An activity that shows the downloads held by the shared Fetch from DownloadManage. onCreate
 * fills the list once through getDownloads and then registers a FetchListener. Most of that
 * listener's events go to update, which keeps the downloads list in step with Fetch by download
 * id, and onDestroy unregisters the listener. The adapter holds this same list object, so every
 * change to it is followed by notifyDataSetChanged. Taps on rows come back by position to
 * OnItemClick, playPause and showDelete.
 */
package com.valrevio.animehyper;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.DownloadBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads that DownloadManage's Fetch holds, following its updates while the screen is open.
 */
public class DownloadList extends AppCompatActivity {

    Fetch fetch;
    /**
     * Mutated in place and never reassigned, because the adapter keeps this exact list object.
     */
    List<Download> downloads = new ArrayList<>();
    DownloadListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_list);

        RecyclerView downloadRecycle = findViewById(R.id.download_recycle);
        downloadRecycle.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownloadListAdapter(this, downloads);
        downloadRecycle.setAdapter(adapter);

        // The Fetch belongs to DownloadManage; this screen only adds its own listener to it and
        // removes it again.
        fetch = DownloadManage.getInstance(this).getFetch();
        fetch.getDownloads(result -> {
            // Clearing before addAll makes the query result replace the rows instead of adding to
            // them.
            downloads.clear();
            downloads.addAll(result);
            adapter.notifyDataSetChanged();
        });
        fetch.addListener(listener);
    }

    /**
     * Replaces the row of this download, adds it when new, and drops it when it was taken away.
     */
    private void update(Download download) {
        // A linear scan; if two entries ever shared an id, the last one found would be used.
        int index = -1;
        for (int i = 0; i < downloads.size(); i++) {
            if (downloads.get(i).getId() == download.getId())
                index = i;
        }
        // Either status means the row must leave the list.
        boolean gone = download.getStatus() == Status.REMOVED || download.getStatus() == Status.DELETED;
        // Four cases: unknown and live is appended; known and gone is removed; known and live is
        // replaced; unknown and gone changes nothing.
        if (index == -1 && !gone)
            downloads.add(download);
        else if (index != -1 && gone)
            downloads.remove(index);
        else if (index != -1)
            downloads.set(index, download);
        // Redraws the whole list on every event, including events that changed nothing.
        adapter.notifyDataSetChanged();
    }

    public void OnItemClick(final int position) {
        Download d = downloads.get(position);
        // Only finished downloads open the player; taps on other rows do nothing.
        if (d.getStatus() == Status.COMPLETED) {
            Intent i = new Intent(this, SimpleVideoPlayer.class);
            // Passes the downloaded file's path, tagged "local", rather than a network address.
            i.putExtra("url", d.getFile());
            i.putExtra("message", "local");
            startActivity(i);
        }
    }

    public void playPause(final int position) {
        Download d = downloads.get(position);
        // A queued download can be paused before it starts. Statuses other than these three, such
        // as completed, are left as they are.
        if (d.getStatus() == Status.DOWNLOADING || d.getStatus() == Status.QUEUED)
            fetch.pause(d.getId());
        else if (d.getStatus() == Status.PAUSED)
            fetch.resume(d.getId());
    }

    /**
     * position -1 stands for every download.
     */
    public void showDelete(final int position) {
        Dialog ays = new Dialog(this);
        ays.setContentView(R.layout.delete_are_you_sure);
        ays.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ays.show();

        // Fetch's remove drops the download record and keeps the file on disk.
        ays.findViewById(R.id.delete_data).setOnClickListener(v -> {
            if (position == -1)
                fetch.removeAll();
            else
                fetch.remove(downloads.get(position).getId());
            // The row is not touched here; it changes when Fetch reports the removal or deletion
            // to the listener.
            ays.dismiss();
        });
        ays.findViewById(R.id.delete_file).setOnClickListener(v -> {
            // Fetch's delete removes the record and also the downloaded file.
            if (position == -1)
                fetch.deleteAll();
            else
                fetch.delete(downloads.get(position).getId());
            ays.dismiss();
        });
        ays.findViewById(R.id.close).setOnClickListener(v -> ays.dismiss());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.download_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // -1 makes showDelete act on every download.
        if (item.getItemId() == R.id.delete_all_bt)
            showDelete(-1);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stops the shared Fetch from calling into this activity after it is destroyed.
        fetch.removeListener(listener);
        super.onDestroy();
    }

    /**
     * A field initializer, so it is set when the activity is constructed, before onCreate
     * registers it.
     */
    private final FetchListener listener = new FetchListener() {
        @Override
        public void onAdded(@NonNull Download download) {update(download);}

        @Override
        public void onQueued(@NonNull Download download, boolean b) {update(download);}

        @Override
        public void onWaitingNetwork(@NonNull Download download) {}

        @Override
        public void onCompleted(@NonNull Download download) {update(download);}

        @Override
        public void onError(@NonNull Download download, @NonNull Error error, @Nullable Throwable throwable) {update(download);}

        @Override
        public void onDownloadBlockUpdated(@NonNull Download download, @NonNull DownloadBlock downloadBlock, int i) {}

        @Override
        public void onStarted(@NonNull Download download, @NonNull List<? extends DownloadBlock> list, int i) {update(download);}

        @Override
        public void onProgress(@NonNull Download download, long l, long l1) {update(download);}

        @Override
        public void onPaused(@NonNull Download download) {update(download);}

        @Override
        public void onResumed(@NonNull Download download) {update(download);}

        @Override
        public void onCancelled(@NonNull Download download) {}

        @Override
        public void onRemoved(@NonNull Download download) {update(download);}

        @Override
        public void onDeleted(@NonNull Download download) {update(download);}
    };
}
