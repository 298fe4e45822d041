package tv.galderel.vod.components.rvCountryPartner;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.models.tenant.Country;
import tv.galderel.vod.uiconfig.UIConfigMgr;

/** The countries of tenants.json, one row each; a tap hands the country to the listener. */
public class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        boolean onItemClick(Country item);
    }

    private final Context context;
    private final List<Country> countries;
    private final OnItemClickListener listener;

    public CountryListAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.countries = TenantMgr.getInstance().getCountries();
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Country country = countries.get(position);
        holder.name.setText(country.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(country);
            }
        });
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(android.R.id.text1);
            name.setTextColor(UIConfigMgr.getInstance().getColors().textColor);
        }
    }
}
