/*
 * Lists countries for tenant selection. CountryListAdapter receives only the activity and a click
 * listener, so it supplies the rows itself. The chosen country is written to the TenantMgr
 * singleton, which the tenant settings screen also reads. A tap on a different country stores it
 * and then selects its first partner whose status is "Active". It then asks the TenantSettingsFr
 * registered under the current screen's tag to redraw, and finally goes back. A tap on the country
 * that is already selected, compared by name, only goes back.
 */
package tv.galderel.vod.fragments.menu.setup.tenantSettings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.components.rvCountryPartner.CountryListAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.tenant.Country;
import tv.galderel.vod.data.models.tenant.Partner;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

/**
 * This class allows to selecting the country from the List
 * Flow: Setup --> Tenant --> Country
 */
public class CountryListFr extends BaseFragment {
    private static final String tag = CountryListFr.class.getSimpleName();
    /**
     * Assigned in onCreate but not read anywhere in this class.
     */
    private DataStore dataStore;

    private LinearLayout container;
    private RecyclerView recyclerView;

    public static CountryListFr newInstance() {
        // Unlike TenantSettingsFr, this factory does not call initialize().
        return new CountryListFr();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate");

        //Set Data
        dataStore = DataStore.getInstance();

        // TenantMgr initialization
        TenantMgr.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView");
        View v = inflater.inflate(R.layout.layout_setup_countries, container, false);
        Helper.setupRootView(v);

        this.container = v.findViewById(R.id.llContainer);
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

        // Header labels initialization
        String title = TenantMgr.getInstance().translateString("_SELECT_COUNTRY_");
        // The title comes from TenantMgr's translations rather than DataStore. The close icon is
        // the only header icon.
        Helper.setupHeader(getActivity(), v, title, new Menu.Icon[] {Menu.Icon.IC_CLOSE});

        // Load tenants into the adapter
        final TenantMgr tenantMgr = TenantMgr.getInstance();

        recyclerView = (RecyclerView)v.findViewById(R.id.rvCommon);
        // Row count does not change the list's size, so re-measuring on adapter changes is
        // skipped.
        recyclerView.setHasFixedSize(true);
        Helper.setupRecyclerView(getActivity(), recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);

        // Load the collection countries items
        recyclerView.setAdapter(new CountryListAdapter(getActivity(),new CountryListAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(final Country item) {
                // Logs the country object through its string form, not just its name.
                Log.d(tag, "onItemClick country: " + item);
                // Check if the country was not selected before
                if(!tenantMgr.getSelectedCountry().name.contentEquals(item.name)) {
                    // The country must be set before the loop below, because the loop reads
                    // partners through getSelectedCountry().
                    tenantMgr.setSelectedCountry(item);

                    // After a country change, the first partner with status "Active", in list
                    // order, becomes selected. If none is active, setSelectedPartner is never called
                    // here.
                    for (Partner p : tenantMgr.getSelectedCountry().partners) {
                        if(p.status.contentEquals("Active")) {
                            // For example, partners [A Inactive, B Active, C Active] select B. If
                            // no partner is Active, the partner chosen for the previous country
                            // stays selected.
                            tenantMgr.setSelectedPartner(p);
                            break;
                        }
                    }

                    // Looks up the fragment stored under the current screen's tag and casts it.
                    // That fragment must be a TenantSettingsFr, or the cast throws
                    // ClassCastException.
                    TenantSettingsFr tenantSettingsFr = (TenantSettingsFr)getActivity().getSupportFragmentManager().findFragmentByTag(ScreenMgr.getCurrentScreen().tag); //Actual fragment
                    // Called after both the country and the partner are set, so the redraw it
                    // posts shows the new pair.
                    tenantSettingsFr.refreshSelection();
                }

                // Go back to the previous screen.
                ScreenMgr.getInstance().goBack();
                // Returns false for both a changed and an unchanged country.
                return false;
            }
        }));
        // Called once the adapter is attached, at the end of view setup.
        ScreenMgr.getInstance().refresh();
    }
}
