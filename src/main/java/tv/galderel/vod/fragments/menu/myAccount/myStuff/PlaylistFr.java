/*
 * Shows the signed-in user's playlist as a vertical poster grid and extends it page by page as the
 * user scrolls. onCreate caches the DataStore singleton. onCreateView adds either an empty message
 * or the grid plus a loading-more view, and onViewCreated wires the grid and scroll listener when
 * the total is above 0. At the scroll end the listener shows the loading panel, waits 1500 ms,
 * then requests the next page at an offset equal to the adapter's item count and appends the
 * results on the main thread. onDetach unsubscribes the stored request.
 */
package tv.galderel.vod.fragments.menu.myAccount.myStuff;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import tv.galderel.vod.R;
import tv.galderel.vod.components.customViews.CustomNestedScrollView;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvPoster.VerticalPosterGridAdapter;
import tv.galderel.vod.components.rvPoster.VerticalPosterGridDecoration;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Helper;

/**
 * Poster grid of playlist assets that fetches further pages when the outer scroll view reaches its
 * end. When getPagedAssetsTotal() is 0 it shows only a translated empty message.
 */
public class PlaylistFr extends BaseFragment {
    private static final String TAG = PlaylistFr.class.getSimpleName();
    /**
     * Set in onCreate and read by onCreateView and onViewCreated; the scroll callbacks call
     * DataStore.getInstance() directly instead.
     */
    DataStore dataStore;

    /**
     * Assigned only in the non-empty branch of onCreateView; onViewCreated dereferences it under
     * the matching total check, so both checks must stay in step.
     */
    View posterGridView;
    LinearLayout llContainer;
    /**
     * Added after the grid, so it sits at the bottom of llContainer below the posters.
     */
    View loadingMoreView;
    CustomNestedScrollView scrollView;
    /**
     * Built once per fragment instance; if onViewCreated runs again on the same instance, the null
     * check keeps this adapter and any items already appended.
     */
    VerticalPosterGridAdapter adapter;
    RecyclerView recyclerView;
    RelativeLayout posterGridLayout;
    // The page request in flight, dropped when the screen is left.
    Subscription pageRequest;

    public static PlaylistFr newInstance() {
        return new PlaylistFr();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        this.dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.layout_my_acc_playlist, container, false);
        Helper.setupRootView(rootView);

        //llContainer
        llContainer = (LinearLayout) rootView.findViewById(R.id.llContainer);
        // Keeps touches that start on different children from being dispatched to them at the same
        // time.
        llContainer.setMotionEventSplittingEnabled(false);

        // With a total of 0 no grid is inflated, posterGridView stays null, and onViewCreated
        // skips all grid and paging setup.
        if (dataStore.getPagedAssetsTotal() == 0) {
            TextViewBody tvBody = (TextViewBody) inflater.inflate(R.layout.tmpl_text_view_body, container, false);
            tvBody.setText(this.dataStore.translateString("_msg_playlist_no_item_"));
            tvBody.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            // getDimension returns pixels as a float, so the cast truncates any fraction.
            int padding = (int) getActivity().getResources().getDimension(R.dimen.stdPadding4X);
            tvBody.setPadding(padding, padding, padding, padding);
            llContainer.addView(tvBody);
        } else {
            posterGridView = inflater.inflate(R.layout.tmpl_poster_grid, container, false);
            // With a null parent the layout_ attributes on this template's root are ignored, and
            // llContainer supplies default layout params when it is added.
            loadingMoreView = inflater.inflate(R.layout.tmpl_loading_more, null);

            llContainer.addView(posterGridView);
            llContainer.addView(loadingMoreView);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        // pageRequest stays null until the first delayed page request has run.
        if (pageRequest != null)
            pageRequest.unsubscribe();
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

        //Element for setting page title
        String title = this.dataStore.findNameByTypeAndSlug("nav", "link", "playlist").toUpperCase();

        Helper.setupHeader(getActivity(), view, title, new Menu.Icon[] { Menu.Icon.IC_BACK });

        // getPagedAssetsTotal() is compared below against the adapter's item count, so it is treated as
        // the total number of playlist items, not a page count.
        if (dataStore.getPagedAssetsTotal() > 0) {
            //Element for handling scroll even for recycler view
            scrollView = (CustomNestedScrollView) view.findViewById(R.id.scrollView);

            posterGridLayout = (RelativeLayout) posterGridView.findViewById(R.id.rlPosterGrid);
            recyclerView = (RecyclerView) posterGridView.findViewById(R.id.rvPosterGrid);

            // Debug logging only; it walks the first assets before they are handed to the adapter.
            for (Asset asset : this.dataStore.getPagedAssets()) {
                Log.d(TAG, "Playlist asset name: " + asset.name + " expiresIn: " + asset.expiresIn);
            }

            if (adapter == null) {
                // The adapter starts from DataStore's paged assets; later pages are appended
                // through addItem in onNext.
                adapter = new VerticalPosterGridAdapter(getActivity(), this.dataStore.getPagedAssets(), new VerticalPosterGridAdapter.OnItemClickListener() {
                    @Override
                    public boolean onItemClick(Asset item) {
                        // While a loading state is showing, further taps are ignored, so only one
                        // asset load starts at a time.
                        if (!ScreenMgr.getInstance().isLoading()) {
                            ScreenMgr.getInstance().showLoading();
                            NavAssetMgr.getInstance().loadAsset(item.id);
                        }

                        return false;
                    }
                });
            }

            int padding = (int)getActivity().getResources().getDimension(R.dimen.stdPadding3X);
            posterGridLayout.setPadding(padding, padding, padding, padding);

            // The column count comes from the UI config and is cast to int; a value of 3 gives
            // three posters per row.
            int spanCount = (int)DisplayMgr.getInstance().getUiConfig().posterGrid.itemCount;
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount, LinearLayoutManager.VERTICAL, false);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new VerticalPosterGridDecoration(1, (int) DisplayMgr.getInstance().getUiConfig().posterGrid.spacing));
            // Tells RecyclerView that adapter changes do not alter its own size.
            recyclerView.setHasFixedSize(true);
            // The outer scroll view does the scrolling, which is why paging listens to scrollView
            // rather than to the RecyclerView.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setMotionEventSplittingEnabled(false);
            recyclerView.setFocusable(false);
            recyclerView.setAdapter(adapter);

