package tv.galderel.vod.components.common;

import android.content.Context;

import java.util.ArrayList;

import tv.galderel.vod.components.rvCountryPartner.NameListAdapter;
import tv.galderel.vod.data.models.api.Asset;

/** A list of assets, one row each with its title; a tap on a row goes to the listener. */
public class AssetRowAdapter extends NameListAdapter<Asset> {

    public interface OnItemClickListener extends ItemClickListener<Asset> {
    }

    /** A null list is taken as an empty one. */
    public AssetRowAdapter(Context context, ArrayList<Asset> items, OnItemClickListener listener) {
        super(context, items == null ? new ArrayList<Asset>() : items, listener);
    }

    public void clearItems() {
        items.clear();
    }

    /** Adds without notifying; the caller notifies. */
    public void addItem(Asset asset) {
        items.add(asset);
    }

    @Override
    protected String getName(Asset asset) {
        return asset.title != null ? asset.title : asset.name;
    }
}
