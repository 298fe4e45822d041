/*
 * Shows a given list of episode assets and opens whichever one is tapped. newInstance stores the
 * list in the arguments under "EpisodeList", and onCreate reads it back. onViewCreated builds a
 * vertical list with EpisodeListAdapter. A tap shows ScreenMgr's loading state and asks
 * NavAssetMgr to load the asset with its container type, playlist id and position. Taps that
 * arrive while a load is already in progress are ignored.
 */
package tv.galderel.vod.fragments.asset;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.rvEpisode.EpisodeListAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

public class SeasonEpisodesTabFr extends BaseFragment {
    private static final String TAG = SeasonEpisodesTabFr.class.getSimpleName();

    private ArrayList<Asset> episodes;
    private RecyclerView recyclerView;

    public static SeasonEpisodesTabFr newInstance(ArrayList<Asset> list) {
        SeasonEpisodesTabFr fragment = new SeasonEpisodesTabFr();
        fragment.initialize();

        Bundle bundle = new Bundle();
        // The list goes into the bundle as a Serializable, so it can be restored from the
        // arguments after the fragment is recreated.
        bundle.putSerializable("EpisodeList", list);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        if (getArguments() != null) {
            // If no arguments are present, episodes stays null and is passed to the adapter as is.
            episodes = (ArrayList<Asset>) getArguments().getSerializable("EpisodeList");
        }

        DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        return inflater.inflate(R.layout.tmpl_rv_common, container, false);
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

        recyclerView = (RecyclerView) view.findViewById(R.id.rvCommon);
        // Declares that the RecyclerView's own size does not change with adapter content changes.
        recyclerView.setHasFixedSize(true);
        Helper.setupRecyclerView(getActivity(), recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new EpisodeListAdapter(getActivity(), episodes, new EpisodeListAdapter.OnItemClickListener() {

            @Override
            public boolean onItemClick(Asset asset) {
                Log.d(TAG, "onItemClick: " + asset.name);
                // Ignores a tap while ScreenMgr reports a load in progress, so repeated taps don't
                // start overlapping loads.
                if (ScreenMgr.getInstance().isLoading() == false) {
                    ScreenMgr.getInstance().showLoading();
                    NavAssetMgr.getInstance().loadAssetOrOffline(asset.id, null, asset.getContainerType(), asset.getContainerPlaylistId(), asset.getContainerPosition());
                }
                // Every tap returns false, whether or not a load was started.
                return false;
            }
        }));
        // Refreshes the screen once the list exists. onResume refreshes again each time the
        // fragment resumes.
        ScreenMgr.getInstance().refresh();
    }

}
