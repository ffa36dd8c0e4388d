/*
 * A RecyclerView adapter over the same List that DownloadList owns. It shows each download's anime
 * and episode names, taken from the request headers, with its progress, speed and a play or pause
 * icon. Taps on a row, on play/pause and on delete go back to DownloadList by adapter position.
 */
package com.valrevio.animehyper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import java.util.List;

/**
 * Binds Download rows. Clicks are forwarded to DownloadList by adapter position, so the adapter's
 * list and DownloadList.downloads must be the same list.
 */
public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.Holder> {

    /**
     * The reference given by DownloadList, with no copy, so changes it makes show up here.
     */
    private List<Download> downloads;
    private DownloadList dl;

    public DownloadListAdapter(final DownloadList dl, final List<Download> downloads) {
        this.downloads = downloads;
        this.dl = dl;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_list_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        Download d = downloads.get(position);
        // The names come from the download's request headers; a missing header gives a null text,
        // which the TextView shows as empty.
        holder.anime_name.setText(d.getHeaders().get("anime"));
        holder.episode.setText(d.getHeaders().get("episode"));
        // Negative progress values are raised to 0, so the bar and the label never go below 0%.
        holder.progress_bar.setProgress(Math.max(d.getProgress(), 0));
        holder.progress_text.setText(Math.max(d.getProgress(), 0) + "%");
        // The speed text is reset for every other status, so a recycled row does not keep an old
        // speed.
        if (d.getStatus() == Status.DOWNLOADING)
            holder.speed.setText(Utils.SpeedCal(d.getDownloadedBytesPerSecond()));
        else
            holder.speed.setText("");
        // The play icon shows only for paused downloads; every other status, including completed,
        // shows pause.
        if (d.getStatus() == Status.PAUSED)
            holder.play_pause.setImageResource(R.drawable.ic_play);
        else
            holder.play_pause.setImageResource(R.drawable.ic_pause);

        // Each listener captures the position at bind time; every notifyDataSetChanged rebinds the
        // rows, which refreshes those captured positions.
        holder.itemView.setOnClickListener(v -> dl.OnItemClick(position));
        holder.play_pause.setOnClickListener(v -> dl.playPause(position));
        holder.delete.setOnClickListener(v -> dl.showDelete(position));
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not search for them again.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView anime_name, episode, progress_text, speed;
        ProgressBar progress_bar;
        ImageView play_pause, delete;

        public Holder(View itemView) {
            super(itemView);
            anime_name = itemView.findViewById(R.id.anime_name);
            episode = itemView.findViewById(R.id.episode);
            progress_bar = itemView.findViewById(R.id.progress_bar);
            progress_text = itemView.findViewById(R.id.progress_text);
            speed = itemView.findViewById(R.id.speed);
            play_pause = itemView.findViewById(R.id.play_pause_download);
            delete = itemView.findViewById(R.id.delete_download);
        }
    }
}
