/*
 * Shows the user's playlists in a filterable list with a create row, and adds the asset given to
 * newInstance to whichever playlist is tapped. The asset travels through the fragment arguments:
 * setAsset writes it under the "Asset" key and onCreate reads it back into the field that
 * onViewCreated's listeners use. Creating a playlist opens a name dialog and, on success, refills
 * the adapter from DataStore. Adding goes through AccountMgr and reports success with a toast.
 * Neither path shows a message on failure.
 */
package tv.galderel.vod.fragments.menu.myAccount.myLibrary;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.common.ContainerAdapter;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.EmptyRecyclerView;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvMyLibrary.MyPlaylistsAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

/**
 * Add To My Playlist Screen
 *
 * Screen listing the user's playlists so the asset passed to newInstance can be added to one
 * of them, with a row at the top for creating a new playlist.
 */
public class AddToMyPlaylistFr extends BaseFragment {

    final static String tag = AddToMyPlaylistFr.class.getSimpleName();

    /**
     * DataStore singleton, set in onCreate. It supplies the playlists and every translated string
     * here, so it must be set before onViewCreated runs.
     */
    DataStore dataStore;
    private EmptyRecyclerView emptyRecyclerView;
    /**
     * Asset being added. setAsset sets it first, then onCreate reassigns it from the arguments, so
     * the id used in onViewItemClick comes from the bundle.
     */
    Asset asset;

    /**
     * Get new instance of AddToMyPlaylistFr
     */
    public static AddToMyPlaylistFr newInstance(Asset asset) {
        AddToMyPlaylistFr fr = new AddToMyPlaylistFr();
        // setAsset writes into getArguments(), so the arguments bundle has to exist before the
        // next call.
        fr.initialize();
        // The asset is kept in a field and in the fragment arguments, which a fragment recreated by
        // the system gets back. It is the one added to whichever playlist is tapped.
        fr.setAsset(asset);
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate");
        this.dataStore = DataStore.getInstance();
        // The key must match the one setAsset writes. If the key is missing, getSerializable
        // returns null and asset is null.
        this.asset = (Asset) getArguments().getSerializable("Asset");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(tag, "onCreateView");
        View view = inflater.inflate(R.layout.layout_add_to_my_playlist, container, false);
        Helper.setupRootView(view);
        return view;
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
        // Refreshes the screen manager on every resume, not only once at the end of onViewCreated.
        ScreenMgr.getInstance().refresh();
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {

        Log.d(tag, "onViewCreated");

        // Set Toolbar
        String title = this.dataStore.translateString("_My_Playlists_").toUpperCase();
        // The header carries only a close icon, since this screen never enters edit mode.
        Helper.setupHeader(getActivity(), rootView, title, new Menu.Icon[]{Menu.Icon.IC_CLOSE});

        // RecyclerView
        this.emptyRecyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.rvContainer);
        this.emptyRecyclerView.setHasFixedSize(true);

        // Empty View
        View emptyView = rootView.findViewById(R.id.rvContainerEmptyView);
        // update empty view
        TextViewBody txtMsg = (TextViewBody) emptyView.findViewById(R.id.txtMsgNoItem);
        txtMsg.setText(dataStore.translateString("_msg_my_playlists_no_item_"));
        this.emptyRecyclerView.setEmptyView(emptyView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        this.emptyRecyclerView.setLayoutManager(layoutManager);

        // The adapter gets the list returned by Helper.copyList rather than the DataStore list
        // itself. The same call is repeated after a playlist is created.
        final MyPlaylistsAdapter adapter = new MyPlaylistsAdapter(Helper.copyList(this.dataStore.getMyPlaylists()));
        adapter.setEditMode(false);
        // Enables the create row, whose clicks arrive in onCreateItemClick below rather than in
        // onViewItemClick.
        adapter.setCreateItem(true, dataStore.translateString("_Create_Playlist_"));
        adapter.setOnItemClickListener(new ContainerAdapter.OnItemClickListener<Asset>() {

            @Override
            public boolean onCreateItemClick() {
                Log.d(tag, "onCreateItemClick");

                final CustomAlertDialog alert = new CustomAlertDialog(getActivity());
                alert.setTitle(dataStore.translateString("_Create_Playlist_"));
                alert.setInputText("");
                alert.setNegativeButtonText(dataStore.translateString("_Cancel_"));
                alert.setPositiveButtonText(dataStore.translateString("_Save_"));
                final Dialog dialog = alert.getDialog();

                alert.setNegativeButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(tag, "negative click");
                        dialog.cancel();
                    }
                });

                alert.setPositiveButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(tag, "positive click");
                        // Sends the typed name as it stands, with null passed through as the
                        // second argument.
                        AccountMgr.getInstance().createPlaylist(alert.getInputText(), null,
                                new AccountMgr.OnTaskCompleted() {
                                    @Override
                                    public void onTaskCompleted(boolean success) {

                                        // On success the adapter is refilled from DataStore so the
                                        // new playlist appears. On failure the list is left as it
                                        // was.
                                        if (success) {
                                            adapter.setItems(Helper.copyList(dataStore.getMyPlaylists()));
                                            adapter.notifyDataSetChanged();
                                        }
                                        // Runs after either outcome, so the dialog closes whether
                                        // or not the playlist was created.
                                        dialog.cancel();
                                    }
                                });
                    }
                });

                // Asks for the soft keyboard to appear with the dialog so the name can be typed at
                // once. It is set on the window before show().
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();

                return false;
            }

            @Override
            public boolean onViewItemClick(Asset item) {

                Log.d(tag, "onViewItemClick: " + item.title);

                // item is the tapped playlist and asset is the one from newInstance, so item.id
                // names the target playlist and asset.id the entry added to it.
                AccountMgr.getInstance()
                        .addToPlaylist(item.id, asset.id, new AccountMgr.OnTaskCompleted() {

                            @Override
                            public void onTaskCompleted(boolean success) {

                                if (success) {
                                    // Runs only on success. A failed add changes nothing on
                                    // screen.
                                    ScreenMgr.getInstance().refresh();
                                    // show toast (the screen may be closed by now)
                                    Toast.makeText(rootView.getContext().getApplicationContext(), dataStore.translateString("_msg_add_to_playlist_success_"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                return false;
            }
        });

        this.emptyRecyclerView.setAdapter(adapter);

        // SearchView
        final SearchView searchView = (SearchView) rootView.findViewById(R.id.searchView);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the collapsed search view expands it and opens the query
                // field.
                searchView.setIconified(false);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                // Filters on every keystroke. Clearing the text sends an empty string to the same
                // filter.
                adapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing. Returning false leaves the key press to SearchView's
                // default handling.
                return false;
            }
        });

        // Action Bar
        final View searchLayout = rootView.findViewById(R.id.layoutSearchEdit);
        // Only the search bar is shown here. The edit button and the Cancel/Done bar share this
        // layout but are hidden because the adapter stays out of edit mode.
        searchLayout.setVisibility(View.VISIBLE);

        // edit layouts
        final View editLayout = rootView.findViewById(R.id.editBtn);
        editLayout.setVisibility(View.GONE);

        // cancel done layout
        final View cancelDoneLayout = rootView.findViewById(R.id.layoutCancelDone);
        cancelDoneLayout.setVisibility(View.GONE);

        ScreenMgr.getInstance().refresh();

    }

    public void setAsset(Asset asset) {
        this.asset = asset;
        // Uses the same "Asset" key that onCreate reads. putSerializable requires Asset to be
        // Serializable, which the cast in onCreate relies on.
        getArguments().putSerializable("Asset", asset);
    }

}
