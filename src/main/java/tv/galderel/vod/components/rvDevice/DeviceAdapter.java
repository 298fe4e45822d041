package tv.galderel.vod.components.rvDevice;

import android.content.Context;

import java.util.ArrayList;

import tv.galderel.vod.components.rvCountryPartner.NameListAdapter;
import tv.galderel.vod.data.models.api.Device;

/** The account's devices, one row each with its name; a tap hands the device to the listener. */
public class DeviceAdapter extends NameListAdapter<Device> {

    public interface OnItemClickListener extends ItemClickListener<Device> {
    }

    public DeviceAdapter(Context context, ArrayList<Device> devices, OnItemClickListener listener) {
        super(context, devices, listener);
    }

    @Override
    protected String getName(Device item) {
        return item.name;
    }
}
