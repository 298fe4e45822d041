package tv.galderel.vod.components.rvCountryPartner;

import android.content.Context;
import android.view.View;

import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.models.tenant.Partner;

/**
 * The partners of the selected country, one row each, a partner that is not "Active" dimmed; a
 * tap hands the partner to the listener.
 */
public class PartnerListAdapter extends NameListAdapter<Partner> {

    public interface OnItemClickListener {
        boolean onItemClick(Partner item);
    }

    private final OnItemClickListener listener;

    public PartnerListAdapter(Context context, OnItemClickListener listener) {
        super(context, TenantMgr.getInstance().getSelectedCountry().partners);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Partner partner = items.get(position);
        holder.name.setText(partner.name);
        holder.name.setAlpha("Active".contentEquals(partner.status) ? 1f : 0.4f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(partner);
            }
        });
    }
}
