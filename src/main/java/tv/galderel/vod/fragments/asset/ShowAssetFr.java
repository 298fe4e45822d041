/*
 * Builds a detail screen for the asset that DataStore.getShowAsset() returns, filling inflated
 * templates with its poster, title, year and duration, people grouped by role, genres, action
 * buttons, storyline, rating, advisories, season tabs and related assets. onCreate takes the
 * DataStore singleton, onCreateView inflates the root layout, and onViewCreated looks up the
 * column views, fills them and then calls constructLayout to size them. Which column gets the
 * basic attributes, the advanced attributes and the buttons depends on the orientation reported by
 * DisplayMgr, and constructLayout applies the matching column widths. Two static helpers build the
 * selected and unselected colours used by the season tabs.
 */
package tv.galderel.vod.fragments.asset;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import tv.galderel.vod.R;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.CustomTextView;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.customViews.TextViewBodyTitle;
import tv.galderel.vod.components.rvSeason.SeasonPagerAdapter;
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
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

/**
 * Detail screen for the asset returned by DataStore.getShowAsset(). It shows the title, poster,
 * attributes, action buttons, season tabs and related assets. Columns are arranged according to
 * the display orientation.
 */
public class ShowAssetFr extends BaseFragment {

  private static final String TAG = ShowAssetFr.class.getSimpleName();
  /**
   * Assigned at the start of onViewCreated and read later by the share, subscribe and activate
   * click listeners, so those listeners see the asset that was loaded when the view was built.
   */
  private Asset asset;
  private LinearLayout container;
  /**
   * The column views and posterView are assigned in onViewCreated and only resized in
   * constructLayout, so constructLayout must not run before onViewCreated has set them.
   */
  private LinearLayout leftColumn;
  private LinearLayout middleColumn;
  private LinearLayout rightColumn;
  private ImageView posterView;

  /**
   * Set in onCreate, which runs before onViewCreated, where it is first used to load the asset and
   * translate labels.
   */
  private DataStore dataStore;

  /**
   * Builds tab text colours so that a selected tab uses colorSelected and every other state uses
   * colorNormal.
   */
  private static ColorStateList createTextColors(int colorNormal, int colorSelected) {
    // ColorStateList uses the first state set that matches, and the empty set matches any state,
    // so the selected entry has to come first or it would never be used.
    int[][] states = new int[][]{
        new int[]{android.R.attr.state_selected},
        new int[]{}
    };

    // colors[] corresponds to states[][]
    int[] colors = new int[]{colorSelected, colorNormal};

    return new ColorStateList(states, colors);
  }

  /**
   * Builds a tab background that draws colorSelected while the tab is selected and colorNormal
   * otherwise.
   */
  private static StateListDrawable createBackgroundSelector(int colorNormal, int colorSelected) {

    StateListDrawable selector = new StateListDrawable();
    selector.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(colorSelected));
    // WILD_CARD matches every state, so it is added after the selected state; if the order were
    // reversed the selected colour would never appear.
    selector.addState(StateSet.WILD_CARD, new ColorDrawable(colorNormal));

