/*
 * Shows the recording quota and the list of recorded assets on one screen. onCreate takes the
 * shared DataStore, onCreateView inflates the page and appends the common RecyclerView template to
 * its container, and onViewCreated then fills the header, the three quota rows and the list. The
 * list is looked up inside that appended template, so onCreateView must run before onViewCreated.
 * Each tap on a row passes the asset's ids and its container type, playlist and position to
 * NavAssetMgr.
 */
package tv.galderel.vod.fragments.menu.myAccount.myLibrary;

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
import tv.galderel.vod.components.common.ContainerAdapter;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvMyLibrary.MyRecordingsAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.MetaData;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.utilities.Helper;

public class MyRecordingsFr extends BaseFragment {
    private static final String TAG = MyRecordingsFr.class.getSimpleName();

    /**
     * Set in onCreate and read throughout onViewCreated, so it is null until onCreate has run.
     */
    private DataStore dataStore;

    private LinearLayout container;
    private RecyclerView recyclerView;

    private TextViewBody totalLabel;
    private TextViewBody totalValue;
    private TextViewBody usedLabel;
    private TextViewBody usedValue;
    private TextViewBody remainingLabel;
    private TextViewBody remainingValue;

    // -----------------------------------------------------------
    // Fragment
    // -----------------------------------------------------------

    public static MyRecordingsFr newInstance() {
        MyRecordingsFr fragment = new MyRecordingsFr();
        // initialize() is inherited from BaseFragment and runs before the fragment is handed out;
        // the two profile screens' factories return a bare instance instead.
        fragment.initialize();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.layout_my_acc_recordings, container, false);
        Helper.setupRootView(view);

        this.container = view.findViewById(R.id.llContainer);
        // With splitting off, a multi-touch gesture goes to one child only, so two children of the
        // container can't take touches at the same time.
        this.container.setMotionEventSplittingEnabled(false);
        // The template is inflated with no parent, so its root's layout attributes are ignored and
        // addView gives it the container's default layout params.
        View recyclerTemplate = inflater.inflate(R.layout.tmpl_rv_common, null);
        this.container.addView(recyclerTemplate);

        return view;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");

        super.onDetach();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");

        String pageTitle = dataStore.findNameByTypeAndSlug("nav", "link", "my-recordings");
        // The lookup result is upper-cased directly, so the nav entry for this slug must return a
        // non-null name.
        pageTitle = pageTitle.toUpperCase();
        Helper.setupHeader(getActivity(), view, pageTitle, new Menu.Icon[]{ Menu.Icon.IC_BACK });

        totalLabel = view.findViewById(R.id.lblTotal);
        totalValue = view.findViewById(R.id.txtTotal);
        usedLabel = view.findViewById(R.id.lblUsed);
        usedValue = view.findViewById(R.id.txtUsed);
        remainingLabel = view.findViewById(R.id.lblRemaining);
        remainingValue = view.findViewById(R.id.txtRemaining);

        // Each quota value is a count of seconds that Helper.formatDuration turns into display
        // text, and each label is looked up by its translation key.
        MetaData metaData = dataStore.getMetaData();

        totalLabel.setText(dataStore.translateString("_total_"));
        totalValue.setText(Helper.formatDuration(metaData.totalSeconds));

        usedLabel.setText(dataStore.translateString("_used_"));
        usedValue.setText(Helper.formatDuration(metaData.usedSeconds));

        remainingLabel.setText(dataStore.translateString("_remaining_"));
        remainingValue.setText(Helper.formatDuration(metaData.remainingSeconds));

        // RecyclerView
        recyclerView = view.findViewById(R.id.rvCommon);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Fixed size lets the RecyclerView skip a full relayout when adapter content changes,
        // which only holds while its size comes from the layout rather than from its items.
        recyclerView.setHasFixedSize(true);
        // With nested scrolling off, the list does not share its scroll gestures with a scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setMotionEventSplittingEnabled(false);
        recyclerView.setFocusable(false);

        Helper.setupRecyclerView(getActivity(), recyclerView);

        // The recordings are copied into a new list, so the adapter never adds to or removes from
        // the DataStore's own collection; the Asset objects themselves are shared.
        ArrayList<Asset> assets = new ArrayList<>(dataStore.getRecordings());

        ContainerAdapter<ContainerAdapter.ItemViewHolder, Asset> adapter = new MyRecordingsAdapter(assets);
        adapter.setCreateItem(false, null);
        adapter.setOnItemClickListener(new ContainerAdapter.OnItemClickListener<Asset>() {
            @Override
            public boolean onCreateItemClick() {
                Log.d(TAG, "onCreateItemClick");
                return false;
            }

            @Override
            public boolean onViewItemClick(Asset asset) {
                Log.d(TAG, "onViewItemClick: " + asset.title);

                // Reads asset.epgEvent.id directly, so every tappable recording must carry a
                // non-null epgEvent.
                NavAssetMgr.getInstance().loadAssetOrOffline(asset.id, asset.epgEvent.id, asset.getContainerType(), asset.getContainerPlaylistId(), asset.getContainerPosition());

                return false;
            }
        });

        recyclerView.setAdapter(adapter);
    }
}
