package tv.galderel.vod;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodService;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.fragments.ScreenMgr;

/** The host's part of a start: the server replacement, the bound service, and the main looper turning. */
public final class AppHost {
    public static final int PORT = 8517;

    private AppHost() {
    }

    public static ApiServer startServer() throws Exception {
        ApiServer server = new ApiServer(PORT, ApiServer.DEFAULT_DATA_FILE);
        server.start();
        return server;
    }

    /** Starts the server replacement on the data, written to a temporary data file. */
    public static ApiServer serve(JsonObject data) throws Exception {
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        ApiServer server = new ApiServer(PORT, file.getPath());
        server.start();
        return server;
    }

    /** The tests' @After: logs out and stops the server. */
    public static void stop(ApiServer server) {
        AuthMgr.getInstance().reset();
        server.stop();
    }

    /** Launches MainActivity with DeodService's own binder registered, as a device would bind it. */
    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DeodService.class),
                Robolectric.setupService(DeodService.class).onBind(null));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Turns the main looper, its clock going on with the real one, until the condition holds or the time is up. */
    public static boolean idleUntil(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    public static ScreenMgr.Type screen() {
        return ScreenMgr.getCurrentScreen() == null ? null : ScreenMgr.getCurrentScreen().type;
    }

    public static boolean reaches(final ScreenMgr.Type type) throws Exception {
        return idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen() == type;
            }
        }, 15000);
    }

    /** The screen on top. */
    public static Fragment top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** The view of the screen on top. */
    public static View view(FragmentActivity activity, int id) {
        return top(activity).getView().findViewById(id);
    }

    public static String text(FragmentActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    public static void type(FragmentActivity activity, int id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    /** Clicks, then waits for the expected screen, or with null for a dialog. */
    public static void click(View view, final ScreenMgr.Type expected) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(view.performClick());
        assertTrue(expected != null ? reaches(expected) : idleUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing(), 15000));
    }

    /** The message of the dialog shown, which its OK closes. */
    public static String closeDialog() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.txtDialogMessage)).getText().toString();
        dialog.findViewById(R.id.btnDialogPositive).performClick();
        idleUntil(() -> !dialog.isShowing(), 1000);
        return message;
    }

    /** From the start screen, logs in on the login screen; expected is HOME, or null for a refusal. */
    public static void logIn(FragmentActivity activity, String username, String password, ScreenMgr.Type expected) throws Exception {
        if (screen() != ScreenMgr.Type.LOGIN)
            click(activity.findViewById(R.id.rlBtnLogin), ScreenMgr.Type.LOGIN);
        type(activity, R.id.etUsername, username);
        type(activity, R.id.etPassword, password);
        click(view(activity, R.id.tmplRlButton), expected);
    }

    /** Launches the app and logs in as the data file's account; the test's @After calls stop(server). */
    public static MainActivity launchLoggedIn() throws Exception {
        MainActivity activity = launch().get();
        assertTrue(reaches(ScreenMgr.Type.STARTUP));
        logIn(activity, "viewer@example.com", "popcorn", ScreenMgr.Type.HOME);
        return activity;
    }

    /** Opens the screen from its HOME entry. */
    public static void open(FragmentActivity activity, ScreenMgr.Type type) throws Exception {
        assertTrue(reaches(ScreenMgr.Type.HOME));
        ListView entries = activity.findViewById(R.id.lvHome);
        String label = DataStore.getInstance().translateString("_" + type + "_");
        for (int i = 0; i < entries.getCount(); i++)
            if (label.equals(entries.getItemAtPosition(i)))
                entries.performItemClick(null, i, 0);
        assertTrue(reaches(type));
        idleUntil(() -> false, 300);
    }

    /** Opens the asset as the lists do, and waits for its screen. */
    public static void openAsset(FragmentActivity activity, int assetId, ScreenMgr.Type expected) throws Exception {
        final ScreenMgr.Screen before = ScreenMgr.getCurrentScreen();
        NavAssetMgr.getInstance().loadAsset(assetId);
        assertTrue(idleUntil(() -> ScreenMgr.getCurrentScreen() != before && screen() == expected, 15000));
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(idleUntil(() -> top(activity).getView() != null, 5000));
    }

    /** The row at the position, once the list has laid it out. */
    public static View row(RecyclerView list, int position) {
        return holder(list, position).itemView;
    }

    /** The holder of the row at the position, once the list has laid it out. */
    public static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The server's answer to the logged-in user's GET. */
    public static String get(ApiServer server, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + AuthMgr.getInstance().getToken().accessToken);
        try (InputStream in = connection.getInputStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }
}
