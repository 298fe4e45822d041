/*
 * Shows the detail screen for the data store's current episode asset. onViewCreated builds the
 * title, poster, credits, genres, video buttons, purchase, share, playlist and favorites buttons,
 * summary, rating and advisories into columns chosen by orientation, and constructLayout then
 * sizes those columns from the screen width. For a logged-in user, a runnable on the fragment's
 * handler calls updateDownloadStatus every 500 ms. Each poll compares the video buttons with the
 * user's downloads and scheduled downloads, rebuilds the buttons when the download count no longer
 * matches them, and otherwise rewrites each button's status labels. onCreate must run before
 * onViewCreated, because it caches the data store and component factory, and the polling stops
 * when the view is destroyed or the fragment detaches.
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
import java.util.Iterator;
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
 * The download polling state (stopped, handler, refreshRunnable) is shared between the lifecycle
 * callbacks and updateDownloadStatus, so those callbacks decide when polling may run.
 */
public class EpisodeAssetFr extends BaseFragment
{
    private static final String TAG = EpisodeAssetFr.class.getSimpleName();

    /**
     * Root LinearLayout of the inflated layout; the only change made to it is turning off touch
     * splitting.
     */
    private LinearLayout container;
    /**
     * The three center columns get their widths from constructLayout, and the middle one is hidden
     * in portrait.
     */
    private LinearLayout centerLeft;
    private LinearLayout centerMiddle;
    private LinearLayout centerRight;

    private DataStore dataStore;
    private ComponentFactory componentFactory;
    /**
     * Created in onViewCreated and resized in constructLayout, so constructLayout must not run
     * before onViewCreated.
     */
    private ImageView poster;
    /**
     * Holds the video buttons; rebuildButtons empties it and fills it again.
     */
    private LinearLayout detailSection;
    /**
     * Replaced as a whole by rebuildButtons and read by updateDownloadStatus on every poll.
     */
    private ArrayList<VideoButton> videoButtons;
    private Asset asset;
    /**
     * Working slot for the button being updated in updateDownloadStatus; after a poll it points at
     * the last button visited.
     */
    private MaterialItem materialItem = null;
    /**
     * Set once in onDetach and checked first by refreshRunnable, so after detaching the runnable
     * neither updates nor reposts itself.
     */
    private boolean stopped = false;
    /**
     * Built together with the fragment, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Each run updates the labels and then schedules itself again 500 ms later, so it repeats
     * until its callbacks are removed or stopped is set.
     */
    private Runnable refreshRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (stopped)
            {
                return;
            }

