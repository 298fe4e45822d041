/*
 * Builds a tabbed screen whose tabs drive a ViewPager filled by MyLibraryPagerAdapter.
 * onViewCreated inflates one custom tab view per translated title and styles it with the state
 * lists from the two static helpers. It then links pager and tabs in both directions: swiping
 * selects the matching tab, and tapping a tab sets the pager page with the same index.
 */
package tv.galderel.vod.fragments.menu.myAccount.myLibrary;

import android.app.Activity;
import android.content.res.ColorStateList;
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
import android.widget.LinearLayout;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.customViews.CustomTextView;
import tv.galderel.vod.components.rvMyLibrary.MyLibraryPagerAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

/**
 * My Library
 *
 * Two-tab screen for playlists and favorites. Tabs and pager pages are linked only by
 * position, so the tab order below must match the page order of MyLibraryPagerAdapter.
 */
public class MyLibraryFr extends BaseFragment {

    private static final String tag = MyLibraryFr.class.getSimpleName();
    /**
     * Set in onCreate. It is used here only for the translated title and tab labels.
     */
    private DataStore dataStore;

    /**
     * Get new instance of MyLibraryFr
     */
    public static MyLibraryFr newInstance() {
        return new MyLibraryFr();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate");
        this.dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(tag, "onCreateView");
        View view = inflater.inflate(R.layout.layout_my_library, container, false);
        Helper.setupRootView(view);
        return view;
    }

    @Override
    public void onDetach() {
        Log.d(tag, "onDetach");
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        Log.d(tag, "onViewCreated");

        // Set Toolbar
        String title = this.dataStore.translateString("_My_Library_").toUpperCase();
        Helper.setupHeader(getActivity(), rootView, title, new Menu.Icon[]{Menu.Icon.IC_CLOSE});

        // Tab Layout
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        tabLayout.setBackgroundColor(UIConfigMgr.getInstance().getColors().primaryColor);

        // Tab Items
        ArrayList<String> tabTitles = new ArrayList<>();
        tabTitles.add(dataStore.translateString("_My_Playlists_"));
        tabTitles.add(dataStore.translateString("_My_Favorites_"));

        final int tabCount = tabTitles.size();
        // Density of the system display, used to turn 1dp and 0.5dp into pixels for the tab
        // margins.
        final float dp = Resources.getSystem().getDisplayMetrics().density;

        for (int i = 0; i < tabCount; i++) {
            // get view
            final CustomTextView tabItem = (CustomTextView) inflater.inflate(R.layout.custom_tab, null);

            // update layout params
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            // Outer edges get a full dp and inner edges half a dp, so two neighbouring tabs leave
            // one dp between them. At density 2.0, tab 0 gets left 2 and right 1, tab 1 gets left
            // 1 and right 2, and both get 2 at top and bottom. Because of the i != 0 test, a lone
            // tab would get a half-dp right margin.
            int left = i == 0 ? (int) dp : (int) (dp * 0.5);
            int right = i != 0 && i == (tabCount - 1) ? (int) dp : (int) (dp * 0.5);
            int topBottom = (int) (dp);
            layoutParams.setMargins(left, topBottom, right, topBottom);
            tabItem.setLayoutParams(layoutParams);

            // set data
            tabItem.setText(tabTitles.get(i));
            // Text and background both react to the selected state, so TabLayout's selection alone
            // switches the colours.
            tabItem.setTextColor(createTextColorList(UIConfigMgr.getInstance().getColors().textColor, UIConfigMgr.getInstance().getColors().selectedTextColor));
            tabItem.setBackground(createTabBackground(UIConfigMgr.getInstance().getColors().backgroundColor, UIConfigMgr.getInstance().getColors().primaryColor));

            // add tab
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabItem));
        }

        // Set pager ViewAdapter
        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // Uses the child fragment manager, so the pages belong to this fragment and follow its
        // lifecycle.
        final MyLibraryPagerAdapter viewPagerAdapter = new MyLibraryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        // Swiping the pager updates the selected tab. The listener below handles the opposite
        // direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Set OnTabSelectedListener
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is used directly as the page index, so tab i always shows page
                // i.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // focus
        setFocus();

    }

    private static ColorStateList createTextColorList(int colorDefault, int colorSelected) {
        // ColorStateList takes the first state set that matches, and the empty set matches any
        // state. The selected entry must therefore come first, or it would never apply.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        int[] colors = new int[]{
                colorSelected,
                colorDefault
        };
        return new ColorStateList(states, colors);
    }

    private static StateListDrawable createTabBackground(int colorDefault, int colorSelected) {
        // StateListDrawable also picks the first matching state. WILD_CARD matches everything, so
        // it is added after the selected state to act as the fallback.
        StateListDrawable defaultDrawable = new StateListDrawable();
        // selected
        defaultDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(colorSelected));
        // default
        defaultDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(colorDefault));
        return defaultDrawable;
    }

}
