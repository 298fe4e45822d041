/*
 * Shows the language screen: a header with a back icon over a vertical list holding one fixed row,
 * English. Android calls the lifecycle methods in order. onCreate fetches the DataStore singleton.
 * onCreateView inflates the layout and adds the common list template into llContainer.
 * onViewCreated then finds that template's rvCommon list and fills it, so it depends on
 * onCreateView having added the template first. Tapping the row calls goBack on ScreenMgr and does
 * nothing with the tapped row.
 */
package tv.galderel.vod.fragments.menu.setup;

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
import tv.galderel.vod.components.rvGeneric.GenericAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

/**
 * This class deals with the language menu on the setup menu
 * It allows the selection of the language used on the app
 * Flow: Setup --> Language settings
 */
public class LanguageSettingsFr extends BaseFragment {
    private static final String tag = LanguageSettingsFr.class.getSimpleName();
    private RecyclerView recyclerView;
    /**
     * Assigned in onCreate and read in onViewCreated, which the framework always calls later.
     */
    private DataStore dataStore;

    private LinearLayout container;

    /**
     * Build the fragment through this factory so initialize() runs before it is used.
     */
    public static LanguageSettingsFr newInstance() {
        LanguageSettingsFr fragment = new LanguageSettingsFr();
        fragment.initialize();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate");

        //Set Data
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView");
        View v = inflater.inflate(R.layout.layout_setup_language, container, false);
        Helper.setupRootView(v);

        // The template added below is what holds rvCommon, the list that onViewCreated looks up.
        this.container = v.findViewById(R.id.llContainer);
        // With splitting off, the container does not hand separate pointers to different children,
        // so two rows cannot be pressed with two fingers at once.
        this.container.setMotionEventSplittingEnabled(false);
        this.container.addView(inflater.inflate(R.layout.tmpl_rv_common, null));
        return v;
    }

    @Override
    public void onDestroyView() {
        Log.d(tag, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d(tag, "onDetach");
        super.onDetach();
    }

    @Override
    public void onResume() {
        Log.d(tag, "onResume");
        super.onResume();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        Log.d(tag, "onViewCreated");

        // Looks up the display name of the navigation entry whose slug is "language-settings".
        String name = dataStore.findNameByTypeAndSlug("nav", "gen", "language-settings");
        // Falls back to the translated "_Language_Settings_" key only when the name is empty. For
        // example, "" gives the translation as it is, not upper-cased, while "Language" gives
        // "LANGUAGE".
        String title = name.toUpperCase().isEmpty() ? dataStore.translateString("_Language_Settings_") : name.toUpperCase();

        // Header
        Helper.setupHeader(getActivity(), v, title, new Menu.Icon[] {Menu.Icon.IC_BACK});

        // Common widgets
        recyclerView = (RecyclerView)v.findViewById(R.id.rvCommon);
        // Vertical and not reversed, so rows appear in list order from top to bottom.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Lets the list skip re-measuring itself when adapter items change, because its size does
        // not depend on its content.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setMotionEventSplittingEnabled(false);
        // Only the list container stops taking focus here; the focus behaviour of the rows is left
        // to the adapter.
        recyclerView.setFocusable(false);
        Helper.setupRecyclerView(getActivity(), recyclerView);

        // group only holds the childs list; that list is passed to the adapter as its rows.
        Collection group = new Collection();
        group.childs = new ArrayList<Collection>();

        Collection c = new Collection();
        // Level 0 and slug "en" are the only fields set besides the name.
        c.level = 0;
        c.name = "English";
        c.slug = "en";
        group.childs.add(c);

        GenericAdapter adapter = new GenericAdapter(getActivity(), group.childs, new GenericAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(final Collection c) {
                ScreenMgr.getInstance().goBack();
                // The click handler returns false to GenericAdapter after navigating back.
                return false;
            }
        });

        recyclerView.setAdapter(adapter);
    }
}
