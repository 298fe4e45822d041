package tv.galderel.vod.components.rvSchDownloadTimes;

import android.content.Context;

import java.util.ArrayList;

import tv.galderel.vod.components.rvCountryPartner.NameListAdapter;

/** The hours to choose from, one row each with its label; a tap hands the hour to the listener. */
public class SchDownloadTimeAdapter extends NameListAdapter<SchDownloadTimeItem> {

    public interface OnItemClickListener extends ItemClickListener<SchDownloadTimeItem> {
    }

    SchDownloadTimeAdapter(Context context, ArrayList<SchDownloadTimeItem> items, OnItemClickListener listener) {
        super(context, items, listener);
    }

    @Override
    protected String getName(SchDownloadTimeItem item) {
        return item.label;
    }
}
