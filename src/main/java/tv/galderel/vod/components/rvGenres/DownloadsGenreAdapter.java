package tv.galderel.vod.components.rvGenres;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import tv.galderel.vod.components.rvCountryPartner.NameListAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.models.api.Genre;

/** The download filters, one row each; a filter's name is a translation key. A tap hands it to the listener. */
public class DownloadsGenreAdapter extends NameListAdapter<Genre> {

    public interface OnItemClickListener {
        boolean onItemClick(Genre item);
    }

    private final OnItemClickListener listener;

    public DownloadsGenreAdapter(Context context, ArrayList<Genre> genres, OnItemClickListener listener) {
        super(context, genres);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Genre genre = items.get(position);
        holder.name.setText(DataStore.getInstance().translateString(genre.name));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(genre);
            }
        });
    }
}
