/*
 * Launches MainActivity under Robolectric against ApiServer instances built from the default data
 * file or from a changed copy of it, and checks the start of the app. The cases are a single
 * tenant, a choice among countries, a failed tenants download, the startup and home buttons, the
 * welcome video's players, and a kept login. Choices saved by one launch are read by the next
 * AppHost.launch in the same test, so several tests stop the server, change its data and launch
 * again. screenLog rebuilds the screen sequence from ScreenMgr's log tag. dataWithTwoCountries is
 * also used by SetupTest.
 */
package tv.galderel.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import tv.galderel.vod.components.rvSlider.textslider.SliderLayout;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.fragments.ScreenMgr.Type;
import tv.galderel.vod.fragments.splash.WelcomeFr;

/** The start of the app, from MainActivity under Robolectric against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private ApiServer server;

    @After
    public void stopServer() {
        // The download-failure test starts no server, so server stays null there.
        if (server != null) server.stop();
    }

    @Test
    public void singleTenantIsTakenThenTheSavedOneAmongSeveral() throws Exception {
        server = AppHost.startServer();
        ActivityController<MainActivity> first = AppHost.launch();
        assertTrue(AppHost.reaches(Type.STARTUP));
        // The default data has one country with one partner, so the app takes partner 1 and
        // reaches STARTUP without asking.
        assertEquals(1, TenantMgr.getInstance().getUserTenantConfig().partner.id);
        // The "_skip_" key resolves to "Skip", which shows that the resource strings were loaded
        // from the server.
        assertEquals("Skip", DataStore.getInstance().translateString("_skip_"));
        server.stop();
        // Closing the app lets go of the service and of the closed activity.
        first.destroy();
        // Destroying the only activity must also clear the DeodServiceClient singleton.
        assertNull(DeodServiceClient.getInstance());

        // Next start: two countries now, so only the saved choice spares the country list.
        JsonObject data = dataWithTwoCountries();
        server = AppHost.serve(data);
        AppHost.launch();
        assertTrue(AppHost.reaches(Type.STARTUP));
        // The data now has two countries, yet COUNTRIES never shows, because the first launch
        // saved its choice.
        assertFalse(screenLog().contains("COUNTRIES"));
    }

    @Test
    public void failedTenantsDownloadShowsItsMessageAndGoesNoFurther() throws Exception {
        // No server is running, so the tenants download fails and the test waits up to 15000 for
        // the error dialog.
        final MainActivity activity = AppHost.launch().get();
        assertTrue(AppHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        }, 15000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Connection error (40000)",
                ((TextView) dialog.findViewById(R.id.txtDialogMessage)).getText().toString());
        // After the failure the app stays on SPLASH; the dialog's positive button then finishes
        // the activity.
        assertEquals(Type.SPLASH, AppHost.screen());
        dialog.findViewById(R.id.btnDialogPositive).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startupButtonsOpenTheirScreens() throws Exception {
        server = AppHost.startServer();
        MainActivity activity = AppHost.launch().get();
        assertTrue(AppHost.reaches(Type.STARTUP));
        activity.findViewById(R.id.rlBtnLogin).performClick();
        activity.findViewById(R.id.rlBtnRegister).performClick();
        // Both clicks happen before the check, so the screen log must hold LOGIN and SIGNUP; the
        // current screen alone cannot show both.
        assertTrue(screenLog().contains("LOGIN") && screenLog().contains("SIGNUP"));

        activity.findViewById(R.id.rlBtnSkip).performClick();
        assertTrue(AppHost.reaches(Type.HOME));
        ListView entries = activity.findViewById(R.id.lvHome);
        // Position 0 of HOME's list opens WELCOME.
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        assertTrue(AppHost.reaches(Type.WELCOME));
        SliderLayout slider = activity.findViewById(R.id.slider);
        // Moving one slide forward must show the second slide, titled "Take it with you".
        slider.moveNextPosition(false);
        TextView title = slider.getCurrentSlider().getView().findViewById(R.id.txtSlideTitle);
        assertEquals("Take it with you", title.getText().toString());

        // The background video's player ends with its surface; the next surface has its own.
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected. The media-info provider gives
        // ShadowMediaPlayer default info for whatever source the fragment sets.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        WelcomeFr welcome = (WelcomeFr) AppHost.top(activity);
        SurfaceTexture texture = new SurfaceTexture(0);
        // The surface is made available, destroyed and made available again. This must create two
        // players, and the first must have reached END, meaning it was released with its surface.
        welcome.onSurfaceTextureAvailable(texture, 1, 1);
        welcome.onSurfaceTextureDestroyed(texture);
        welcome.onSurfaceTextureAvailable(texture, 1, 1);
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void choiceAmongSeveralCountriesIsSavedAndAskedAgainWhenItsPartnerIsGone() throws Exception {
        JsonObject data = dataWithTwoCountries();
        server = AppHost.serve(data);
        MainActivity activity = AppHost.launch().get();
        assertTrue(AppHost.reaches(Type.COUNTRIES));
        // Before the partner's strings are loaded, the app's own words show.
        assertEquals("Country", ((TextView) activity.findViewById(R.id.lblCountry)).getText().toString());
        assertEquals("Change", ((TextView) activity.findViewById(R.id.txtFirst)).getText().toString());
        activity.findViewById(R.id.rlCountry).performClick();
        AppHost.idleUntil(() -> false, 300);
        RecyclerView countries = activity.findViewById(R.id.rvCommon);
        // Position 1 of the country list is Otherland, whose one partner has id 2.
        countries.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHost.idleUntil(() -> false, 300);
        assertEquals("Otherland", ((TextView) activity.findViewById(R.id.txtCountry)).getText().toString());
        assertEquals(2, TenantMgr.getInstance().getSelectedPartner().id);
        ((ViewGroup) activity.findViewById(R.id.rlBtn)).getChildAt(0).performClick();
        assertTrue(AppHost.reaches(Type.STARTUP));
        // The log must end with SPLASH then STARTUP, so Change opened no screen in between.
        assertTrue(screenLog().endsWith("show SPLASH\nshow STARTUP\n"));
        assertEquals(2, TenantMgr.getInstance().getUserTenantConfig().country.id);
        assertEquals(2, TenantMgr.getInstance().getUserTenantConfig().partner.id);
        server.stop();

        // The saved partner is gone: the dialog asks for a choice, and its OK opens the country screen alone.
        data.getAsJsonArray("tenants").get(1).getAsJsonObject().getAsJsonArray("partners").get(0).getAsJsonObject()
                .addProperty("id", 3);
        // The data now gives Otherland's partner id 3, so the saved partner 2 is gone; the server
        // is restarted with that data.
        server = AppHost.serve(data);
        // Clearing the log leaves only the second launch in screenLog.
        ShadowLog.clear();
        AppHost.launch();
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000));
        // The extra second of idle time lets the dialog finish showing before its button is
        // clicked.
        AppHost.idleUntil(() -> false, 1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        assertTrue(AppHost.reaches(Type.COUNTRIES));
        AppHost.idleUntil(() -> false, 1000);
        // The exact log proves that COUNTRIES followed SPLASH directly, with no STARTUP in
        // between.
        assertEquals("show SPLASH\nshow COUNTRIES\n", screenLog());
    }

    @Test
    public void loginIsKeptForTheNextStartOnlineAndOffline() throws Exception {
        server = AppHost.startServer();
        AppHost.launchLoggedIn();
        AppHost.launch();
        // A fresh launch after a logged-in launch goes straight to HOME.
        assertTrue(AppHost.reaches(Type.HOME));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself offline; the download screen must still
        // open for the kept login.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppHost.open(AppHost.launch().get(), Type.MY_ACC_DOWNLOADS);
    }

    /** The server's data with a second country, Otherland, whose one partner has id 2. */
    static JsonObject dataWithTwoCountries() throws Exception {
        // The path is relative, so the tests must run from the directory that holds stubs/server.
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(ApiServer.DEFAULT_DATA_FILE)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The deep copy keeps the first tenant unchanged. Only the copy's first partner gets id 2;
        // any further partners in the copy keep the first tenant's ids.
        JsonObject other = data.getAsJsonArray("tenants").get(0).getAsJsonObject().deepCopy();
        other.addProperty("id", 2);
        other.addProperty("name", "Otherland");
        other.getAsJsonArray("partners").get(0).getAsJsonObject().addProperty("id", 2);
        data.getAsJsonArray("tenants").add(other);
        return data;
    }

    private static String screenLog() {
        StringBuilder text = new StringBuilder();
        // Each ScreenMgr message is followed by a newline, giving text such as "show SPLASH\nshow
        // STARTUP\n" for endsWith and equals checks.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ScreenMgr")) text.append(item.msg).append('\n');
        return text.toString();
    }
}
