/*
 * Binds the news list to grid cells, each showing the entry's cover, loaded asynchronously by
 * Picasso, with its name and episode. The adapter keeps the caller's list itself, so its count
 * follows that list.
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

public class NewsListAdapter extends BaseAdapter {


    Context context;
    LayoutInflater layoutInflater;
    List<News> news;

    public NewsListAdapter(Context context, List<News> news){
        this.context = context;
        this.news = news;
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed here; callers index the news list by position, as NewsList does.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Fetched lazily on the first getView and kept for later cells.
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // A recycled cell is reused, and every view in it is set again below, so it shows no data
        // from its previous entry.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.news_list_item, null);
        }

        ImageView anime_cover = convertView.findViewById(R.id.anime_cover);
        TextView anime_name = convertView.findViewById(R.id.anime_name);
        TextView anime_episode = convertView.findViewById(R.id.anime_episode);

        Picasso.get().load(news.get(position).getCoverURL()).into(anime_cover);

        anime_name.setText(news.get(position).getName());
        anime_episode.setText(news.get(position).getEpisode());

        return convertView;
    }

}
