/*
 * Lists the selected country's partners for tenant selection, working on the shared TenantMgr
 * singleton. Before the adapter is attached, it checks the selected partner. If that partner is
 * not "Active", the selection moves to the first Active partner of the selected country. A tap on
 * an Active partner stores it, asks the TenantSettingsFr found under the current screen's tag to
 * refresh its fields, and goes back. A tap on any other partner leaves the selection unchanged and
 * stays on the list.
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
import tv.galderel.vod.components.rvCountryPartner.PartnerListAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.tenant.Partner;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

/**
 * This class allows to selecting the partner from the List
 * Flow: Setup --> Tenant --> Partner
 */
public class PartnerListFr extends BaseFragment {
    private static final String tag = PartnerListFr.class.getSimpleName();
    private DataStore dataStore;
    /**
     * Cached in onCreate so that onViewCreated and the click handler share the same manager.
     */
    private TenantMgr tenantMgr;

    private LinearLayout container;
    private RecyclerView recyclerView;

    public static PartnerListFr newInstance() {
        return new PartnerListFr();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate");

        //Set Data
        dataStore = DataStore.getInstance();

        // TenantMgr initialization
        tenantMgr = TenantMgr.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView");
        View v = inflater.inflate(R.layout.layout_setup_partners, container, false);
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
        String title = TenantMgr.getInstance().translateString("_SELECT_PARTNER_");
        // Close is the only header icon, matching the country list.
        Helper.setupHeader(getActivity(), v, title, new Menu.Icon[] {Menu.Icon.IC_CLOSE});

        recyclerView = (RecyclerView)v.findViewById(R.id.rvCommon);
        // The list's size does not follow its content, so RecyclerView skips re-measuring on item
        // changes.
        recyclerView.setHasFixedSize(true);
        Helper.setupRecyclerView(getActivity(), recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);

        // It is necessary to validate that the selected country does not have the partners deactivated in order to avoid losing the element list.
        // Default country partner != Selected country partner
        if(!tenantMgr.getSelectedPartner().status.contentEquals("Active")) {
            for (Partner p : tenantMgr.getSelectedCountry().partners) {
                if(p.status.contentEquals("Active")) {
                    // For example, with the selected partner Inactive and country partners [X
                    // Inactive, Y Active, Z Active], Y becomes selected. With no Active partner,
                    // the inactive selection stays.
                    tenantMgr.setSelectedPartner(p);
                    break;
                }
            }
        }

        // Load the collection partners items
        recyclerView.setAdapter(new PartnerListAdapter(getActivity(),new PartnerListAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(final Partner item) {
                // Unlike the country list, this logs only the partner's name.
                Log.d(tag, "onItemClick partner: " + item.name);

                // Validate if the partner is in active state
                if(item.status.contentEquals("Active")) {
                    // Only reached for an Active partner, so an inactive partner is never stored
                    // from this screen.
                    tenantMgr.setSelectedPartner(item);

                    // The fragment under the current screen's tag is cast, so it must be a
                    // TenantSettingsFr, or the cast throws ClassCastException.
                    TenantSettingsFr tenantSettingsFr = (TenantSettingsFr)getActivity().getSupportFragmentManager().findFragmentByTag(ScreenMgr.getCurrentScreen().tag); //Actual fragment
                    tenantSettingsFr.refreshSelection();

                    // Go back to the previous screen.
                    ScreenMgr.getInstance().goBack();
                }
                // Returns false whether or not the tap was accepted, and an inactive tap leaves
                // the user on this list.
                return false;
            }
        }));
        ScreenMgr.getInstance().refresh();
    }
}