            updateDownloadStatus();
            handler.postDelayed(refreshRunnable, 500);
        }
    };
    /**
     * Label and arrow views of the button being updated; they are looked up again for each button
     * on every poll.
     */
    private TextViewBody secondText;
    private TextViewBody thirdText;
    private ImageView rightArrow;

    public EpisodeAssetFr()
    {
    }

    /**
     * The no-argument constructor does no setup of its own; this factory also calls initialize()
     * before returning the fragment.
     */
    public static EpisodeAssetFr newInstance()
    {
        EpisodeAssetFr fragment = new EpisodeAssetFr();
        fragment.initialize();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        // Cached here because onViewCreated and updateDownloadStatus use both without null checks.
        dataStore = DataStore.getInstance();
        componentFactory = ComponentFactory.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView");
        // Inflated without attaching to the parent; the fragment machinery adds the returned view.
        View v = inflater.inflate(R.layout.layout_movie_details, container, false);

        Helper.setupRootView(v);

        this.container = (LinearLayout) v.findViewById(R.id.llContainer);
        // Touches are not split between children, so separate fingers cannot press two buttons in
        // the container at the same time.
        this.container.setMotionEventSplittingEnabled(false);

        return v;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The polling belongs to the view; onViewCreated starts it again for a new one.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onDetach()
    {
        Log.d(TAG, "onDetach");
        // stopped is set before the handler is dropped, so a runnable that still runs returns at
        // its first check instead of calling the null handler.
        stopped = true;
        handler.removeMessages(0);
        handler = null;
        super.onDetach();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume");

        // The screen manager is refreshed on every resume, as well as once at the end of
        // onViewCreated.
        ScreenMgr.getInstance().refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Log.d(TAG, "onViewCreated");

        // The asset comes from the data store's episode asset and is dereferenced at once, so one
        // must be set before this screen is shown.
        asset = dataStore.getEpisodeAsset();
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        String urlPoster = "";
        LinearLayout title;
        TextViewBodyTitle textViewBodyTitle;
        TextViewBody textViewBody;
        TextView textView;

        dataStore.setOrderQuantity(asset.id);

        // Get the component factory
        ComponentFactory componentFactory = ComponentFactory.getInstance();

        // Add the menu
        Helper.setupHeader(getActivity(), view, "", new Menu.Icon[]{Menu.Icon.IC_BACK});

        LinearLayout llTop = (LinearLayout) view.findViewById(R.id.llTop);
        LinearLayout llCenter = (LinearLayout) view.findViewById(R.id.llCenter);
        centerLeft = (LinearLayout) view.findViewById(R.id.llCenterLeft);
        centerMiddle = (LinearLayout) view.findViewById(R.id.llCenterMiddle);
        centerRight = (LinearLayout) view.findViewById(R.id.llCenterRight);
        LinearLayout llBottom = (LinearLayout) view.findViewById(R.id.llBottom);

        LinearLayout llLeft;
        LinearLayout llRight;
        LinearLayout llMiddle;

        // Portrait routes content differently: the poster goes into the right center column,
        // details into the left one, and the buttons into the bottom row. constructLayout hides
        // the middle column in portrait.
        if (DisplayMgr.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT)
        {
            llLeft = (LinearLayout) view.findViewById(R.id.llCenterRight);
            llMiddle = (LinearLayout) view.findViewById(R.id.llCenterLeft);
            llRight = (LinearLayout) view.findViewById(R.id.llBottom);
        }
        else
        {
            llLeft = (LinearLayout) view.findViewById(R.id.llCenterLeft);
            llMiddle = (LinearLayout) view.findViewById(R.id.llCenterMiddle);
            llRight = (LinearLayout) view.findViewById(R.id.llCenterRight);
        }

        // Determine poster url
        if (!Helper.isNullOrEmpty(asset.images))
        {
            // The poster URL comes from a size whose scale matches the configured poster size,
            // inside an image whose template matches the configured poster template. When several
            // sizes match, the last one wins; when none matches, the URL stays empty.
            for (Image image : asset.images)
            {
                if (image.template.contentEquals(DisplayMgr.getInstance().getImageConfig().poster.tmpl))
                {
                    for (Size size : image.sizes)
                    {
                        if (size.scale.contentEquals(DisplayMgr.getInstance().getImageConfig().poster.size))
                        {
                            urlPoster = size.url;
                        }
                    }
                }
            }
        }

        // Add the poster
        poster = (ImageView)inflater.inflate(R.layout.tmpl_poster, llLeft, false);
        llLeft.addView(poster);
        poster.getLayoutParams().width = 1400;
        poster.getLayoutParams().height = 1400;
        poster.setAdjustViewBounds(true);
        ImageLoader.load(poster, urlPoster);

        // Add the title
        title = (LinearLayout)inflater.inflate(R.layout.tmpl_text_body_title, llTop, false);
        textViewBodyTitle = (TextViewBodyTitle) title.findViewById(R.id.txtBodyTitle);
        textViewBodyTitle.setText(asset.name);
        llTop.addView(title);

        // Base line : year . duration min
        String baseLine = "";

        // The separator " . " is added only when both year and duration are positive. Duration is
        // shown as whole minutes after integer division by 60: a duration of 2700 gives "45"
        // followed by the translated minute label, and a positive duration under 60 gives "0".
        if (asset.year > 0)
        {
            baseLine += String.valueOf(asset.year);
            if (asset.duration > 0)
            {
                baseLine += " . ";
            }
        }

        if (asset.duration > 0)
        {
            baseLine += String.valueOf(asset.duration / 60);
            baseLine += " " + dataStore.translateString("_min_");
        }

        // No baseline block is added when both year and duration are zero or negative.
        if (!baseLine.isEmpty())
        {
            LinearLayout details = (LinearLayout)inflater.inflate(R.layout.tmpl_asset_detail, llMiddle, false);
            textView = (TextViewBody)inflater.inflate(R.layout.tmpl_text_body, null, false);
            textView.setText(baseLine);
            details.addView(textView);
            llMiddle.addView(details);
        }

        // Persons
        if (!Helper.isNullOrEmpty(asset.persons))
        {
            // Each distinct role becomes one block: a heading translated from "_" + role + "s_"
            // (role "actor" looks up "_actors_"), followed by the names of the persons with that
            // role in the asset's order. Blocks follow HashSet iteration order, not the order of
            // the persons list.
            ArrayList<String> role = new ArrayList<>();
            for (Person person : asset.persons)
            {
                role.add(person.role);
            }
            Set<String> roleSet = new HashSet<>(role);

            Log.d(TAG, "role.size(): " + role.size());
            Log.d(TAG, "roleSet.size(): " + roleSet.size());

            for (String currentRole : roleSet)
            {
                LinearLayout details = (LinearLayout)inflater.inflate(R.layout.tmpl_asset_detail, llMiddle, false);
                textViewBody = (TextViewBody)inflater.inflate(R.layout.tmpl_text_body, details, false);
                textViewBody.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
                textViewBody.setText(dataStore.translateString("_" + currentRole + "s_"));
                details.addView(textViewBody);

                Log.d(TAG, "person.role: " + currentRole);

                ArrayList<Person> persons = new ArrayList<>();
                persons.clear();
                for (Person person : asset.persons)
                {
                    if (person.role.contentEquals(currentRole))
                    {
                        persons.add(person);
                    }
                }

                for (Person person : persons)
                {
                    textView = (TextViewBody)inflater.inflate(R.layout.tmpl_text_body, null, false);
                    textView.setText(person.name);
                    details.addView(textView);
                }

                llMiddle.addView(details);
            }
        }

        // Genres
        if (!Helper.isNullOrEmpty(asset.genres))
        {
            // One block holds a translated heading and one line per genre, in list order.
            LinearLayout details = (LinearLayout)inflater.inflate(R.layout.tmpl_asset_detail, llMiddle, false);
            textViewBody = (TextViewBody)inflater.inflate(R.layout.tmpl_text_body, details, false);
            textViewBody.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            textViewBody.setText(dataStore.translateString("_genres_"));
            details.addView(textViewBody);
            for (Genre genre : asset.genres)
            {
                textView = (TextViewBody)inflater.inflate(R.layout.tmpl_text_body, null, false);
                textView.setText(genre.name);
                details.addView(textView);
            }
            llMiddle.addView(details);
        }

        // Video Buttons
        detailSection = (LinearLayout)inflater.inflate(R.layout.tmpl_detail_section, llRight, false);
        llRight.addView(detailSection);

        // The buttons are built from the asset. Whether any of them is BTN_DOWNLOAD_CANCEL_REMOVE
        // is what updateDownloadStatus compares with the download count.
        videoButtons = componentFactory.createVideoButtons(detailSection, asset);

        // Download state is looked up per profile, so polling starts only for a logged-in user.
        // The direct call fills the labels at once; the posted runnable then repeats every 500 ms
        // until the view is destroyed or the fragment detaches.
        if (AuthMgr.isLoggedIn())
        {
            updateDownloadStatus();
            handler.post(refreshRunnable);
        }

        if (Helper.isNullOrEmpty(asset.entitlements))
        {
            // Pay plans
            if (!Helper.isNullOrEmpty(asset.payPlans))
            {
                // This branch and the package branch below are reached only when the asset has no
                // entitlements.
                Log.d(TAG, "mAsset.payPlans size: " + asset.payPlans.size());

                LinearLayout llPlans = (LinearLayout)inflater.inflate(R.layout.tmpl_detail_section, llRight, false);
                llRight.addView(llPlans);

                // Bind the plans with the asset
                for (int i = 0; i < asset.payPlans.size(); i++)
                {
                    // Each plan is tagged with this asset's id before the plan buttons are created
                    // from the list.
                    asset.payPlans.get(i).setAssetId(asset.id);
                }
                componentFactory.createPayPlans(llPlans, asset.payPlans);
            }

            ArrayList<Asset> packages = asset.packages;
            if (!Helper.isNullOrEmpty(packages))
            {
                // Check if at least one package is 'eduvod'
                // This would mean that this package will trigger the activation process
                // instead of the subscription process
                boolean activate = false;

                // The break keeps a later package from resetting activate. With package slugs [a,
                // eduvod, b], the loop stops at the second package and the button reads the
                // Activate Now label.
                for (Asset p : packages)
                {
                    activate = false;
                    if (p.slug.equals("eduvod"))
                    {
                        activate = true;
                        break;
                    }
                }

                LinearLayout llSubscription = (LinearLayout)inflater.inflate(R.layout.tmpl_detail_section, llRight, false);
                llRight.addView(llSubscription);

                final View btnSubscribe = inflater.inflate(R.layout.tmpl_button, llSubscription, false);
                llSubscription.addView(btnSubscribe);

                // The anonymous listener can capture only final or effectively final locals, and
                // activate is reassigned in the loop, so a final copy is taken here.
                final boolean btnAction = activate;
                MaterialItem materialBtnSubscribe = new MaterialItem(
                        btnSubscribe,
                        MaterialViewType.BUTTON_SECONDARY,
                        dataStore.translateString(activate ? "_Activate_Now_" : "_Subscribe_Now_"),
                        false,
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Log.d(TAG, "onclick Subscribe !!");

                                // Activation uses this asset's id, while subscribing uses the data
                                // store's collection of all packages rather than this asset's
                                // packages.
                                if (btnAction)
                                {
                                    CollectionMgr.getInstance().activate(asset.id);
                                }
                                else
                                {
                                    CollectionMgr.getInstance().subscribe(dataStore.findAllPackagesCollection());
                                }
                            }
                        });
                Helper.setupMaterialItem(getActivity(), materialBtnSubscribe);
            }
        }

        // Share button
        LinearLayout llShare = (LinearLayout)inflater.inflate(R.layout.tmpl_detail_section, llRight, false);
        llRight.addView(llShare);
        final View btnShare = inflater.inflate(R.layout.tmpl_button, llShare, false);
        llShare.addView(btnShare);
        MaterialItem materialBtnShare = new MaterialItem(
                btnShare,
                MaterialViewType.BUTTON_SECONDARY,
                dataStore.translateString("_Share_"),
                false,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Log.d(TAG, "onclick SHARE");

                        // The link is web host + web path + "/search/" + id + "/" + slug, as on
                        // the other asset screens.
                        String shareUrl = DeodApiClient.getWebHost();
                        shareUrl += DeodApiClient.getWebPath();
                        // For id 42 and slug "pilot", the link ends in "/search/42/pilot".
                        shareUrl += "/search/";
                        shareUrl += asset.id;
                        shareUrl += "/";
                        shareUrl += asset.slug;
                        Helper.share(EpisodeAssetFr.this.getActivity(), shareUrl);
                    }
                });
        Helper.setupMaterialItem(getActivity(), materialBtnShare);

        // Add to playlist button
        // (Display only if connected)
        if (AuthMgr.isLoggedIn())
        {
            // The playlist and favorites buttons are decided once, when the view is built; logging
            // in later does not add them until the view is created again.
            LinearLayout llPlaylist = (LinearLayout)inflater.inflate(R.layout.tmpl_detail_section, llRight, false);
            llRight.addView(llPlaylist);
            final View btnPlaylist = inflater.inflate(R.layout.tmpl_button, llPlaylist, false);
            llPlaylist.addView(btnPlaylist);
            MaterialItem materialBtnAddToPlaylist = new MaterialItem(
                    btnPlaylist,
                    MaterialViewType.BUTTON_SECONDARY,
                    dataStore.translateString("_Add_To_My_Playlist_"),
                    false,
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Log.d(TAG, "onclick ADD TO PLAYLIST");
                            // Make sure to have the playlists entitlement
                            // before opening the playlist screen
                            ArrayList<String> entitlements = new ArrayList<String>()
                            {{
                               add("playlists");
                            }};
                            // The playlist screen opens only when loading that collection
                            // succeeds; on failure the click has no visible effect.
                            AccountMgr.getInstance().loadCollections(entitlements, new AccountMgr.OnTaskCompleted()
                            {
                                @Override
                                public void onTaskCompleted(boolean success)
                                {
                                    if (success)
                                    {
                                        ScreenMgr.getInstance().showScreen(ScreenMgr.Type.ADD_TO_MY_PLAYLIST, asset, false);
                                    }
                                }
                            });
                        }
                    });
            Helper.setupMaterialItem(getActivity(), materialBtnAddToPlaylist);

            // Add to favorites button
            // (Display only if connected)
            LinearLayout llFavorites = (LinearLayout)inflater.inflate(R.layout.tmpl_detail_section, llRight, false);
            llRight.addView(llFavorites);
            final View btnFavorites = inflater.inflate(R.layout.tmpl_button, llFavorites, false);
            llFavorites.addView(btnFavorites);
            MaterialItem materialBtnAddToFavorites = new MaterialItem(
                    btnFavorites,
                    MaterialViewType.BUTTON_SECONDARY,
                    dataStore.translateString("_Add_To_My_Favorites_"),
                    false,
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Log.d(TAG, "onclick ADD TO FAVORITES");

                            // Adds this asset's id to the "favorites" list. Only success shows a
                            // toast; a failure stays silent.
                            AccountMgr.getInstance().addToList("favorites", asset.id, new AccountMgr.OnTaskCompleted()
                            {
                                @Override
                                public void onTaskCompleted(boolean success)
                                {
                                    if (success)
                                    {
                                        // The screen may be left by now: the toast does
                                        // not need its activity.
                                        Toast.makeText(v.getContext().getApplicationContext(),
                                                dataStore.translateString("_msg_add_to_favorites_success_"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
            Helper.setupMaterialItem(getActivity(), materialBtnAddToFavorites);
        }

        // Summary
        if (!Helper.isNullOrEmpty(asset.summaryLong))
        {
            // Summary, rating and advisories always go to the bottom row. In portrait that row is
            // also the buttons column, so these blocks come after the buttons.
            LinearLayout details = (LinearLayout)inflater.inflate(R.layout.tmpl_asset_detail, llMiddle, false);
            textViewBody = (TextViewBody)inflater.inflate(R.layout.tmpl_text_body, details, false);
            textViewBody.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            textViewBody.setText(dataStore.translateString("_storyline_"));
            details.addView(textViewBody);
            textView = (TextViewBody)inflater.inflate(R.layout.tmpl_text_body, null, false);
            textView.setText(asset.summaryLong);
            details.addView(textView);
            llBottom.addView(details);
        }

        // Parental Control (NOT Advisories)
        if (asset.rating != null)
        {
            LinearLayout details = (LinearLayout)inflater.inflate(R.layout.tmpl_asset_detail, llMiddle, false);
            textViewBody = (TextViewBody)inflater.inflate(R.layout.tmpl_text_body, details, false);
            textViewBody.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            textViewBody.setText(dataStore.translateString("_parental_rating_"));
            details.addView(textViewBody);
            textView = (TextViewBody)inflater.inflate(R.layout.tmpl_text_body, null, false);
            // Only the rating's code is shown, under the translated parental rating heading.
            textView.setText(asset.rating.code);
            details.addView(textView);
            llBottom.addView(details);
        }

        // Advisories
        if (!Helper.isNullOrEmpty(asset.advisories))
        {
            LinearLayout details = (LinearLayout)inflater.inflate(R.layout.tmpl_asset_detail, llMiddle, false);
            textViewBody = (TextViewBody)inflater.inflate(R.layout.tmpl_text_body, details, false);
            textViewBody.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            textViewBody.setText(dataStore.translateString("_advisories_"));
            details.addView(textViewBody);
            for (Advisory advisory : asset.advisories)
            {
                textView = (TextViewBody)inflater.inflate(R.layout.tmpl_text_body, null, false);
                // Each advisory reads "(code) name": code "V" with name "Violence" gives "(V)
                // Violence".
                textView.setText("(" + advisory.code + ") " + advisory.name);
                details.addView(textView);
            }
            llBottom.addView(details);
        }

        // constructLayout comes after every view has been added, because it resizes the poster and
        // the center columns found above. The screen is then tracked under "type:name".
        ScreenMgr.getInstance().refresh();

        // Construct the layout
        constructLayout();

        // Handle the tracking
        Helper.trackScreen(getActivity(), asset.type + ":" + asset.name);
    }

    /**
     * Sizes the center columns and the poster from the screen width minus the standard padding on
     * both sides. In portrait the left column and the poster get half the width, the middle column
     * is hidden and the right column gets the other half. In landscape the left and middle columns
     * get 30% each and the right one 40%: a width of 1920 with 32 px padding leaves 1856, giving
     * 556, 556 and 742 px. The poster height is its width divided by the configured poster aspect.
     */
    @Override
    public void constructLayout()
    {
        Log.d(TAG, "constructLayout");

        LinearLayout.LayoutParams linearLayoutParams;
        int width;
        int padding;
        int widthCenter;
        double partItem;

        // get the padding
        padding = (int)Math.floor(getActivity().getResources().getDimension(R.dimen.stdPadding4X) + 0.5);

        // Get the Width
        width = DisplayMgr.getInstance().getScreenWidth();

        // Apply the padding
        // Assumption : same padding left and right
        width -= (padding * 2);
        // Stays equal to the padded width; only the landscape right panel reads it, taking 40% of
        // it.
        widthCenter = width;

        // Poster
        int templateWidth;
        int templateHeight;

        if (DisplayMgr.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT)
        {
            // Set width
            partItem = width * 0.5;
            // Portrait example: width 1080 with 32 px padding leaves 1016, so the left column and
            // the poster are 508 px wide, and the right column is also 508 px.
            templateWidth = (int) partItem;
            linearLayoutParams = new LinearLayout.LayoutParams(templateWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            centerLeft.setLayoutParams(linearLayoutParams);

            // Set height
            templateHeight = (int)(partItem / DisplayMgr.getInstance().getImageConfig().poster.aspect);
            linearLayoutParams = new LinearLayout.LayoutParams(templateWidth, templateHeight);
            poster.setLayoutParams(linearLayoutParams);

            // Details
            centerMiddle.setVisibility(View.GONE);

            // Right panel
            templateWidth = (int)(width * 0.5);
            linearLayoutParams = new LinearLayout.LayoutParams(templateWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            centerRight.setLayoutParams(linearLayoutParams);
        }
        else
        {
            // Set width
            partItem = width * 0.3;
            templateWidth = (int) partItem;
            linearLayoutParams = new LinearLayout.LayoutParams(templateWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            centerLeft.setLayoutParams(linearLayoutParams);

            // Set height
            templateHeight = (int) (partItem / DisplayMgr.getInstance().getImageConfig().poster.aspect);
            linearLayoutParams = new LinearLayout.LayoutParams(templateWidth, templateHeight);
            poster.setLayoutParams(linearLayoutParams);

            // Details
            centerMiddle.setVisibility(View.VISIBLE);

            // Apply the width
            linearLayoutParams = new LinearLayout.LayoutParams(templateWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            centerMiddle.setLayoutParams(linearLayoutParams);

            // Right panel
            templateWidth = (int) (widthCenter * 0.4);
            linearLayoutParams = new LinearLayout.LayoutParams(templateWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            centerRight.setLayoutParams(linearLayoutParams);
        }
    }

    /**
     * Throws away the old button views and builds a fresh set from the current asset.
     * updateDownloadStatus ends its pass right after calling this, so the new buttons get their
     * labels on the next poll.
     */
    private void rebuildButtons()
    {
        detailSection.removeAllViews();
        videoButtons = componentFactory.createVideoButtons(detailSection, asset);
    }

    /**
     * Runs once when the view is built, then from refreshRunnable every 500 ms. If the user's
     * download count for the asset disagrees with the buttons (downloads exist but there is no
     * cancel/remove button, or none exist but there is one), the buttons are rebuilt and the pass
     * ends. Otherwise each button with videos gets its labels and arrow from the first of its
     * videos that has a download or a scheduled download.
     */
    private void updateDownloadStatus()
    {
        DeodService service = DeodServiceClient.getInstance().getService();

        // Check whether the buttons currently offer a download cancel/remove action
        boolean hasDownload = false;
        // hasDownload is true when any current button is a download cancel/remove button; the
        // count check below compares it with the download service.
        for (VideoButton videoButton : videoButtons)
        {
            if (videoButton.getButtonType() == Common.ButtonType.BTN_DOWNLOAD_CANCEL_REMOVE)
            {
                hasDownload = true;
            }
        }

        for (VideoButton videoButton : videoButtons)
        {
            // Label views are looked up from each button's own view on every pass, because rebuilt
            // buttons bring new views.
            materialItem = videoButton.materialItem;

            secondText = (TextViewBody) materialItem.view.findViewById(R.id.txtFirst);
            secondText = (TextViewBody) materialItem.view.findViewById(R.id.txtSecond);
            thirdText = (TextViewBody) materialItem.view.findViewById(R.id.txtThird);
            rightArrow = (ImageView) materialItem.view.findViewById(R.id.imgRightArrow);

            // The count depends only on the user and the asset, so it is the same for every button
            // in a pass. For example, a count of 1 with no cancel/remove button triggers a rebuild
            // at the first button.
            int count = service.getDownloadCount(AuthMgr.getUserId(), asset.id);
            // Rebuild the buttons when they no longer match the download state
            if (count > 0)
            {
                if (!hasDownload)
                {
                    //reset
                    rebuildButtons();
                    break;
                }
            }
            else
            {
                if (hasDownload)
                {
                    //reset
                    rebuildButtons();
                    break;
                }
            }

            // Buttons without videos keep whatever labels they already have.
            if (videoButton.getVideos().size() > 0)
            {
                AssetVideo assetVideo = null;
                HSSDownload download = null;
                ScheduledDownload scheduledDownload = null;
                Iterator<AssetVideo> it = videoButton.getVideos().iterator();
                // Stops at the first video with a download or a scheduled download, leaving
                // assetVideo on that video. If no video has either, both stay null and assetVideo
                // is the last video.
                while (it.hasNext())
                {
                    assetVideo = it.next();
                    download = service.getDownload(AuthMgr.getUserId(), assetVideo);
                    scheduledDownload = UserDataMgr.getInstance().getScheduledDownload(getActivity(), AuthMgr.getUserId(), assetVideo);

                    if (download != null || scheduledDownload != null)
                    {
                        break;
                    }
                }

                // An active download takes priority over a scheduled one for the same video.
                if (download != null)
                {
                    //for logs
                    DownloadableVideoData downloadableVideoData = (DownloadableVideoData)download.getSerializableExtra();
                    Log.d(TAG, "downloadableVideoData.asset.name: " + downloadableVideoData.asset.name);
                    Log.d(TAG, "downloadableVideoData.assetVideo.videoRole: " + downloadableVideoData.assetVideo.videoRole);
                    // When the download's video role differs from the matched video's role, the
                    // whole update returns here, and this and later buttons stay unchanged until
                    // the next poll.
                    if (!downloadableVideoData.assetVideo.videoRole.contentEquals(assetVideo.videoRole)) return;

                    Log.d(TAG, "-----------------------------------------------------------");
                    Log.d(TAG, "asset.name: " + downloadableVideoData.asset.name);
                    Log.d(TAG, "assetVideo.videoRole: " + downloadableVideoData.assetVideo.videoRole);
                    Log.d(TAG, "assetVideo.streamUrl: " + downloadableVideoData.assetVideo.streamUrl);
                    Log.d(TAG, "-----------------------------------------------------------");
                    Log.d(TAG, "download.getStatus(): " + download.getStatus());
                    Log.d(TAG, "download.getState(): " + download.getState());
                    Log.d(TAG, "download.getPercentComplete(): " + download.getPercentComplete());
                    if (download.getError() != null)
                    {
                        Log.d(TAG, "download.getError().type: " + download.getError().type);
                    }
                    Log.d(TAG, "-----------------------------------------------------------");

                    // Any error shows the Failed label whatever the state. Without an error, only
                    // the four state cases below change the labels; other combinations, such as
                    // DONE without STATUS_FINISHED, keep the labels from the previous poll.
                    if (download.getError() == null)
                    {
                        if (download.getState() == HSSDownloadState.DONE && download.getStatus() == HSSDownloadStatus.STATUS_FINISHED)
                        {
                            secondText.setText(dataStore.translateString("_Downloaded_"));
                            secondText.setTextColor(UIConfigMgr.getInstance().getColors().accentColor);
                            secondText.setVisibility(View.VISIBLE);
                            // A finished download keeps its percent text reset but hidden.
                            thirdText.setText("0" + "%");
                            thirdText.setVisibility(View.GONE);

                            // Make the arrow visible
                            rightArrow.setVisibility(View.VISIBLE);
                        }
                        else if (download.getState() == HSSDownloadState.RUNNING && download.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING)
                        {
                            secondText.setText(dataStore.translateString("_Downloading_"));
                            secondText.setTextColor(UIConfigMgr.getInstance().getColors().accentColor);
                            secondText.setVisibility(View.VISIBLE);
                            // The percent is truncated to a whole number, so 42.9 shows "42%".
                            thirdText.setText((int)download.getPercentComplete() + "%");
                            thirdText.setVisibility(View.VISIBLE);

                            // Make the arrow visible
                            rightArrow.setVisibility(View.VISIBLE);

                            // If there is a dialog open, ask the question for watching
                            if (DialogDownloadWatchOptions.getInstance().getDialog() != null)
                            {
                                // The dialog is shown only at step 0, when it is not already
                                // showing and the download can be played. Because this check runs
                                // on every poll, the dialog appears on the first poll after the
                                // download becomes playable.
                                if (DialogDownloadWatchOptions.getInstance().getStep() == 0 && !DialogDownloadWatchOptions.getInstance().isShowing())
                                {
                                    if (service.isPlayable(download))
                                    {
                                        DialogDownloadWatchOptions.getInstance().show();
                                    }
                                }
                            }
                        }
                        else if (download.getState() == HSSDownloadState.WAITING && download.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING)
                        {
                            secondText.setText(dataStore.translateString("_Waiting_"));
                            secondText.setTextColor(UIConfigMgr.getInstance().getColors().accentColor);
                            secondText.setVisibility(View.VISIBLE);
                            thirdText.setText((int)download.getPercentComplete() + "%");
                            thirdText.setVisibility(View.VISIBLE);

                            // Make the arrow visible
                            rightArrow.setVisibility(View.VISIBLE);
                        }
                        else if (download.getState() == HSSDownloadState.PAUSED)
                        {
                            // Paused is matched by state alone, whatever the status, and the
                            // percent is hidden.
                            secondText.setText(dataStore.translateString("_Paused_Download_"));
                            secondText.setTextColor(UIConfigMgr.getInstance().getColors().accentColor);
                            secondText.setVisibility(View.VISIBLE);
                            thirdText.setText((int)download.getPercentComplete() + "%");
                            thirdText.setVisibility(View.GONE);

                            // Make the arrow visible
                            rightArrow.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        secondText.setText(dataStore.translateString("_Failed_Download_"));
                        secondText.setTextColor(UIConfigMgr.getInstance().getColors().accentColor);
                        secondText.setVisibility(View.VISIBLE);
                        thirdText.setVisibility(View.GONE);

                        // Make the arrow visible
                        rightArrow.setVisibility(View.VISIBLE);
                    }
                }
                else if (scheduledDownload != null)
                {
                    // A video with a scheduled download but no started download shows the
                    // Scheduled label, with the percent hidden.
                    secondText.setText(dataStore.translateString("_Scheduled_Download_"));
                    secondText.setTextColor(UIConfigMgr.getInstance().getColors().accentColor);
                    secondText.setVisibility(View.VISIBLE);
                    thirdText.setText("0" + "%");
                    thirdText.setVisibility(View.GONE);

                    // Make the arrow visible
                    rightArrow.setVisibility(View.VISIBLE);
                }
                else
                {
                    // With neither a download nor a schedule, the video is shown as downloadable,
                    // with its label in the accent color at 40% alpha.
                    secondText.setText(dataStore.translateString("_Downloadable_"));
                    secondText.setTextColor(UIConfigMgr.getInstance().getColors().accentColor);
                    secondText.setTextColor(Helper.adjustAlpha(UIConfigMgr.getInstance().getColors().accentColor, 0.4f));
                    secondText.setVisibility(View.VISIBLE);

                    thirdText.setText("0" + "%");
                    thirdText.setVisibility(View.GONE);

                    // Make the arrow visible
                    rightArrow.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
