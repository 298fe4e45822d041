/*
 * Loads catalogue assets from the content API, or from a stored download when offline, and moves
 * the app to the screen that fits each asset's type. A load starts at loadAssetOrOffline, which
 * either calls fetchAsset or reads the asset from a finished download. fetchAsset keeps the reply
 * in the shared activeAsset field, and its onCompleted picks the next request by asset type:
 * related assets, children, grandchildren, then packages. Each step starts the next one from its
 * own onCompleted, and fetchPackagesOfAsset ends the chain by reloading a pending screen or
 * opening a details screen. Genre filters and search are single requests that refill a list,
 * update EPG events or hand results to a listener. Every step reads activeAsset when it runs, so a
 * second fetchAsset that emits before a chain finishes changes the asset the later steps use.
 */
package tv.galderel.vod.data;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.cytavex.hss.HSSDownload;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.rvPoster.VerticalPosterGridAdapter;
import tv.galderel.vod.components.rvPoster.VerticalPosterInfoGridAdapter;
import tv.galderel.vod.components.rvTVChannels.ChannelAdapter;
import tv.galderel.vod.data.models.EPGEventQueryParams;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.download.DownloadableVideoData;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Connectivity;
import tv.galderel.vod.utilities.DateUtils;

/**
 * The constructor stores itself in the static instance, so the most recently built manager is the
 * one getInstance returns.
 */
public class NavAssetMgr {
    private final static String TAG = "NavAssetMgr";
    /**
     * Null until the constructor first runs; each later construction replaces it.
     */
    private static NavAssetMgr instance;


    private FragmentActivity activity;
    private DataStore dataStore;
    /**
     * Written only by fetchAsset's onNext; fetchChildrenOfAsset, fetchRelatedAssets and
     * fetchPackagesOfAsset read it and attach childs, related and packages to this same object.
     */
    public Asset activeAsset;
    /**
     * Replaced as a whole by each newSearch reply rather than appended to.
     */
    ArrayList<Asset> searchResults;

    /**
     * Index into activeAsset.childs of the child that the next grandchild reply belongs to;
     * fetchChildrenOfChildren resets it to 0 and its onNext advances it by one per reply.
     */
    int childIndex = 0;
    /**
     * Same object as this, so code inside the anonymous observers can reach the manager's fields
     * without qualifying this.
     */
    final  NavAssetMgr self = this;

    // When set, a channel always opens its channel screen instead of the current program.
    private boolean forceChannelDetails = false;

    /**
     * Starts a plain load with no event id, type, take or skip, and leaves forceChannelDetails as
     * it is.
     */
    public void loadAsset(int assetId) {
        loadAssetOrOffline(assetId, null,  null, null, null);
    }

    /**
     * The flag stays set until a channel load reaches the channel-routing branch in
     * fetchPackagesOfAsset, which clears it; loads of other types leave it set. assetParentId is
     * passed on in the eventId position of loadAssetOrOffline.
     */
    public void loadAssetForceChannel(int assetId, Integer assetParentId, boolean forceChannelDetails) {
        this.forceChannelDetails = forceChannelDetails;
        loadAssetOrOffline(assetId, assetParentId, null, null, null);
    }

    /**
     * newSearch calls this once for each reply it receives, passing the whole list of results from
     * that reply.
     */
    public interface OnTaskCompleted{
        void onSearchResults(ArrayList<Asset> searchResult);
    }

    /**
     * Besides registering the singleton and reading the DataStore instance, it calls
     * ErrorWarningDialogMgr.getInstance and ignores the value it returns.
     */
    public NavAssetMgr(FragmentActivity inActivity) {
        instance = this;
        activity=inActivity;
        searchResults=new ArrayList<>();
        dataStore= DataStore.getInstance();
        ErrorWarningDialogMgr.getInstance();
    }

    public static NavAssetMgr getInstance() {
        return instance;
    }

    /**
     * Shared failure path: it only logs the API name, hides the progress dialog and ends the
     * loading state. No error is shown to the user and the throwable itself is not logged.
     */
    private void handleRetrofitError(String api, Throwable throwable) {
        Log.d(TAG, api + ": handleRetrofitError");
        ProgressDialogMgr.getInstance().hide();
        ScreenMgr.getInstance().hideLoading();
    }


