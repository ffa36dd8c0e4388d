/*
 * Adapter that shows a list of Anime in grid cells, each with its cover loaded through Picasso,
 * its name, year and type. It holds the list reference it is given, and filterList swaps that
 * reference and triggers a redraw.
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

public class FavoriteListAdapter extends BaseAdapter {

    Context context;
    List<Anime> animes;

    LayoutInflater layoutInflater;

    /**
     * FavoriteList passes its localAnimes here, and the adapter reads whatever that list holds
     * when it draws.
     */
    public FavoriteListAdapter(Context c, List<Anime> a) {

        context = c;
        animes = a;

    }

    @Override
    public int getCount() {
        return animes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched on the first getView and reused afterwards.
        if (layoutInflater == null)
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled cell is reused as is. Otherwise a new one is inflated without attaching it to
        // the parent.
        if (convertView == null)
            convertView = layoutInflater.inflate(R.layout.anime_list_item, null);

        ImageView imageView = convertView.findViewById(R.id.anime_cover);
        TextView textView = convertView.findViewById(R.id.anime_name);
        TextView yearView = convertView.findViewById(R.id.anime_year);
        TextView typeView = convertView.findViewById(R.id.anime_type);

        // Loading into a recycled ImageView replaces any earlier Picasso request for that view.
        Picasso.get().load(animes.get(position).getCoverURL()).into(imageView);
        textView.setText(animes.get(position).getName());
        yearView.setText(animes.get(position).getYear());
        typeView.setText(animes.get(position).getType());

        return convertView;

    }

    /**
     * Replaces the shown list and asks the grid to redraw with the new count and rows.
     */
    public void filterList(List<Anime> a) {

        animes = a;
        notifyDataSetChanged();

    }

}
