/*
 * Binds the episodes to list rows: an episode name, a watch icon tinted green or white, and a
 * badge shown when isFlr is true. Clicks on a row or on its icon go back to the EpisodeList with
 * the bound position, and filter swaps in a new list and redraws every row.
 */
package com.valrevio.animehyper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class EpisodeListAdapter extends RecyclerView.Adapter<EpisodeListAdapter.Holder> {

    private LayoutInflater inflater;
    private List<Episode> episodes;
    private EpisodeList el;

    /**
     * The list is held by reference, so changes to its Episode objects show on the next bind.
     */
    public EpisodeListAdapter(final Context context, final EpisodeList el, final List<Episode> episodes) {
        this.episodes = episodes;
        this.el = el;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, final int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.episodes_list_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        holder.episode.setText(episodes.get(position).getEpisode());
        // Uses the same colors as flipWatchState, so a recycled row matches the saved state.
        if (episodes.get(position).isWatched())
            ImageViewCompat.setImageTintList(holder.watch_state, ColorStateList.valueOf(ContextCompat.getColor(holder.watch_state.getContext(), R.color.green_100)));
        else
            ImageViewCompat.setImageTintList(holder.watch_state, ColorStateList.valueOf(ContextCompat.getColor(holder.watch_state.getContext(), R.color.white)));
        if (episodes.get(position).isFlr())
            holder.flr_badge.setVisibility(View.VISIBLE);
        else
            holder.flr_badge.setVisibility(View.GONE);

        // The position is captured at bind time and indexes the EpisodeList's episodes, which
        // searchIt and resetList keep the same list as this adapter's.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                el.OnItemClick(position);


            }
        });

        holder.watch_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                el.flipWatchState(position, holder.watch_state);
            }
        });
    }

    /**
     * Replaces the shown list and redraws every row; getItemCount follows the new size.
     */
    public void filter(List<Episode> filterdNames) {
        this.episodes = filterdNames;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        TextView episode;
        ImageView watch_state;
        View button;
        View flr_badge;

        public Holder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.episode_click);
            episode = itemView.findViewById(R.id.episode);
            watch_state = itemView.findViewById(R.id.watch_state);
            flr_badge = itemView.findViewById(R.id.flr_badge);
        }
    }
}
