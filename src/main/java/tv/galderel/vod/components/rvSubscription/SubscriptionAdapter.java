package tv.galderel.vod.components.rvSubscription;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import tv.galderel.vod.components.rvCountryPartner.NameListAdapter;
import tv.galderel.vod.data.models.api.Subscription;

/** The account's active subscriptions, one row each with the package's name; a tap hands it to the listener. */
public class SubscriptionAdapter extends NameListAdapter<Subscription> {

    public interface OnItemClickListener {
        boolean onItemClick(Subscription item);
    }

    private final OnItemClickListener listener;

    public SubscriptionAdapter(Context context, ArrayList<Subscription> subscriptions, OnItemClickListener listener) {
        super(context, subscriptions);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Subscription item = items.get(position);
        holder.name.setText(item.assetName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }
}
