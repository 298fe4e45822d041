package tv.galderel.vod.components.rvGenres;

import android.content.Context;

import java.util.ArrayList;

import tv.galderel.vod.components.rvCountryPartner.NameListAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.models.api.Genre;

/** The download filters, one row each; a filter's name is a translation key. A tap hands it to the listener. */
public class DownloadsGenreAdapter extends NameListAdapter<Genre> {

    public interface OnItemClickListener extends ItemClickListener<Genre> {
    }

    public DownloadsGenreAdapter(Context context, ArrayList<Genre> genres, OnItemClickListener listener) {
        super(context, genres, listener);
    }

    @Override
    protected String getName(Genre genre) {
        return DataStore.getInstance().translateString(genre.name);
    }
}
