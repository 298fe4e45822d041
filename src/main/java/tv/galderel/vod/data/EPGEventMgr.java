package tv.galderel.vod.data;

import java.util.ArrayList;

import tv.galderel.vod.data.models.api.Asset;

/** The programme guide's channels with their events and the time span the events cover. */
public class EPGEventMgr {

    private static final EPGEventMgr instance = new EPGEventMgr();
    private ArrayList<Asset> channels = new ArrayList<>();
    private String minStartDate;
    private String maxEndDate;

    public static EPGEventMgr getInstance() {
        return instance;
    }

    public void setEvents(ArrayList<Asset> channels, String minStartDate, String maxEndDate) {
        this.channels = channels;
        this.minStartDate = minStartDate;
        this.maxEndDate = maxEndDate;
    }
}
