package tv.galderel.vod.components.rvCountryPartner;

import android.content.Context;
import android.view.View;

import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.models.tenant.Country;

/** The countries of tenants.json, one row each; a tap hands the country to the listener. */
public class CountryListAdapter extends NameListAdapter<Country> {

    public interface OnItemClickListener {
        boolean onItemClick(Country item);
    }

    private final OnItemClickListener listener;

    public CountryListAdapter(Context context, OnItemClickListener listener) {
        super(context, TenantMgr.getInstance().getCountries());
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Country country = items.get(position);
        holder.name.setText(country.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(country);
            }
        });
    }
}
