package tv.galderel.vod.components.rvGeneric;

import android.content.Context;

import java.util.ArrayList;

import tv.galderel.vod.components.rvCountryPartner.NameListAdapter;
import tv.galderel.vod.data.models.api.Collection;

/** Collections built by a screen (the setup menus), one row each by name; a tap hands the collection to the listener. */
public class GenericAdapter extends NameListAdapter<Collection> {

    public interface OnItemClickListener extends ItemClickListener<Collection> {
    }

    public GenericAdapter(Context context, ArrayList<Collection> items, OnItemClickListener listener) {
        super(context, items, listener);
    }

    @Override
    protected String getName(Collection collection) {
        return collection.name;
    }
}
