/*
 * Shows the signed-in user's cached assets as a poster grid, filtered by the downloads folder key
 * held in DataStore. loadDownloadItems counts completed, active and scheduled downloads for each
 * asset. It keeps only the assets whose counts match the current folder. constructLayout adds a
 * dropdown that opens the folder filter screen, then either an empty-state message or the grid,
 * and starts a loop that refreshes download progress every 2000 ms. onCreate must run first
 * because it sets dataStore and deodService, and onCreateView supplies rootView and contentLayout
 * before onViewCreated calls constructLayout.
 */
package tv.galderel.vod.fragments.menu.myAccount.myStuff;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.CustomNestedScrollView;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvPoster.DownloadedVerticalPosterGridAdapter;
import tv.galderel.vod.components.rvPoster.VerticalPosterGridDecoration;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodService;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Genre;
import tv.galderel.vod.data.models.download.AssetDownloadInfo;
import tv.galderel.vod.data.models.download.AssetDownloadItem;
import tv.galderel.vod.data.models.download.DownloadableVideoData;
import tv.galderel.vod.data.models.download.UserBasedAssetCache;
import tv.galderel.vod.download.ScheduledDownload;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Helper;

public class DownloadsFr extends BaseFragment {

    // Constants
    private static final String TAG = DownloadsFr.class.getSimpleName();

    // I/O
    private View rootView;

    // Variables
    private DataStore dataStore;
    /**
     * Set in onCreate; loadDownloadItems uses it both to request each video's download and to list
     * all of the user's downloads.
     */
    private DeodService deodService;

    private LinearLayout contentLayout;
    private TextViewBody dropdownLabel;

    /**
     * Result of the last loadDownloadItems call; this same list object is handed to the grid
     * adapter.
     */
    private ArrayList<AssetDownloadItem> downloadItems;

    private RelativeLayout posterGridLayout;
    private View posterGridView;
    private View loadingMoreView;

    private RecyclerView recyclerView;
    /**
     * Stays null when the current folder has no items, so refreshTask has to check it before
     * refreshing progress.
     */
    private DownloadedVerticalPosterGridAdapter gridAdapter;