            scrollView.setScrollViewListener(new CustomNestedScrollView.EndlessScrollListener() {
                @Override
                public void onScrollChanged(CustomNestedScrollView scrollView, int x, int y, int oldX, int oldY) {
                    // diff is how far the last child's bottom lies below the visible bottom edge;
                    // bottom 2400, height 1600 and scrollY 800 give 0, the end of the content.
                    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                    final RelativeLayout loadingPanel = (RelativeLayout) llContainer.findViewById(R.id.loadingPanel);

                    // The visible loading panel is the in-flight flag. It is shown before the
                    // delayed request and hidden again in onCompleted or onError.
                    if (loadingPanel.getVisibility() == View.VISIBLE) //Already loading more so dismiss subsequent triggerings of this event
                        return;

                    // Only an exact 0 starts a load; any position short of the end does nothing.
                    if (diff == 0) {
                        Log.d(TAG, "item count: " + recyclerView.getAdapter().getItemCount());
                        Log.d(TAG, "total playlist asset count: " + DataStore.getInstance().getPagedAssetsTotal());

                        // Stops once every item counted by getPagedAssetsTotal() is already in the
                        // adapter, for example 40 shown of 40.
                        if (recyclerView.getAdapter().getItemCount() >= DataStore.getInstance().getPagedAssetsTotal()) {
                            return;
                        }

                        loadingPanel.setVisibility(View.VISIBLE);

                        // The Handler uses the looper of the thread running this callback, which
                        // for view scroll callbacks is the main thread, so the Runnable runs there
                        // 1500 ms later.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Read when the Runnable runs, so it counts every item appended so
                                // far; 20 items shown requests the page that starts at 20.
                                int offset = recyclerView.getAdapter().getItemCount();

                                // The request runs on the io scheduler and delivers results on the
                                // main thread, where the adapter and loading panel are touched.
                                pageRequest = DeodApiClient.getApi().getPlaylist(DisplayMgr.getInstance().getPageSize(), offset)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .doOnError(new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                Log.d(TAG, "doOnError: " + throwable.getMessage());
                                            }
                                        })
                                        .subscribe(new Observer<ApiResponse>() {
                                            @Override
                                            public void onCompleted() {
                                                Log.d(TAG, "adapter item count: " + recyclerView.getAdapter().getItemCount());

                                                int currentCount = recyclerView.getAdapter().getItemCount();
                                                int maxCount = DataStore.getInstance().getPagedAssetsTotal();

                                                // Hiding the panel lets the next scroll to the end
                                                // request another page.
                                                loadingPanel.setVisibility(View.GONE);
                                                // A single full refresh after onNext has appended
                                                // every item of the page.
                                                recyclerView.getAdapter().notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onNext(ApiResponse value) {
                                                // value.result is cast unchecked to a list of Asset,
                                                // and each one is appended in order.
                                                for (Asset a : (ArrayList<Asset>) value.result) {
                                                    adapter.addItem(a);
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable throwable) {
                                                // No items are added on failure, so the next scroll
                                                // to the end retries at the same offset.
                                                loadingPanel.setVisibility(View.GONE);
                                            }
                                        });
                            }
                        }, 1500);
                    }
                }
            });
        }

        // Called for both the empty and the grid cases; this class leaves it empty.
        constructLayout();
    }

    @Override
    public void constructLayout() {
    }
}