    return selector;
  }

  /**
   * Runs the base class initialize() on the new fragment before returning it.
   */
  public static ShowAssetFr newInstance() {
    ShowAssetFr fragment = new ShowAssetFr();
    fragment.initialize();
    return fragment;
  }

  /**
   * Sizes the columns and poster from the screen width minus the padding on both sides. Landscape
   * splits the width 30/30/40 across three columns. Portrait hides the middle column and gives
   * half the width to each of the other two. The poster height is its width divided by the
   * configured poster aspect ratio.
   */
  @Override
  public void constructLayout() {
    Log.d(TAG, "constructLayout");

    if (DisplayMgr.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
      // Adding 0.5 before Math.floor rounds the pixel dimension to the nearest integer, so 24.6
      // becomes 25 and 24.4 becomes 24.
      int defaultPadding = (int) Math.floor(getActivity().getResources().getDimension(R.dimen.stdPadding4X) + 0.5);
      int containerWidth = DisplayMgr.getInstance().getScreenWidth() - 2 * defaultPadding;

      middleColumn.setVisibility(View.GONE);

      // In portrait only two columns are used, each 508 px for a 1016 px container. The
      // middle column stays empty in onViewCreated for this case, so hiding it loses nothing.
      LinearLayout.LayoutParams leftColumnLayoutParams =
          new LinearLayout.LayoutParams((int) (containerWidth * 0.5), ViewGroup.LayoutParams.MATCH_PARENT);
      leftColumn.setLayoutParams(leftColumnLayoutParams);

      LinearLayout.LayoutParams posterViewLayoutParams =
          new LinearLayout.LayoutParams((int) (containerWidth * 0.5),
              (int) ((containerWidth * 0.5) / DisplayMgr.getInstance().getImageConfig().poster.aspect));
      posterView.setLayoutParams(posterViewLayoutParams);

      LinearLayout.LayoutParams rightColumnLayoutParams =
          new LinearLayout.LayoutParams((int) (containerWidth * 0.5), ViewGroup.LayoutParams.MATCH_PARENT);
      rightColumn.setLayoutParams(rightColumnLayoutParams);
    } else {
      int defaultPadding = (int) Math.floor(getActivity().getResources().getDimension(R.dimen.stdPadding4X) + 0.5);
      int containerWidth = DisplayMgr.getInstance().getScreenWidth() - 2 * defaultPadding;

      // Example: with a screen width of 1920 and a padding of 32 the container is 1856, and the
      // columns get (int)556.8 = 556, 556 and (int)742.4 = 742; truncation can leave a few pixels
      // unused.
      LinearLayout.LayoutParams leftColumnLayoutParams =
          new LinearLayout.LayoutParams((int) (containerWidth * 0.3), ViewGroup.LayoutParams.MATCH_PARENT);
      leftColumn.setLayoutParams(leftColumnLayoutParams);

      // The height is computed from the unrounded width, so with a width of 556.8 and an aspect of
      // 0.7 the poster height is (int)795.4 = 795.
      LinearLayout.LayoutParams posterViewLayoutParams =
          new LinearLayout.LayoutParams((int) (containerWidth * 0.3),
              (int) ((containerWidth * 0.3) / DisplayMgr.getInstance().getImageConfig().poster.aspect));
      posterView.setLayoutParams(posterViewLayoutParams);

      // Visibility is set explicitly here, mirroring the GONE in the portrait branch, so the
      // result does not depend on the layout's default.
      middleColumn.setVisibility(View.VISIBLE);
      LinearLayout.LayoutParams middleColumnLayoutParams =
          new LinearLayout.LayoutParams((int) (containerWidth * 0.3), ViewGroup.LayoutParams.MATCH_PARENT);
      middleColumn.setLayoutParams(middleColumnLayoutParams);

      // The three fractions 0.3, 0.3 and 0.4 add up to the whole container width.
      LinearLayout.LayoutParams rightColumnLayoutParams =
          new LinearLayout.LayoutParams((int) (containerWidth * 0.4), ViewGroup.LayoutParams.MATCH_PARENT);
      rightColumn.setLayoutParams(rightColumnLayoutParams);
    }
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

    // Passing false for attachToRoot means the parent only supplies layout params; the fragment
    // framework adds the returned view itself.
    View view = inflater.inflate(R.layout.layout_show_details, container, false);
    Helper.setupRootView(view);
    this.container = (LinearLayout) view.findViewById(R.id.llContainer);
    // With splitting disabled, a multi-touch gesture is not spread over several child views of the
    // container.
    this.container.setMotionEventSplittingEnabled(false);

    return view;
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
    // Runs on every resume, including a return from another screen; onViewCreated makes the same
    // call while the view is first built.
    ScreenMgr.getInstance().refresh();
  }

  /**
   * Builds the whole screen in one pass. Sections are added to their columns in code order, so
   * reordering the blocks below changes the order on screen. constructLayout runs last, after
   * posterView and the column fields exist.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // The asset is read again each time the view is created, so a newly created view shows
    // whatever DataStore holds at that moment.
    asset = dataStore.getShowAsset();
    String backgroundTitleRight = dataStore.translateString("_SHOW_").toUpperCase();
    Helper.setupHeader(getActivity(), view, backgroundTitleRight, new Menu.Icon[]{Menu.Icon.IC_BACK});

    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    ComponentFactory componentFactory = ComponentFactory.getInstance();

    LinearLayout topLayout = (LinearLayout) view.findViewById(R.id.llTop);
    LinearLayout centerLayout = (LinearLayout) view.findViewById(R.id.llCenter);
    leftColumn = (LinearLayout) view.findViewById(R.id.llCenterLeft);
    middleColumn = (LinearLayout) view.findViewById(R.id.llCenterMiddle);
    rightColumn = (LinearLayout) view.findViewById(R.id.llCenterRight);
    LinearLayout bottomLayout = (LinearLayout) view.findViewById(R.id.llBottom);

    LinearLayout basicAttributes = null;
    LinearLayout advancedAttributes = null;
    LinearLayout buttons = null;

    // In portrait the poster and basic attributes go to the right column, the details to the left
    // one and the buttons to the bottom row. In landscape they fill the left, middle and right
    // columns in that order.
    if (DisplayMgr.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
      basicAttributes = (LinearLayout) view.findViewById(R.id.llCenterRight);
      advancedAttributes = (LinearLayout) view.findViewById(R.id.llCenterLeft);
      buttons = (LinearLayout) view.findViewById(R.id.llBottom);
    } else {
      basicAttributes = (LinearLayout) view.findViewById(R.id.llCenterLeft);
      advancedAttributes = (LinearLayout) view.findViewById(R.id.llCenterMiddle);
      buttons = (LinearLayout) view.findViewById(R.id.llCenterRight);
    }

    // Stays empty when no image matches both the poster template and the poster size, and is still
    // passed to ImageLoader in that case.
    String imageUrl = "";

    // The loops do not break, so if several sizes match, the last one in asset.images order gives
    // the URL.
    if (!Helper.isNullOrEmpty(asset.images)) {
      for (Image image : asset.images) {
        if (image.template.contentEquals(DisplayMgr.getInstance().getImageConfig().poster.tmpl)) {
          for (Size size : image.sizes) {
            if (size.scale.contentEquals(DisplayMgr.getInstance().getImageConfig().poster.size)) {
              imageUrl = size.url;
            }
          }
        }
      }
    }

    posterView = (ImageView) inflater.inflate(R.layout.tmpl_poster, basicAttributes, false);
    // These 1400 px values are temporary; constructLayout replaces posterView's layout params at
    // the end of onViewCreated.
    posterView.getLayoutParams().width = 1400;
    posterView.getLayoutParams().height = 1400;
    posterView.setAdjustViewBounds(true);
    basicAttributes.addView(posterView);

    ImageLoader.load(posterView, imageUrl);

    //Add Asset Title AS Text Header
    LinearLayout bodyTitle = (LinearLayout) inflater.inflate(R.layout.tmpl_text_body_title, topLayout, false);

    ((TextViewBodyTitle) bodyTitle.findViewById(R.id.txtBodyTitle)).setText(asset.name);
    topLayout.addView(bodyTitle);

    // Example: a year of 2015 and a duration of 5430 give "2015 . 90 " followed by the translated
    // "_min_". With only one of the two present, the separator is left out, and with neither the
    // section is skipped.
    String assetInfo = "";

    if (asset.year > 0) {
      assetInfo = assetInfo + asset.year;
    }

    if (asset.year > 0 && asset.duration > 0) {
      assetInfo = assetInfo + " . ";
    }

    if (asset.duration > 0) {
      // Integer division drops the remainder, so any duration below 60 shows as 0.
      assetInfo = assetInfo + (asset.duration / 60) + " " + dataStore.translateString("_min_");
    }

    if (!assetInfo.isEmpty()) {
      LinearLayout detailSection = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail, advancedAttributes, false);

      TextViewBody textView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
      textView.setText(assetInfo);
      detailSection.addView(textView);
      advancedAttributes.addView(detailSection);
    }

    // Builds one section per distinct role: a bold translated role heading followed by the names
    // of the people who have that role, in their order within asset.persons.
    if (!Helper.isNullOrEmpty(asset.persons)) {
      ArrayList<String> roles = new ArrayList<>();
      for (Person person : asset.persons) {
        roles.add(person.role);
      }
      // The HashSet removes duplicate roles, but its iteration order is not defined, so the order
      // of the role sections on screen need not match the order of asset.persons.
      Set<String> roleSet = new HashSet<String>(roles);

      Log.d(TAG, "role.size(): " + roles.size());
      Log.d(TAG, "roleSet.size(): " + roleSet.size());

      for (String s : roleSet) {
        LinearLayout detailSection = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail, advancedAttributes, false);

        TextViewBody textView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, detailSection, false);
        textView.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
        // The translation key wraps the raw role text, so the role "actor" looks up "_actors_".
        textView.setText(dataStore.translateString("_" + s + "s_"));
        detailSection.addView(textView);

        Log.d(TAG, "person.role: " + s);
        ArrayList<Person> personsByRole = new ArrayList<>();
        personsByRole.clear();

        // Compares each person against the current role, which scans asset.persons once for every
        // distinct role.
        for (Person person : asset.persons) {
          if (person.role.contentEquals(s)) {
            personsByRole.add(person);
          }
        }
        for (Person person : personsByRole) {
          TextViewBody cast = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
          cast.setText(person.name);
          detailSection.addView(cast);
        }

        advancedAttributes.addView(detailSection);
      }
    }

    if (!Helper.isNullOrEmpty(asset.genres)) {
      LinearLayout detailSection = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail, advancedAttributes, false);

      TextViewBody textView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, detailSection, false);
      textView.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
      textView.setText(dataStore.translateString("_genres_"));
      detailSection.addView(textView);

      for (Genre genre : asset.genres) {
        TextViewBody gen = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
        gen.setText(genre.name);
        detailSection.addView(gen);
      }

      advancedAttributes.addView(detailSection);
    }

    // The subscribe or activate button is shown only when the asset has no entitlements and lists
    // at least one package.
    if (Helper.isNullOrEmpty(asset.entitlements) && !Helper.isNullOrEmpty(asset.packages)) {
      boolean activateNow = false;
      // The button switches to activation when any package's slug equals the literal below;
      // otherwise it subscribes to the collection that DataStore returns for all packages.
      for (Asset p : asset.packages) {
        if (p.slug.equals("eduvod")) {
          activateNow = true;
          break;
        }
      }

      {
        LinearLayout detailSection = (LinearLayout) inflater.inflate(R.layout.tmpl_detail_section, buttons, false);
        buttons.addView(detailSection);

        View button = inflater.inflate(R.layout.tmpl_button, detailSection, false);
        detailSection.addView(button);
        // A final copy, because the anonymous click listener can only capture effectively final
        // locals and activateNow is reassigned in the loop.
        final boolean isActivate = activateNow;
        MaterialItem materialItem = new MaterialItem(button, MaterialViewType.BUTTON_SECONDARY,
            dataStore.translateString(isActivate? "_Activate_Now_" : "_Subscribe_Now_"), false, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Log.d(TAG, "onclick Subscribe !!");
            if(isActivate) {
              CollectionMgr.getInstance().activate(asset.id);
            } else {
              CollectionMgr.getInstance().subscribe(dataStore.findAllPackagesCollection());
            }
          }
        });
        Helper.setupMaterialItem(getActivity(), materialItem);
      }
    }

    {
      // The share button is always added, whatever the entitlements, after the optional subscribe
      // button.
      LinearLayout detailSection = (LinearLayout) inflater.inflate(R.layout.tmpl_detail_section, buttons, false);
      buttons.addView(detailSection);

      View button = inflater.inflate(R.layout.tmpl_button, detailSection, false);
      detailSection.addView(button);
      MaterialItem materialItem = new MaterialItem(button, MaterialViewType.BUTTON_SECONDARY,
          dataStore.translateString("_Share_"), false, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Log.d(TAG, "onclick SHARE");

          // The URL is the web host and path followed by "/search/", the asset id, "/" and the
          // asset slug, joined with no further encoding.
          String sharingUrl = DeodApiClient.getWebHost() + DeodApiClient.getWebPath() +"/search/" + asset.id + "/" + asset.slug;

          Helper.share(getActivity(), sharingUrl);
        }
      });
      Helper.setupMaterialItem(getActivity(), materialItem);
    }


    // This section and the ones after it go to bottomLayout in both orientations. The
    // advancedAttributes argument only supplies layout params, because attachToRoot is false.
    if (!Helper.isNullOrEmpty(asset.summaryLong)) {
      LinearLayout detailSection = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail, advancedAttributes, false);

      TextViewBody textView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, detailSection, false);
      textView.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
      textView.setText(dataStore.translateString("_storyline_"));
      detailSection.addView(textView);

      TextViewBody story = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
      story.setText(asset.summaryLong);
      detailSection.addView(story);

      bottomLayout.addView(detailSection);
    }

    // Shown only when a rating object exists; its code is displayed as is, under the translated
    // heading.
    if (asset.rating != null) {
      LinearLayout detailSection = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail, advancedAttributes, false);

      TextViewBody textView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, detailSection, false);
      textView.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
      textView.setText(dataStore.translateString("_parental_rating_"));
      detailSection.addView(textView);

      TextViewBody rating = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
      rating.setText(asset.rating.code);
      detailSection.addView(rating);
      bottomLayout.addView(detailSection);
    }

    if (!Helper.isNullOrEmpty(asset.advisories)) {
      LinearLayout detailSection = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail, advancedAttributes, false);

      TextViewBody textView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, detailSection, false);
      textView.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
      textView.setText(dataStore.translateString("_advisories_"));
      detailSection.addView(textView);

      for (Advisory advisory : asset.advisories) {
        TextViewBody liText = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null, false);
        // Each advisory appears as its code in parentheses followed by its name, so code "V" with
        // name "Violence" becomes "(V) Violence".
        liText.setText("(" + advisory.code + ") " + advisory.name);
        detailSection.addView(liText);
      }
      bottomLayout.addView(detailSection);
    }

    // Only children whose type is "season" become tabs; other child types are ignored. seasonCount
    // always equals seasons.size().
    if (!Helper.isNullOrEmpty(asset.childs)) {
      ArrayList<Asset> seasons = new ArrayList<Asset>();
      int seasonCount = 0;
      for (Asset child: asset.childs) {
        if(child.type.contentEquals("season")){
          seasons.add(child);
          seasonCount++;
        }
      }

      // When no child is a season, no tab strip or pager is added.
      if (seasonCount > 0) {
        LinearLayout tabView = (LinearLayout) inflater.inflate(R.layout.tmpl_tab_layout, bottomLayout, false);

        final TabLayout tabLayout = (TabLayout) tabView.findViewById(R.id.tabLayout);
        tabLayout.setBackgroundColor(UIConfigMgr.getInstance().getColors().primaryColor);

        // Density comes from the system resources, so the margins below are density-scaled pixel
        // values.
        float scaleFactor = Resources.getSystem().getDisplayMetrics().density;

        for (int i = 0; i < seasonCount; i++) {
          CustomTextView ctv = (CustomTextView) inflater.inflate(R.layout.custom_tab, null);
          LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.MATCH_PARENT);

          int startMargin;
          int endMargin;
          // With a density of 2.0 the first tab gets margins of 2 before and 1 after, inner tabs 1
          // and 1, and the last tab 1 and 2, with 2 above and below. With a density of 1.5 the
          // half margins truncate to 0. A single season takes the first branch.
          if (i == 0) {
            startMargin = (int) scaleFactor;
            endMargin = (int) (0.5 * scaleFactor);
          } else if (i == seasonCount - 1) {
            startMargin = (int) (0.5 * scaleFactor);
            endMargin = (int) scaleFactor;
          } else {
            startMargin = (int) (0.5 * scaleFactor);
            endMargin = (int) (0.5 * scaleFactor);
          }
          lparams.setMargins(startMargin,
              (int) (scaleFactor),
              endMargin,
              (int) (scaleFactor));

          ctv.setLayoutParams(lparams);

          // Tab i is titled from seasons.get(i), and the adapter below gets the same list, so tab
          // positions and pager pages refer to the same season.
          ctv.setText(seasons.get(i).title);
          ctv.setTextColor(
              ShowAssetFr.createTextColors(UIConfigMgr.getInstance().getColors().textColor, UIConfigMgr.getInstance().getColors().selectedTextColor));
          ctv.setBackground(
              ShowAssetFr.createBackgroundSelector(UIConfigMgr.getInstance().getColors().backgroundColor, UIConfigMgr.getInstance().getColors().primaryColor));
          tabLayout.addTab(tabLayout.newTab()
              .setCustomView(ctv));
        }

        //Bind the season pager to the tabs
        final ViewPager tabViewPager = (ViewPager) tabView.findViewById(R.id.viewPager);
        SeasonPagerAdapter adapter = new SeasonPagerAdapter(getChildFragmentManager(), seasons);

        tabViewPager.setAdapter(adapter);
        // Paging the ViewPager moves the tab selection, and the tab listener below moves the pager
        // when a tab is tapped, which keeps the two in step.
        tabViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
          @Override
          public void onTabSelected(TabLayout.Tab tab) {
            tabViewPager.setCurrentItem(tab.getPosition());
          }

          @Override
          public void onTabUnselected(TabLayout.Tab tab) {
          }

          @Override
          public void onTabReselected(TabLayout.Tab tab) {
          }
        });

        bottomLayout.addView(tabView);
      }
    }

    // Related assets are rendered by ComponentFactory inside a section headed by the translated
    // "_more_like_this_" label.
    if (!Helper.isNullOrEmpty(asset.related)) {
      LinearLayout detailSection = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail, advancedAttributes, false);

      TextViewBody textView = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, detailSection, false);
      textView.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
      textView.setText(dataStore.translateString("_more_like_this_"));
      detailSection.addView(textView);

      componentFactory.addAssetList(detailSection, asset.related, 0);
      bottomLayout.addView(detailSection);
    }


    // constructLayout runs only after every column has its content and posterView exists, since it
    // resizes them.
    ScreenMgr.getInstance().refresh();
    constructLayout();

    // The tracked screen name is the asset type and name joined by a colon.
    Helper.trackScreen(getActivity(), asset.type + ":" + asset.name);
  }
}
