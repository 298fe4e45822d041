/*
 * Builds the asset screens' controls inside a LinearLayout section that the caller gives. Every
 * button goes through addButton, which inflates the shared button template, appends it to the
 * section and wraps it as an accent MaterialItem. Which video buttons appear depends on three
 * things: whether the asset has entitlements, whether a user is logged in, and which downloads the
 * download service records for that user's id. The returned VideoButton list tags each item with
 * its button type and videos. The single shared instance keeps no state of its own.
 */
package tv.galderel.vod.components;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSDownload;

import java.util.ArrayList;
import java.util.Collections;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.DialogDownloadWatchOptions;
import tv.galderel.vod.components.rvVideoButton.VideoButton;
import tv.galderel.vod.data.CollectionMgr;
import tv.galderel.vod.data.Common;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodService;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.PayPlan;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

/** Builds the parts that the asset screens share: video buttons, pay plan buttons, asset lists. */
public class ComponentFactory {

    private static final ComponentFactory instance = new ComponentFactory();

    public static ComponentFactory getInstance() {
        return instance;
    }

    /**
     * Adds a play button for each video of the asset that may be played: a trailer always, the
     * others once the asset is entitled. A logged-in user also gets a download button for each
     * video of an entitled asset that is not downloaded yet and, with downloads of the asset, a
     * button that removes them.
     */
    public ArrayList<VideoButton> createVideoButtons(LinearLayout section, final Asset asset) {
        // The section must sit in an Activity's view tree, because its context is cast to Activity
        // and used both to inflate buttons and to play videos.
        final Activity activity = (Activity) section.getContext();
        final DataStore dataStore = DataStore.getInstance();
        final ArrayList<VideoButton> buttons = new ArrayList<>();
        // With no videos, nothing is added (not even the remove button) and the empty list is
        // returned.
        if (asset.videos == null)
            return buttons;
        final DeodService service = DeodServiceClient.getInstance().getService();
        for (final AssetVideo video : asset.videos) {
            // Example: an asset with a trailer and a feature but no entitlements gets only the
            // trailer's play button, because the feature is skipped before any button is made.
            if (!"trailer".equals(video.videoRole) && Helper.isNullOrEmpty(asset.entitlements))
                continue;
            // The label key is built from the role, so role "feature" looks up "_Play_feature_".
            MaterialItem item = addButton(activity, section, dataStore.translateString("_Play_" + video.videoRole + "_"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Helper.playVideo(video, activity);
                        }
                    });
            buttons.add(new VideoButton(item, Common.ButtonType.BTN_PLAY, Collections.singletonList(video)));
            // The download record is looked up by the current user's id and the video. A non-null
            // record means this user already has the video, so no download button is added.
            if (AuthMgr.isLoggedIn() && !Helper.isNullOrEmpty(asset.entitlements) && service.getDownload(AuthMgr.getUserId(), video) == null) {
                item = addButton(activity, section, dataStore.translateString("_Download_" + video.videoRole + "_"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The watch options dialog opens only when startDownload returns
                                // true.
                                if (service.startDownload(asset, video))
                                    DialogDownloadWatchOptions.getInstance().create(activity, video);
                            }
                        });
                buttons.add(new VideoButton(item, Common.ButtonType.BTN_DOWNLOAD, Collections.singletonList(video)));
            }
        }
        // This check runs after the loop, so the remove button comes after all play and download
        // buttons and appears at most once per call.
        if (AuthMgr.isLoggedIn() && service.getDownloadCount(AuthMgr.getUserId(), asset.id) > 0) {
            MaterialItem item = addButton(activity, section, dataStore.translateString("_Remove_Download_"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For each of the asset's videos that has a download record for this
                            // user, the download is removed from the download manager by its id.
                            // Videos without a record are skipped.
                            for (AssetVideo video : asset.videos) {
                                HSSDownload download = service.getDownload(AuthMgr.getUserId(), video);
                                if (download != null)
                                    HSSAgent.getInstance().getDownloadManager().removeDownload(download.getId());
                            }
                        }
                    });
            // This button carries all of the asset's videos, while each play and download button
            // carries a single video.
            buttons.add(new VideoButton(item, Common.ButtonType.BTN_DOWNLOAD_CANCEL_REMOVE, asset.videos));
        }
        return buttons;
    }

    /**
     * The asset's videos of the role; with playableOnly, only those that may be played: a trailer
     * always, the others once the asset is entitled.
     */
    public ArrayList<AssetVideo> getAssetVideos(boolean playableOnly, Asset asset, String role) {
        final ArrayList<AssetVideo> videos = new ArrayList<>();
        if (asset.videos != null)
            for (AssetVideo video : asset.videos)
                if (role.equals(video.videoRole) && (!playableOnly || "trailer".equals(role) || !Helper.isNullOrEmpty(asset.entitlements)))
                    videos.add(video);
        return videos;
    }

    /** One button per pay plan; each starts the purchase of the plan for its asset. */
    public void createPayPlans(LinearLayout section, ArrayList<PayPlan> payPlans) {
        final Activity activity = (Activity) section.getContext();
        // Buttons appear in the order of the list, and each listener captures its own plan.
        for (final PayPlan plan : payPlans)
            addButton(activity, section, plan.name, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CollectionMgr.getInstance().startTransaction(plan.assetId, plan.id, null);
                }
            });
    }

    /** The assets from position first on, one line each; a tap opens the asset. */
    public void addAssetList(LinearLayout section, ArrayList<Asset> assets, int first) {
        // first must lie between 0 and the list size. A value equal to the size adds nothing, and
        // a larger one makes subList throw. For example, five assets with first 2 add three lines.
        for (final Asset asset : assets.subList(first, assets.size())) {
            TextView line = (TextView) LayoutInflater.from(section.getContext())
                    .inflate(android.R.layout.simple_list_item_1, section, false);
            line.setText(asset.name);
            line.setTextColor(UIConfigMgr.getInstance().getColors().accentColor);
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while a load is in progress, so repeated taps start only
                    // one asset load.
                    if (!ScreenMgr.getInstance().isLoading()) {
                        ScreenMgr.getInstance().showLoading();
                        NavAssetMgr.getInstance().loadAsset(asset.id);
                    }
                }
            });
            section.addView(line);
        }
    }

    private MaterialItem addButton(Activity activity, LinearLayout section, String label, View.OnClickListener listener) {
        // The view is inflated without attaching and then added, so buttons are appended to the
        // end of the section in call order before the item goes to setupMaterialItem.
        View view = LayoutInflater.from(activity).inflate(R.layout.tmpl_button, section, false);
        section.addView(view);
        MaterialItem item = new MaterialItem(view, MaterialViewType.BUTTON_ACCENT, label, false, listener);
        Helper.setupMaterialItem(activity, item);
        return item;
    }
}
