package tv.galderel.vod.components.rvCountryPartner;

import android.content.Context;

import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.models.tenant.Partner;

/**
 * The partners of the selected country, one row each, a partner that is not "Active" dimmed; a
 * tap hands the partner to the listener.
 */
public class PartnerListAdapter extends NameListAdapter<Partner> {

    public interface OnItemClickListener extends ItemClickListener<Partner> {
    }

    public PartnerListAdapter(Context context, OnItemClickListener listener) {
        super(context, TenantMgr.getInstance().getSelectedCountry().partners, listener);
    }

    @Override
    protected String getName(Partner partner) {
        return partner.name;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.name.setAlpha("Active".contentEquals(items.get(position).status) ? 1f : 0.4f);
    }
}
