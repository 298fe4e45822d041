/*
 * Checks the library screens under Robolectric against a local ApiServer, with a new server and a
 * logged-in MainActivity for each test. Data comes either from the server's own records or from
 * AccountMgr calls, which await turns into blocking steps. Screens are reached with AppHost.open,
 * and lists are read back as their titles in order. Saved changes are confirmed both in DataStore
 * and by fetching the server's copy of the record.
 */
package tv.galderel.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import apiserver.ApiServer;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.common.ContainerAdapter;
import tv.galderel.vod.components.common.ContainerDragHelper;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.fragments.ScreenMgr.Type;
import tv.galderel.vod.fragments.menu.myAccount.myLibrary.MyFavoritesFr;
import tv.galderel.vod.fragments.menu.myAccount.myLibrary.MyPlaylistsFr;

/** The library screens (my library, recordings, the playlist and rented/owned grids), opened from HOME. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private ApiServer server;
    private MainActivity activity;

    /**
     * Runs before each test, so every test gets a fresh server and activity.
     */
    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
        activity = AppHost.launchLoggedIn();
    }

    @After
    public void stop() {
        AppHost.stop(server);
    }

    @Test
    public void libraryListsTheServersPlaylistsAndFavouritesAndSavesTheirNewOrder() throws Exception {
        // Creates playlist Weekend with assets 1 and 3. The list is wrapped in a mutable
        // ArrayList.
        await(done -> AccountMgr.getInstance().createPlaylist("Weekend", new ArrayList<>(Arrays.asList(1, 3)), done));
        // Favourites are added in the order 1, 2, 4, which is the order the tab then shows them
        // in.
        for (int id : new int[]{1, 2, 4})
            await(done -> AccountMgr.getInstance().addToList("favorites", id, done));
        AppHost.open(activity, Type.MY_ACC_LIBRARY);
        Fragment library = AppHost.top(activity);
        // The library's two pages are child fragments. Waiting until both exist keeps page() from
        // returning null.
        assertTrue(AppHost.idleUntil(() -> library.getChildFragmentManager().getFragments().size() == 2, 5000));
        assertEquals(Arrays.asList("Weekend"), titles(list(page(library, MyPlaylistsFr.class))));

        ((TabLayout) AppHost.view(activity, R.id.tabLayout)).getTabAt(1).select();
        assertEquals(1, ((ViewPager) AppHost.view(activity, R.id.viewPager)).getCurrentItem());
        Fragment favourites = page(library, MyFavoritesFr.class);
        RecyclerView list = list(favourites);
        assertEquals(Arrays.asList("Harbour Lights", "Paper Rockets", "Morning Tide"), titles(list));

        // Edit: Morning Tide is dragged to the top, Paper Rockets swiped away; Done saves.
        assertTrue(favourites.getView().findViewById(R.id.editBtn).performClick());
        // Drives the drag helper directly instead of touch events. onMove from position 2 to 0
        // gives Morning Tide, Harbour Lights, Paper Rockets, and swiping position 2 then removes
        // Paper Rockets.
        ContainerDragHelper drag = new ContainerDragHelper((ContainerAdapter<?, ?>) list.getAdapter());
        drag.onMove(list, AppHost.holder(list, 2), AppHost.holder(list, 0));
        drag.onSwiped(AppHost.holder(list, 2), ItemTouchHelper.START);
        assertEquals(Arrays.asList("Morning Tide", "Harbour Lights"), titles(list));
        assertTrue(favourites.getView().findViewById(R.id.doneBtn).performClick());
        // Done must save: DataStore holds two favourites once the save completes.
        assertTrue(AppHost.idleUntil(() -> DataStore.getInstance().getFavouriteAssets().size() == 2, 5000));
        String held = AppHost.get(server, "api/account/containers/favorites");
        // The server's copy must list Morning Tide before Harbour Lights and must not contain
        // Paper Rockets. The fetched body is the failure message.
        assertTrue(held, held.indexOf("Morning Tide") < held.indexOf("Harbour Lights") && !held.contains("Paper Rockets"));
        assertEquals(Arrays.asList("Morning Tide", "Harbour Lights"), titles(list));
    }

    @Test
    public void recordingsShowTheQuotaAndARecordingOpensItsAsset() throws Exception {
        AppHost.open(activity, Type.MY_ACC_RECORDINGS);
        // The quota adds up: 10:00:00 total minus 1:55:30 used leaves 8:04:30.
        assertEquals("10:00:00", AppHost.text(activity, R.id.txtTotal));
        assertEquals("1:55:30", AppHost.text(activity, R.id.txtUsed));
        assertEquals("8:04:30", AppHost.text(activity, R.id.txtRemaining));
        RecyclerView recordings = (RecyclerView) AppHost.view(activity, R.id.rvCommon);
        assertEquals(Arrays.asList("Harbour Lights", "The Noodle Stall"), titles(recordings));
        // Tapping the first recording must open movie details.
        AppHost.click(AppHost.holder(recordings, 0).itemView, Type.MOVIE_DETAILS);
    }

    @Test
    public void playlistAndRentedOwnedGridsPageInMoreAsTheyScrollAndATitleOpens() throws Exception {
        for (Type type : new Type[]{Type.MY_ACC_PLAYLIST, Type.MY_ACC_RENTED_OWNED}) {
            AppHost.open(activity, type);
            RecyclerView grid = (RecyclerView) AppHost.view(activity, R.id.rvPosterGrid);
            // Each grid shows a first page of 20. Scrolling to the end brings the rest: 22 for the
            // playlist and 21 for rented/owned, with Ember Street last.
            assertEquals(20, grid.getAdapter().getItemCount());
            int total = type == Type.MY_ACC_PLAYLIST ? 22 : 21;
            scrollToEnd();
            assertTrue(AppHost.idleUntil(() -> grid.getAdapter().getItemCount() == total, 10000));
            assertEquals("Ember Street", titles(grid).get(total - 1));
            AppHost.click(AppHost.holder(grid, total - 1).itemView, Type.MOVIE_DETAILS);
            // Two goBack calls leave the details screen and then the grid before the next type is
            // opened.
            ScreenMgr.getInstance().goBack();
            ScreenMgr.getInstance().goBack();
        }
    }

    @Test
    public void pagingGoesOnAfterAFailedPage() throws Exception {
        for (Type type : new Type[]{Type.MY_ACC_PLAYLIST, Type.MY_ACC_RENTED_OWNED}) {
            AppHost.open(activity, type);
            // The server is stopped after the first page, so the next page request fails.
            server.stop();
            View loading = AppHost.view(activity, R.id.loadingPanel);
            scrollToEnd();
            // Loading shows as soon as the end is reached and hides once the failed request
            // returns.
            assertEquals(View.VISIBLE, loading.getVisibility());
            assertTrue(AppHost.idleUntil(() -> loading.getVisibility() == View.GONE, 10000));
            // Scrolling up and back down must start a new request, so one failure does not end
            // paging.
            AppHost.view(activity, R.id.scrollView).scrollTo(0, 0);
            scrollToEnd();
            assertEquals(View.VISIBLE, loading.getVisibility());
            ScreenMgr.getInstance().goBack();
            // Restarted so the next type can load its first page.
            server.start();
        }
    }

    /** Waits for the account call to succeed. */
    private static void await(Consumer<AccountMgr.OnTaskCompleted> call) throws Exception {
        // The lambda sets its flag through an array element. A failed call leaves the flag false,
        // so the wait times out and the assert fails.
        final boolean[] done = {false};
        call.accept(success -> done[0] = success);
        assertTrue(AppHost.idleUntil(() -> done[0], 5000));
    }

    private void scrollToEnd() throws Exception {
        View scrollView = AppHost.view(activity, R.id.scrollView);
        // Waits until the view has a height, then scrolls by a large offset meant to reach the
        // bottom.
        assertTrue(AppHost.idleUntil(() -> scrollView.getHeight() > 0, 5000));
        scrollView.scrollTo(0, 100000);
    }

    private static Fragment page(Fragment library, Class<?> type) {
        // Returns the first child fragment of the given class, or null if there is none.
        for (Fragment fragment : library.getChildFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return fragment;
        return null;
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.rvContainer);
    }

    /** The titles the list shows, in order. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Reads the text1 label of each item the adapter counts, in position order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(((TextView) AppHost.holder(list, i).itemView.findViewById(android.R.id.text1)).getText().toString());
        return titles;
    }
}