    /**
     * Blocking search: call.execute runs on the calling thread, and Android rejects network I/O on
     * the main thread, so callers must invoke it from a background thread. Only the first page is
     * requested, at offset 0, with DisplayMgr's page size. An IOException is printed and an empty
     * list is returned, so callers cannot tell a failed search from one with no hits.
     */
    public ArrayList<Asset> searchAssets(String searchTerm) {
        Call<ApiResponse<ArrayList<Asset>>> call = DeodApiClient.getApi().searchAssetsCall(
            searchTerm,
                DisplayMgr.getInstance().getPageSize(),
                0
        );

        ArrayList<Asset> returnResults;
        returnResults = new ArrayList<>();

        try {
            Response<ApiResponse<ArrayList<Asset>>> httpResponse = call.execute();
            ApiResponse<ArrayList<Asset>> apiResponse = httpResponse.body();

            ArrayList<Asset> response;
            response = apiResponse.result;
            // The results are copied into a new list, so the caller receives a list that is
            // separate from the response object.
            for (Asset asset : response) {
                returnResults.add(asset);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return returnResults;
    }

    /**
     * Fetches the first page of the collection filtered by genreId and refills the adapter already
     * attached to recyclerView. Which adapter class is expected depends on the current screen type
     * when the reply arrives.
     */
    public void filterAssetsByGenre (Collection collection, RecyclerView recyclerView, String genreId) {

        // The dialog is hidden in onCompleted, or through handleRetrofitError when the request
        // fails.
        ProgressDialogMgr.getInstance().show(dataStore.translateString("_Loading_"));

        DeodApiClient.getCollectionAssets(
                collection,
                DisplayMgr.getInstance().getPageSize(),
                0,
                genreId,
                null,
                null,
                null,
                null
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleRetrofitError("filterAssetsByGenre", throwable);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        ProgressDialogMgr.getInstance().hide();

                        // These notifications run after onNext has refilled the adapter, so
                        // getItemCount already returns the new item count. For example, with 12
                        // new items the removed range is 0 to 12, and notifyDataSetChanged then
                        // redraws every row.
                        recyclerView.getAdapter().notifyItemRangeRemoved(0, recyclerView.getAdapter().getItemCount());
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleRetrofitError("filterAssetsByGenre", e);
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        if (ScreenMgr.getCurrentScreen().type == ScreenMgr.Type.VOD_COLLECTION) {
                            VerticalPosterGridAdapter adapter = (VerticalPosterGridAdapter) recyclerView.getAdapter();

                            adapter.clearItems();
                            for (Asset asset : (ArrayList<Asset>) response.result) {
                                adapter.addItem(asset);
                            }
                            // The same adapter instance is set again. RecyclerView treats this as
                            // a new adapter and drops and rebinds its views.
                            recyclerView.setAdapter(adapter);
                        } else if (ScreenMgr.getCurrentScreen().type == ScreenMgr.Type.VOD_INFO_COLLECTION) {
                            VerticalPosterInfoGridAdapter adapter = (VerticalPosterInfoGridAdapter) recyclerView.getAdapter();

                            adapter.clearItems();
                            for (Asset asset : (ArrayList<Asset>) response.result) {
                                adapter.addItem(asset);
                            }
                            recyclerView.setAdapter(adapter);
                        } else if (ScreenMgr.getCurrentScreen().type == ScreenMgr.Type.TV_COLLECTION) {
                            ChannelAdapter adapter = (ChannelAdapter) recyclerView.getAdapter();

                            adapter.clearItems();
                            for (Asset asset : (ArrayList<Asset>) response.result) {
                                adapter.addItem(asset);
                            }
                            recyclerView.setAdapter(adapter);
                        }

                        // Records the server's total count together with the genre used, in
                        // DataStore's collection state.
                        dataStore.setCollectionParams(response.metaData.total, genreId);
                    }
                });
    }

