/*
 * Builds the detail screen for the music asset currently held in DataStore. It fills a shared
 * details layout with a poster, a title, a year and duration line, people grouped by role, genres,
 * action buttons, storyline, rating, advisories and related assets, and then sizes the columns for
 * the current orientation. The lifecycle order matters: onCreate fetches the DataStore,
 * onCreateView inflates the root, onViewCreated reads the asset and assigns the poster and column
 * fields, and only after that does constructLayout resize them. Orientation is tested twice, once
 * to route sections to columns and once to size those columns. Button handlers pass their work to
 * CollectionMgr, AccountMgr, ScreenMgr and Helper, and they read the asset field at click time.
 */
package tv.galderel.vod.fragments.asset;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.customViews.TextViewBodyTitle;
import tv.galderel.vod.data.CollectionMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Advisory;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Genre;
import tv.galderel.vod.data.models.api.Image;
import tv.galderel.vod.data.models.api.Person;
import tv.galderel.vod.data.models.api.Size;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

/**
 * A {@link BaseFragment} subclass showing the details of a music asset.
 * Use the {@link MusicAssetFr#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MusicAssetFr extends BaseFragment {

    /**
     * Tag used by every Log call in this class, taken from the class's simple name.
     */
    private static final String logTag = MusicAssetFr.class.getSimpleName();

    /**
     * Set in onCreate. onViewCreated and several click handlers use it for translated strings, the
     * selected asset and the packages collection.
     */
    private DataStore dataStore;
    /**
     * Root LinearLayout found in onCreateView. Touch splitting is turned off on it there.
     */
    private LinearLayout container;
    /**
     * Assigned when onViewCreated inflates the poster template. constructLayout then overwrites
     * its layout params with a fixed width and height.
     */
    private ImageView poster;
    /**
     * The three column fields are assigned in onViewCreated from the llCenter* ids and resized by
     * constructLayout. They are null until onViewCreated has run.
     */
    private LinearLayout leftColumn;
    private LinearLayout middleColumn;
    private LinearLayout rightColumn;
    /**
     * The music asset read from DataStore in onViewCreated. Click listeners read this field when
     * they fire, not when they are created.
     */
    private Asset asset;

    /**
     * Resizes the columns and the poster for the current screen width. It reads leftColumn,
     * middleColumn, rightColumn and poster, so it must run after onViewCreated has assigned them,
     * as the call at the end of that method does.
     */
    @Override
    public void constructLayout() {

        // Both branches round the large padding to the nearest pixel with floor(x + 0.5) and
        // subtract it from each side of the screen width. For example, a width of 1080 and a
        // padding of 47.6 give padMarLg 48 and columnWidth 1080 - 96 = 984.
        Log.d(logTag, "constructLayout");

        // Branches on the orientation DisplayMgr reports. In portrait the screen gets two columns with the
        // middle one hidden. Otherwise it gets three columns split 30/30/40. onViewCreated places
        // its sections by the same test, so the two must stay in step.
        if (DisplayMgr.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT){

            // =================================================================
            // get left column expected dimensions

            // get padding value
            int padMarLg = (int) Math.floor(getActivity().getResources().getDimension(R.dimen.stdPadding4X) + 0.5);

            // get column width
            int columnWidth = DisplayMgr.getInstance().getScreenWidth() - (padMarLg * 2);

            // =================================================================
            // set column visibilities
            middleColumn.setVisibility(View.GONE);

            // =================================================================
            // update left column and its contents

            // update left column width
            LinearLayout.LayoutParams leftParam = new LinearLayout.LayoutParams(
                    (int) (columnWidth * 0.5),
                    LinearLayout.LayoutParams.FILL_PARENT);
            // In portrait each visible column gets half the usable width, truncated to an int, so
            // a columnWidth of 984 gives 492 pixels per column.
            leftColumn.setLayoutParams(leftParam);

            // update left column poster
            LinearLayout.LayoutParams posterParam = new LinearLayout.LayoutParams(
                    (int) (columnWidth * 0.5),
                    (int) ((columnWidth * 0.5) / DisplayMgr.getInstance().getImageConfig().poster.aspect));
            // The poster height is its width divided by the configured poster aspect (width over
            // height). A 492-pixel width with an aspect of 2/3 gives (int) 738.0 = 738.
            poster.setLayoutParams(posterParam);

            // update right column width
            LinearLayout.LayoutParams rightParam = new LinearLayout.LayoutParams(
                    (int) (columnWidth * 0.5),
                    LinearLayout.LayoutParams.FILL_PARENT);
            // In portrait the right column holds the poster, and the left column holds the
            // details, per the routing in onViewCreated.
            rightColumn.setLayoutParams(rightParam);

        } else {
            // =================================================================

            // get padding value
            int padMarLg = (int) Math.floor(getActivity().getResources().getDimension(R.dimen.stdPadding4X) + 0.5);

            // get column width
            int columnWidth = DisplayMgr.getInstance().getScreenWidth() - (padMarLg * 2);


            // =================================================================
            // update left column and its contents

            // update left column width
            LinearLayout.LayoutParams leftParam = new LinearLayout.LayoutParams(
                    (int) (columnWidth * 0.3),
                    LinearLayout.LayoutParams.FILL_PARENT);
            // In landscape a columnWidth of 1824 gives (int) 547.2 = 547 for the left column,
            // which matches the poster width below.
            leftColumn.setLayoutParams(leftParam);

            // update left column poster
            LinearLayout.LayoutParams posterParam = new LinearLayout.LayoutParams(
                    (int) (columnWidth * 0.3),
                    (int) ((columnWidth * 0.3) / DisplayMgr.getInstance().getImageConfig().poster.aspect));
            // The poster is as wide as the left column, so its height follows the same width /
            // aspect rule as in portrait.
            poster.setLayoutParams(posterParam);

            // =================================================================
            // set column visibilities
            middleColumn.setVisibility(View.VISIBLE);

            // =================================================================
            // update middle column and its contents


            // update middle column width
            LinearLayout.LayoutParams middParam = new LinearLayout.LayoutParams(
                    (int) (columnWidth * 0.3),
                    LinearLayout.LayoutParams.FILL_PARENT);
            // The middle column also gets 30 percent. It is made visible again here because a
            // portrait layout sets it to GONE.
            middleColumn.setLayoutParams(middParam);

            // =================================================================
            // update right column and its contents

            // update right column width
            LinearLayout.LayoutParams rightParam = new LinearLayout.LayoutParams(
                    (int) (columnWidth * 0.4),
                    LinearLayout.LayoutParams.FILL_PARENT);
            // The right column gets 40 percent: 1824 gives (int) 729.6 = 729. The three truncated
            // widths add up to 1823, one pixel short of columnWidth.
            rightColumn.setLayoutParams(rightParam);
        }
    }



    /**
     * Takes no arguments. The asset to show is not passed in but read from DataStore when the view
     * is created.
     */
    public static MusicAssetFr newInstance() {

        MusicAssetFr musicAssetFr = new MusicAssetFr();
        // Fragments are created only through this factory, so initialize() runs before the fragment is
        // attached.
        musicAssetFr.initialize();

        return musicAssetFr;
    }

    /**
     * Caches the DataStore singleton before any view work. onViewCreated relies on it being set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");
        dataStore = DataStore.getInstance();
    }

    /**
     * Inflates the details layout without attaching it, because the fragment manager adds the
     * returned view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(logTag, "onCreateView");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.layout_show_details, container, false);
        Helper.setupRootView(view);

        this.container = (LinearLayout) view.findViewById(R.id.llContainer);
        // With splitting off, a multi-touch gesture is not divided among children, so two buttons
        // inside the container cannot be pressed at the same moment.
        this.container.setMotionEventSplittingEnabled(false);

        return view;
    }

    /**
     * Only logs and defers to the base class; it clears none of the view fields.
     */
    @Override
    public void onDetach() {
        Log.d(logTag, "onDetach");
        super.onDetach();

    }

    /**
     * Refreshes ScreenMgr on each resume, not only at the end of onViewCreated, so returning from
     * another screen refreshes it as well.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");
        ScreenMgr.getInstance().refresh();
    }

    /**
     * Builds the whole screen from the DataStore's music asset. It expects getMusicAsset to return
     * an asset, because its fields are read directly from the first line on.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(logTag, "onViewCreated");

        // get selected asset from data store
        asset = dataStore.getMusicAsset();

        // Hands the asset id to the data store before any view is built.
        dataStore.setOrderQuantity(asset.id);

        // The header title is the translated _MUSIC_ string in upper case, and a back icon is the
        // only header icon.
        String header = dataStore.translateString("_MUSIC_").toUpperCase();
        Menu.Icon[] headerIcons = {
                Menu.Icon.IC_BACK
        };
        Helper.setupHeader(getActivity(), view, header, headerIcons);

        // One inflater from the activity's system service is used for every template below.
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ComponentFactory componentFactory = ComponentFactory.getInstance();

        LinearLayout topSection = (LinearLayout) view.findViewById(R.id.llTop);
        LinearLayout centerSection = (LinearLayout) view.findViewById(R.id.llCenter);
        // Only the three column views are kept in fields, for constructLayout. The top, center and
        // bottom sections stay local.
        leftColumn = (LinearLayout) view.findViewById(R.id.llCenterLeft);
        middleColumn = (LinearLayout) view.findViewById(R.id.llCenterMiddle);
        rightColumn = (LinearLayout) view.findViewById(R.id.llCenterRight);
        LinearLayout bottomSection = (LinearLayout) view.findViewById(R.id.llBottom);

        // =================================================
        // define column views
        // =================================================
        LinearLayout posterSection, detailsSection, actionsSection;
        // Same orientation test as constructLayout. In portrait the poster goes right,
        // details go left and actions go into the bottom section. Otherwise they go left, middle
        // and right.
        if (DisplayMgr.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT){
            // The same views are found again by id here, so posterSection and the other section
            // locals point at the same objects as the column fields.
            posterSection = (LinearLayout) view.findViewById(R.id.llCenterRight);
            detailsSection = (LinearLayout) view.findViewById(R.id.llCenterLeft);
            actionsSection = (LinearLayout) view.findViewById(R.id.llBottom);
        }
        else{
            posterSection = (LinearLayout) view.findViewById(R.id.llCenterLeft);
            detailsSection = (LinearLayout) view.findViewById(R.id.llCenterMiddle);
            actionsSection = (LinearLayout) view.findViewById(R.id.llCenterRight);
        }


        // =================================================
        // construct poster view
        // =================================================
        // get asset poster
        String posterURL = "";
        // If the image list is null or empty, the poster lookup is skipped and posterURL stays
        // empty.
        if (!Helper.isNullOrEmpty(asset.images)){

            for (Image i : asset.images){
                // All images and sizes are scanned with no break, so the last size matching both
                // the configured template and scale wins. If nothing matches, the URL stays empty
                // and ImageLoader.load still gets it.
                if (i.template.contentEquals(DisplayMgr.getInstance().getImageConfig().poster.tmpl)){
                    for (Size s : i.sizes){
                        if (s.scale.contentEquals(DisplayMgr.getInstance().getImageConfig().poster.size)){
                            posterURL = s.url;
                        }
                    }
                }
            }
        }
        // set asset poster
        poster = (ImageView) layoutInflater.inflate(R.layout.tmpl_poster, posterSection, false);
        // Adjusting view bounds lets the ImageView keep the drawable's aspect ratio inside the
        // fixed size that constructLayout sets later.
        poster.setAdjustViewBounds(true);
        posterSection.addView(poster);
        // The image is requested only after the poster is in its section, even when posterURL is
        // still empty.
        ImageLoader.load(poster, posterURL);

        // =====================================================
        // construct header section
        // =====================================================
        LinearLayout titleNode = (LinearLayout) layoutInflater.inflate(R.layout.tmpl_text_body_title, topSection, false);
        ((TextViewBodyTitle)titleNode.findViewById(R.id.txtBodyTitle)).setText(asset.name);
        // The title row is the only thing added to the top section.
        topSection.addView(titleNode);

        // =====================================================
        // construct body section
        // =====================================================

        // =====================================================
        // year and duration
        String strHead = "";

        // get asset year
        if (asset.year > 0){
            // The year is shown only when positive, and the separator is added only when a
            // duration will follow.
            strHead = strHead + asset.year;

            // if duration is available, append separator
            if (asset.duration > 0){
                strHead = strHead + " . ";
            }
        }

        // append duration
        if (asset.duration > 0){
            // Integer division turns the duration into whole minutes. A year of 2015 with a
            // duration of 245 gives "2015 . 4 " followed by the translated _min_, and a duration
            // from 1 to 59 shows as 0.
            strHead = strHead + (asset.duration / 60) + " " + dataStore.translateString("_min_");
        }

        // With no year and no duration the string stays empty, and no row is added.
        if (!strHead.isEmpty()){

            // create container
            LinearLayout yearNode = (LinearLayout) layoutInflater.inflate(R.layout.tmpl_asset_detail, detailsSection, false);

            // create headline
            TextView headLine = (TextViewBody) layoutInflater.inflate(R.layout.tmpl_text_body, null, false);
            // The text view was inflated with a null parent, so the template root's layout
            // attributes are not applied; addView gives it default LinearLayout params.
            headLine.setText(strHead);
            yearNode.addView(headLine);

            // add node to view
            detailsSection.addView(yearNode);
        }

        // =====================================================
        // persons data

        if (!Helper.isNullOrEmpty(asset.persons)){

            // get list of roles
            List<String> role = new ArrayList<>();
            // Roles are collected with duplicates, one entry per person.
            for (Person p : asset.persons){
                role.add(p.role);
            }

            // The HashSet keeps each role once. Its iteration order is unspecified, so the role
            // headings can appear in any order.
            Set<String> roleSet = new HashSet<String>(role);

            // The two counts differ only when roles repeat. For example, three persons sharing two
            // roles log 3 and 2.
            Log.d(logTag, "role.size(): " + role.size());
            Log.d(logTag, "roleSet.size(): " + roleSet.size());

            // construct dynamic roles
            for (String r : roleSet){

                // create container
                LinearLayout nodeLayout = (LinearLayout) layoutInflater.inflate(R.layout.tmpl_asset_detail, detailsSection, false);

                // create heading
                TextViewBody headLine = (TextViewBody) layoutInflater.inflate(R.layout.tmpl_text_body, nodeLayout, false);
                headLine.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
                // The translation key is built from the role. A role "composer" looks up
                // "_composers_".
                headLine.setText(dataStore.translateString("_" + r + "s_"));
                nodeLayout.addView(headLine);

                Log.d(logTag, "person.role: " + r);

                // create value(s)
                ArrayList<Person> personsByRole = new ArrayList<>();
                personsByRole.clear();

                // get persons by current role
                for (Person p : asset.persons){
                    // Each role rescans the full person list, so the work grows as roles times
                    // persons. Persons keep their original order within a role.
                    if (p.role.contentEquals(r)){
                        personsByRole.add(p);
                    }
                }

                // add value
                TextView value;
                for (Person p : personsByRole){
                    value = (TextViewBody) layoutInflater.inflate(R.layout.tmpl_text_body, null, false);
                    // Each person's name becomes its own line under the role heading.
                    value.setText(p.name);
                    nodeLayout.addView (value);
                }

                // add node to view
                detailsSection.addView(nodeLayout);
            }
        }

        // =====================================================
        // genres

        if (!Helper.isNullOrEmpty(asset.genres)){

            // create container
            LinearLayout nodeLayout = (LinearLayout) layoutInflater.inflate(R.layout.tmpl_asset_detail, detailsSection, false);

            // create heading
            TextViewBody headLine = (TextViewBody) layoutInflater.inflate(R.layout.tmpl_text_body, nodeLayout, false);
            // Genres share one heading, with one text line per genre in list order.
            headLine.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            headLine.setText(dataStore.translateString("_genres_"));
            nodeLayout.addView(headLine);

            // create value
            for (Genre g : asset.genres){
                TextView value = (TextViewBody) layoutInflater.inflate(R.layout.tmpl_text_body, null, false);
                value.setText(g.name);
                nodeLayout.addView(value);
            }

            // add node to view
            detailsSection.addView(nodeLayout);
        }

        // =====================================================
        // construct actions section
        // =====================================================

        // =====================================================
        // accessibility buttons

        // add buttons
        componentFactory.createVideoButtons(actionsSection, asset);

        // =====================================================
        if (Helper.isNullOrEmpty(asset.entitlements)){
            // The subscribe or activate button is built only when the asset has no entitlements
            // and belongs to at least one package. Otherwise no button is added.
            boolean isEduvod = false;
            ArrayList<Asset> packages = asset.packages;
            if (!Helper.isNullOrEmpty(packages)) {
                for (Asset pkg : packages){
                    // The scan stops at the first package whose slug is "eduvod". One match is
                    // enough to switch the label and the action.
                    if (pkg.slug.equals("eduvod")){
                        isEduvod = true;
                        break;
                    }
                }

                // Each action button sits in its own detail-section container, which is appended
                // to actionsSection in build order.
                LinearLayout buttonSection = (LinearLayout) layoutInflater.inflate(R.layout.tmpl_detail_section, actionsSection, false);
                actionsSection.addView(buttonSection);

                View v = layoutInflater.inflate(R.layout.tmpl_button, buttonSection, false);
                buttonSection.addView(v);

                MaterialViewType type = MaterialViewType.BUTTON_SECONDARY;
                String label;
                // if the asset is in an eduvod package, set button label to Activate Now
                if (isEduvod){
                    label = dataStore.translateString("_Activate_Now_");
                }
                else{
                    label = dataStore.translateString("_Subscribe_Now_");
                }

                final boolean isActivate = isEduvod; // Create a final copy for the inner class
                MaterialItem eduvodSubButton = new MaterialItem(v, type, label, false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d(logTag, "onclick Subscribe !!");
                                if (isActivate) {
                                    // Activation is keyed by this asset's id, while subscribe
                                    // takes the collection of all packages instead.
                                    CollectionMgr.getInstance().activate(asset.id);
                                } else {
                                    // Subscribing does not use this asset; it passes the data
                                    // store's collection of all packages.
                                    CollectionMgr.getInstance().subscribe(dataStore.findAllPackagesCollection());
                                }
                            }
                        }
                );
                // Buttons are configured with the activity after their MaterialItem is built. The
                // share, playlist and favorites buttons follow the same pattern.
                Helper.setupMaterialItem(getActivity(), eduvodSubButton);
            }
        }

        // =====================================================
        // share
        if (true){
            // The share section is added every time the view is built, whatever the login or
            // entitlement state.
            LinearLayout shareSection;

            // create container
            shareSection = (LinearLayout) layoutInflater.inflate(R.layout.tmpl_detail_section, actionsSection, false);
            actionsSection.addView(shareSection);

            // create action button
            View v = layoutInflater.inflate(R.layout.tmpl_button, shareSection, false);
            shareSection.addView(v);

            // create button object
            MaterialViewType type = MaterialViewType.BUTTON_SECONDARY;
            String label = dataStore.translateString("_Share_");
            MaterialItem button = new MaterialItem(v, type, label, false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(logTag, "onclick SHARE");

                            // The link is the web host and path plus "/search/", the id and the
                            // slug. An id of 42 with the slug "song" ends in "/search/42/song".
                            String shareURL = DeodApiClient.getWebHost() + DeodApiClient.getWebPath() + "/search/" + asset.id + "/" + asset.slug;

                            // Hands the link to Helper.share with the current activity.
                            Helper.share(getActivity(), shareURL);
                        }
                    }
            );

            Helper.setupMaterialItem(getActivity(), button);
        }

        // =====================================================
        // is user logged in

        if (AuthMgr.isLoggedIn()){

            // Logged-in users get two more buttons, add to playlist and add to favorites, each in
            // its own section.
            LinearLayout buttonSection;

            // create container
            buttonSection = (LinearLayout) layoutInflater.inflate(R.layout.tmpl_detail_section, actionsSection, false);
            actionsSection.addView(buttonSection);

            // create action button
            View v = layoutInflater.inflate(R.layout.tmpl_button, buttonSection, false);
            buttonSection.addView(v);

            // create button object
            MaterialViewType type = MaterialViewType.BUTTON_SECONDARY;
            // The playlist button only starts a load. The screen change happens in the callback.
            String label = dataStore.translateString("_Add_To_My_Playlist_");
            MaterialItem button = new MaterialItem(v, type, label, false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Log.d(logTag, "onclick ADD TO PLAYLIST");

                            // load the playlists, then open the add-to-playlist screen on success
                            AccountMgr.getInstance().loadCollections(new ArrayList<String>(){{add("playlists");}}, new AccountMgr.OnTaskCompleted() {

                                @Override
                                public void onTaskCompleted(boolean result) {
                                    // The add-to-playlist screen opens only when the playlists
                                    // load succeeds. On failure nothing is shown.
                                    if (result) {
                                        // The asset is passed so the target screen knows what to
                                        // add.
                                        ScreenMgr.getInstance().showScreen(ScreenMgr.Type.ADD_TO_MY_PLAYLIST, asset, false);
                                    }
                                }
                            });
                        }
                    }
            );

            // From here on, buttonSection, v, type, label and button are reassigned for the
            // favorites button. The playlist MaterialItem keeps the references it was given,
            // because Java passes references by value.
            Helper.setupMaterialItem(getActivity(), button);

            // =====================================================
            // add to favorites

            // create container
            buttonSection = (LinearLayout) layoutInflater.inflate(R.layout.tmpl_detail_section, actionsSection, false);
            // The favorites container goes after the playlist one, so the favorites button appears
            // below it in actionsSection.
            actionsSection.addView(buttonSection);

            // create action button
            v = layoutInflater.inflate(R.layout.tmpl_button, buttonSection, false);
            buttonSection.addView(v);

            // create button object
            type = MaterialViewType.BUTTON_SECONDARY;
            label = dataStore.translateString("_Add_To_My_Favorites_");
            button = new MaterialItem(v, type, label, false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Log.d(logTag, "onclick ADD TO FAVORITES");

                            // Adds this asset's id to the list named "favorites". The result
                            // arrives through the callback.
                            AccountMgr.getInstance().addToList("favorites", asset.id, new AccountMgr.OnTaskCompleted() {
                                @Override
                                public void onTaskCompleted(boolean result) {

                                    // Only a successful result shows a toast, and a failure shows
                                    // no message. Here v is the clicked view passed to onClick,
                                    // which hides the outer local v.
                                    if (result) {

                                        // The callback fires after an asynchronous call, when the
                                        // screen may be left: the toast does not need its activity.
                                        Toast.makeText(v.getContext().getApplicationContext(), dataStore.translateString("_msg_add_to_favorites_success_"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });



                        }
                    }
            );

            // The favorites button is set up last among the action buttons.
            Helper.setupMaterialItem(getActivity(), button);
        }

        // =====================================================
        // construct main section
        // =====================================================

        // =====================================================
        // storyline

        if (!Helper.isNullOrEmpty(asset.summaryLong)){

            // create container
            LinearLayout nodeLayout = (LinearLayout) layoutInflater.inflate(R.layout.tmpl_asset_detail, detailsSection, false);

            // create heading
            TextViewBody headLine = (TextViewBody) layoutInflater.inflate(R.layout.tmpl_text_body, nodeLayout, false);
            // Storyline, rating, advisories and related assets are inflated against detailsSection
            // but attached to bottomSection. The inflate parent only shapes the layout params.
            headLine.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            headLine.setText(dataStore.translateString("_storyline_"));
            nodeLayout.addView(headLine);

            // create value
            TextView value = (TextViewBody) layoutInflater.inflate(R.layout.tmpl_text_body, null, false);
            // The long summary is shown as one text line under its heading.
            value.setText(asset.summaryLong);
            nodeLayout.addView(value);

            // add node to view
            bottomSection.addView(nodeLayout);
        }

        // =====================================================
        // rating

        if (asset.rating != null){

            // create container
            LinearLayout nodeLayout = (LinearLayout) layoutInflater.inflate(R.layout.tmpl_asset_detail, detailsSection, false);

            // create heading
            TextViewBody headLine = (TextViewBody) layoutInflater.inflate(R.layout.tmpl_text_body, nodeLayout, false);
            // The rating block appears whenever a rating object is present, even when other fields
            // are empty.
            headLine.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            headLine.setText(dataStore.translateString("_parental_rating_"));
            nodeLayout.addView(headLine);

            // create value
            TextView value = (TextViewBody) layoutInflater.inflate(R.layout.tmpl_text_body, null, false);
            // The rating code is shown exactly as received.
            value.setText(asset.rating.code);
            nodeLayout.addView(value);

            // add node to view
            bottomSection.addView(nodeLayout);
        }

        // =====================================================
        // advisory

        if (!Helper.isNullOrEmpty(asset.advisories)){

            // create container
            LinearLayout nodeLayout = (LinearLayout) layoutInflater.inflate(R.layout.tmpl_asset_detail, detailsSection, false);

            // create heading
            TextViewBody headLine = (TextViewBody) layoutInflater.inflate(R.layout.tmpl_text_body, nodeLayout, false);
            headLine.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            headLine.setText(dataStore.translateString("_advisories_"));
            nodeLayout.addView(headLine);

            // create value
            for (Advisory a : asset.advisories){
                TextView value = (TextViewBody) layoutInflater.inflate(R.layout.tmpl_text_body, null, false);
                // Each advisory renders as its code in parentheses followed by its name, so code
                // "V" with name "Violence" shows "(V) Violence".
                value.setText("(" + a.code + ") " + a.name);
                nodeLayout.addView(value);
            }

            // add node to view
            bottomSection.addView(nodeLayout);
        }

        // =====================================================
        // related assets

        if (!Helper.isNullOrEmpty(asset.related)){

            // create container
            LinearLayout nodeLayout = (LinearLayout) layoutInflater.inflate(R.layout.tmpl_asset_detail, detailsSection, false);

            // create heading
            TextViewBody headLine = (TextViewBody) layoutInflater.inflate(R.layout.tmpl_text_body, nodeLayout, false);
            // Related assets go under a translated "_more_like_this_" heading, and
            // ComponentFactory builds the list itself.
            headLine.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            headLine.setText(dataStore.translateString("_more_like_this_"));
            nodeLayout.addView(headLine);

            // create value
            componentFactory.addAssetList(nodeLayout, asset.related, 0);

            // add node to view
            bottomSection.addView(nodeLayout);
        }

        // ScreenMgr is refreshed once the content is built, and again on each resume.
        ScreenMgr.getInstance().refresh();
        // constructLayout runs last because it needs the poster and column fields that were
        // assigned above.
        constructLayout();
        // The tracked screen name is the asset type and name joined by a colon.
        Helper.trackScreen(getActivity(), asset.type + ":" + asset.name);

    }
}
