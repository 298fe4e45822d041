/*
 * Shows the setup menu as a list of two fixed rows, Language and Tenant Settings, under a header
 * with a close icon. It follows the same lifecycle order as the other setup screens. onCreate
 * fetches DataStore, and onCreateView adds the common list template to llContainer. onViewCreated
 * then finds rvCommon in that template and attaches a GenericAdapter. A tap routes on the row's
 * slug: "language-settings" opens the LANGUAGE_SETTINGS screen and "tenant-settings" opens the
 * COUNTRIES screen, both through ScreenMgr.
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
 * This class deals with the Setup menu
 * Flow: Setup --> Language
 * |     Setup --> Tenant
 */
public class SetupFr extends BaseFragment {
    private static final String tag = SetupFr.class.getSimpleName();
    private RecyclerView recyclerView;
    /**
     * Set in onCreate and used in onViewCreated for the title lookup.
     */
    private DataStore dataStore;

    private LinearLayout container;

    public static SetupFr newInstance() {
        SetupFr fragment = new SetupFr();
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
        View v = inflater.inflate(R.layout.layout_setup, container, false);
        Helper.setupRootView(v);

        // The template added two lines below provides the rvCommon list found in onViewCreated.
        this.container = v.findViewById(R.id.llContainer);
        // Turning off splitting keeps a multi-touch from pressing two rows at the same time.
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

        String name = dataStore.findNameByTypeAndSlug("nav", "gen", "setup");
        // There is no fallback for an empty name here, unlike the language screen. An empty name
        // gives an empty title, and any other name is upper-cased, so "Setup" becomes "SETUP".
        String title = name.toUpperCase();

        // Header
        Helper.setupHeader(getActivity(), v, title, new Menu.Icon[] {Menu.Icon.IC_CLOSE});

        // Common widgets
        recyclerView = (RecyclerView)v.findViewById(R.id.rvCommon);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The list size does not depend on its two rows, so RecyclerView can skip re-measuring.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setMotionEventSplittingEnabled(false);
        recyclerView.setFocusable(false);
        Helper.setupRecyclerView(getActivity(), recyclerView);

        // Only group's childs list is used; it becomes the adapter's rows in the order they are
        // added.
        Collection group = new Collection();
        group.childs = new ArrayList<Collection>();

        Collection c = new Collection();
        c.level = 0;
        c.name = "Language";
        // Slugs are what the click handler matches on, so a changed slug here must also be changed
        // in onItemClick.
        c.slug = "language-settings";
        group.childs.add(c);

        c = new Collection();
        c.level = 0;
        c.name = "Tenant Settings";
        // The Tenant Settings row opens ScreenMgr.Type.COUNTRIES, not a screen named after
        // tenants.
        c.slug = "tenant-settings";
        group.childs.add(c);

        GenericAdapter adapter = new GenericAdapter(getActivity(), group.childs, new GenericAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(final Collection c) {
                // contentEquals compares characters exactly, including case, so a row whose slug
                // matches neither branch does nothing.
                if(c.slug.contentEquals("language-settings")) {
                    ScreenMgr.getInstance().showScreen(ScreenMgr.Type.LANGUAGE_SETTINGS, null, false);
                }
                else if(c.slug.contentEquals("tenant-settings")) {
                    ScreenMgr.getInstance().showScreen(ScreenMgr.Type.COUNTRIES, null, false);
                }
                // Returns false for both rows whether or not a screen was opened.
                return false;
            }
        });

        recyclerView.setAdapter(adapter);
    }
}
