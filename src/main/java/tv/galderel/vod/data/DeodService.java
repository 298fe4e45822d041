package tv.galderel.vod.data;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.functions.Action1;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.SessionInfo;
import tv.galderel.vod.data.models.api.SetDLResponse;
import tv.galderel.vod.data.models.download.DownloadSettings;
import tv.galderel.vod.data.models.download.DownloadableVideoData;
import tv.galderel.vod.download.ScheduledDownload;
import tv.galderel.vod.mediaplayer.playback.PlaybackManager;
import tv.galderel.vod.mediaplayer.playback.QueueManager;

/**
 * The app's bound service; clients reach it through DeodServiceClient. It hosts the media layer
 * (the queue, the playback and its media session) and answers for each user's downloads, which
 * the HSS download manager holds.
 */
public class DeodService extends Service implements PlaybackManager.PlaybackServiceCallback,
        QueueManager.MetadataUpdateListener {

    /** A download this far along can be watched while it goes on. */
    private static final float PLAYABLE_PERCENT = 10f;

    private final IBinder binder = new LocalBinder();
    // This build has no cast framework, so casting stays off.
    private final CastConfig castConfig = new CastConfig();
    private MediaSessionCompat session;
    private final Handler handler = new Handler();
    /** Once a minute, within the scheduled hours, starts the logged-in user's scheduled downloads. */
    private final Runnable scheduleTimer = new Runnable() {
        @Override
        public void run() {
            final String userId = AuthMgr.getUserId();
            if (userId != null && isDownloadHour() && !wifiRefused()) {
                final ArrayList<ScheduledDownload> scheduled = UserDataMgr.getInstance().getScheduledDownloads(DeodService.this, userId);
                UserDataMgr.getInstance().saveScheduledDownloads(DeodService.this, userId, new ArrayList<ScheduledDownload>());
                for (ScheduledDownload download : scheduled)
                    download(download.asset, download.assetVideo, userId);
            }
            handler.postDelayed(this, 60000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The downloads run through the HSS SDK; its agent also starts the checkin.
        HSSAgent.init(this, getString(R.string.hss_checkin_url), 0, null);

        QueueManager.initialize(this);
        QueueManager.getInstance().setMetadataUpdateListener(this);
        PlaybackManager.initialize(this);
        PlaybackManager.getInstance().setServiceCallback(this);
        session = new MediaSessionCompat(this, "DeodService");
        session.setCallback(PlaybackManager.getInstance().getSessionCallback());
        // The download settings saved on the device hold from the start.
        DataStore.getInstance().setDownloadSettings(UserDataMgr.getInstance().loadDownloadSettings(this));
        onlyOnWifi = DataStore.getInstance().getDownloadSettings().onlyOnWifi;
        handler.postDelayed(scheduleTimer, 60000);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(scheduleTimer);
        session.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public CastConfig getCastConfig() {
        return castConfig;
    }

    /** The number of the user's downloads of the asset's videos. */
    public int getDownloadCount(String userId, int assetId) {
        return HSSAgent.getInstance().getDownloadManager().getDownloadCount(userId, String.valueOf(assetId));
    }

    /** The user's download of the asset, or null. */
    public HSSDownload findDownload(String userId, int assetId) {
        return HSSAgent.getInstance().getDownloadManager().findDownload(userId, String.valueOf(assetId));
    }

    /** The user's download of this video of the asset, or null. */
    public HSSDownload getDownload(String userId, AssetVideo video) {
        List<HSSDownload> downloads = HSSAgent.getInstance().getDownloadManager().getDownloads(userId);
        for (HSSDownload download : downloads) {
            if (download.getSerializableExtra() instanceof DownloadableVideoData) {
                DownloadableVideoData data = (DownloadableVideoData) download.getSerializableExtra();
                if (data.asset.id == video.assetId && data.assetVideo.videoRole.equals(video.videoRole))
                    return download;
            }
        }
        return null;
    }

    /** True once a running download has come far enough to be watched while it goes on. */
    public boolean isPlayable(HSSDownload download) {
        return download.getState() == HSSDownloadState.RUNNING && download.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING
                && download.getPercentComplete() >= PLAYABLE_PERCENT;
    }

    private boolean onlyOnWifi;

    /** The user's downloads, in any state. */
    public List<HSSDownload> getDownloads(String userId) {
        return HSSAgent.getInstance().getDownloadManager().getDownloads(userId);
    }

    /** With onlyOnWifi, downloads start only while the device is on Wi-Fi. */
    public void setOnlyOnWifi(boolean onlyOnWifi) {
        this.onlyOnWifi = onlyOnWifi;
    }

    public void deleteAllDownloads(String userId) {
        for (HSSDownload download : getDownloads(userId))
            HSSAgent.getInstance().getDownloadManager().removeDownload(download.getId());
    }

    /**
     * Downloads the asset's video for the logged-in user, unless the user has that video's download
     * or scheduled download already; outside the scheduled hours it is kept as a scheduled download
     * instead. Returns true when the download starts.
     */
    public boolean startDownload(final Asset asset, final AssetVideo video) {
        final String userId = AuthMgr.getUserId();
        if (getDownload(userId, video) != null || UserDataMgr.getInstance().getScheduledDownload(this, userId, video) != null)
            return false;
        if (!isDownloadHour()) {
            final ScheduledDownload scheduled = new ScheduledDownload();
            scheduled.asset = asset;
            scheduled.assetVideo = video;
            final ArrayList<ScheduledDownload> list = UserDataMgr.getInstance().getScheduledDownloads(this, userId);
            list.add(scheduled);
            UserDataMgr.getInstance().saveScheduledDownloads(this, userId, list);
            UserDataMgr.getInstance().addToAssetCache(this, userId, asset);
            return false;
        }
        if (wifiRefused()) {
            ErrorWarningDialogMgr.getInstance().showError(DataStore.getInstance().translateString("_msg_download_only_on_wifi_"));
            return false;
        }
        download(asset, video, userId);
        return true;
    }

    /** With onlyOnWifi, off Wi-Fi no download starts. */
    private boolean wifiRefused() {
        final NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return onlyOnWifi && (network == null || network.getType() != ConnectivityManager.TYPE_WIFI);
    }

    /**
     * True with scheduled download off, or while the device's hour is from the start hour up to the
     * end hour (23 to 5 goes over midnight; a start equal to the end is the whole day).
     */
    private static boolean isDownloadHour() {
        final DownloadSettings settings = DataStore.getInstance().getDownloadSettings();
        final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        final int start = settings.schDownloadStartTime;
        final int end = settings.schDownloadEndTime;
        return !settings.schDownload || start == end
                || (start < end ? hour >= start && hour < end : hour >= start || hour < end);
    }

    /**
     * The server is told of the download first (DownloadRulesMgr), then the HSS download manager
     * fetches the stream of a download session. The asset joins the user's asset cache, which the
     * downloads list is built from.
     */
    private void download(final Asset asset, final AssetVideo video, final String userId) {
        DownloadRulesMgr.getInstance().startDownload(asset.id, "downloading", video.videoRole, new DownloadRulesMgr.OnTaskCompleted() {
            @Override
            public void onResult(SetDLResponse result) {
                DeodApiClient.call(DeodApiClient.getApi().getDownloadSessionInfo(asset.id, video.videoRole), new Action1<SessionInfo>() {
                    @Override
                    public void call(SessionInfo session) {
                        DownloadableVideoData data = new DownloadableVideoData();
                        data.asset = asset;
                        data.assetVideo = session.assetVideo;
                        UserDataMgr.getInstance().addToAssetCache(DeodService.this, userId, asset);
                        HSSAgent.getInstance().getDownloadManager().addDownload(data.assetVideo.streamUrl, userId,
                                String.valueOf(asset.id), data);
                    }
                });
            }
        });
    }

    // The media session follows the playback and the queue.

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat newState) {
        session.setPlaybackState(newState);
    }

    @Override
    public void onPlaybackCompleted() {
    }

    @Override
    public void onPlayRequested() {
        session.setActive(true);
    }

    /** This build shows no notification. */
    @Override
    public void onNotificationUpdate() {
    }

    @Override
    public void onServiceStop() {
        session.setActive(false);
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        session.setMetadata(metadata);
    }

    @Override
    public void onCurrentIndexChanged(int index) {
        PlaybackManager.getInstance().handlePlayRequest();
    }

    @Override
    public void onQueueChanged(String queueTitle, List<MediaSessionCompat.QueueItem> newQueue) {
        session.setQueue(newQueue);
        session.setQueueTitle(queueTitle);
    }

    @Override
    public void onQueueEmpty() {
        session.setMetadata(null);
    }

    public class LocalBinder extends Binder {
        public DeodService getService() {
            return DeodService.this;
        }
    }

    public static class CastConfig {
        public boolean disabled = true;
    }
}
