/*
 * Drives the app's download features end to end under Robolectric. Each test starts the local
 * ApiServer and a logged-in MainActivity, then taps views it finds by id or by visible text. It
 * waits with AppHost.idleUntil until a download, a playback or a server record reaches the
 * expected state. Downloads are read from the service behind DeodServiceClient, keyed by the
 * logged-in user id and an asset id: 1 for the movie, 4 for the music video. Teardown deletes the
 * downloads, stops playback, clears the downloads folder and stops the server, so no download
 * carries over into the next test.
 */
package tv.galderel.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import apiserver.ApiServer;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.customViews.DialogDownloadWatchOptions;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.models.download.DownloadSettings;
import tv.galderel.vod.fragments.ScreenMgr.Type;
import tv.galderel.vod.mediaplayer.playback.LocalPlayback;

/** Downloads and the download settings, logged in, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Tests read its downloads list and log directly, and set streamPauseMillis on it.
     */
    private ApiServer server;
    /**
     * Reassigned when a test relaunches the app, so the helpers always act on the current
     * activity.
     */
    private MainActivity activity;

    /**
     * Runs before each test, so every test begins with a new server and a new logged-in activity.
     */
    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
        activity = AppHost.launchLoggedIn();
    }

    @After
    public void stop() {
        // Deletes through the singleton service with the user id rather than through the activity,
        // so it still works after a test has replaced the activity. Without it, a finished
        // download of asset 1 could be returned by download() straight away in the next test.
        DeodServiceClient.getInstance().getService().deleteAllDownloads(AuthMgr.getUserId());
        // Playback is singleton state, so a test that started watching would otherwise leave it
        // running.
        LocalPlayback.getInstance().stop(false);
        // Resets the stored downloads folder to null between tests.
        DataStore.getInstance().setDownloadsFolder(null);
        AppHost.stop(server);
    }

    @Test
    public void downloadIsListedFilteredWatchedOfflineAndDeleted() throws Exception {
        openMovie();
        assertTrue(find(AppHost.top(activity).getView(), "Download").performClick());
        // idleUntil keeps checking for up to 15000 ms. download() is checked for null first
        // because no record exists until the service has registered the download.
        assertTrue(AppHost.idleUntil(() -> download() != null && download().getState() == HSSDownloadState.DONE, 15000));
        // 64 * 1024 = 65536 bytes is the full size the finished file must have on disk.
        assertEquals(64 * 1024, new File(download().getFile()).length());
        // The server records each download request, and the first one must carry the role main.
        assertEquals("main", server.downloads.get(0).get("role"));

        activity.onBackPressed();
        AppHost.open(activity, Type.MY_ACC_DOWNLOADS);
        assertEquals("Harbour Lights", title(0));
        // Filter position 3 shows scheduled downloads. Nothing is scheduled here, so no poster
        // grid exists at all.
        filter(3);
        assertEquals("Scheduled downloads", AppHost.text(activity, R.id.txtDropdown));
        assertNull(AppHost.view(activity, R.id.rvPosterGrid));
        // Position 1 shows completed downloads, which list the finished title again.
        filter(1);
        assertEquals("Completed downloads", AppHost.text(activity, R.id.txtDropdown));
        assertEquals("Harbour Lights", title(0));

        // With no server and no connection, a new start lists the title, opens it and plays it from its download.
        server.stop();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes any code that asks ConnectivityManager see the device as
        // offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // launch() without a login gives a fresh activity, and the field is reassigned so the
        // helpers use it.
        activity = AppHost.launch().get();
        AppHost.open(activity, Type.MY_ACC_DOWNLOADS);
        AppHost.click(AppHost.row((RecyclerView) AppHost.view(activity, R.id.rvPosterGrid), 0), Type.MOVIE_DETAILS);
        // A condition that never holds just runs the looper for 300 ms, which lets the details
        // screen settle.
        AppHost.idleUntil(() -> false, 300);
        assertTrue(find(AppHost.top(activity).getView(), "Watch").performClick());
        assertTrue(AppHost.idleUntil(() -> LocalPlayback.getInstance().isPlaying(), 5000));
        // The media id joins the asset path and the download id, so the check shows that playback
        // came from the local download.
        assertEquals("asset/1|download-" + download().getId(), LocalPlayback.getInstance().getCurrentMediaId());

        activity.onBackPressed();
        activity.onBackPressed();
        AppHost.open(activity, Type.MY_ACC_DOWNLOAD_SETTINGS);
        AppHost.click(find(AppHost.top(activity).getView(), "DELETE ALL DOWNLOADS"), null);
        // Deletion happens only after the confirmation dialog is accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        assertTrue(AppHost.idleUntil(() -> download() == null, 5000));
        activity.onBackPressed();
        AppHost.open(activity, Type.MY_ACC_DOWNLOADS);
        // Reopened, the list still has the completed filter chosen earlier, and with nothing left
        // no grid is shown.
        assertEquals("Completed downloads", AppHost.text(activity, R.id.txtDropdown));
        assertNull(AppHost.view(activity, R.id.rvPosterGrid));
    }

    @Test
    public void downloadSettingsAreShownAgainOnANewStart() throws Exception {
        AppHost.open(activity, Type.MY_ACC_DOWNLOAD_SETTINGS);
        ((SwitchButton) AppHost.view(activity, R.id.swOnlyOnWifi)).setChecked(true);
        ((SwitchButton) AppHost.view(activity, R.id.swSchDownload)).setChecked(true);
        // The hour is used as the row position, so row 22 must read 22:00. That means the hour
        // rows run in order from 0.
        pickHour(R.id.rlSchDownloadStartTime, R.id.rvStartTimes, 22);
        pickHour(R.id.rlSchDownloadEndTime, R.id.rvEndTimes, 6);
        assertEquals("22:00", AppHost.text(activity, R.id.txtSchDownloadStarTime));

        // Clearing the auth state and the cached settings means the values checked after the new
        // login cannot come from DataStore's in-memory copy.
        AuthMgr.getInstance().reset();
        DataStore.getInstance().setDownloadSettings(null);
        activity = AppHost.launchLoggedIn();
        AppHost.open(activity, Type.MY_ACC_DOWNLOAD_SETTINGS);
        assertTrue(((SwitchButton) AppHost.view(activity, R.id.swOnlyOnWifi)).isChecked());
        assertEquals("On", AppHost.text(activity, R.id.txtOnlyOnWifi));
        assertEquals("On", AppHost.text(activity, R.id.txtSchDownload));
        assertEquals("22:00", AppHost.text(activity, R.id.txtSchDownloadStarTime));
        assertEquals("06:00", AppHost.text(activity, R.id.txtSchDownloadEndTime));
    }

    @Test
    public void playableDownloadOffersToWatchOnceAndPlaysTheDownload() throws Exception {
        // A 100 ms stream pause keeps the download RUNNING long enough for the watch offer to
        // appear partway through.
        server.streamPauseMillis = 100;
        openMovie();
        assertTrue(find(AppHost.top(activity).getView(), "Download").performClick());
        assertTrue(AppHost.idleUntil(() -> DialogDownloadWatchOptions.getInstance().isShowing(), 10000));
        assertTrue(download().getState() == HSSDownloadState.RUNNING);
        // Accepting the offer must play the download while it is still running.
        DialogDownloadWatchOptions.getInstance().getDialog().findViewById(R.id.btnDialogPositive).performClick();
        assertTrue(AppHost.idleUntil(() -> LocalPlayback.getInstance().isPlaying(), 5000));
        assertEquals("asset/1|download-" + download().getId(), LocalPlayback.getInstance().getCurrentMediaId());
        assertTrue(AppHost.idleUntil(() -> download().getState() == HSSDownloadState.DONE, 15000));
        // One more second after DONE, and the offer must not have come back. That is the "once" in
        // the test's name.
        AppHost.idleUntil(() -> false, 1000);
        assertFalse(DialogDownloadWatchOptions.getInstance().isShowing());
    }

    @Test
    public void downloadOutsideTheScheduledHoursWaitsForThem() throws Exception {
        // Uses the real clock. At 14:00 the window is 16 to 17, and (hour + 2) % 24 wraps: at hour
        // 22 the start is 0.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The settings object is changed in place and never passed to a setter, so the app must be
        // reading this same object.
        DownloadSettings settings = DataStore.getInstance().getDownloadSettings();
        settings.schDownload = true;
        settings.schDownloadStartTime = (hour + 2) % 24;
        settings.schDownloadEndTime = (hour + 3) % 24;
        openMovie();
        assertTrue(find(AppHost.top(activity).getView(), "Download").performClick());
        AppHost.idleUntil(() -> false, 1000);
        // The button now reads Scheduled, and no download record exists yet.
        assertTrue(find(AppHost.top(activity).getView(), "Scheduled") != null);
        assertNull(download());
        activity.onBackPressed();
        AppHost.open(activity, Type.MY_ACC_DOWNLOADS);
        filter(3);
        assertEquals("Harbour Lights", title(0));

        // From 23:00 to hour + 2 spans midnight, and includes the present hour.
        settings.schDownloadStartTime = hour == 23 ? 22 : 23;
        // For example, at hour 14 the window becomes 23 to 16, and at hour 23 it becomes 22 to 1.
        settings.schDownloadEndTime = (hour + 2) % 24;
        // 61 seconds of main-looper time pass, so any check posted within the next minute gets to
        // run against the new window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(AppHost.idleUntil(() -> download() != null && download().getState() == HSSDownloadState.DONE, 15000));
        // Once downloaded, the scheduled entry is removed, and the server saw only one download
        // request.
        assertTrue(UserDataMgr.getInstance().getScheduledDownloads(activity, AuthMgr.getUserId()).isEmpty());
        assertTrue(server.downloads.size() == 1);
    }

    @Test
    public void secondDownloadTapOfAMusicVideoAddsNoSecondDownload() throws Exception {
        // Entitles the account to asset 4, which opens as music details.
        server.entitle("viewer@example.com", 4);
        AppHost.openAsset(activity, 4, Type.MUSIC_DETAILS);
        View button = find(AppHost.top(activity).getView(), "Download");
        assertTrue(button.performClick());
        assertTrue(AppHost.idleUntil(() -> DeodServiceClient.getInstance().getService().findDownload(AuthMgr.getUserId(), 4) != null, 5000));
        // The same button is tapped again after the first download already exists.
        assertTrue(button.performClick());
        AppHost.idleUntil(() -> false, 1000);
        // Both the local service and the server must hold exactly one download.
        assertEquals(1, DeodServiceClient.getInstance().getService().getDownloadCount(AuthMgr.getUserId(), 4));
        assertEquals(1, server.downloads.size());
    }

    @Test
    public void secondDownloadKeepsOneKeepAliveLoop() throws Exception {
        openMovie();
        assertTrue(find(AppHost.top(activity).getView(), "Download").performClick());
        assertTrue(AppHost.idleUntil(() -> download() != null && download().getState() == HSSDownloadState.DONE, 15000));
        server.entitle("viewer@example.com", 4);
        AppHost.openAsset(activity, 4, Type.MUSIC_DETAILS);
        assertTrue(find(AppHost.top(activity).getView(), "Download").performClick());
        assertTrue(AppHost.idleUntil(() -> DeodServiceClient.getInstance().getService().findDownload(AuthMgr.getUserId(), 4) != null, 5000));
        AppHost.idleUntil(() -> false, 1000);

        // In 15 s each of the two downloads is kept alive once.
        server.log.clear();
        // The log was cleared just before, so only keepalive calls made during these 15 s of
        // looper time are counted. Two lines means one per download.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        AppHost.idleUntil(() -> false, 1000);
        assertEquals(2, server.log.stream().filter(line -> line.contains("/keepalive")).count());
    }

    /**
     * Asset 1 is the movie that download() looks up.
     */
    private void openMovie() throws Exception {
        server.entitle("viewer@example.com", 1);
        AppHost.openAsset(activity, 1, Type.MOVIE_DETAILS);
    }

    /**
     * Null while the service holds no download of asset 1 for the logged-in user.
     */
    private HSSDownload download() {
        return DeodServiceClient.getInstance().getService().findDownload(AuthMgr.getUserId(), 1);
    }

    /** Chooses the downloads filter at the position; the list below follows it. */
    private void filter(int position) throws Exception {
        ((View) AppHost.view(activity, R.id.txtDropdown).getParent()).performClick();
        // The filter opens as its own screen. The row is tapped only once that screen is on top
        // and has had 300 ms to lay out.
        assertTrue(AppHost.idleUntil(() -> AppHost.top(activity).getClass().getSimpleName().equals("DownloadsGenreFilterFr"), 5000));
        AppHost.idleUntil(() -> false, 300);
        AppHost.row((RecyclerView) AppHost.view(activity, R.id.rvCommon), position).performClick();
        AppHost.idleUntil(() -> false, 300);
    }

    /**
     * Opens the time list behind button and taps the row at position hour.
     */
    private void pickHour(int button, int list, int hour) throws Exception {
        AppHost.view(activity, button).performClick();
        assertTrue(AppHost.idleUntil(() -> AppHost.view(activity, list) != null, 5000));
        AppHost.row((RecyclerView) AppHost.view(activity, list), hour).performClick();
        AppHost.idleUntil(() -> false, 300);
    }

    private String title(int position) {
        // Reads the text1 label of the poster at that position.
        View row = AppHost.row((RecyclerView) AppHost.view(activity, R.id.rvPosterGrid), position);
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    /** The view showing the text, or the button whose label it is; null if none. */
    private static View find(View view, String text) {
        // A label with id txtFirst sits inside a clickable parent, so the parent is returned for
        // clicking.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view.getId() == R.id.txtFirst ? (View) view.getParent() : view;
        // Searches depth first, children in order, so the first match in layout order wins.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
