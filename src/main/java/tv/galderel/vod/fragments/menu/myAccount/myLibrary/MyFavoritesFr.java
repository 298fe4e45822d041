/*
 * Shows the user's favorites from DataStore in a list that can be filtered by text, opened by
 * tapping a row, or reordered by dragging in edit mode. The adapter works on its own ArrayList, so
 * drags change only that list until Done sends it through AccountMgr.saveList. Edit, Cancel and
 * Done switch the action bar between the search layout and the Cancel/Done layout and toggle the
 * adapter's edit mode. Cancel, and Done after a successful save, both rebuild the list from
 * DataStore. A failed save leaves the screen in edit mode.
 */
package tv.galderel.vod.fragments.menu.myAccount.myLibrary;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.common.ContainerAdapter;
import tv.galderel.vod.components.common.ContainerDragHelper;
import tv.galderel.vod.components.customViews.EmptyRecyclerView;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvMyLibrary.MyFavoritesAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;

/**
 * My Favorites Screen
 *
 * Lists the user's favorites. The list can be filtered, and in edit mode it can be reordered
 * by dragging, but a new order is kept only when Done is saved successfully.
 */
public class MyFavoritesFr extends BaseFragment {

    private static final String tag = MyFavoritesFr.class.getSimpleName();

    /**
     * Set in onCreate. The Cancel and Done handlers read it again to rebuild the list.
     */
    private DataStore dataStore;
    private EmptyRecyclerView emptyRecyclerView;

    /**
     * Get new instance of MyFavoritesFr
     */
    public static MyFavoritesFr newInstance() {
        MyFavoritesFr fr = new MyFavoritesFr();
        fr.initialize();
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate");
        this.dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(tag, "onCreateView");
        // Generic container layout. It must hold the recycler, empty view, search view, edit
        // button and Cancel/Done bar that onViewCreated looks up, or those lookups fail.
        return inflater.inflate(R.layout.tmpl_rv_container, container, false);
    }

    @Override
    public void onDetach() {
        Log.d(tag, "onDetach");
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");
        // Refreshes on every resume, as well as at the end of onViewCreated.
        ScreenMgr.getInstance().refresh();
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {

        Log.d(tag, "onViewCreated");

        // RecyclerView
        this.emptyRecyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.rvContainer);
        this.emptyRecyclerView.setHasFixedSize(true);

        // Empty View
        View emptyView = rootView.findViewById(R.id.rvContainerEmptyView);
        // update empty view
        TextViewBody txtMsg = (TextViewBody) emptyView.findViewById(R.id.txtMsgNoItem);
        txtMsg.setText(this.dataStore.translateString("_msg_my_favorites_no_item_"));
        this.emptyRecyclerView.setEmptyView(emptyView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        this.emptyRecyclerView.setLayoutManager(layoutManager);

        // List of favorite assets
        final MyFavoritesAdapter adapter = new MyFavoritesAdapter(new ArrayList<>(this.dataStore.getFavouriteAssets()));
        adapter.setEditMode(false);

        // Click List
        adapter.setOnItemClickListener(new ContainerAdapter.OnItemClickListener<Asset>() {

            @Override
            public boolean onCreateItemClick() {
                Log.d(tag, "onCreateItemClick");
                return false;
            }

            @Override
            public boolean onViewItemClick(Asset item) {
                Log.d(tag, "onViewItemClick: " + item.title);
                // Opens the tapped asset, passing the container type, playlist id and position
                // stored on the item, with null as the second argument.
                NavAssetMgr.getInstance().loadAssetOrOffline(item.id, null, item.getContainerType(), item.getContainerPlaylistId(), item.getContainerPosition());
                return false;
            }
        });

        // Drag n Drop
        ItemTouchHelper.Callback callback = new ContainerDragHelper(adapter);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        adapter.setItemTouchHelper(itemTouchHelper);

        this.emptyRecyclerView.setAdapter(adapter);
        // Attached after setAdapter, so drags act on rows bound by this adapter.
        itemTouchHelper.attachToRecyclerView(this.emptyRecyclerView);

        // SearchView
        final SearchView searchView = (SearchView) rootView.findViewById(R.id.searchView);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                // Filters as the user types. Pressing Edit also lands here with an empty string
                // when it clears the query.
                adapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling.
                return false;
            }
        });

        // Action Bar
        final View searchLayout = rootView.findViewById(R.id.layoutSearchEdit);
        searchLayout.setVisibility(View.VISIBLE);

        // cancel done layout
        final View cancelDoneLayout = rootView.findViewById(R.id.layoutCancelDone);
        // The screen starts out of edit mode, with only the search layout visible.
        cancelDoneLayout.setVisibility(View.GONE);

        // edit button
        Button editButton = (Button) rootView.findViewById(R.id.editBtn);
        editButton.setTextColor(UIConfigMgr.getInstance().getColors().textColor);
        editButton.setText(this.dataStore.translateString("_Edit_"));
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d(tag, "onEditButtonClick");
                // Hiding the search layout while editing keeps the filter from changing the list
                // during a drag.
                searchLayout.setVisibility(View.GONE);
                cancelDoneLayout.setVisibility(View.VISIBLE);
                // Clearing the query with submit set fires onQueryTextChange with an empty string.
                // That resets the filter, so the whole list is in place before reordering starts.
                searchView.setQuery("", true);

                adapter.setEditMode(true);
                // Rebinds every row so each one redraws in edit mode.
                adapter.notifyDataSetChanged();
            }
        });

        // cancel button
        Button cancelButton = (Button) rootView.findViewById(R.id.cancelBtn);
        cancelButton.setTextColor(UIConfigMgr.getInstance().getColors().textColor);
        cancelButton.setText(this.dataStore.translateString("_Cancel_"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d(tag, "onCancelButtonClick");
                searchLayout.setVisibility(View.VISIBLE);
                cancelDoneLayout.setVisibility(View.GONE);

                // Discards any drag by rebuilding the list from DataStore. Nothing is sent to
                // AccountMgr.
                adapter.setItems(new ArrayList<>(dataStore.getFavouriteAssets()));
                adapter.setEditMode(false);
                adapter.notifyDataSetChanged();
            }
        });

        // done button
        Button doneButton = (Button) rootView.findViewById(R.id.doneBtn);
        doneButton.setTextColor(UIConfigMgr.getInstance().getColors().textColor);
        doneButton.setText(this.dataStore.translateString("_Done_"));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d(tag, "onDoneButtonClick");

                // Saves the adapter's current items under "favorites", whether or not they were
                // reordered.
                AccountMgr.getInstance().saveList("favorites", adapter.getItems(),
                        new AccountMgr.OnTaskCompleted() {
                            @Override
                            public void onTaskCompleted(boolean success) {

                                // On failure nothing changes. The screen stays in edit mode with
                                // the dragged order, so the user can press Done again or Cancel.
                                if (success) {
                                    searchLayout.setVisibility(View.VISIBLE);
                                    cancelDoneLayout.setVisibility(View.GONE);

                                    // The list is rebuilt from DataStore rather than kept from the
                                    // adapter, so after saving the screen shows whatever DataStore
                                    // then holds.
                                    adapter.setItems(new ArrayList<>(dataStore.getFavouriteAssets()));
                                    adapter.setEditMode(false);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
            }
        });

        ScreenMgr.getInstance().refresh();

    }

}
