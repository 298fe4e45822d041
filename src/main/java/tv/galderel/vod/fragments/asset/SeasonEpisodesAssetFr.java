/*
 * Shows the asset selected in DataStore as a season or episode screen. It builds a header, title,
 * summary, optional pay-plan and subscribe or activate buttons, and an expandable list of
 * episodes. onCreateView inflates the layout and the list template. onViewCreated then reads the
 * selected asset, copies only its "episode" children into episodesAsset, and wraps EpisodeAdapter
 * in an expandable item manager, restoring that manager's state from the saved bundle. The expand
 * and collapse callbacks keep other groups closed and remember the open group in expandedGroup.
 * onDestroyView and onDetach release the list objects and stop the handler loop.
 */
package tv.galderel.vod.fragments.asset;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvEpisode.EpisodeAdapter;
import tv.galderel.vod.components.rvEpisode.EpisodeExpandableDataProvider;
import tv.galderel.vod.data.CollectionMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

public class SeasonEpisodesAssetFr extends BaseFragment implements RecyclerViewExpandableItemManager.OnGroupCollapseListener,
        RecyclerViewExpandableItemManager.OnGroupExpandListener {
    private static final String TAG = SeasonEpisodesAssetFr.class.getSimpleName();

    // UI references.
    private LinearLayout container;
    private RecyclerView recyclerView;
    EpisodeAdapter episodeAdapter;
    private RecyclerViewExpandableItemManager expandableItemManager;
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The open group position, or -1 for none. As a fragment field it survives onDestroyView, so
     * onViewCreated can re-expand the same group when the view is rebuilt.
     */
    private int expandedGroup = -1;

    /**
     * Set in onDetach. detachPoller checks it before touching handler, so a run still pending
     * after handler is nulled returns at once.
     */
    private boolean detached = false;
    private Handler handler = new Handler();
    // Reposts itself every 500 ms until the fragment is detached.
    private Runnable detachPoller = new Runnable() {
        @Override
        public void run() {
            if (detached) return;
            handler.postDelayed(detachPoller, 500);
        }
    };

    private DataStore dataStore;
    private Asset asset;
    private Asset episodesAsset;

    /**
     * No arguments bundle is set. The content comes from DataStore's selected asset when the view
     * is created.
     */
    public static SeasonEpisodesAssetFr newInstance() {
        SeasonEpisodesAssetFr fragment = new SeasonEpisodesAssetFr();
        fragment.initialize();
        return fragment;
    }

    @Override
    public void onGroupCollapse(int groupPosition, boolean fromUser, Object payload) {
        // Clears the record only when the tracked group closes. For example, with group 2 tracked,
        // collapsing group 0 leaves expandedGroup at 2.
        if (expandedGroup == groupPosition) {
            expandedGroup = -1;
        }
    }

    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
        // Recorded before the loop. Each collapseGroup call below fires onGroupCollapse for a
        // different position, which leaves this value unchanged.
        expandedGroup = groupPosition;
        // Only allow one item at a time to be expanded.
        for (int i = 0; i < expandableItemManager.getGroupCount(); i++) {
            if (i != groupPosition && expandableItemManager.isGroupExpanded(i)) {
                expandableItemManager.collapseGroup(i);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Used later by onViewCreated and by the subscribe button's click handler.
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        View v = inflater.inflate(R.layout.layout_season_episodes, container, false);
        Helper.setupRootView(v);

        this.container = (LinearLayout) v.findViewById(R.id.llContainer);
        // Stops one touch gesture from being split across two children of the container.
        this.container.setMotionEventSplittingEnabled(false);
        // attachToRoot is true, so the RecyclerView template becomes a child of the container.
        // onViewCreated later finds R.id.rvEpisode there.
        inflater.inflate(R.layout.tmpl_rv_episode, this.container, true);
        return v;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // Each reference is null-checked because onViewCreated may not have run. Each is nulled so
        // the next view creation builds fresh objects.
        if (expandableItemManager != null) {
            expandableItemManager.release();
            expandableItemManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (wrappedAdapter != null) {
            // Releases the adapter chain that createWrappedAdapter built around episodeAdapter.
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        layoutManager = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        detached = true;
        handler.removeMessages(0);
        handler = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        ScreenMgr.getInstance().refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");

        if (expandableItemManager != null) {
            // The key must match the one read back in onViewCreated.
            outState.putParcelable("RecyclerViewExpandableItemManager", expandableItemManager.getSavedState());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Its fields are read below without a null check, so a selected asset must already be set.
        asset = dataStore.getSelectedAsset();

        // Both screen types log the same "type:name" label. Other screen types log nothing.
        if (ScreenMgr.getCurrentScreen().type == ScreenMgr.Type.SEASON) {
            Helper.trackScreen(getActivity(), asset.type + ":" + asset.name);
        } else if (ScreenMgr.getCurrentScreen().type == ScreenMgr.Type.EPISODES) {
            Helper.trackScreen(getActivity(), asset.type + ":" + asset.name);
        }

        Helper.setupHeader(getActivity(), view, "", new Menu.Icon[]{Menu.Icon.IC_BACK});

        TextViewBody textTitle = (TextViewBody) view.findViewById(R.id.txtShowTitleSortName);
        textTitle.setText(asset.title);

        TextViewBody textSummary = (TextViewBody) view.findViewById(R.id.txtSummaryShort);
        textSummary.setText(asset.summaryShort);

        // Create Buttons
        if (Helper.isNullOrEmpty(asset.entitlements) && ScreenMgr.getCurrentScreen().type == ScreenMgr.Type.SEASON) {
            RelativeLayout rlPayplans = null;
            LinearLayout llPayplans = null;

            if (!Helper.isNullOrEmpty(asset.payPlans)) {
                Log.d(TAG, "mAsset.payPlans.size(): " + asset.payPlans.size());

                rlPayplans = (RelativeLayout) view.findViewById(R.id.rlPayPlans);
                llPayplans = (LinearLayout) inflater.inflate(R.layout.tmpl_detail_section, rlPayplans, false);
                rlPayplans.addView(llPayplans);

                // Each pay plan is stamped with the parent asset's id before ComponentFactory
                // builds its views.
                for (int i = 0; i < asset.payPlans.size(); i++) {
                    asset.payPlans.get(i).setAssetId(asset.id);
                }

                ComponentFactory.getInstance().createPayPlans(llPayplans, asset.payPlans);
            }

            ArrayList<Asset> packages = asset.packages;
            if (!Helper.isNullOrEmpty(packages)) {
                boolean activateNow = false;
                // This loop variable shadows the asset field only inside the loop. The click
                // handler below refers to the field.
                for (Asset asset : packages) {
                    if (asset.slug.equals("eduvod")) {
                        activateNow = true;
                        break;
                    }
                }
                // A final copy is needed so the anonymous listener can read the flag.
                final boolean isActivate = activateNow;

                rlPayplans = (RelativeLayout) view.findViewById(R.id.rlPackagePayPlans);
                llPayplans = (LinearLayout) inflater.inflate(R.layout.tmpl_detail_section, rlPayplans, false);
                rlPayplans.addView(llPayplans);

                View itemView = inflater.inflate(R.layout.tmpl_button, llPayplans, false);
                llPayplans.addView(itemView);

                // activateNow picks which translation key labels the button.
                MaterialItem btnSubscribe = new MaterialItem(itemView, MaterialViewType.BUTTON_SECONDARY, dataStore.translateString(activateNow ? "_Activate_Now_" : "_Subscribe_Now_"), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "onclick Subscribe !!");
                        if (isActivate) {
                            // This is the selected season asset's id, not the id of a matched
                            // package.
                            CollectionMgr.getInstance().activate(asset.id);
                        } else {
                            CollectionMgr.getInstance().subscribe(dataStore.findAllPackagesCollection());
                        }
                    }
                });
                Helper.setupMaterialItem(getActivity(), btnSubscribe);
            }
        }


        // episodesAsset always gets a non-null, possibly empty child list, so the data provider
        // never sees null. name and titleBrief are copied only when children exist.
        episodesAsset = new Asset();
        episodesAsset.childs = new ArrayList<>();
        if (!Helper.isNullOrEmpty(asset.childs)) {
            episodesAsset.name = asset.name;
            episodesAsset.titleBrief = asset.titleBrief;

            episodesAsset.childs.clear();
            for (Asset child : asset.childs) {
                // Keeps only children whose type is "episode", in their original order. Each
                // child's type must be non-null.
                if (child.type.contentEquals("episode")) {
                    episodesAsset.childs.add(child);
                }
            }
        }

        recyclerView = (RecyclerView) getView().findViewById(R.id.rvEpisode);
        layoutManager = new LinearLayoutManager(getActivity());

        // RecyclerView state
        final Parcelable eimSavedState = (savedInstanceState != null) ? savedInstanceState.getParcelable("RecyclerViewExpandableItemManager") : null;

        // RecyclerView
        expandableItemManager = new RecyclerViewExpandableItemManager(eimSavedState);
        expandableItemManager.setOnGroupExpandListener(this);
        expandableItemManager.setOnGroupCollapseListener(this);
        EpisodeExpandableDataProvider dataProvider = new EpisodeExpandableDataProvider(episodesAsset);
        episodeAdapter = new EpisodeAdapter(getActivity(), dataProvider);
        // The RecyclerView receives this wrapper, not episodeAdapter, so the manager can map flat
        // positions to groups and children.
        wrappedAdapter = expandableItemManager.createWrappedAdapter(episodeAdapter);
        final RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();
        // Turning off change animations keeps expanding or collapsing a group from cross-fading
        // the changed rows.
        animator.setSupportsChangeAnimations(false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        // Called after the adapter and animator are set on the RecyclerView.
        expandableItemManager.attachRecyclerView(recyclerView);

        // Re-expand the previously expanded group
        if (expandedGroup != -1) {
            expandableItemManager.expandGroup(expandedGroup);
        }

        // User-specific episode data and the handler loop run only for a logged-in user.
        if (AuthMgr.isLoggedIn()) {
            episodeAdapter.loadUserData(getActivity());
            handler.post(detachPoller);
        }
    }

}
