/*
 * Lists the user's rented and owned titles in a poster grid that grows by one page each time the
 * outer scroll view reaches its end. onCreateView adds either a translated empty message or the
 * grid followed by a loading-more view. onViewCreated sets up the header and, when the total is
 * above 0, the adapter, layout manager and scroll listener. The listener uses the loading panel's
 * visibility as a busy flag, and after a 1500 ms delay it fetches the next page with the adapter's
 * item count as offset. onDetach cancels the latest request.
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
 * Poster grid of rented and owned assets with end-of-scroll paging. getRentedOwnedTotal()
 * serves as its item total and getRentedOwnedAssets() as its first items; a total of 0 shows
 * only a translated empty message.
 */
public class RentedOwnedFr extends BaseFragment {
    private static final String TAG = RentedOwnedFr.class.getSimpleName();
    /**
     * Cached in onCreate for the view setup methods; the paging callbacks fetch
     * DataStore.getInstance() on their own.
     */
    DataStore dataStore;

    /**
     * Only inflated when the total is not 0; onViewCreated reads it under the same check.
     */
    View posterGridView;
    LinearLayout llContainer;
    /**
     * Appended after the grid so the loading indicator appears beneath the last row.
     */
    View loadingMoreView;
    CustomNestedScrollView scrollView;
    /**
     * The null check in onViewCreated reuses this adapter, with its appended items, when the view
     * is created again on the same instance.
     */
    VerticalPosterGridAdapter adapter;
    RecyclerView recyclerView;
    RelativeLayout posterGridLayout;
    // The page request in flight, dropped when the screen is left.
    Subscription pageRequest;

