/*
 * A plain AssetRowAdapter under its own name: the constructor passes the context, assets and
 * listener to the base class unchanged.
 */
package tv.galderel.vod.components.rvPoster;

import android.content.Context;

import java.util.ArrayList;

import tv.galderel.vod.components.common.AssetRowAdapter;
import tv.galderel.vod.data.models.api.Asset;

/** A collection's assets, a tap opens the asset. */
public class VerticalPosterGridAdapter extends AssetRowAdapter {

    public VerticalPosterGridAdapter(Context context, ArrayList<Asset> items, OnItemClickListener listener) {
        super(context, items, listener);
    }
}
