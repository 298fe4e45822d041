package tv.galderel.vod.components.common;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.uiconfig.UIConfigMgr;

/** A list of assets, one row each with its title; a tap on a row goes to the listener. */
public class AssetRowAdapter extends RecyclerView.Adapter<AssetRowAdapter.RowHolder> {

    public interface OnItemClickListener {
        boolean onItemClick(Asset asset);
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView text;

        RowHolder(View view) {
            super(view);
            text = view.findViewById(android.R.id.text1);
        }
    }

    private final ArrayList<Asset> items;
    private final OnItemClickListener listener;

    /** A null list is taken as an empty one. */
    public AssetRowAdapter(ArrayList<Asset> items, OnItemClickListener listener) {
        this.items = items == null ? new ArrayList<Asset>() : items;
        this.listener = listener;
    }

    public void clearItems() {
        items.clear();
    }

    /** Adds without notifying; the caller notifies. */
    public void addItem(Asset asset) {
        items.add(asset);
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final Asset asset = items.get(position);
        holder.text.setText(asset.title != null ? asset.title : asset.name);
        holder.text.setTextColor(UIConfigMgr.getInstance().getColors().textColor);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(asset);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