    // Download Update
    boolean detached = false;
    /**
     * Created without a looper argument, so it binds to the looper of the thread that builds the
     * fragment, and refreshTask runs on that thread.
     */
    Handler handler = new Handler();
    /**
     * Self-rescheduling loop: constructLayout posts it once and each run posts the next one, so
     * progress bars update while the screen is shown.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // onDetach sets this flag before it nulls handler, so a run that is already queued
            // returns here instead of reaching handler.postDelayed.
            if(detached)
                return;

            if(gridAdapter != null)
                gridAdapter.refreshProgress();

            // The loop keeps going even when the grid is absent; only the refreshProgress call is
            // skipped.
            handler.postDelayed(this, 2000);
        }
    };

    /**
     * Builds one AssetDownloadItem per cached asset of the current user, together with its
     * download counters, and keeps it only if it matches the selected folder; returns an empty
     * list when the user has no asset cache.
     */
    private ArrayList<AssetDownloadItem> loadDownloadItems() {
        UserBasedAssetCache userAssets = UserDataMgr.getInstance().getAssetCache(getActivity(), AuthMgr.getUserId());
        ArrayList<AssetDownloadItem> items = new ArrayList<>();

        if (userAssets != null) {
            for (Asset asset : userAssets.assets) {
                // All four video kinds (trailer, preview, freeview, main) go through the same
                // getDownload call. This happens before the download list is read below.
                ArrayList<AssetVideo> trailerVideos = ComponentFactory.getInstance().getAssetVideos(true, asset, "trailer");
                for (AssetVideo video : trailerVideos) {
                    deodService.getDownload(AuthMgr.getUserId(), video);
                }

                ArrayList<AssetVideo> previewVideos = ComponentFactory.getInstance().getAssetVideos(true, asset, "preview");
                for (AssetVideo video : previewVideos) {
                    deodService.getDownload(AuthMgr.getUserId(), video);
                }

                ArrayList<AssetVideo> freeviewVideos = ComponentFactory.getInstance().getAssetVideos(true, asset, "freeview");
                for (AssetVideo video : freeviewVideos) {
                    deodService.getDownload(AuthMgr.getUserId(), video);
                }


                ArrayList<AssetVideo> mainVideos = ComponentFactory.getInstance().getAssetVideos(true, asset, "main");
                for (AssetVideo video : mainVideos) {
                    deodService.getDownload(AuthMgr.getUserId(), video);
                }

                // Counters start at zero for each asset and are filled from two sources: HSS
                // downloads and the user's scheduled downloads.
                AssetDownloadInfo assetDownloadInfo = new AssetDownloadInfo();
                assetDownloadInfo.completedCnt = 0;
                assetDownloadInfo.activeCnt = 0;
                assetDownloadInfo.scheduledCnt = 0;

                // Scans every download of the user for every asset, matching on the asset id
                // stored in the download's serializable extra, which is cast to
                // DownloadableVideoData.
                for (HSSDownload assetDownload : deodService.getDownloads(AuthMgr.getUserId())) {
                    DownloadableVideoData data = (DownloadableVideoData) assetDownload.getSerializableExtra();
                    if (data.asset.id == asset.id) {
                        // Example: one download that is finished and DONE plus one that is
                        // downloading and PAUSED gives completedCnt 1 and activeCnt 1. The asset
                        // then appears under the All, Completed and Active folders.
                        if (assetDownload.getStatus() == HSSDownloadStatus.STATUS_FINISHED &&
                                assetDownload.getState() == HSSDownloadState.DONE) {
                            assetDownloadInfo.completedCnt++;
                        }
                        else if (assetDownload.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING) {
                            if (assetDownload.getState() == HSSDownloadState.RUNNING || assetDownload.getState() == HSSDownloadState.PAUSED ||
                                    assetDownload.getState() == HSSDownloadState.WAITING) {
                                assetDownloadInfo.activeCnt++;
                            }
                        }
                        else if (assetDownload.getError() != null) {
                            // A download whose status is neither finished nor downloading, but
                            // which has an error, is still counted as active.
                            assetDownloadInfo.activeCnt++;
                        }
                    }
                }

                // Scheduled downloads are kept separately by UserDataMgr and are matched to the
                // asset only by id.
                for (ScheduledDownload schDownload : UserDataMgr.getInstance().getScheduledDownloads(getActivity(), AuthMgr.getUserId())) {
                    Log.d(TAG, "asset.id: " + asset.id);
                    Log.d(TAG, "schDownload.asset.id: " + schDownload.asset.id);
                    Log.d(TAG, "schDownload.asset.name: " + schDownload.asset.name);
                    if (schDownload.asset.id == asset.id) {
                        assetDownloadInfo.scheduledCnt++;
                    }
                }

                AssetDownloadItem assetDownloadItem = new AssetDownloadItem();
                assetDownloadItem.asset = asset;
                assetDownloadItem.downloadInfo = assetDownloadInfo;
                // The four keys are the same strings the dropdown offers. A folder value that
                // matches none of them adds no items, so the list stays empty.
                if (dataStore.getDownloadsFolder().contentEquals("_All_Downloads_")) {
                    if (assetDownloadInfo.completedCnt > 0 || assetDownloadInfo.activeCnt > 0 || assetDownloadInfo.scheduledCnt > 0)
                        items.add(assetDownloadItem);
                }
                else if (dataStore.getDownloadsFolder().contentEquals("_Completed_Downloads_")) {
                    if (assetDownloadInfo.completedCnt > 0)
                        items.add(assetDownloadItem);
                }
                else if (dataStore.getDownloadsFolder().contentEquals("_Active_Downloads_")) {
                    if (assetDownloadInfo.activeCnt > 0)
                        items.add(assetDownloadItem);
                }
                else if (dataStore.getDownloadsFolder().contentEquals("_Scheduled_Downloads_")) {
                    if (assetDownloadInfo.scheduledCnt > 0)
                        items.add(assetDownloadItem);
                }
            }
        }
        return items;
    }

    /*------------------------------------------------------------------------------------------------------*
     *------------------------------------------- CONSTRUCTOR ----------------------------------------------*
     *------------------------------------------------------------------------------------------------------*/

    public static DownloadsFr newInstance() {
        return new DownloadsFr();
    }

    /*------------------------------------------------------------------------------------------------------*
     *--------------------------------------------- METHODS ------------------------------------------------*
     *------------------------------------------------------------------------------------------------------*/

