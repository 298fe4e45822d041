/*
 * Lists the download folder keys handed in as Genre objects and applies the user's choice.
 * newInstance stores the list in the fragment arguments under "GenreList", and onCreate reads it
 * back for the adapter. Picking a folder different from the current one saves it in DataStore. If
 * the current screen is the downloads screen, the fragment registered under that screen's tag is
 * refreshed. The screen then always goes back.
 */
package tv.galderel.vod.fragments.menu.myAccount.myStuff;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.rvGenres.DownloadsGenreAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Genre;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

public class DownloadsGenreFilterFr extends BaseFragment {

    // Constants
    private static final String TAG = DownloadsGenreFilterFr.class.getSimpleName();

    // Variables
    private DataStore dataStore;

    private LinearLayout contentLayout;
    private RecyclerView genreRecyclerView;

    private ArrayList<Genre> genres;


    /*------------------------------------------------------------------------------------------------------*
     *------------------------------------------- CONSTRUCTOR ----------------------------------------------*
     *------------------------------------------------------------------------------------------------------*/

    public static DownloadsGenreFilterFr newInstance(ArrayList<Genre> genres) {
        DownloadsGenreFilterFr fragment = new DownloadsGenreFilterFr();
        fragment.initialize();

        Bundle args = new Bundle();
        // Keeping the list in arguments lets it survive fragment recreation, because Android
        // restores a fragment's arguments.
        args.putSerializable("GenreList", genres);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        if (getArguments() != null) {
            // Without arguments, genres stays null and that null is passed to the adapter.
            genres = (ArrayList<Genre>)getArguments().getSerializable("GenreList");
        }
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.layout_genres, container, false);
        Helper.setupRootView(rootView);
        contentLayout = (LinearLayout)rootView.findViewById(R.id.llContainer);
        contentLayout.setMotionEventSplittingEnabled(false);
        // Attaches the shared list template to contentLayout; it supplies the rvCommon view looked
        // up in onViewCreated.
        inflater.inflate(R.layout.tmpl_rv_common, contentLayout, true);
        return rootView;
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        ScreenMgr.getInstance().refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        // Screen Title
        String screenTitle = dataStore.findNameByTypeAndSlug("nav", "link", "downloads");

        // Title Bar
        screenTitle = screenTitle.toUpperCase();
        Helper.setupHeader(getActivity(), view, screenTitle, new Menu.Icon[]{Menu.Icon.IC_CLOSE});

        genreRecyclerView = (RecyclerView)view.findViewById(R.id.rvCommon);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        genreRecyclerView.setLayoutManager(layoutManager);
        genreRecyclerView.setHasFixedSize(true);
        Helper.setupRecyclerView(getActivity(), genreRecyclerView);

        DownloadsGenreAdapter adapter = new DownloadsGenreAdapter(getActivity(), genres, new DownloadsGenreAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(Genre item) {
                Log.d(TAG, "onItemClick: " + item.name);
                // Picking the folder that is already selected skips both the save and the refresh
                // and only closes the screen.
                if (!dataStore.getDownloadsFolder().contentEquals(item.name)) {
                    dataStore.setDownloadsFolder(item.name);

                    // The downloads fragment is refreshed only when ScreenMgr reports it as
                    // current, and it is found by that screen's fragment tag.
                    if (ScreenMgr.getCurrentScreen() != null && ScreenMgr.getCurrentScreen().type == ScreenMgr.Type.MY_ACC_DOWNLOADS) {
                        ((BaseFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ScreenMgr.getCurrentScreen().tag)).refresh();
                    }
                }

                // Runs for every pick, changed or not, so one tap always closes the filter.
                ScreenMgr.getInstance().goBack();
                return false;
            }
        });
        genreRecyclerView.setAdapter(adapter);

        // refresh runs here and again in onResume, so it also runs when the screen returns
        // from the background.
        ScreenMgr.getInstance().refresh();
    }
}
