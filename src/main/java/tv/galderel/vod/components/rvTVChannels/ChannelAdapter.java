package tv.galderel.vod.components.rvTVChannels;

import android.content.Context;

import java.util.ArrayList;

import tv.galderel.vod.components.common.AssetRowAdapter;
import tv.galderel.vod.data.models.api.Asset;

/** A TV collection's channels, a tap opens the channel. */
public class ChannelAdapter extends AssetRowAdapter {

    public ChannelAdapter(Context context, ArrayList<Asset> items, OnItemClickListener listener) {
        super(context, items, listener);
    }
}
