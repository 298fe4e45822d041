/*
 * My Library's playlists page. It reuses the shared list template, hides that template's search
 * and cancel/done bars, and fills the list from DataStore's playlists through MyPlaylistsAdapter.
 * An empty-view message is set up for when there are no playlists.
 */
package tv.galderel.vod.fragments.menu.myAccount.myLibrary;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.galderel.vod.R;
import tv.galderel.vod.components.customViews.EmptyRecyclerView;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvMyLibrary.MyPlaylistsAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.utilities.Helper;

/** My Library's playlists page (page 0 of MyLibraryPagerAdapter): the user's playlists, or its empty text. */
public class MyPlaylistsFr extends BaseFragment {

    public static MyPlaylistsFr newInstance() {
        MyPlaylistsFr fr = new MyPlaylistsFr();
        fr.initialize();
        return fr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared template also holds the search and action bars, which onViewCreated hides.
        return inflater.inflate(R.layout.tmpl_rv_container, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        DataStore dataStore = DataStore.getInstance();
        // This page has no search or editing, so both bars are hidden before the list is set up.
        rootView.findViewById(R.id.layoutSearchEdit).setVisibility(View.GONE);
        rootView.findViewById(R.id.layoutCancelDone).setVisibility(View.GONE);

        EmptyRecyclerView list = rootView.findViewById(R.id.rvContainer);
        View emptyView = rootView.findViewById(R.id.rvContainerEmptyView);
        ((TextViewBody) emptyView.findViewById(R.id.txtMsgNoItem)).setText(dataStore.translateString("_msg_my_playlists_no_item_"));
        list.setEmptyView(emptyView);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list is read from DataStore once, when the view is built; later changes show only
        // after the view is built again, for example through refresh.
        list.setAdapter(new MyPlaylistsAdapter(Helper.copyList(dataStore.getMyPlaylists())));
    }
}
