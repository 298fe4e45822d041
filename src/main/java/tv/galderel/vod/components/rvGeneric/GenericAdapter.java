package tv.galderel.vod.components.rvGeneric;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import tv.galderel.vod.components.rvCountryPartner.NameListAdapter;
import tv.galderel.vod.data.models.api.Collection;

/** Collections built by a screen (the setup menus), one row each by name; a tap hands the collection to the listener. */
public class GenericAdapter extends NameListAdapter<Collection> {

    public interface OnItemClickListener {
        boolean onItemClick(Collection item);
    }

    private final OnItemClickListener listener;

    public GenericAdapter(Context context, ArrayList<Collection> items, OnItemClickListener listener) {
        super(context, items);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Collection collection = items.get(position);
        holder.name.setText(collection.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(collection);
            }
        });
    }
}
