package tv.galderel.vod.components.rvSchDownloadTimes;

import android.content.Context;

import java.util.ArrayList;

/** The hours at which scheduled downloads may start. */
public class SchDownloadStartTimeAdapter extends SchDownloadTimeAdapter {

    public SchDownloadStartTimeAdapter(Context context, ArrayList<SchDownloadTimeItem> items, OnItemClickListener listener) {
        super(context, items, listener);
    }
}
