package tv.galderel.vod.components.rvCountryPartner;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.models.tenant.Partner;
import tv.galderel.vod.uiconfig.UIConfigMgr;

/**
 * The partners of the selected country, one row each, a partner that is not "Active" dimmed; a
 * tap hands the partner to the listener.
 */
public class PartnerListAdapter extends RecyclerView.Adapter<PartnerListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        boolean onItemClick(Partner item);
    }

    private final Context context;
    private final List<Partner> partners;
    private final OnItemClickListener listener;

    public PartnerListAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.partners = TenantMgr.getInstance().getSelectedCountry().partners;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Partner partner = partners.get(position);
        holder.name.setText(partner.name);
        holder.name.setAlpha("Active".contentEquals(partner.status) ? 1f : 0.4f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(partner);
            }
        });
    }

    @Override
    public int getItemCount() {
        return partners.size();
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
