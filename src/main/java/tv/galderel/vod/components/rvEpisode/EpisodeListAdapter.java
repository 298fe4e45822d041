package tv.galderel.vod.components.rvEpisode;

import android.app.Activity;

import java.util.ArrayList;

import tv.galderel.vod.components.common.AssetRowAdapter;
import tv.galderel.vod.data.models.api.Asset;

/** The episodes of a season; a tap opens the episode. */
public class EpisodeListAdapter extends AssetRowAdapter {

    public EpisodeListAdapter(Activity context, ArrayList<Asset> items, OnItemClickListener listener) {
        super(context, items, listener);
    }
}
