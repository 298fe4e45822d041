package tv.galderel.vod.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.download.ScheduledDownload;

/** Each user's data kept on the device: the scheduled downloads, in the app's preferences. */
public class UserDataMgr {

    private static final UserDataMgr instance = new UserDataMgr();
    private static final String PREFS = "user_data";

    public static UserDataMgr getInstance() {
        return instance;
    }

    public ArrayList<ScheduledDownload> getScheduledDownloads(Context context, String userId) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("scheduled-" + userId, null);
        ArrayList<ScheduledDownload> list = json == null ? null
                : new Gson().<ArrayList<ScheduledDownload>>fromJson(json, new TypeToken<ArrayList<ScheduledDownload>>() {}.getType());
        return list == null ? new ArrayList<ScheduledDownload>() : list;
    }

    /** The user's scheduled download of this video of the asset, or null. */
    public ScheduledDownload getScheduledDownload(Context context, String userId, AssetVideo video) {
        for (ScheduledDownload scheduled : getScheduledDownloads(context, userId))
            if (scheduled.asset.id == video.assetId && scheduled.assetVideo.videoRole.equals(video.videoRole))
                return scheduled;
        return null;
    }
}