    @Override
    public void constructLayout() {
        // Needs contentLayout and rootView from onCreateView and dataStore from onCreate, and
        // appends to contentLayout without clearing it first.
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Dropdown - for download filter
        RelativeLayout dropdownContainer = (RelativeLayout)inflater.inflate(R.layout.tmpl_dropdown, contentLayout, false);
        contentLayout.addView(dropdownContainer);
        View.OnClickListener dropdownClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Taps are ignored while ScreenMgr shows loading; otherwise loading is shown
                // before the filter screen opens, which also stops a second tap from opening it
                // twice.
                if (ScreenMgr.getInstance().isLoading())
                    return;
                else {
                    ScreenMgr.getInstance().showLoading();
                }

                Log.d(TAG, "Clicked to genre filter...");

                ArrayList<Genre> genres = new ArrayList<>();
                // The folder keys are wrapped as Genre objects so the filter screen can list them
                // with its genre adapter; the name it stores back is one of these keys.
                String[] downloadFilters = {"_All_Downloads_", "_Completed_Downloads_", "_Active_Downloads_", "_Scheduled_Downloads_"};
                for (String downloadFilter : downloadFilters) {
                    Genre genre = new Genre();
                    genre.name = downloadFilter;
                    genres.add(genre);
                }
                ScreenMgr.getInstance().showScreen(ScreenMgr.Type.MY_ACC_DOWNLOADS_GENRE_FILTER, genres, false);
            }
        };
        MaterialItem dropdownSpinner = new MaterialItem(dropdownContainer, MaterialViewType.DROPDOWN_DOWN_ARROW, dataStore.translateString("_All_Downloads_"), true, dropdownClickListener);
        Helper.setupMaterialItem(getActivity(), dropdownSpinner);
        dropdownLabel = (TextViewBody)dropdownContainer.findViewById(R.id.txtDropdown);
        // Replaces the spinner's initial All label with the translated name of the folder that is
        // actually selected.
        dropdownLabel.setText(dataStore.translateString(dataStore.getDownloadsFolder()));

        // The folder is read again inside loadDownloadItems, so the label and the item list
        // reflect the same DataStore value.
        downloadItems = loadDownloadItems();
        if (downloadItems.size() == 0) {
            //  No downloads at all: hide the filter dropdown and show a message
            if (dataStore.getDownloadsFolder().contentEquals("_All_Downloads_")) {
                // Only the All folder gets the message and a hidden dropdown; an empty Completed,
                // Active or Scheduled folder keeps the dropdown so the user can switch back.
                dropdownContainer.setVisibility(View.GONE);
                TextViewBody emptyMessage = (TextViewBody)inflater.inflate(R.layout.tmpl_text_view_body, contentLayout, false);
                emptyMessage.setText(dataStore.translateString("_msg_download_no_item_message_"));
                emptyMessage.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
                int padding = (int)getActivity().getResources().getDimension(R.dimen.stdPadding4X);
                emptyMessage.setPadding(padding, padding, padding, padding);
                contentLayout.addView(emptyMessage);
            }
        }
        else {
            dropdownContainer.setVisibility(View.VISIBLE);
            // Vertical poster grid
            posterGridView = inflater.inflate(R.layout.tmpl_poster_grid, contentLayout, false);
            loadingMoreView = inflater.inflate(R.layout.tmpl_loading_more, null);
            contentLayout.addView(posterGridView);
            contentLayout.addView(loadingMoreView);
            CustomNestedScrollView myAccScrollView = (CustomNestedScrollView)rootView.findViewById(R.id.scrollView);

            posterGridLayout = (RelativeLayout)posterGridView.findViewById(R.id.rlPosterGrid);

            recyclerView = (RecyclerView)posterGridView.findViewById(R.id.rvPosterGrid);

            for (AssetDownloadItem item : downloadItems) {
                Log.d(TAG, "Download asset name: " + item.asset.name);
            }
            // Grid clicks follow the same loading guard as the dropdown and then open the asset by
            // id; the listener returns false on both paths.
            gridAdapter = new DownloadedVerticalPosterGridAdapter(getActivity(), downloadItems,
                    new DownloadedVerticalPosterGridAdapter.OnItemClickListener() {
                        @Override
                        public boolean onItemClick(AssetDownloadItem item) {
                            if (ScreenMgr.getInstance().isLoading())
                                return false;
                            else {
                                ScreenMgr.getInstance().showLoading();
                            }

                            NavAssetMgr.getInstance().loadAsset(item.asset.id);
                            return false;
                        }
                    });

            int padding = (int)getActivity().getResources().getDimension(R.dimen.stdPadding4X);
            posterGridLayout.setPadding(padding, padding, padding, padding);

            // The column count comes from the UI config and is cast to int, so any fractional part
            // is dropped.
            int columns = (int)DisplayMgr.getInstance().getUiConfig().posterGrid.itemCount;
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.addItemDecoration(new VerticalPosterGridDecoration(1, (int)DisplayMgr.getInstance().getUiConfig().posterGrid.spacing));

            recyclerView.setHasFixedSize(true);
            // The grid lives inside the screen's scroll view, so nested scrolling is turned off
            // and scrolling is left to that outer view.
            recyclerView.setNestedScrollingEnabled(false);

            recyclerView.setMotionEventSplittingEnabled(false);
            recyclerView.setFocusable(false);

            recyclerView.setAdapter(gridAdapter);
        }
        handler.removeMessages(0);
        // Starts the progress loop for both the empty and the grid layouts.
        handler.post(refreshTask);
    }

    /*------------------------------------------------------------------------------------------------------*
     *--------------------------------------------- OVERRIDDEN -----------------------------------------------*
     *------------------------------------------------------------------------------------------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        dataStore = DataStore.getInstance();
        deodService = DeodServiceClient.getInstance().getService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.layout_my_acc_downloads, container, false);
        Helper.setupRootView(rootView);
        contentLayout = (LinearLayout)rootView.findViewById(R.id.llContainer);
        contentLayout.setMotionEventSplittingEnabled(false);
        return rootView;
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        // The flag is set before handler is nulled; the ordering is explained at refreshTask.
        detached = true;
        handler.removeMessages(0);
        handler = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        // Screen Title
        String screenTitle = dataStore.findNameByTypeAndSlug("nav", "link", "downloads");

        // Title Bar
        screenTitle = screenTitle != null ? screenTitle.toUpperCase() : "";
        // A missing navigation name gives an empty title instead of failing on toUpperCase.
        Helper.setupHeader(getActivity(), view, screenTitle, new Menu.Icon[]{Menu.Icon.IC_BACK});

        // The layout is built on every view creation, after the header is set up.
        constructLayout();
    }
}
