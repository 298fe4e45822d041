/*
 * Feeds the expandable list one group per episode from the provider and one child under each. The
 * group row shows the title, with a translated "Downloaded" tag when loadUserData found downloads
 * for that episode id. The child row shows the short summary. Until loadUserData runs, no tag
 * shows. Tapping a child loads the episode through NavAssetMgr, and ScreenMgr's loading flag makes
 * repeat taps do nothing while that flag is set.
 */
package tv.galderel.vod.components.rvEpisode;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import java.util.HashSet;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;

/**
 * A season's episodes: a row per episode with its title (and whether the user has downloaded it),
 * which opens to its summary; a tap on the summary opens the episode.
 */
public class EpisodeAdapter extends AbstractExpandableItemAdapter<EpisodeAdapter.RowHolder, EpisodeAdapter.RowHolder> {

    /**
     * Both group and child rows use this holder on the platform's one-line layout.
     */
    static class RowHolder extends AbstractExpandableItemViewHolder {
        final TextView text;

        RowHolder(View view) {
            super(view);
            text = view.findViewById(android.R.id.text1);
            text.setTextColor(UIConfigMgr.getInstance().getColors().textColor);
        }
    }

    private final Activity activity;
    private final EpisodeExpandableDataProvider provider;
    /**
     * Episode ids with at least one download for the current user; only loadUserData fills it.
     */
    private final HashSet<Integer> downloaded = new HashSet<>();

    public EpisodeAdapter(Activity activity, EpisodeExpandableDataProvider provider) {
        this.activity = activity;
        this.provider = provider;
        // The expandable item manager needs stable ids.
        setHasStableIds(true);
    }

    /** Marks the episodes the logged-in user has downloads of. */
    public void loadUserData(Activity activity) {
        // Clears first so an episode whose downloads are gone loses its tag.
        downloaded.clear();
        // Makes one getDownloadCount call per episode on the calling thread, for example ten calls
        // for ten episodes.
        for (int i = 0; i < provider.getGroupCount(); i++) {
            int id = provider.getGroupItem(i).id;
            if (DeodServiceClient.getInstance().getService().getDownloadCount(AuthMgr.getUserId(), id) > 0)
                downloaded.add(id);
        }
        // Redraws every row so the titles pick up or drop the tag.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return provider.getGroupCount();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The episode id doubles as the stable group id, so each episode in the season needs a
        // distinct id.
        return provider.getGroupItem(groupPosition).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Each group has a single child, so a constant id is enough to tell it apart within its
        // group.
        return 0;
    }

    @Override
    public RowHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public RowHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // Child rows reuse the group layout and holder.
        return onCreateGroupViewHolder(parent, viewType);
    }

    @Override
    public void onBindGroupViewHolder(RowHolder holder, int groupPosition, int viewType) {
        Asset episode = provider.getGroupItem(groupPosition);
        holder.text.setText(downloaded.contains(episode.id)
                ? episode.title + " (" + DataStore.getInstance().translateString("_Downloaded_") + ")" : episode.title);
    }

    @Override
    public void onBindChildViewHolder(RowHolder holder, int groupPosition, int childPosition, int viewType) {
        final Asset episode = provider.getGroupItem(groupPosition);
        holder.text.setText(episode.summaryShort);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the loading flag before the load, so a second tap that comes while the flag
                // is still set starts nothing.
                if (!ScreenMgr.getInstance().isLoading()) {
                    ScreenMgr.getInstance().showLoading();
                    NavAssetMgr.getInstance().loadAsset(episode.id);
                }
            }
        });
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(RowHolder holder, int groupPosition, int x, int y, boolean expand) {
        // A tap anywhere on a group row may expand or collapse it.
        return true;
    }
}
