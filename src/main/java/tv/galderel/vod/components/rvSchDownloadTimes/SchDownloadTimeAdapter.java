package tv.galderel.vod.components.rvSchDownloadTimes;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import tv.galderel.vod.components.rvCountryPartner.NameListAdapter;

/** The hours to choose from, one row each with its label; a tap hands the hour to the listener. */
public class SchDownloadTimeAdapter extends NameListAdapter<SchDownloadTimeItem> {

    public interface OnItemClickListener {
        boolean onItemClick(SchDownloadTimeItem item);
    }

    private final OnItemClickListener listener;

    SchDownloadTimeAdapter(Context context, ArrayList<SchDownloadTimeItem> items, OnItemClickListener listener) {
        super(context, items);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SchDownloadTimeItem item = items.get(position);
        holder.name.setText(item.label);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }
}