    /**
     * Refreshes EPG data for a TV collection filtered by genre. Only the "tv-now-next" and
     * "tv-guide" types send a request; for any other type no request is made, and the progress
     * dialog shown below is never hidden by this method.
     */
    public void filterTVGuideByGenre(Collection collection, String genreId) {
        ProgressDialogMgr.getInstance().show(dataStore.translateString("_Loading_"));

        if (collection.type.contentEquals("tv-now-next")) {

            // Asks for events that start from the current date, taking 2 per channel, which gives
            // a now and next pair.
            EPGEventQueryParams eventQueryParams = new EPGEventQueryParams();
            eventQueryParams.events = true;
            eventQueryParams.eventStartDate = DateUtils.getCurrentDate();
            eventQueryParams.eventTake = 2;

            // Page size and offset are null, so this request sends no paging values, unlike
            // filterAssetsByGenre.
            DeodApiClient.getCollectionAssets(
                    collection,
                    null,
                    null,
                    genreId,
                    eventQueryParams.events,
                    eventQueryParams.eventStartDate,
                    eventQueryParams.eventEndDate,
                    eventQueryParams.eventTake
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            handleRetrofitError("filterTVGuideByGenre", throwable);
                        }
                    })
                    .subscribe(new Observer<ApiResponse>() {
                        @Override
                        public void onCompleted() {
                            Log.d(TAG, "filterTVGuideByGenre:onCompleted");
                            ProgressDialogMgr.getInstance().hide();
                        }

                        @Override
                        public void onError(Throwable e) {
                            handleRetrofitError("filterTVGuideByGenre", e);
                        }

                        @Override
                        public void onNext(ApiResponse response) {
                            Log.d(TAG, "filterTVGuideByGenre: onNext");

                            // Unlike the tv-guide branch, the collection object itself is updated
                            // in place with the new assets and the new total.
                            collection.assets = (ArrayList<Asset>) response.result;
                            collection.assetCount = response.metaData.total;
                            String eventMinStartDate = response.metaData.eventMinStartDate;
                            String eventMaxEndDate = response.metaData.eventMaxEndDate;

                            EPGEventMgr.getInstance().setEvents(
                                    (ArrayList<Asset>) response.result,
                                    eventMinStartDate,
                                    eventMaxEndDate
                            );

                            // The fragment is looked up by its class-name tag. Detaching and then
                            // attaching it in one transaction recreates its view, so it redraws
                            // from the events set above. If nothing was added under that tag,
                            // nothing is refreshed.
                            BaseFragment fragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentByTag("tv.galderel.vod.fragments.collection.tv.TVNowNextFr");

                            if (fragment != null) {
                                activity.getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
                            }
                        }
                    });
        } else if (collection.type.contentEquals("tv-guide")) {

            // The guide request sets only events to true, and sends no start date, end date or
            // take.
            DeodApiClient.getCollectionAssets(
                    collection,
                    null,
                    null,
                    genreId,
                    true,
                    null,
                    null,
                    null
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            handleRetrofitError("filterTVGuideByGenre", throwable);
                        }
                    })
                    .subscribe(new Observer<ApiResponse>() {
                        @Override
                        public void onCompleted() {
                            Log.d(TAG, "filterTVGuideByGenre:onCompleted");
                            ProgressDialogMgr.getInstance().hide();
                        }

                        @Override
                        public void onError(Throwable e) {
                            handleRetrofitError("filterTVGuideByGenre", e);
                        }

                        @Override
                        public void onNext(ApiResponse response) {
                            Log.d(TAG, "filterTVGuideByGenre: onNext");
                            // Only EPGEventMgr is updated here; the collection's assets and count
                            // stay as they were.
                            String eventMinStartDate = response.metaData.eventMinStartDate;
                            String eventMaxEndDate = response.metaData.eventMaxEndDate;

                            EPGEventMgr.getInstance().setEvents(
                                    (ArrayList<Asset>) response.result,
                                    eventMinStartDate,
                                    eventMaxEndDate
                            );

                            BaseFragment fragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentByTag("tv.galderel.vod.fragments.collection.tv.TVGuideFr");

                            if (fragment != null) {
                                activity.getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
                            }
                        }
                    });
        }
    }

    /**
     * The outcome depends on two states. Connected and in offline mode: try to get online, and
     * fetch only if that works; otherwise nothing else happens. Connected and online: fetch. Not
     * connected and in offline mode: a logged-in user gets the stored download, and a logged-out
     * user gets an error. Not connected and not in offline mode: look up the download with no
     * login check.
     */
    public void loadAssetOrOffline(
            int assetId,
            Integer eventId,
            String eventType,
            Integer eventTake,
            Integer eventSkip
    ) {
        if (Connectivity.isConnected(activity)) {
            if (ScreenMgr.getInstance().isOfflineMode()) {
                OfflineModeMgr.getInstance().tryGetOnline(new OfflineModeMgr.OnTriedGetOnline() {
                    @Override
                    public void onTriedGetOnline(boolean isOnline) {
                        if (isOnline) {
                            fetchAsset(assetId, eventId, eventType, eventTake, eventSkip);
                        }
                    }
                });
            } else {
                fetchAsset(assetId, eventId, eventType, eventTake, eventSkip);
            }
        } else {
            if (ScreenMgr.getInstance().isOfflineMode()) {
                if (AuthMgr.isLoggedIn()) {
                    // Downloads are found by user id and asset id. The download's serializable
                    // extra holds the asset that was saved with it, and that asset replaces the
                    // movie asset in DataStore.
                    HSSDownload download = DeodServiceClient.getInstance().getService().findDownload(AuthMgr.getUserId(), assetId);

                    if (download != null) {
                        DownloadableVideoData downloadableVideoData = (DownloadableVideoData) download.getSerializableExtra();

                        Log.d(TAG, "asset name: " + downloadableVideoData.asset.name);
                        dataStore.setMovieAsset(downloadableVideoData.asset);

                        // MOVIE_DETAILS opens whatever the type of the downloaded asset.
                        ScreenMgr.getInstance().showScreen(ScreenMgr.Type.MOVIE_DETAILS, null, false);
                    } else {
                        ErrorWarningDialogMgr.getInstance().showError("The internet connection appears to be offline.");
                    }
                } else {

                    ErrorWarningDialogMgr.getInstance().showError("The internet connection appears to be offline.");
                }
            } else {
                // This lookup runs without checking AuthMgr.isLoggedIn, and passes whatever
                // getUserId returns.
                HSSDownload download = DeodServiceClient.getInstance().getService().findDownload(AuthMgr.getUserId(), assetId);

                if (download != null) {
                    DownloadableVideoData downloadableVideoData = (DownloadableVideoData) download.getSerializableExtra();

                    Log.d(TAG, "asset name: " + downloadableVideoData.asset.name);
                    dataStore.setMovieAsset(downloadableVideoData.asset);

                    ScreenMgr.getInstance().showScreen(ScreenMgr.Type.MOVIE_DETAILS, null, false);
                } else {
                    ErrorWarningDialogMgr.getInstance().showError("The internet connection appears to be offline.");
                }
            }
        }
    }

    /**
     * Head of the load chain: it requests one asset and then, based on its type, starts the
     * follow-up requests that finish in fetchPackagesOfAsset. The event arguments are passed
     * through to the API unchanged.
     */
    public void fetchAsset(
            int assetId,
            Integer eventId,
            String eventType,
            Integer eventTake,
            Integer eventSkip
    ) {
        // No progress dialog is shown while the splash screen is current.
        if (ScreenMgr.getCurrentScreen().type != ScreenMgr.Type.SPLASH) {
            ProgressDialogMgr.getInstance().show(dataStore.translateString("_Loading_"));
        }

        DeodApiClient.getApi().getAsset(
                assetId,
                eventId,
                eventType,
                eventTake,
                eventSkip
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleRetrofitError("getAsset", throwable);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "getAsset:onCompleted");
                        Log.d(TAG, "activeAsset.result.type:  " + activeAsset.type);
                        // Routing by type: movie, music and show go to related assets; season goes
                        // to children; advertisement, channel, program and episode go straight to
                        // packages. "pack" and any unknown type end the chain here and only hide
                        // the loading indicators.
                        if (activeAsset.type.contentEquals("movie") ||
                                activeAsset.type.contentEquals("music") ||
                                activeAsset.type.contentEquals("show")
                                ) {

                            fetchRelatedAssets();
                        } else {
                            if (activeAsset.type.contentEquals("advertisement")) {
                                fetchPackagesOfAsset();
                            } else if (activeAsset.type.contentEquals("season")) {
                                fetchChildrenOfAsset();
                            } else if (activeAsset.type.contentEquals("channel") ||
                                    activeAsset.type.contentEquals("program")){
                                fetchPackagesOfAsset();
                            } else if (activeAsset.type.contentEquals("pack")) {
                                ProgressDialogMgr.getInstance().hide();
                                ScreenMgr.getInstance().hideLoading();
                            } else if (activeAsset.type.contentEquals("episode")) {
                                fetchPackagesOfAsset();
                            } else {
                                ProgressDialogMgr.getInstance().hide();
                                ScreenMgr.getInstance().hideLoading();
                            }
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        handleRetrofitError("getAsset", e);
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        Log.d(TAG, "getAsset:onNext");
                        // The reply is stored before onCompleted runs, and onCompleted reads
                        // activeAsset to choose the next step.
                        self.activeAsset = (Asset) response.result;

                        // A season goes into the selected-asset slot; every other type replaces
                        // the root asset. So loading a season leaves the current root asset in
                        // place.
                        if (activeAsset.type.contentEquals("season")) {
                            dataStore.setSelectedAsset((Asset) response.result);
                        } else {
                            dataStore.setRootAsset((Asset) response.result);
                        }
                    }
                });
    }

    /**
     * Loads the children of activeAsset into its childs list. Reached for a season from fetchAsset
     * and for a show from fetchRelatedAssets; a show then goes on to load grandchildren, and every
     * other type goes to packages.
     */
    public void fetchChildrenOfAsset() {

        DeodApiClient.getApi().getAssetChildren(self.activeAsset.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleRetrofitError("getChildsOfAsset", throwable);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "getChildsOfAsset:onCompleted");

                        // Reads childs set by onNext, so this assumes at least one reply arrived
                        // before completion.
                        Log.d(TAG, "activeAsset.result.child.size:  " + activeAsset.childs.size());

                        if (self.activeAsset.type.contentEquals("show")) {
                            fetchChildrenOfChildren();
                        } else {
                            fetchPackagesOfAsset();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        handleRetrofitError("getChildsOfAsset", throwable);
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        Log.d(TAG, "getChildsOfAsset: onNext");

                        self.activeAsset.childs = (ArrayList<Asset>) response.result;

                        // The children's total is stored with an empty genre, which replaces any
                        // genre filter that was stored earlier.
                        dataStore.setCollectionParams(response.metaData.total,
                                "");

                        // Children of a season or episode go to the selected-asset slot; children
                        // of any other type, such as a show, go to the root slot.
                        if (activeAsset.type.contentEquals("season") ||
                                activeAsset.type.contentEquals("episode")
                                ) {
                            dataStore.setSelectedAssetChilds((ArrayList<Asset>) response.result);
                        } else {
                            dataStore.setRootAssetChilds((ArrayList<Asset>) response.result);
                        }
                    }
                });
    }

    /**
     * Loads the children of each of activeAsset's children, for example the episodes of every
     * season of a show, and then moves on to packages.
     */
    public void fetchChildrenOfChildren(){
        childIndex = 0;
        // This is the same list object as activeAsset.childs, so setting childs on its elements
        // changes activeAsset's tree directly.
        ArrayList<Asset> assets = self.activeAsset.childs;

        // For an empty list the stream completes at once, so onCompleted stores the empty list and
        // goes straight to packages.
        Observable<Asset> childStream = Observable.from(assets);

        // concatMap subscribes to one child request at a time, in list order, so replies arrive in
        // the same order as the children. For example, with children S1, S2, S3, replies 0, 1, 2
        // attach to S1, S2, S3. childIndex relies on that order; flatMap could deliver replies out
        // of order.
        Observable<ApiResponse<ArrayList<Asset>>> grandchildResponses = childStream.concatMap(new Func1<Asset, Observable<ApiResponse<ArrayList<Asset>>>>() {
            @Override
            public Observable<ApiResponse<ArrayList<Asset>>> call(Asset asset) {
                Log.d(TAG, "mObservableAssets " + asset.name);
                return DeodApiClient.getApi().getAssetChildren(asset.id);
            }
        });

        grandchildResponses
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleRetrofitError("getChildsOfChilds", throwable);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "getChildsOfChilds:onCompleted");
                        // Gives DataStore the list again, now that each child carries its own
                        // children.
                        dataStore.setRootAssetChilds(assets);

                        fetchPackagesOfAsset();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        handleRetrofitError("getChildsOfChilds", throwable);
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        Log.d(TAG, "getChildsOfChilds:onNext");

                        // If one child request fails, the stream stops and no further children get
                        // their children or reach the packages step.
                        assets.get(childIndex).childs = (ArrayList<Asset>) response.result;

                        childIndex++;
                    }
                });
    }

    /**
     * Final step of every chain that does not stop early. It stores the asset's packages and then
     * decides where to go. If a screen reload is pending, it updates the DataStore slot for that
     * screen and reloads it. If an overlay reload is pending, it does the same and reloads the
     * overlay. Otherwise it opens the details screen that matches the asset type.
     */
    public void fetchPackagesOfAsset () {

        DeodApiClient.getApi().getAssetPackages(self.activeAsset.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleRetrofitError("getPackagesOfAsset", throwable);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "getPackagesOfAsset:onCompleted");

                        // Both logs read fields set in onNext, so this branch assumes a reply
                        // arrived before completion.
                        Log.d(TAG, "activeAssetPackages.size:  " + self.activeAsset.packages.size());
                        Log.d(TAG, "activeAsset.type: " + activeAsset.type);
                        try {
                            // A pending screen reload takes priority over a pending overlay
                            // reload; at most one of the two is handled per completion.
                            if (ScreenMgr.getInstance().isReloadPending()) {
                                ScreenMgr.Type associatedScreen = ScreenMgr.getReloadScreen().type;

                                if (associatedScreen == ScreenMgr.Type.MOVIE_DETAILS) {
                                    dataStore.setMovieAsset(self.activeAsset);
                                    ScreenMgr.getInstance().clearReloadState();
                                    ScreenMgr.getInstance().reloadScreen();
                                } else if (associatedScreen == ScreenMgr.Type.SHOW_DETAILS) {
                                    dataStore.setShowAsset(activeAsset);
                                    ScreenMgr.getInstance().clearReloadState();
                                    ScreenMgr.getInstance().reloadScreen();
                                } else if (associatedScreen == ScreenMgr.Type.MUSIC_DETAILS) {
                                    dataStore.setMusicAsset(self.activeAsset);
                                    ScreenMgr.getInstance().clearReloadState();
                                    ScreenMgr.getInstance().reloadScreen();
                                } else if (associatedScreen == ScreenMgr.Type.TV_CHANNEL) {
                                    dataStore.setChannelAsset(self.activeAsset);
                                    ScreenMgr.getInstance().clearReloadState();
                                    ScreenMgr.getInstance().reloadScreen();
                                } else if (associatedScreen == ScreenMgr.Type.TV_PROGRAM) {
                                    dataStore.setProgramAsset(self.activeAsset);
                                    ScreenMgr.getInstance().clearReloadState();
                                    ScreenMgr.getInstance().reloadScreen();
                                } else if (associatedScreen == ScreenMgr.Type.SEASON) {
                                    // If the reload target is a season screen but this chain
                                    // loaded something else, for example the show, the selected
                                    // season is loaded again instead. The reload state is not
                                    // cleared, so that new chain's packages step reloads the
                                    // screen once activeAsset is the season.
                                    if (activeAsset.type.contentEquals("season")) {
                                        ScreenMgr.getInstance().clearReloadState();
                                        ScreenMgr.getInstance().reloadScreen();
                                    } else {
                                        loadAsset(dataStore.getSelectedAsset().id);
                                    }
                                } else if (associatedScreen == ScreenMgr.Type.EPISODES) {
                                    dataStore.setSelectedAsset(activeAsset);
                                    ScreenMgr.getInstance().clearReloadState();
                                    ScreenMgr.getInstance().reloadScreen();
                                } else if (associatedScreen == ScreenMgr.Type.EPISODE_DETAILS) {
                                    dataStore.setEpisodeAsset(activeAsset);
                                    ScreenMgr.getInstance().clearReloadState();
                                    ScreenMgr.getInstance().reloadScreen();
                                } else {
                                    ScreenMgr.getInstance().clearReloadState();
                                    ScreenMgr.getInstance().reloadScreen();
                                }
                            } else if (ScreenMgr.getInstance().isOverlayReloadPending()) {
                                ScreenMgr.Type associatedScreen = ScreenMgr.getReloadScreen().type;

                                if (associatedScreen == ScreenMgr.Type.MOVIE_DETAILS) {
                                    dataStore.setMovieAsset(self.activeAsset);
                                    ScreenMgr.getInstance().clearReloadState();
                                    ScreenMgr.getInstance().reloadOverlay();
                                } else if (associatedScreen == ScreenMgr.Type.SHOW_DETAILS) {
                                    dataStore.setShowAsset(activeAsset);
                                    ScreenMgr.getInstance().clearReloadState();
                                    ScreenMgr.getInstance().reloadOverlay();
                                } else if (associatedScreen == ScreenMgr.Type.MUSIC_DETAILS) {
                                    dataStore.setMusicAsset(self.activeAsset);
                                    ScreenMgr.getInstance().clearReloadState();
                                    ScreenMgr.getInstance().reloadOverlay();
                                } else if (associatedScreen == ScreenMgr.Type.TV_CHANNEL) {
                                    dataStore.setChannelAsset(self.activeAsset);
                                    ScreenMgr.getInstance().clearReloadState();
                                    ScreenMgr.getInstance().reloadOverlay();
                                } else if (associatedScreen == ScreenMgr.Type.TV_PROGRAM) {
                                    dataStore.setProgramAsset(self.activeAsset);
                                    ScreenMgr.getInstance().clearReloadState();
                                    ScreenMgr.getInstance().reloadOverlay();
                                } else if (associatedScreen == ScreenMgr.Type.SEASON) {
                                    // Same season handling as the screen reload above: the overlay
                                    // is reloaded only once the chain has loaded the season
                                    // itself.
                                    if (activeAsset.type.contentEquals("season")) {
                                        ScreenMgr.getInstance().clearReloadState();
                                        ScreenMgr.getInstance().reloadOverlay();
                                    } else {
                                        loadAsset(dataStore.getSelectedAsset().id);
                                    }
                                } else if (associatedScreen != null && associatedScreen == ScreenMgr.Type.EPISODES) {
                                    dataStore.setSelectedAsset(activeAsset);
                                    ScreenMgr.getInstance().clearReloadState();
                                    ScreenMgr.getInstance().reloadOverlay();
                                } else if (associatedScreen != null && associatedScreen == ScreenMgr.Type.EPISODE_DETAILS) {
                                    dataStore.setEpisodeAsset(activeAsset);
                                    ScreenMgr.getInstance().clearReloadState();
                                    ScreenMgr.getInstance().reloadOverlay();
                                } else {
                                    ScreenMgr.getInstance().clearReloadState();
                                    ScreenMgr.getInstance().reloadOverlay();
                                }
                            } else {
                                // Without a pending reload, the loading indicators are hidden
                                // before navigating to the asset's screen.
                                ProgressDialogMgr.getInstance().hide();
                                ScreenMgr.getInstance().hideLoading();
                                Log.d(TAG, "activeAssetId: " + activeAsset.id);
                                if (activeAsset.type.contentEquals("channel")) {
                                    ScreenMgr.Type associatedScreen = ScreenMgr.getCurrentScreen().type;

                                    // A channel opens its channel screen when forced, or when the
                                    // current screen is not the TV guide, now-next or recordings.
                                    // From those three it opens the program now airing, taken from
                                    // the channel's epgEvent. For example, choosing a channel in
                                    // the TV guide opens TV_PROGRAM unless forceChannelDetails is
                                    // set.
                                    if (forceChannelDetails || (associatedScreen != ScreenMgr.Type.TV_GUIDE && associatedScreen != ScreenMgr.Type.TV_NOW_NEXT &&
                                            associatedScreen != ScreenMgr.Type.MY_ACC_RECORDINGS)) {
                                        // The flag is cleared only on this path, so a forced load
                                        // is used up the first time a channel reaches it.
                                        forceChannelDetails = false;
                                        dataStore.setChannelAsset(activeAsset);
                                        ScreenMgr.getInstance().showScreen(ScreenMgr.Type.TV_CHANNEL, null, false);
                                    } else {
                                        dataStore.setChannelAsset(activeAsset);
                                        dataStore.setProgramAsset(activeAsset.epgEvent.program);
                                        ScreenMgr.getInstance().showScreen(ScreenMgr.Type.TV_PROGRAM, null, false);
                                    }
                                } else if (activeAsset.type.contentEquals("program")) {
                                    dataStore.setProgramAsset(self.activeAsset);
                                    ScreenMgr.getInstance().showScreen(ScreenMgr.Type.TV_PROGRAM, null, false);
                                } else if (activeAsset.type.contentEquals("movie") || activeAsset.type.contentEquals("advertisement")) {
                                    dataStore.setMovieAsset(self.activeAsset);
                                    ScreenMgr.getInstance().showScreen(ScreenMgr.Type.MOVIE_DETAILS, null, false);

                                } else if (activeAsset.type.contentEquals("music")) {
                                    dataStore.setMusicAsset(self.activeAsset);
                                    ScreenMgr.getInstance().showScreen(ScreenMgr.Type.MUSIC_DETAILS, null, false);
                                } else if (activeAsset.type.contentEquals("show")) {
                                    dataStore.setShowAsset(self.activeAsset);
                                    ScreenMgr.getInstance().showScreen(ScreenMgr.Type.SHOW_DETAILS, self.activeAsset, false);
                                } else if (activeAsset.type.contentEquals("season")) {
                                    // No DataStore setter is called here, because fetchAsset's
                                    // onNext already stored the season as the selected asset.
                                    ScreenMgr.getInstance().showScreen(ScreenMgr.Type.SEASON, self.activeAsset, false);
                                } else if (activeAsset.type.contentEquals("episode")) {
                                    dataStore.setEpisodeAsset(activeAsset);
                                    ScreenMgr.getInstance().showScreen(ScreenMgr.Type.EPISODE_DETAILS, self.activeAsset, false);
                                } else {
                                    ProgressDialogMgr.getInstance().hide();
                                    ScreenMgr.getInstance().hideLoading();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ProgressDialogMgr.getInstance().hide();
                            ScreenMgr.getInstance().hideLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        handleRetrofitError("getPackagesOfAsset", throwable);
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        Log.d(TAG, "getPackagesOfAsset: onNext");
                        self.activeAsset.packages = new ArrayList<>();
                        self.activeAsset.packages = (ArrayList<Asset>) response.result;

                        // For a season the package list goes to discardTransientAssetList; for
                        // every other type it goes to discardCachedAssetList.
                        if (activeAsset.type.contentEquals("season")) {
                            dataStore.discardTransientAssetList((ArrayList<Asset>) response.result);
                        } else {
                            dataStore.discardCachedAssetList((ArrayList<Asset>) response.result);
                        }
                    }
                });
    }

    /**
     * Loads the assets related to activeAsset, using the arguments 10 and 0, and then continues
     * the chain: a show goes on to its children, and every other type goes to packages.
     */
    public void fetchRelatedAssets() {

        DeodApiClient.getApi().getRelatedAssets(self.activeAsset.id, 10, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleRetrofitError("getRelatedAssets", throwable);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "getRelatedAssets:onCompleted");

                        if (self.activeAsset.type.contentEquals("show")) {
                            fetchChildrenOfAsset();
                        } else {
                            fetchPackagesOfAsset();
                        }
                    }

                    // A failure does not end the chain: it continues exactly as onCompleted does.
                    // doOnError has already run handleRetrofitError by then, so the loading
                    // indicators are hidden while the next request is still running.
                    @Override
                    public void onError(Throwable e) {
                        if (self.activeAsset.type.contentEquals("show")) {
                            fetchChildrenOfAsset();
                        } else {
                            fetchPackagesOfAsset();
                        }
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        Log.d(TAG, "getRelatedAssets: onNext");
                        self.activeAsset.related = (ArrayList<Asset>) response.result;
                    }
                });
    }

    /**
     * Searches for the query stored in DataStore's search parameters, asking for the first page at
     * offset 0 with DisplayMgr's page size, and passes the results to listener. The listener is
     * not called on failure.
     */
    public void newSearch(final OnTaskCompleted listener) {
        ProgressDialogMgr.getInstance().show(dataStore.translateString("_Loading_"));

        DeodApiClient.getApi().searchAssets(
                dataStore.getSearchParams().query,
                DisplayMgr.getInstance().getPageSize(),
                0
        )
                 .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d(TAG, "doOnError: " + throwable.getMessage());
                        handleRetrofitError("newSearch", throwable);
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "search:onCompleted");
                        ProgressDialogMgr.getInstance().hide();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "search:onError: " + e.getMessage());
                        handleRetrofitError("newSearch", e);
                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        Log.d(TAG, "status: " + response.status);

                        // A non-200 status only hides the dialog early; the result is still stored
                        // and passed to the listener.
                        if (response.status != 200) {
                            ProgressDialogMgr.getInstance().hide();
                        }

                        searchResults = (ArrayList<Asset>) response.result;
                        String searchTerm = dataStore.getSearchParams().query;

                        // The query is read back and stored again together with the total reported
                        // by the server, so the search parameters carry the hit count for this
                        // query.
                        dataStore.setSearchParams(searchTerm, response.metaData.total);

                        Log.d(TAG, "TOTAL: " + response.metaData.total);

                        listener.onSearchResults(searchResults);
                    }
                });
    }
}