    public static RentedOwnedFr newInstance() {
        return new RentedOwnedFr();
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

        // Not attached here; the fragment framework adds the returned view to its container.
        View rootView = inflater.inflate(R.layout.layout_my_acc_rented_owned, container, false);
        Helper.setupRootView(rootView);

        //llContainer
        llContainer = (LinearLayout) rootView.findViewById(R.id.llContainer);
        // Stops a multi-touch gesture from being split across separate children of the container.
        llContainer.setMotionEventSplittingEnabled(false);

        // A zero total shows only the message, so no grid, scroll listener or page request exists
        // on this screen.
        if (dataStore.getRentedOwnedTotal() == 0) {
            TextViewBody tvBody = (TextViewBody) inflater.inflate(R.layout.tmpl_text_view_body, container, false);
            tvBody.setText(this.dataStore.translateString("_msg_rentedowned_no_item_"));
            tvBody.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            int padding = (int) getActivity().getResources().getDimension(R.dimen.stdPadding4X);
            tvBody.setPadding(padding, padding, padding, padding);
            llContainer.addView(tvBody);
        } else {
            posterGridView = inflater.inflate(R.layout.tmpl_poster_grid, container, false);
            // A null parent means llContainer gives this view default layout params on addView.
            loadingMoreView = inflater.inflate(R.layout.tmpl_loading_more, null);

            llContainer.addView(posterGridView);
            llContainer.addView(loadingMoreView);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        // Null until the first delayed request has been made.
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
        String title = this.dataStore.findNameByTypeAndSlug("nav", "link", "rented-owned").toUpperCase();

        Helper.setupHeader(getActivity(), view, title, new Menu.Icon[] { Menu.Icon.IC_BACK });

        // getRentedOwnedTotal() is compared below with the adapter's item count, so it acts
        // as the total number of rented and owned items.
        if (dataStore.getRentedOwnedTotal() > 0) {
            //Element for handling scroll even for recycler view
            scrollView = (CustomNestedScrollView) view.findViewById(R.id.scrollView);

            posterGridLayout = (RelativeLayout) posterGridView.findViewById(R.id.rlPosterGrid);
            recyclerView = (RecyclerView) posterGridView.findViewById(R.id.rvPosterGrid);

            // Logs each starting asset for debugging; nothing else depends on this loop.
            for (Asset asset : this.dataStore.getRentedOwnedAssets()) {
                Log.d(TAG, "RentedOwned asset name: " + asset.name + " expiresIn: " + asset.expiresIn);
            }

            if (adapter == null) {
                // Seeded with DataStore's rented and owned assets; each fetched page is appended
                // through addItem.
                adapter = new VerticalPosterGridAdapter(getActivity(), this.dataStore.getRentedOwnedAssets(), new VerticalPosterGridAdapter.OnItemClickListener() {
                    @Override
                    public boolean onItemClick(Asset item) {
                        // Ignores a tap while a loading state is already shown, so overlapping
                        // asset loads are not started.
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

            // The number of grid columns is taken from the UI config and cast to int.
            int spanCount = (int)DisplayMgr.getInstance().getUiConfig().posterGrid.itemCount;
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount, LinearLayoutManager.VERTICAL, false);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new VerticalPosterGridDecoration(1, (int) DisplayMgr.getInstance().getUiConfig().posterGrid.spacing));
            recyclerView.setHasFixedSize(true);
            // The RecyclerView does not scroll on its own, so the end-of-list check is made on the
            // enclosing scroll view.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setMotionEventSplittingEnabled(false);
            recyclerView.setFocusable(false);
            recyclerView.setAdapter(adapter);

            scrollView.setScrollViewListener(new CustomNestedScrollView.EndlessScrollListener() {
                @Override
                public void onScrollChanged(CustomNestedScrollView scrollView, int x, int y, int oldX, int oldY) {
                    // Measures the gap between the last child's bottom and the visible bottom; for
                    // example bottom 3000, height 1800 and scrollY 1200 leave 0, so the end is
                    // reached.
                    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                    final RelativeLayout loadingPanel = (RelativeLayout) llContainer.findViewById(R.id.loadingPanel);

                    // The loading panel doubles as a guard against overlapping requests. It is set
                    // visible before posting and set GONE in onCompleted or onError.
                    if (loadingPanel.getVisibility() == View.VISIBLE) //Already loading more so dismiss subsequent triggerings of this event
                        return;

                    // Any non-zero gap means the end is not reached yet and the event is ignored.
                    if (diff == 0) {
                        Log.d(TAG, "item count: " + recyclerView.getAdapter().getItemCount());
                        Log.d(TAG, "total rented owned asset count: " + DataStore.getInstance().getRentedOwnedTotal());

                        // Stops when every counted item is shown, for example 25 in the adapter
                        // against a total of 25.
                        if (recyclerView.getAdapter().getItemCount() >= DataStore.getInstance().getRentedOwnedTotal()) {
                            return;
                        }

                        loadingPanel.setVisibility(View.VISIBLE);

                        // Created on the thread delivering the scroll callback, the main thread,
                        // so the delayed Runnable also runs there.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Taken at run time so it includes every appended item; 40 items
                                // shown asks for the page starting at 40.
                                int offset = recyclerView.getAdapter().getItemCount();

                                // Subscribes on the io scheduler and observes on the main thread,
                                // so the UI is only changed there.
                                pageRequest = DeodApiClient.getApi().getRentedOwnedAssets(DisplayMgr.getInstance().getPageSize(), offset)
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
                                                int maxCount = DataStore.getInstance().getRentedOwnedTotal();

                                                // Making the panel GONE clears the busy flag so the
                                                // next end-of-scroll can load again.
                                                loadingPanel.setVisibility(View.GONE);
                                                // Redraws once for the whole page instead of once
                                                // per added item.
                                                recyclerView.getAdapter().notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onNext(ApiResponse value) {
                                                // Treats value.result as a list of Asset without a
                                                // checked cast and appends each item to the grid.
                                                for (Asset a : (ArrayList<Asset>) value.result) {
                                                    adapter.addItem(a);
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable throwable) {
                                                // Nothing is appended, so the offset stays the same
                                                // and the next end-of-scroll retries the same page.
                                                loadingPanel.setVisibility(View.GONE);
                                            }
                                        });
                            }
                        }, 1500);
                    }
                }
            });
        }

        // Runs whether or not the grid was built; the override here has an empty body.
        constructLayout();
    }

    @Override
    public void constructLayout() {
    }
}
