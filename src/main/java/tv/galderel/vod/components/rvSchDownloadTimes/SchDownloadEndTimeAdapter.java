package tv.galderel.vod.components.rvSchDownloadTimes;

import android.content.Context;

import java.util.ArrayList;

/** The hours at which scheduled downloads may end. */
public class SchDownloadEndTimeAdapter extends SchDownloadTimeAdapter {

    public SchDownloadEndTimeAdapter(Context context, ArrayList<SchDownloadTimeItem> items, OnItemClickListener listener) {
        super(context, items, listener);
    }
}
