package tv.galderel.vod.components.rvSubscription;

import android.content.Context;

import java.util.ArrayList;

import tv.galderel.vod.components.rvCountryPartner.NameListAdapter;
import tv.galderel.vod.data.models.api.Subscription;

/** The account's active subscriptions, one row each with the package's name; a tap hands it to the listener. */
public class SubscriptionAdapter extends NameListAdapter<Subscription> {

    public interface OnItemClickListener extends ItemClickListener<Subscription> {
    }

    public SubscriptionAdapter(Context context, ArrayList<Subscription> subscriptions, OnItemClickListener listener) {
        super(context, subscriptions, listener);
    }

    @Override
    protected String getName(Subscription item) {
        return item.assetName;
    }
}
