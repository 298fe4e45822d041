package tv.galderel.vod.components.rvDevice;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import tv.galderel.vod.components.rvCountryPartner.NameListAdapter;
import tv.galderel.vod.data.models.api.Device;

/** The account's devices, one row each with its name; a tap hands the device to the listener. */
public class DeviceAdapter extends NameListAdapter<Device> {

    public interface OnItemClickListener {
        boolean onItemClick(Device item);
    }

    private final OnItemClickListener listener;

    public DeviceAdapter(Context context, ArrayList<Device> devices, OnItemClickListener listener) {
        super(context, devices);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Device item = items.get(position);
        holder.name.setText(item.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }
}
