package tv.galderel.vod.components.rvParentalLevels;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import tv.galderel.vod.components.rvCountryPartner.NameListAdapter;
import tv.galderel.vod.data.models.api.Rating;

/** The parental rating levels, one row each with its code; a tap hands the rating to the listener. */
public class ParentalLevelAdapter extends NameListAdapter<Rating> {

    public interface OnItemClickListener {
        boolean onItemClick(Rating item);
    }

    private final OnItemClickListener listener;

    public ParentalLevelAdapter(Context context, ArrayList<Rating> ratings, OnItemClickListener listener) {
        super(context, ratings);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Rating item = items.get(position);
        holder.name.setText(item.code);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }
}
