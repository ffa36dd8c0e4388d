/*
 * Binds Anime entries to RecyclerView cards that show name, type, year and cover, and opens the
 * EpisodeList screen when a card's click area is tapped. onCreateViewHolder inflates a
 * home_list_item card, and Holder looks up its child views once. onBindViewHolder then fills those
 * views for a position and attaches a click listener that passes the entry's fields as Intent
 * extras. The item count is the size of the list given to the constructor, and this class never
 * replaces that list.
 */
package com.valrevio.animehyper;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
    private Context context;
    private List<Anime> animes;
    private LayoutInflater inflater;

    public CategoryAdapter(Context context, List<Anime> animes) {
        this.context = context;
        this.animes = animes;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A new inflater is taken from the context on each call. Inflating with attachToRoot false
        // lets the RecyclerView attach the card itself while the card still uses the parent's
        // layout params.
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.home_list_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        holder.anime_name.setText(animes.get(position).getName());
        holder.anime_type.setText(animes.get(position).getType());
        holder.anime_year.setText(animes.get(position).getYear());
        // Each bind sets a new listener that replaces the earlier one, so a recycled card opens
        // the entry it now shows, with the position captured at bind time.
        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, EpisodeList.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity,
                // such as an application context.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The extra keys are plain string literals, so any screen reading them has to use
                // exactly the same names.
                i.putExtra("anime_name", animes.get(position).getName());
                i.putExtra("anime_cover", animes.get(position).getCoverURL());
                i.putExtra("anime_year", animes.get(position).getYear());
                i.putExtra("anime_type", animes.get(position).getType());
                i.putExtra("anime_epList", animes.get(position).getEpisodesListURL());
                i.putExtra("anime_tags", animes.get(position).getTags());
                context.startActivity(i);
            }
        });
        Picasso.get().load(animes.get(position).getCoverURL()).into(holder.anime_cover);
    }

    @Override
    public int getItemCount() {
        return animes.size();
    }

    /**
     * Holds each card's child views, looked up once by id so that binding does not search the view
     * tree again. Click is the item_click view that receives taps.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView anime_name, anime_type, anime_year;
        ImageView anime_cover;
        View click;
        public Holder(@NonNull View itemView) {
            super(itemView);
            click = itemView.findViewById(R.id.item_click);
            anime_name = itemView.findViewById(R.id.anime_name);
            anime_type = itemView.findViewById(R.id.anime_type);
            anime_year = itemView.findViewById(R.id.anime_year);
            anime_cover = itemView.findViewById(R.id.anime_cover);
        }
    }
}
