package tv.galderel.vod.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.download.DownloadSettings;
import tv.galderel.vod.data.models.download.UserBasedAssetCache;
import tv.galderel.vod.download.ScheduledDownload;

/**
 * Each user's data kept on the device, in the app's preferences: the scheduled downloads and the
 * assets the user has downloaded; and the device's download settings.
 */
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

    public void saveScheduledDownloads(Context context, String userId, ArrayList<ScheduledDownload> list) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("scheduled-" + userId, new Gson().toJson(list)).apply();
    }

    /** The user's scheduled download of this video of the asset, or null. */
    public ScheduledDownload getScheduledDownload(Context context, String userId, AssetVideo video) {
        for (ScheduledDownload scheduled : getScheduledDownloads(context, userId))
            if (scheduled.asset.id == video.assetId && scheduled.assetVideo.videoRole.equals(video.videoRole))
                return scheduled;
        return null;
    }

    /** The assets of the user's downloads, each once; none yet gives an empty cache. */
    public UserBasedAssetCache getAssetCache(Context context, String userId) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("assets-" + userId, null);
        UserBasedAssetCache cache = json == null ? new UserBasedAssetCache() : new Gson().fromJson(json, UserBasedAssetCache.class);
        if (cache.assets == null)
            cache.assets = new ArrayList<>();
        return cache;
    }

    /** Keeps the asset of a download that starts, in place of an earlier copy of it. */
    public void addToAssetCache(Context context, String userId, Asset asset) {
        UserBasedAssetCache cache = getAssetCache(context, userId);
        for (int i = cache.assets.size() - 1; i >= 0; i--)
            if (cache.assets.get(i).id == asset.id)
                cache.assets.remove(i);
        cache.assets.add(asset);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("assets-" + userId, new Gson().toJson(cache)).apply();
    }

    public void saveDownloadSettings(Context context, DownloadSettings settings) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("download-settings", new Gson().toJson(settings)).apply();
    }

    /** The saved download settings; before any are saved, all off. */
    public DownloadSettings loadDownloadSettings(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("download-settings", null);
        return json == null ? new DownloadSettings() : new Gson().fromJson(json, DownloadSettings.class);
    }
}
