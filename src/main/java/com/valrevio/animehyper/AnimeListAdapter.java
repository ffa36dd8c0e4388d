/*
 * Supplies rows for a list view of Anime entries. getView fills one row with the cover, name, year
 * and type of the entry at the given position. filterList swaps in a new list and asks the view to
 * redraw, so the row count and the rows both follow whichever list is current.
 */
package com.valrevio.animehyper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class AnimeListAdapter extends BaseAdapter {
    Context context;
    List<Anime> animes;
    LayoutInflater layoutInflater;

    public AnimeListAdapter(Context context, List<Anime> animes) {
        this.context = context;
        this.animes = animes;
    }

    @Override
    public int getCount() {
        return animes.size();
    }

    @Override
    public Object getItem(int currentItem) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The inflater is fetched once, on the first row, and kept for every later row.
        if(layoutInflater == null)
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row passed in as view is reused as it is, and a new anime_list_item layout is
        // inflated only when none is given, so every field below must be overwritten for each
        // position.
        if(view == null)
            view = layoutInflater.inflate(R.layout.anime_list_item, null);

        ImageView imageView;
        TextView textView;

        imageView = view.findViewById(R.id.anime_cover);
        textView = view.findViewById(R.id.anime_name);
        TextView yearView = view.findViewById(R.id.anime_year);
        TextView typeView = view.findViewById(R.id.anime_type);
        // Picasso loads the cover URL asynchronously into the image view.
        Picasso.get().load(animes.get(position).getCoverURL()).into(imageView);
        textView.setText(animes.get(position).getName());
        yearView.setText(animes.get(position).getYear());
        typeView.setText(animes.get(position).getType());
        return view;
    }

    /**
     * The given list replaces the held reference without being copied, so later changes to that
     * list show up in the adapter.
     */
    public void filterList(List<Anime> filteredList) {
        animes = filteredList;
        notifyDataSetChanged();
    }
}
