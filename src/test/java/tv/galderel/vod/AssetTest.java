/*
 * Tests the asset screens and playback once logged in. Each test starts the server and logs in
 * through AppHost.launchLoggedIn. stop halts LocalPlayback, then logs out and stops the server.
 * Screens are opened by asset id through NavAssetMgr, as the lists do. What a screen shows is read
 * by walking the top fragment's view tree in collect, for texts and for buttons, which are views
 * with a click listener holding a txtFirst label. Results are checked both in the app (texts,
 * toasts, dialogs) and on the server side. The server side covers containers fetched with the
 * user's token, its log, and its recorded transactions, player events and bookmarks.
 */
package tv.galderel.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.fragments.ScreenMgr.Type;
import tv.galderel.vod.fragments.menu.myAccount.myLibrary.AddToMyPlaylistFr;
import tv.galderel.vod.mediaplayer.playback.LocalPlayback;

/** The asset screens and playback, logged in, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AssetTest {

    private ApiServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
        activity = AppHost.launchLoggedIn();
    }

    @After
    public void stop() {
        // Playback is stopped first so a test that played leaves the shared player idle for the
        // next one.
        LocalPlayback.getInstance().stop(false);
        AppHost.stop(server);
    }

    @Test
    public void eachAssetTypeOpensItsScreen() throws Exception {
        AppHost.openAsset(activity, 1, Type.MOVIE_DETAILS);
        List<String> texts = texts();
        // Each string must equal a whole TextView text, since contains on the list compares entire
        // strings.
        for (String shown : new String[]{"Harbour Lights", "2019 . 90 min", "Cast", "Ana Reyes", "Joel Park", "Directed by",
                "Tom Blake", "Genres", "Drama", "(L) Mild language", "More like this", "Paper Rockets"})
            assertTrue(shown + " in " + texts, texts.contains(shown));

        AppHost.openAsset(activity, 4, Type.MUSIC_DETAILS);
        assertTrue(texts().contains("Morning Tide"));

        AppHost.openAsset(activity, 3, Type.SHOW_DETAILS);
        assertTrue(texts().containsAll(java.util.Arrays.asList("Season 1", "Season 2")));
        // The episode list fills asynchronously, so it is given time to hold both rows before row
        // 1 is laid out and clicked.
        RecyclerView episodes = (RecyclerView) AppHost.view(activity, R.id.rvCommon);
        assertTrue(AppHost.idleUntil(() -> episodes.getAdapter().getItemCount() == 2, 5000));
        AppHost.click(AppHost.row(episodes, 1), Type.EPISODE_DETAILS);
        // The episode screen's texts arrive after the screen itself, hence the wait.
        assertTrue(AppHost.idleUntil(() -> texts().contains("Night Market 1.2")
                && texts().contains("An old craftsman makes paper lanterns by hand."), 5000));

        AppHost.openAsset(activity, 20, Type.SEASON);
        RecyclerView seasonEpisodes = (RecyclerView) AppHost.view(activity, R.id.rvEpisode);
        // Rows of this list are TextViews themselves, so their text is read from the row directly.
        assertEquals("The Noodle Stall", ((TextView) AppHost.row(seasonEpisodes, 0)).getText().toString());
        assertEquals("The Lantern Maker", ((TextView) AppHost.row(seasonEpisodes, 1)).getText().toString());
    }

    @Test
    public void favouriteIsHeldByTheServer() throws Exception {
        AppHost.openAsset(activity, 2, Type.MOVIE_DETAILS);
        assertTrue(button("Add to my favourites").performClick());
        assertTrue(AppHost.idleUntil(() -> "Added to your favourites.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The favourite is checked on the server's side, not only by the toast.
        assertTrue(AppHost.get(server, "api/account/containers/favorites").contains("\"name\":\"Paper Rockets\""));
    }

    @Test
    public void assetGoesIntoANewPlaylistThenAnExistingOne() throws Exception {
        AppHost.openAsset(activity, 1, Type.MOVIE_DETAILS);
        RecyclerView playlists = openPlaylists();
        // An empty title is sent as typed; the server refuses it and the list stays as it was.
        createPlaylist(playlists, "");
        // createPlaylist closes the title dialog first; the refusal then arrives as a second
        // dialog.
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertEquals("Title is required.", AppHost.closeDialog());
        // Row 0 is the entry that creates a playlist, so a count of 1 means no playlist was added.
        assertEquals(1, playlists.getAdapter().getItemCount());
        createPlaylist(playlists, "Sunday");
        // The new playlist shows up as row 1, after the create entry.
        assertTrue(AppHost.idleUntil(() -> playlists.getAdapter().getItemCount() == 2, 5000));
        assertTrue(AppHost.row(playlists, 1).performClick());
        assertTrue(AppHost.idleUntil(() -> "Added to the playlist.".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // Going back leaves the overlay and the asset, so another asset can be opened fresh.
        ScreenMgr.getInstance().goBack();
        AppHost.openAsset(activity, 2, Type.MOVIE_DETAILS);
        RecyclerView existing = openPlaylists();
        assertEquals("Sunday", ((TextView) AppHost.row(existing, 1)).getText().toString());
        // The toast from the first add has the same text; resetting stops it from satisfying the
        // wait.
        ShadowToast.reset();
        assertTrue(AppHost.row(existing, 1).performClick());
        assertTrue(AppHost.idleUntil(() -> "Added to the playlist.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        String held = AppHost.get(server, "api/account/containers/playlists");
        assertTrue(held, held.contains("\"title\":\"Sunday\"") && held.contains("Harbour Lights") && held.contains("Paper Rockets"));
        // The refused empty title appears in the server log as a 400 on the playlists POST.
        assertTrue(server.log.contains("POST /api/account/containers/playlists 400"));
    }

    @Test
    public void addsAnsweredAfterTheScreenIsLeftAreKeptAndConfirmed() throws Exception {
        // Each pair is an asset id and the screen it must open, covering three kinds of detail
        // screen.
        for (Object[] screen : new Object[][]{{1, Type.MOVIE_DETAILS}, {4, Type.MUSIC_DETAILS}, {31, Type.EPISODE_DETAILS}}) {
            AppHost.openAsset(activity, (int) screen[0], (Type) screen[1]);
            // The tap is answered only after its screen is gone, and the add must still be held by
            // the server.
            leaveAtOnce(button("Add to my favourites"), "Added to your favourites.");
        }
        String held = AppHost.get(server, "api/account/containers/favorites");
        // All three favourites must be held by the server, though each screen was left before its
        // answer.
        assertTrue(held, held.contains("Harbour Lights") && held.contains("Morning Tide") && held.contains("Night Market 1.2"));

        AppHost.openAsset(activity, 2, Type.MOVIE_DETAILS);
        RecyclerView playlists = openPlaylists();
        createPlaylist(playlists, "Sunday");
        assertTrue(AppHost.idleUntil(() -> playlists.getAdapter().getItemCount() == 2, 5000));
        leaveAtOnce(AppHost.row(playlists, 1), "Added to the playlist.");
        assertTrue(AppHost.get(server, "api/account/containers/playlists").contains("Paper Rockets"));
    }

    @Test
    public void assetScreensPollTheDownloadsOnceWhateverBuildsTheirViewAgain() throws Exception {
        // refresh and the pending transactions rebuild the view; the count must stay 1, so
        // rebuilding must not post a second run of the poll.
        for (Object[] screen : new Object[][]{{31, Type.EPISODE_DETAILS}, {1, Type.MOVIE_DETAILS}}) {
            AppHost.openAsset(activity, (int) screen[0], (Type) screen[1]);
            ((BaseFragment) AppHost.top(activity)).refresh();
            activity.getSupportFragmentManager().executePendingTransactions();
            assertEquals(1, polls(AppHost.top(activity)));
        }
        // Detached and attached again, as the retained movie screen is across a configuration change.
        Fragment movie = AppHost.top(activity);
        // commitNow runs each transaction at once, so the fragment is detached and attached again
        // before the count is taken.
        activity.getSupportFragmentManager().beginTransaction().remove(movie).commitNow();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.flScreens, movie).commitNow();
        assertEquals(1, polls(movie));
    }

    @Test
    public void playlistScreenRecreatedByTheSystemStillAddsItsAsset() throws Exception {
        AppHost.openAsset(activity, 1, Type.MOVIE_DETAILS);
        RecyclerView playlists = openPlaylists();
        createPlaylist(playlists, "Sunday");
        assertTrue(AppHost.idleUntil(() -> playlists.getAdapter().getItemCount() == 2, 5000));
        // As the system makes it again: from its class name and its arguments.
        Fragment recreated = Fragment.instantiate(activity, AddToMyPlaylistFr.class.getName(), AppHost.top(activity).getArguments());
        activity.getSupportFragmentManager().beginTransaction().add(R.id.flScreens, recreated).commitNow();
        // Row 1 is the playlist made above, read back by the recreated screen from the server.
        assertTrue(AppHost.row((RecyclerView) recreated.getView().findViewById(R.id.rvContainer), 1).performClick());
        assertTrue(AppHost.idleUntil(() -> "Added to the playlist.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(AppHost.get(server, "api/account/containers/playlists").contains("Harbour Lights"));
    }

    @Test
    public void shareSendsTheAssetsLink() throws Exception {
        AppHost.openAsset(activity, 1, Type.MOVIE_DETAILS);
        assertTrue(button("Share").performClick());
        // The shadow records started intents instead of launching them.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(server.getBaseUrl() + "web/search/1/harbour-lights", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void subscribingIsAnsweredUnpaidAndNothingPlays() throws Exception {
        AppHost.openAsset(activity, 1, Type.MOVIE_DETAILS);
        // Without an entitlement there is no Watch button.
        assertNull(button("Watch"));
        AppHost.click(button("Subscribe now"), null);
        assertEquals("The payment was not made: this server takes no payments.", AppHost.closeDialog());
        // The server recorded the purchase attempt with AssetId 10, not the movie's own id of 1.
        assertEquals("10", server.transactions.get(0).get("AssetId"));
        assertFalse(LocalPlayback.getInstance().isPlaying());
        assertTrue(server.playerEvents.isEmpty());
    }

    @Test
    public void entitledAssetPlaysAndTheServerRecordsIt() throws Exception {
        // Entitling the user on the server makes Watch available.
        server.entitle("viewer@example.com", 1);
        AppHost.openAsset(activity, 1, Type.MOVIE_DETAILS);
        assertTrue(button("Watch").performClick());
        // Playback and the server's play event and play bookmark come in separately, so all three
        // are waited for together.
        assertTrue(AppHost.idleUntil(() -> LocalPlayback.getInstance().isPlaying() && has(server.playerEvents, "EventType", "play")
                && has(server.bookmarks, "Type", "play"), 10000));
        // The newest event is taken from the end of the list.
        Map<String, String> event = server.playerEvents.get(server.playerEvents.size() - 1);
        assertEquals("1", event.get("AssetId"));
        assertEquals("main", event.get("VideoRole"));
    }

    @Test
    public void searchReturnsTheMatchingAssets() throws Exception {
        // The search reads its query from DataStore, so it is set before newSearch runs.
        DataStore.getInstance().setSearchParams("night market", 0);
        final List<String> found = new ArrayList<>();
        NavAssetMgr.getInstance().newSearch(results -> {
            for (Asset asset : results)
                found.add(asset.name);
        });
        assertTrue(AppHost.idleUntil(() -> !found.isEmpty(), 5000));
        // assertEquals on lists checks the order of the results as well.
        assertEquals(java.util.Arrays.asList("Night Market", "Night Market: Season 1", "Night Market: Season 2",
                "Night Market 1.1", "Night Market 1.2", "Night Market 2.1"), found);
    }

    /** ADD_TO_MY_PLAYLIST, an overlay over the asset screen. */
    private RecyclerView openPlaylists() throws Exception {
        assertTrue(button("Add to my playlist").performClick());
        // The overlay's list appears asynchronously after the tap.
        assertTrue(AppHost.idleUntil(() -> AppHost.view(activity, R.id.rvContainer) != null, 5000));
        return (RecyclerView) AppHost.view(activity, R.id.rvContainer);
    }

    /** Taps, and leaves the screen before the server answers; the answer's toast still shows. */
    private void leaveAtOnce(View view, String toast) throws Exception {
        ShadowToast.reset();
        assertTrue(view.performClick());
        ScreenMgr.getInstance().goBack();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(AppHost.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** How many runs of the screen's download polling the main looper holds. */
    private static int polls(Fragment screen) {
        // The screen's private poll Runnable, fetched by reflection so its identity can be
        // compared.
        Object poll = ReflectionHelpers.getField(screen, "refreshRunnable");
        int count = 0;
        // Walks the looper queue's private linked list of pending messages and counts those whose
        // callback is that same Runnable instance.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next"))
            if (m.getCallback() == poll)
                count++;
        return count;
    }

    private void createPlaylist(RecyclerView playlists, String title) throws Exception {
        // Row 0 opens a title dialog; a null expected screen waits for that new dialog to show.
        AppHost.click(AppHost.row(playlists, 0), null);
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.etDialogInput)).setText(title);
        input.findViewById(R.id.btnDialogPositive).performClick();
        // The dialog must be gone before the server's answer is checked.
        assertTrue(AppHost.idleUntil(() -> !input.isShowing(), 5000));
    }

    /** The texts on the top screen. */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Passing null for buttons collects texts only.
        collect(AppHost.top(activity).getView(), texts, null);
        return texts;
    }

    /** The button (a view with a click listener) whose label is the text, or null. */
    private View button(String label) {
        List<View> found = new ArrayList<>();
        // The texts collected here are thrown away; only the buttons are wanted.
        collect(AppHost.top(activity).getView(), new ArrayList<String>(), found);
        for (View view : found)
            if (((TextView) view.findViewById(R.id.txtFirst)).getText().toString().equals(label))
                return view;
        // The buttons are checked in tree order, parents before children, and the first whose
        // txtFirst text equals the label is returned.
        return null;
    }

    private static void collect(View view, List<String> texts, List<View> buttons) {
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        // findViewById also finds a txtFirst deeper inside, so both an outer and an inner
        // clickable view can be added; button returns the first of them.
        if (buttons != null && view.hasOnClickListeners() && view.findViewById(R.id.txtFirst) != null)
            buttons.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts, buttons);
    }

    private static boolean has(List<Map<String, String>> records, String field, String value) {
        // Holds the list's lock while iterating, since the list is shared with the server.
        synchronized (records) {
            for (Map<String, String> record : records)
                if (value.equals(record.get(field)))
                    return true;
        }
        return false;
    }
}
