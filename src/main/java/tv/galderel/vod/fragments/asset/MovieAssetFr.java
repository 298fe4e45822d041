/*
 * Builds and maintains a movie details page for the asset held by DataStore. onViewCreated reads
 * that asset and fills in the poster, title, credits, genres, story, rating, advisories and
 * related list, then adds action sections for video buttons, purchase, share, playlist and
 * favorites. For logged-in users a handler loop calls updateDownloadStatus every 500 ms to keep
 * the video buttons in step with download progress, and rebuilds them through ComponentFactory
 * when a download appears or disappears. constructLayout sizes the three center columns from the
 * screen width and orientation, using posterView and the column fields that onViewCreated sets
 * first. The instance is retained across configuration changes, so onAttach and onDetach reset the
 * handler and the destroyed flag that stops the loop.
 */
package tv.galderel.vod.fragments.asset;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.DialogDownloadWatchOptions;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.customViews.TextViewBodyTitle;
import tv.galderel.vod.components.rvVideoButton.VideoButton;
import tv.galderel.vod.data.CollectionMgr;
import tv.galderel.vod.data.Common;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.DeodService;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.Advisory;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Genre;
import tv.galderel.vod.data.models.api.Image;
import tv.galderel.vod.data.models.api.Person;
import tv.galderel.vod.data.models.api.Size;
import tv.galderel.vod.data.models.download.DownloadableVideoData;
import tv.galderel.vod.download.ScheduledDownload;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

/**
 * A fragment for movie asset and its menus
 *
 */
public class MovieAssetFr extends BaseFragment {
    /**
     * Log tag used by every Log.d call in this class, taken from the simple class name.
     */
    private static final String TAG = MovieAssetFr.class.getSimpleName();

    // ui
    private LinearLayout containerLayout;

    /**
     * Poster image view inflated in onViewCreated; constructLayout sets its size, so it must exist
     * before that call.
     */
    private ImageView posterView;
    /**
     * Container for the video buttons; rebuildButtons empties and refills it.
     */
    private LinearLayout detailSectionLayout;
    /**
     * Buttons built for the current asset; updateDownloadStatus walks this list, and
     * rebuildButtons replaces it with a new list.
     */
    private ArrayList<VideoButton> videoButtons;

    /**
     * These point at the views of whichever button updateDownloadStatus handled last, since they
     * are reassigned for each button on every pass.
     */
    private TextViewBody secondTextView, thirdTextView;
    private ImageView rightArrowView;

    // data
    private String posterUrl = "";
    /**
     * Movie taken from DataStore in onViewCreated; the status, purchase, share, playlist and
     * favorite handlers all read it later.
     */
    private Asset asset;

    private DataStore dataStore;
    private ComponentFactory componentFactory;
    /**
     * Overwritten with each button's item during updateDownloadStatus; onViewCreated declares
     * local variables of the same name that shadow this field.
     */
    private MaterialItem materialItem = null;

    /**
     * Center columns and the sections container; onViewCreated assigns them and constructLayout
     * resizes the three columns.
     */
    private LinearLayout leftLayout, middleLayout, rightLayout, sectionsLayout;

    /*************************************************************************
     * Constructor
     *************************************************************************/

    public static MovieAssetFr newInstance() {
        MovieAssetFr fragment = new MovieAssetFr();
        // Instances are made through this factory so that initialize runs before the fragment is
        // used.
        fragment.initialize();
        return fragment;
    }

    /**
     * Set in onDetach, and cleared in onAttach when this retained instance is attached again.
     */
    private boolean destroyed = false;
    /**
     * Created when the field is initialized and again in each onAttach; onDetach sets it to null,
     * and onDestroyView and onDetach both remove queued work from it.
     */
    private Handler handler = new Handler();
    /**
     * Polls the download state every 500 ms for as long as the fragment's view exists: onViewCreated
     * starts it and onDestroyView removes the queued run. The flag is checked before the next
     * post, so once onDetach sets it, a queued run returns without rescheduling and the loop ends.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override public void run() {
            if (destroyed)
                return;

            // Each tick refreshes the labels first and only then queues the next tick, so one run
            // stays pending as long as the loop is started once per view.
            updateDownloadStatus();
            handler.postDelayed(refreshRunnable, 500);
        }
    };

    /**
     * Drops every view in detailSectionLayout and asks ComponentFactory for a new set of buttons
     * for the same asset, so the factory can choose the button types again.
     */
    private void rebuildButtons() {
        detailSectionLayout.removeAllViews();
        videoButtons = componentFactory.createVideoButtons(detailSectionLayout, asset);
    }

