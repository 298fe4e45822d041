package tv.galderel.vod.components.rvCountryPartner;

import android.content.Context;

import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.models.tenant.Country;

/** The countries of tenants.json, one row each; a tap hands the country to the listener. */
public class CountryListAdapter extends NameListAdapter<Country> {

    public interface OnItemClickListener extends ItemClickListener<Country> {
    }

    public CountryListAdapter(Context context, OnItemClickListener listener) {
        super(context, TenantMgr.getInstance().getCountries(), listener);
    }

    @Override
    protected String getName(Country country) {
        return country.name;
    }
}
