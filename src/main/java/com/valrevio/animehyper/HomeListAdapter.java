/*
 * Builds the home screen list, placing ad cards among category rows, each category row holding a
 * horizontal list of animes from that category. The constructor fixes the row order once in
 * sorting, whose strings such as "annonce0" or "anime2" give both the row kind and an index into
 * annonces or categories. getItemViewType, onCreateViewHolder and onBindViewHolder all decode
 * those strings. Animes are shuffled at construction, so each new adapter fills the category rows
 * with a different selection. Tapping an ad card opens EpisodeList with that ad's details.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row order, one tag per row: "annonceN" for the N-th ad or "animeN" for category key N. Its
     * size is the item count.
     */
    List<String> sorting;
    private Context context;
    private List<Annonce> annonces;
    private List<Anime> animes;
    private JSONObject categories;
    /**
     * Number of ads placed so far; once it reaches annonces.size() no more ad rows are added.
     */
    int annonceCount=0;

    public HomeListAdapter(List<Anime> animes, List<Annonce> annonces, JSONObject categories, Context context) {
        this.animes=animes;
        this.annonces=annonces;
        this.categories = categories;
        this.context = context;

        sorting = new ArrayList<>();

        // An ad row goes before every even-numbered category while ads remain. With 3 categories
        // and 2 ads the order is annonce0, anime0, anime1, annonce1, anime2.
        for (int i=0 ; i<categories.length() ; i++)
        {
            if (i%2==0 && annonceCount<annonces.size()) {
                sorting.add("annonce" + annonceCount);
                annonceCount++;
            }
            sorting.add("anime"+i);
        }

        // Shuffles the caller's list in place, which decides which animes each category row picks
        // in onBindViewHolder.
        Collections.shuffle(animes);
    }

    /**
     * Returns 2 for the first ad, 1 for any later ad and 0 for a category row; onCreateViewHolder
     * picks the layout from this.
     */
    public int getItemViewType(int position) {
        if (sorting.get(position).contains("annonce"))
        {
            // Stripping the prefix gives the ad index, so "annonce1" gives 1.
            int pos = Integer.parseInt(sorting.get(position).replaceAll("annonce",""));
            if (pos==0)
                return 2;
            else
                return 1;
        }
        else
            return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Types 1 and 2 share AdHolder, so both ad layouts must hold the same view ids.
        if (viewType == 1) {
            View v = inflater.inflate(R.layout.annonce_list_item, null);
            viewHolder = new AdHolder(v);
        }
        else if (viewType == 2){
            View v = inflater.inflate(R.layout.annonce_list_main_item, null);
            viewHolder = new AdHolder(v);
        }
        else{
            View v = inflater.inflate(R.layout.category_list_item, null);
            viewHolder = new CategoryHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (sorting.get(position).contains("annonce")) {
            // Final so the click listener below can still read the index when the card is tapped.
            final int index = Integer.parseInt(sorting.get(position).replaceAll("annonce", ""));
            TextView anime_name = ((AdHolder) holder).anime_name;
            TextView anime_story = ((AdHolder) holder).anime_story;
            TextView anime_type = ((AdHolder) holder).anime_type;
            anime_name.setText(annonces.get(index).getName());
            anime_story.setText(annonces.get(index).getStory());
            anime_type.setText(annonces.get(index).getType());

            ImageView smallCover = ((AdHolder) holder).smallCover;
            ImageView largeCover = ((AdHolder) holder).largeCover;
            // Picasso loads both covers off the main thread and sets them when ready.
            Picasso.get().load(annonces.get(index).getSmallCover()).into(smallCover);
            Picasso.get().load(annonces.get(index).getLargeCover()).into(largeCover);

            ((AdHolder) holder).click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EpisodeList.class);
                    // Android requires this flag to start an activity from a context that is not
                    // itself an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // These extras hand EpisodeList everything it shows, including the URL of the
                    // episodes list.
                    intent.putExtra("anime_name", annonces.get(index).getName());
                    intent.putExtra("anime_cover", annonces.get(index).getSmallCover());
                    intent.putExtra("anime_year", annonces.get(index).getYear());
                    intent.putExtra("anime_type", annonces.get(index).getType());
                    intent.putExtra("anime_epList", annonces.get(index).getEpisodesListURL());
                    intent.putExtra("anime_tags", annonces.get(index).getTags());
                    context.startActivity(intent);
                }
            });
        }
        else if (sorting.get(position).contains("anime")) {
            try {
                // The number after "anime" is both the key in categories and the value matched in
                // each anime's categories, so "anime2" uses "2". A missing key throws
                // JSONException, caught below, and the row stays unfilled.
                int pos = Integer.parseInt(sorting.get(position).replaceAll("anime", ""));

                ((CategoryHolder) holder).text.setText(categories.getString(pos + ""));
                RecyclerView rv = ((CategoryHolder) holder).rv;
                rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

                int count = 0;
                List<Anime> category = new ArrayList<>();
                // Scans the shuffled animes and keeps those that list this category. The count is
                // checked before each anime, so scanning stops once ten matches are held.
                for (int i = 0; i < animes.size() && count < 10; i++) {
                    for (int j = 0; j < animes.get(i).getCategory().size(); j++) {
                        if (animes.get(i).getCategory().get(j).equals(pos + "")) {
                            category.add(animes.get(i));
                            count++;
                        }
                    }
                }

                // A new adapter is set on each bind, since holders are reused across rows.
                rv.setAdapter(new CategoryAdapter(context, category));
            }
            catch (JSONException ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return sorting.size();
    }

    /**
     * Holds a category row: its title and the nested horizontal list.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder {

        TextView text;
        RecyclerView rv;
        public CategoryHolder( View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.category_name);
            rv =itemView.findViewById(R.id.category_list);
        }
    }

    /**
     * Holds the views of either ad layout; click is the view that opens the episode list.
     */
    public class AdHolder extends RecyclerView.ViewHolder {

        TextView anime_name,anime_story,anime_type;
        ImageView smallCover,largeCover;
        View click;

        public AdHolder(View itemView) {
            super(itemView);
            anime_name=itemView.findViewById(R.id.anime_name);
            anime_story=itemView.findViewById(R.id.anime_story);
            anime_type=itemView.findViewById(R.id.anime_type);
            smallCover=itemView.findViewById(R.id.anime_small_cover);
            largeCover=itemView.findViewById(R.id.anime_large_cover);
            click=itemView.findViewById(R.id.ad_click);
        }
    }
}