    /**
     * Updates each video button's status line from the download service and from scheduled
     * downloads. It first notes whether any button is of the download/cancel/remove type. Then,
     * for each button, it compares that with the user's download count for this asset; a mismatch
     * rebuilds the buttons and ends the pass. Otherwise it picks the first of the button's videos
     * that has a download or a schedule and maps that state onto the second text, the third
     * (percent) text and the arrow.
     */
    private void updateDownloadStatus() {
        // Fetched once per pass and reused for every count, download and playability query below.
        DeodService service = DeodServiceClient.getInstance().getService();

        // True when at least one current button offers download cancel or removal.
        boolean downloadVisible = false;
        for (VideoButton videoButton : videoButtons) {
            if (videoButton.getButtonType() ==
                    Common.ButtonType.BTN_DOWNLOAD_CANCEL_REMOVE)
                downloadVisible = true;
        }

        for (VideoButton videoButton : videoButtons) {
            // Each button carries the item whose view holds its status texts and arrow.
            materialItem = videoButton.materialItem;

            // Views are looked up inside each button's own view, so the same ids repeat across
            // buttons without clashing.
            View view = materialItem.view;
            TextViewBody firstTextView = view.findViewById(R.id.txtFirst);
            secondTextView = view.findViewById(R.id.txtSecond);
            thirdTextView = view.findViewById(R.id.txtThird);
            rightArrowView = view.findViewById(R.id.imgRightArrow);

            // rebuild the buttons when the download button no longer matches the download count
            int downloadCount = service.getDownloadCount(AuthMgr.getUserId(), asset.id);
            // For example, a count of 1 with no download button rebuilds, and so does a count of 0
            // with one. The break matters: videoButtons now holds the new list while this loop
            // still walks the old one, and the next tick updates the new buttons.
            if (downloadCount > 0) {
                if (!downloadVisible) {
                    rebuildButtons();
                    break;
                }
            } else if (downloadVisible) {
                rebuildButtons();
                break;
            }

            // Buttons with no videos keep their texts untouched.
            if (videoButton.getVideos().size() > 0) {
                HSSDownload downloadItem = null;
                ScheduledDownload scheduledDownload = null;
                AssetVideo assetVideo = null;

                // Stops at the first video with a download or a schedule. If no video has either,
                // assetVideo is the last video and both results are null, which leads to the
                // downloadable branch.
                for (AssetVideo video : videoButton.getVideos()) {
                    assetVideo = video;

                    downloadItem = service.getDownload(AuthMgr.getUserId(), assetVideo);
                    scheduledDownload = UserDataMgr.getInstance()
                            .getScheduledDownload(getActivity(), AuthMgr.getUserId(), assetVideo);
                    if (downloadItem != null || scheduledDownload != null)
                        break;
                }

                if (downloadItem != null) {
                    // The extra stored with the download is cast to DownloadableVideoData; an
                    // extra of any other type would throw ClassCastException here.
                    DownloadableVideoData data = (DownloadableVideoData)
                            downloadItem.getSerializableExtra();

                    // When the stored video's role differs from the chosen video's role, this
                    // break leaves the button loop itself, so buttons after this one are not
                    // updated on this tick.
                    if (!data.assetVideo.videoRole.contentEquals(assetVideo.videoRole))
                        break;

                    // Errors are only logged here; the branch below shows them as a failed
                    // download.
                    if (downloadItem.getError() != null)
                        Log.d(TAG, "download.getError().type: " +
                                downloadItem.getError().type + "/" +
                                downloadItem.getError().extra);

                    downloadItem.getRights();
                    // Only the state and status pairs below change the labels; any other
                    // combination leaves the previous texts in place.
                    if (downloadItem.getError() == null) {
                        if ((downloadItem.getState() == HSSDownloadState.DONE) &&
                                ((downloadItem.getStatus() == HSSDownloadStatus.STATUS_FINISHED))) {
                            secondTextView.setText(dataStore.translateString("_Downloaded_"));
                            secondTextView.setTextColor(UIConfigMgr
                                    .getInstance().getColors().textColor);
                            secondTextView.setVisibility(View.VISIBLE);
                            // The percent text is reset but hidden, so a finished row shows only
                            // its label and arrow.
                            thirdTextView.setText("0%");
                            thirdTextView.setVisibility(View.GONE);
                            rightArrowView.setVisibility(View.VISIBLE);
                        } else if ((downloadItem.getState() == HSSDownloadState.RUNNING) &&
                                (downloadItem.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING)) {
                            secondTextView.setText(dataStore.translateString("_Downloading_"));
                            secondTextView.setTextColor(UIConfigMgr.getInstance()
                                    .getColors().textColor);
                            secondTextView.setVisibility(View.VISIBLE);
                            // The float percentage is truncated, so 42.9 shows as 42%.
                            thirdTextView.setText((int) downloadItem.getPercentComplete() + "%");
                            thirdTextView.setVisibility(View.VISIBLE);
                            rightArrowView.setVisibility(View.VISIBLE);

                            // will launch the download dialog if needed
                            if (DialogDownloadWatchOptions.getInstance().getDialog() != null &&
                                    DialogDownloadWatchOptions.getInstance().getStep() == 0 &&
                                    !DialogDownloadWatchOptions.getInstance().isShowing()) {
                                // The dialog opens only when it has been prepared, is at step 0,
                                // is not already showing, and the service reports the partial
                                // download playable; the showing check keeps the 500 ms poll from
                                // reopening it on each tick.
                                if (service.isPlayable(downloadItem))
                                    DialogDownloadWatchOptions.getInstance().show();
                            }
                        } else if (((downloadItem.getState() == HSSDownloadState.WAITING) &&
                                ((downloadItem.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING)))) {
                            // A waiting download still shows its percentage, unlike the paused
                            // case below.
                            secondTextView.setText(dataStore.translateString("_Waiting_"));
                            secondTextView.setTextColor(UIConfigMgr.getInstance().getColors().textColor);
                            secondTextView.setVisibility(View.VISIBLE);
                            thirdTextView.setText((int) downloadItem.getPercentComplete() + "%");
                            thirdTextView.setVisibility(View.VISIBLE);
                            rightArrowView.setVisibility(View.VISIBLE);
                        } else if ((downloadItem.getState() == HSSDownloadState.PAUSED)) {
                            // PAUSED is matched on state alone, whatever the status; the percent
                            // is set but hidden.
                            secondTextView.setText(dataStore.translateString("_Paused_Download_"));
                            secondTextView.setTextColor(UIConfigMgr.getInstance().getColors().textColor);
                            secondTextView.setVisibility(View.VISIBLE);
                            thirdTextView.setText((int) downloadItem.getPercentComplete() + "%");
                            thirdTextView.setVisibility(View.GONE);
                            rightArrowView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Any download that reports an error shows as failed with no percentage.
                        secondTextView.setText(dataStore.translateString("_Failed_Download_"));
                        secondTextView.setTextColor(UIConfigMgr.getInstance().getColors().textColor);
                        secondTextView.setVisibility(View.VISIBLE);
                        thirdTextView.setVisibility(View.GONE);
                        rightArrowView.setVisibility(View.VISIBLE);
                    }
                } else if (scheduledDownload != null) {
                    // A schedule is shown only when there is no active download, since the
                    // download is checked first.
                    secondTextView.setText(dataStore.translateString("_Scheduled_Download_"));
                    secondTextView.setTextColor(UIConfigMgr.getInstance().getColors().textColor);
                    secondTextView.setVisibility(View.VISIBLE);
                    thirdTextView.setText("0%");
                    thirdTextView.setVisibility(View.GONE);
                    rightArrowView.setVisibility(View.VISIBLE);
                } else {
                    // With no download and no schedule, the label is dimmed through
                    // Helper.adjustAlpha with factor 0.4, replacing the color set just above.
                    secondTextView.setText(dataStore.translateString("_Downloadable_"));
                    secondTextView.setTextColor(UIConfigMgr.getInstance().getColors().textColor);
                    secondTextView.setTextColor(
                            Helper.adjustAlpha(UIConfigMgr.getInstance()
                                    .getColors().textColor, 0.4f));
                    secondTextView.setVisibility(View.VISIBLE);
                    thirdTextView.setText("0%");
                    thirdTextView.setVisibility(View.GONE);
                    rightArrowView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /*************************************************************************
     *
     * Fragment methods
     *
     *************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Singletons are cached once here. With the instance retained, these fields outlive view
        // recreation, and onCreate does not run again for the same instance.
        dataStore = DataStore.getInstance();
        componentFactory = ComponentFactory.getInstance();
        // Keeps this instance across configuration changes, which is why onAttach must reset
        // destroyed and handler.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        View v = inflater.inflate(
                R.layout.layout_movie_details,
                container,
                false
        );
        Helper.setupRootView(v);

        containerLayout = v.findViewById(R.id.llContainer);
        // Turns off splitting of touches among children, so a second finger cannot press another
        // button in the container while one is down.
        containerLayout.setMotionEventSplittingEnabled(false);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A retained instance comes back here after a configuration change: onDetach released these.
        destroyed = false;
        handler = new Handler();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the poll when the view goes away, before onDetach nulls the handler; the next
        // onViewCreated starts it again.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");

        // Setting the flag first means any run that still reaches run returns before using the
        // null handler.
        destroyed = true;
        handler.removeMessages(0);
        handler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Refreshes the screen manager whenever the page returns to the foreground, in addition to
        // the refresh at the end of onViewCreated.
        ScreenMgr.getInstance().refresh();
    }

    /**
     * Builds the whole page for the current movie. Order matters: the column fields, posterView
     * and videoButtons are set before updateDownloadStatus and constructLayout use them. Because
     * this runs on every view creation, a recreated view after a configuration change builds
     * everything again.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        final LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The page always shows the data store's movie asset, which must be non-null here.
        asset = dataStore.getMovieAsset();
        dataStore.setOrderQuantity(asset.id);

        // The header title is the translated movie key in upper case, with a single back icon.
        String title = dataStore.translateString("_MOVIE_").toUpperCase();
        Helper.setupHeader(getActivity(), view, title,
                new Menu.Icon[]{Menu.Icon.IC_BACK});

        LinearLayout topLayout = view.findViewById(R.id.llTop);
        LinearLayout centerLayout = view.findViewById(R.id.llCenter);
        leftLayout = view.findViewById(R.id.llCenterLeft);
        middleLayout = view.findViewById(R.id.llCenterMiddle);
        rightLayout = view.findViewById(R.id.llCenterRight);
        LinearLayout llBottom = view.findViewById(R.id.llBottom);

        // mobile places the poster on the right and the sections at the bottom,
        // otherwise the poster is on the left and the sections on the rightmost panel
        LinearLayout llPoster, llDetail;
        if (DisplayMgr.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            llPoster = view.findViewById(R.id.llCenterRight);
            llDetail = view.findViewById(R.id.llCenterLeft);
            // In portrait the bottom area doubles as the sections container, so the story, rating,
            // advisories and related blocks added to llBottom later come after the action buttons
            // there.
            sectionsLayout = view.findViewById(R.id.llBottom);
        } else {
            llPoster = view.findViewById(R.id.llCenterLeft);
            llDetail = view.findViewById(R.id.llCenterMiddle);
            sectionsLayout = view.findViewById(R.id.llCenterRight);
        }

        // show asset's poster (template based)
        if (!Helper.isNullOrEmpty(asset.images)) {
            // For each image whose template matches the configured poster template, the size
            // matching the configured poster scale supplies the URL, and if several match the last
            // one wins. With no match, posterUrl keeps the value it already had, which for a
            // retained instance can come from an earlier view.
            for (final Image image : asset.images) {
                if (image.template.contentEquals(DisplayMgr
                        .getInstance().getImageConfig().poster.tmpl)) {
                    for (final Size size : image.sizes) {
                        if (size.scale.contentEquals(DisplayMgr
                                .getInstance().getImageConfig().poster.size)) {
                            posterUrl = size.url;
                        }
                    }
                }
            }
        }
        // The poster view is kept in the field because constructLayout sizes it at the end of
        // onViewCreated.
        llPoster.addView(posterView = (ImageView) inflater
                .inflate(R.layout.tmpl_poster, llPoster, false));
        ImageLoader.load(posterView, posterUrl);

        // asset title
        LinearLayout bodyTitleTemp = (LinearLayout) inflater
                .inflate(R.layout.tmpl_text_body_title, topLayout, false);
        TextViewBodyTitle txtTitle = bodyTitleTemp.findViewById(R.id.txtBodyTitle);
        txtTitle.setText(asset.name);
        topLayout.addView(bodyTitleTemp);

        // asset details
        String detail = "";
        // Example: a year with a duration of 5400 gives the year, then " . ", then "90 " and the
        // translated minute word; the separator appears only when both parts are present. Duration
        // is divided by 60 with integer division, so 59 gives 0.
        if (asset.year > 0) {
            detail += asset.year;
            if (asset.duration > 0) {
                detail += " . ";
            }
        }
        if (asset.duration > 0) {
            detail += (asset.duration / 60) + " " + dataStore.translateString("_min_");
        }
        // The detail row is added only when at least one part was produced.
        if (!detail.isEmpty()) {
            LinearLayout assetDetailTemp = (LinearLayout) inflater
                    .inflate(R.layout.tmpl_asset_detail, llDetail, false);
            // Inflated with a null root, so the layout attributes on the template's root are not
            // applied.
            TextViewBody detailTemp = (TextViewBody) inflater
                    .inflate(R.layout.tmpl_text_body, null, false);
            detailTemp.setText(detail);
            assetDetailTemp.addView(detailTemp);
            llDetail.addView(assetDetailTemp);
        }

        // asset role (cast/crew)
        if (!Helper.isNullOrEmpty(asset.persons)) {
            // Roles are collected and put into a HashSet to get one group per distinct role. Set
            // order is unspecified, so groups can appear in any order, while people within a group
            // keep the asset's order.
            ArrayList<String> roles = new ArrayList<>();
            for (final Person person : asset.persons) {
                roles.add(person.role);
            }

            Set<String> roleSet = new HashSet<>(roles);
            Log.d(TAG, "role.size(): " + roles.size());
            Log.d(TAG, "roleSet.size(): " + roleSet.size());

            for (final String role : roleSet) {
                LinearLayout assetRoleTemp = (LinearLayout) inflater
                        .inflate(R.layout.tmpl_asset_detail, llDetail, false);
                TextViewBody roleTemp = (TextViewBody) inflater
                        .inflate(R.layout.tmpl_text_body, assetRoleTemp, false);
                roleTemp.setFont(
                        getActivity(), "MONTSERRAT_SEMI_BOLD");
                // The heading key wraps the role in underscores and adds an s, so role "actor"
                // looks up "_actors_".
                roleTemp.setText(dataStore.translateString("_" + role + "s_"));
                assetRoleTemp.addView(roleTemp);

                Log.d(TAG, "person.role: " + role);
                ArrayList<Person> persons = new ArrayList<>();
                persons.clear();
                // Each group rescans the full person list and keeps the people whose role string
                // matches exactly.
                for (final Person person : asset.persons) {
                    if (person.role.contentEquals(role))
                        persons.add(person);
                }

                for (Person person : persons) {
                    TextViewBody personTemp = (TextViewBody) inflater
                            .inflate(R.layout.tmpl_text_body, null, false);
                    personTemp.setText(person.name);
                    assetRoleTemp.addView(personTemp);
                }
                llDetail.addView(assetRoleTemp);
            }
        }

        // asset genre (info)
        if (!Helper.isNullOrEmpty(asset.genres)) {
            LinearLayout assetGenreTemp = (LinearLayout) inflater
                    .inflate(R.layout.tmpl_asset_detail, llDetail, false);
            TextViewBody genreTemp = (TextViewBody) inflater
                    .inflate(R.layout.tmpl_text_body, assetGenreTemp, false);
            genreTemp.setFont(
                    getActivity(), "MONTSERRAT_SEMI_BOLD");
            genreTemp.setText(dataStore.translateString("_genres_"));
            assetGenreTemp.addView(genreTemp);

            // One line per genre, in the asset's order, under a single translated heading.
            for (final Genre genre : asset.genres) {
                TextViewBody genreDetailTemp = (TextViewBody) inflater
                        .inflate(R.layout.tmpl_text_body, null, false);
                genreDetailTemp.setText(genre.name);
                assetGenreTemp.addView(genreDetailTemp);
            }
            llDetail.addView(assetGenreTemp);
        }

        // asset's video (action) sections
        detailSectionLayout = (LinearLayout) inflater
                .inflate(R.layout.tmpl_detail_section,
                        sectionsLayout, false);
        // The video buttons' section goes first in sectionsLayout, ahead of the purchase, share,
        // playlist and favorite sections.
        sectionsLayout.addView(detailSectionLayout);
        videoButtons = componentFactory
                .createVideoButtons(detailSectionLayout, asset);

        // show download section (if logged in)
        if (AuthMgr.isLoggedIn()) {
            // The first update runs at once so the labels are right before the first tick; posting
            // the runnable then starts the 500 ms loop, and only for logged-in users.
            updateDownloadStatus();
            handler.post(refreshRunnable);
        }

        // purchase button (if there's no entitlement for this asset)
        if (Helper.isNullOrEmpty(asset.entitlements)) {
            // Shown only when the asset has no entitlements and belongs to at least one package.
            ArrayList<Asset> packages = asset.packages;
            if (!Helper.isNullOrEmpty(packages)) {
                boolean eduvod = false;

                // Any package whose slug is "eduvod" switches the button to the activate label and
                // action.
                for (Asset pkg : packages) {
                    if (pkg.slug.equals("eduvod")) {
                        eduvod = true;
                        break;
                    }
                }

                LinearLayout subscribeTemp = (LinearLayout) inflater
                        .inflate(R.layout.tmpl_detail_section,
                                sectionsLayout, false);
                sectionsLayout.addView(subscribeTemp);
                View buttonTemp = inflater
                        .inflate(R.layout.tmpl_button, subscribeTemp, false);
                subscribeTemp.addView(buttonTemp);
                // Final copy so the click listener can capture the choice.
                final boolean isActivate = eduvod;
                MaterialItem materialItem = new MaterialItem(
                        buttonTemp, MaterialViewType.BUTTON_SECONDARY,
                        dataStore.translateString(isActivate ?
                                "_Activate_Now_" :
                                "_Subscribe_Now_"),
                        false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "onclick Subscribe !!");

                        // Activate acts on this asset's id, while subscribe is given the store's
                        // all-packages collection rather than the asset's own packages.
                        if (isActivate)
                            CollectionMgr.getInstance()
                                    .activate(asset.id);
                        else
                            CollectionMgr.getInstance()
                                    .subscribe(dataStore.findAllPackagesCollection());
                    }
                });
                // Helper.setupMaterialItem is called for each item once its view has been added to
                // the layout.
                Helper.setupMaterialItem(getActivity(), materialItem);
            }
        }

        // share button for the asset
        LinearLayout shareTemp = (LinearLayout) inflater
                .inflate(R.layout.tmpl_detail_section,
                        sectionsLayout, false);
        sectionsLayout.addView(shareTemp);
        View buttonTemp = inflater
                .inflate(R.layout.tmpl_button, shareTemp, false);
        shareTemp.addView(buttonTemp);
        // This local shadows the materialItem field that updateDownloadStatus uses.
        MaterialItem materialItem = new MaterialItem(
                buttonTemp, MaterialViewType.BUTTON_SECONDARY,
                dataStore.translateString("_Share_"),
                false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onclick SHARE");

                // Link shape: web host, web path, then /search/, the asset id, a slash and the
                // slug; id 42 with slug m gives host, path, then /search/42/m.
                String link = DeodApiClient.getWebHost() +
                        DeodApiClient.getWebPath() +
                        "/search/" + asset.id +
                        "/" + asset.slug;
                Helper.share(getActivity(), link);
            }
        });
        Helper.setupMaterialItem(getActivity(), materialItem);

        // Playlist and favorite actions need an account, so both sections are skipped for guests.
        if (AuthMgr.isLoggedIn()) {
            // button for add to playlist
            LinearLayout addToPlaylistTemp = (LinearLayout) inflater
                    .inflate(R.layout.tmpl_detail_section,
                            sectionsLayout, false);
            sectionsLayout.addView(addToPlaylistTemp);
            View playlistButtonTemp = inflater
                    .inflate(R.layout.tmpl_button,
                            addToPlaylistTemp, false);
            addToPlaylistTemp.addView(playlistButtonTemp);
            MaterialItem playlistItem = new MaterialItem(
                    playlistButtonTemp, MaterialViewType.BUTTON_SECONDARY,
                    dataStore.translateString("_Add_To_My_Playlist_"),
                    false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onclick ADD TO PLAYLIST");

                    // Only the playlists collection is requested before the picker opens.
                    ArrayList<String> req =
                            new ArrayList<String>() {
                                {add("playlists");}
                            };

                    // The screen opens only after the collections load succeeds; on failure the
                    // click shows nothing.
                    AccountMgr.getInstance().loadCollections(req, new AccountMgr.OnTaskCompleted() {
                        @Override
                        public void onTaskCompleted(boolean success) {
                            if (!success)
                                return;

                            // show add asset to playlist screen
                            ScreenMgr.getInstance().showScreen(
                                    ScreenMgr.Type.ADD_TO_MY_PLAYLIST, asset, false);
                        }
                    });
                }
            });
            Helper.setupMaterialItem(getActivity(), playlistItem);

            // button for add to favorites
            LinearLayout addToFavoriteTemp = (LinearLayout) inflater
                    .inflate(R.layout.tmpl_detail_section,
                            sectionsLayout, false);
            sectionsLayout.addView(addToFavoriteTemp);
            View favoriteButtonTemp = inflater
                    .inflate(R.layout.tmpl_button, addToFavoriteTemp, false);
            addToFavoriteTemp.addView(favoriteButtonTemp);
            MaterialItem favoriteItem = new MaterialItem(
                    favoriteButtonTemp, MaterialViewType.BUTTON_SECONDARY,
                    dataStore.translateString("_Add_To_My_Favorites_"),
                    false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onclick ADD TO FAVORITES");

                    // Adds the asset id to the list named favorites; a toast confirms success and
                    // failures stay silent.
                    AccountMgr.getInstance()
                            .addToList(
                                    "favorites",
                                    asset.id, new AccountMgr.OnTaskCompleted() {
                                        @Override
                                        public void onTaskCompleted(boolean success) {
                                            if (!success)
                                                return;

                                            final String msg = dataStore
                                                    .translateString("_msg_add_to_favorites_success_");
                                            // The screen may be left by now: the toast does not
                                            // need its activity.
                                            Toast.makeText(
                                                    v.getContext().getApplicationContext(),
                                                    msg,
                                                    Toast.LENGTH_SHORT)
                                                    .show();

                                        }
                                    });
                }
            });
            Helper.setupMaterialItem(getActivity(), favoriteItem);
        }

        // story line
        String story = asset.summaryLong;
        if (!Helper.isNullOrEmpty(story)) {
            LinearLayout assetStoryTemp = (LinearLayout) inflater
                    .inflate(R.layout.tmpl_asset_detail, llDetail, false);
            TextViewBody storyTemp = (TextViewBody) inflater
                    .inflate(R.layout.tmpl_text_body, assetStoryTemp, false);
            storyTemp.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            storyTemp.setText(dataStore.translateString("_storyline_"));
            assetStoryTemp.addView(storyTemp);

            TextViewBody storyDetailTemp = (TextViewBody) inflater
                    .inflate(R.layout.tmpl_text_body, null, false);
            storyDetailTemp.setText(asset.summaryLong);
            assetStoryTemp.addView(storyDetailTemp);
            llBottom.addView(assetStoryTemp);
        }

        // asset parental rating
        if (asset.rating != null) {
            LinearLayout assetRatingTemp = (LinearLayout) inflater
                    .inflate(R.layout.tmpl_asset_detail, llDetail, false);
            TextViewBody ratingTemp = (TextViewBody) inflater
                    .inflate(R.layout.tmpl_text_body, assetRatingTemp, false);
            ratingTemp.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            ratingTemp.setText(dataStore.translateString("_parental_rating_"));
            assetRatingTemp.addView(ratingTemp);

            TextView ratingDetailTemp = (TextViewBody) inflater
                    .inflate(R.layout.tmpl_text_body, null, false);
            ratingDetailTemp.setText(asset.rating.code);
            assetRatingTemp.addView(ratingDetailTemp);
            llBottom.addView(assetRatingTemp);
        }

        // asset advisories
        if (!Helper.isNullOrEmpty(asset.advisories)) {
            LinearLayout assetAdvisoriesTemp = (LinearLayout) inflater
                    .inflate(R.layout.tmpl_asset_detail, llDetail, false);
            TextViewBody advisoriesTemp = (TextViewBody) inflater
                    .inflate(R.layout.tmpl_text_body, assetAdvisoriesTemp, false);
            advisoriesTemp.setFont(
                    getActivity(),
                    "MONTSERRAT_SEMI_BOLD");
            advisoriesTemp.setText(
                    dataStore.translateString("_advisories_"));
            assetAdvisoriesTemp.addView(advisoriesTemp);

            for (final Advisory advisories : asset.advisories) {
                TextView advisoriesDetailTemp = (TextViewBody) inflater
                        .inflate(R.layout.tmpl_text_body, null, false);
                // Each line reads "(code) name", so code V with name Violence becomes "(V)
                // Violence".
                advisoriesDetailTemp.setText(
                        "(" + advisories.code + ") " + advisories.name
                );
                assetAdvisoriesTemp.addView(advisoriesDetailTemp);
            }
            llBottom.addView(assetAdvisoriesTemp);
        }

        // more like this
        if (!Helper.isNullOrEmpty(asset.related)) {
            LinearLayout assetMoreLikeThisTemp = (LinearLayout) inflater
                    .inflate(R.layout.tmpl_asset_detail, llDetail, false);
            TextViewBody moreLikeThisTemp = (TextViewBody) inflater
                    .inflate(R.layout.tmpl_text_body, assetMoreLikeThisTemp, false);
            moreLikeThisTemp.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            moreLikeThisTemp.setText(dataStore.translateString("_more_like_this_"));
            assetMoreLikeThisTemp.addView(moreLikeThisTemp);

            // ComponentFactory renders the related assets into the same block, after the heading.
            componentFactory.addAssetList(assetMoreLikeThisTemp, asset.related, 0);
            llBottom.addView(assetMoreLikeThisTemp);
        }

        // Refresh and layout run last, once every view they depend on exists.
        ScreenMgr.getInstance().refresh();
        constructLayout();

        // Screen tracking uses the asset's type and name joined by a colon.
        Helper.trackScreen(getActivity(), asset.type + ":" + asset.name);
    }

    /**
     * Sizes the center columns and the poster from the screen width less two side margins,
     * choosing the split by orientation. It needs leftLayout, middleLayout, rightLayout and
     * posterView, which onViewCreated sets.
     */
    @Override
    public void constructLayout() {
        Log.d(TAG, "constructLayout");

        // update view based on device type
        if (DisplayMgr.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            // Adding 0.5 and flooring rounds the margin to the nearest pixel, so 31.6 becomes 32.
            int marginRL = (int) Math.floor(getActivity()
                    .getResources().getDimension(R.dimen.stdPadding4X) + 0.5);
            // Mobile uses two equal columns over the width left after both side margins. For a
            // 1080 px screen and 32 px margins, width is 1016 and each column is 508.
            int width = DisplayMgr.getInstance().getScreenWidth() - 2 * marginRL;
            int columnWidth = (int) (width * (0.5));
            // Portrait hides the middle column; the detail text sits in the left column instead.
            middleLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(columnWidth,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            leftLayout.setLayoutParams(params);

            // Poster height is the column width divided by the configured poster aspect; for width
            // 1016 and aspect 0.7, 508 / 0.7 = 725.7, truncated to 725.
            LinearLayout.LayoutParams posterParams =
                    new LinearLayout.LayoutParams(columnWidth, (int)
                            ((width * (0.5)) / DisplayMgr.getInstance().getImageConfig().poster.aspect));
            posterView.setLayoutParams(posterParams);

            LinearLayout.LayoutParams rightParams =
                    new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            // The right column, which holds the poster in portrait, gets the same width as the
            // left.
            rightLayout.setLayoutParams(rightParams);
        } else {
            int marginRL = (int) Math.floor(getActivity()
                    .getResources().getDimension(R.dimen.stdPadding4X) + 0.5);
            // Larger screens split width into 30/30/40. For width = 2000 that is 600, 600 and 800 px.
            int width = DisplayMgr.getInstance().getScreenWidth() - 2 * marginRL;
            int columnLeftWidth = (int) (width * (0.3));
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(columnLeftWidth,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            leftLayout.setLayoutParams(params);

            // The same height rule applies to the 30% column: width 2000 gives 600, and aspect
            // 0.75 makes the poster 800 px tall.
            LinearLayout.LayoutParams posterParams =
                    new LinearLayout.LayoutParams(columnLeftWidth, (int)
                            ((width * (0.3)) / DisplayMgr.getInstance().getImageConfig().poster.aspect));
            posterView.setLayoutParams(posterParams);

            // Visibility is set back explicitly because an earlier portrait pass may have hidden
            // this column.
            middleLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams paramsMiddle = new LinearLayout.LayoutParams(
                    columnLeftWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            middleLayout.setLayoutParams(paramsMiddle);

            // Each share is truncated separately, so the widths can total a little less than the
            // available width; 1015 gives 304, 304 and 406, which is 1014.
            int columnRightWidth = (int) (width * (0.4));
            LinearLayout.LayoutParams rightParams =
                    new LinearLayout.LayoutParams(columnRightWidth,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            rightLayout.setLayoutParams(rightParams);
        }
    }
}
