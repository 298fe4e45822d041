/*
 * Shows the tenant settings form, with a country field, a partner field, explanatory labels and a
 * Change button. Country and partner choices live in the TenantMgr singleton. Tapping a field
 * opens COUNTRY_LIST or PARTNER_LIST. Those screens write the new selection and call
 * refreshSelection here, which redraws the two fields shortly afterwards. On first display the
 * field texts come from the stored UserTenantConfig instead. Change compares the selection with
 * the saved one by id. If they differ, it saves the selection, resets authentication, reloads UI
 * configuration, refreshes the display, clears the screen stack and opens the splash screen.
 */
package tv.galderel.vod.fragments.menu.setup.tenantSettings;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.customViews.TextViewLabel;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.tenant.Partner;
import tv.galderel.vod.data.models.tenant.UserTenantConfig;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIColors;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

/**
 * This class deals with the Tenant menu
 * Flow: Setup --> Language
 * |     Setup --> Tenant
 */
public class TenantSettingsFr extends BaseFragment {
    private static final String tag = TenantSettingsFr.class.getSimpleName();
    private DataStore dataStore;

    private LinearLayout container;
    /**
     * Found in onCreateView, then filled in onViewCreated with the button template that carries
     * the Change button.
     */
    private RelativeLayout buttonContainer;

    private RelativeLayout countryLayout;
    /**
     * Kept as a field because refreshSelection shows or hides it after onViewCreated has returned.
     */
    private RelativeLayout partnerLayout;

    private TextViewBody countryText;
    /**
     * Both texts are kept as fields so that refreshSelection can update them when a list screen
     * makes a choice.
     */
    private TextViewBody partnerText;

    /**
     * Set in onCreate, and every later method reads selection state through it.
     */
    private TenantMgr tenantMgr;

    public static TenantSettingsFr newInstance() {
        TenantSettingsFr fragment = new TenantSettingsFr();
        // initialize() runs before the fragment is returned, so use this factory rather
        // than the constructor.
        fragment.initialize();
        return fragment;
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
        View v = inflater.inflate(R.layout.layout_setup_tenant_settings, container, false);
        Helper.setupRootView(v);

        this.container = v.findViewById(R.id.llContainer);
        this.container.setMotionEventSplittingEnabled(false);
        // No list template is added here, unlike the other setup screens. This layout supplies its
        // own fields.
        buttonContainer = v.findViewById(R.id.rlBtn);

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

        UIColors uiColors = UIConfigMgr.getInstance().getColors();

        String name = dataStore.findNameByTypeAndSlug("nav", "gen", "setup");
        // Uses the "setup" navigation name, the same title as the setup menu. An empty name gives
        // an empty title.
        String title = name.toUpperCase();
        Helper.setupHeader(getActivity(), v, title, new Menu.Icon[] {Menu.Icon.IC_CLOSE});

        LinearLayout countryLabel = v.findViewById(R.id.llCountry);
        Helper.setBackground(countryLabel, new ColorDrawable(uiColors.labelBackground));
        TextViewLabel countryLbl = (TextViewLabel)countryLabel.findViewById(R.id.lblCountry);
        countryLbl.setText(tenantMgr.translateString("_country_"));

        LinearLayout partnerLabel = v.findViewById(R.id.llPartner);
        Helper.setBackground(partnerLabel, new ColorDrawable(uiColors.labelBackground));
        TextViewLabel partnerLbl = (TextViewLabel)partnerLabel.findViewById(R.id.lblPartner);
        partnerLbl.setText(tenantMgr.translateString("_partner_"));

        countryLayout = v.findViewById(R.id.rlCountry);
        partnerLayout = v.findViewById(R.id.rlPartner);
        countryText = countryLayout.findViewById(R.id.txtCountry);
        partnerText = partnerLayout.findViewById(R.id.txtPartner);

        TextViewBody urlText = v.findViewById(R.id.txtPartnerUrl);

        ImageView downArrowCountry = countryLayout.findViewById(R.id.imgDownArrowCountry);
        ImageView downArrowPartner = partnerLayout.findViewById(R.id.imgDownArrowPartner);

        // Both arrows are tinted with the configured border colour so they follow the tenant's UI
        // colours.
        Helper.tintImage(getActivity(), downArrowCountry, uiColors.borderColor);
        Helper.tintImage(getActivity(), downArrowPartner, uiColors.borderColor);

        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading state acts as a lock. The first tap shows loading, so a second tap
                // before the list appears does nothing instead of opening a second list.
                if(!ScreenMgr.getInstance().isLoading()) {
                    ScreenMgr.getInstance().showLoading();
                    Log.d(tag, "Clicked to country form field...");
                    ScreenMgr.getInstance().showScreen(ScreenMgr.Type.COUNTRY_LIST, null, false);
                }
            }
        });

        partnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!ScreenMgr.getInstance().isLoading()) {
                    ScreenMgr.getInstance().showLoading();
                    Log.d(tag, "Clicked to partner form field...");
                    ScreenMgr.getInstance().showScreen(ScreenMgr.Type.PARTNER_LIST, null, false);
                }
            }
        });

        // The partner field is only shown when the country has more than one partner
        if(tenantMgr.getSelectedCountry().partners.size() > 1) {
            // Visibility is based on the selected country from TenantMgr, not on the saved config.
            partnerLayout.setVisibility(View.VISIBLE);
        }
        else {
            partnerLayout.setVisibility(View.GONE);
        }

        // Loading button
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // buttonContainer supplies the layout params while attachToRoot is false, so the view is
        // added explicitly on the next line exactly once.
        RelativeLayout buttonView = (RelativeLayout)inflater.inflate(R.layout.tmpl_button, buttonContainer, false);
        buttonContainer.addView(buttonView);

        // The Change button's handler restarts the app flow only when the selection differs from
        // what was last saved.
        MaterialItem btn = new MaterialItem(buttonView, MaterialViewType.BUTTON_ACCENT, tenantMgr.translateString("_Change_"), "", false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to do when the selection is the saved one
                if ( tenantMgr.getSavedCountry() != null && tenantMgr.getSelectedCountry().id == tenantMgr.getSavedCountry().id && tenantMgr.getSelectedPartner().id == tenantMgr.getSavedPartner().id) {
                    // Reached only when a saved country exists and both the country id and the
                    // partner id match the saved ones. For example, selected country 3 with
                    // partner 7 against saved 3 and 7 returns here, while saved 3 and 8 carries
                    // on. With no saved country, every tap saves.
                    return;
                }
                // Saving comes first, so the resets and reloads below all run after the new choice
                // is stored.
                tenantMgr.saveUserTenantConfig();

                AuthMgr.getInstance().reset();
                UIConfigMgr.getInstance().reload();
                DisplayMgr.getInstance().refresh(getActivity());

                // The stack is cleared before showing SPLASH, so the setup screens cannot be
                // reached with Back afterwards.
                ScreenMgr.getInstance().clearStack();
                ScreenMgr.getInstance().showScreen(ScreenMgr.Type.SPLASH, null, false);
            }
        });
        Helper.setupMaterialItem(getActivity(), btn);

        // Labels
        final TextViewBody lblInfoTitle = (TextViewBody) v.findViewById(R.id.txtInfoTitle);
        lblInfoTitle.setText(tenantMgr.translateString("_msg_country_partner_selection_title_"));

        final TextViewBody lblInfo = (TextViewBody) v.findViewById(R.id.txtInfo);
        lblInfo.setText(tenantMgr.translateString("_msg_country_partner_selection_"));

        // When no config is stored, both fields keep their layout text until refreshSelection
        // runs.
        final UserTenantConfig tenantConfig = tenantMgr.getUserTenantConfig();
        if(tenantConfig != null) {

            // Cleared first so that the partner text stays empty if the loop below finds no Active
            // partner.
            partnerText.setText("");
            countryText.setText(tenantConfig.country.name);

            // It is necessary to validate that the selected country does not have the partners deactivated in order to avoid losing the element list.
            // Default country partner != Selected country partner
            if(!tenantConfig.partner.status.contentEquals("Active")) {
                // Searches the selected country's partners, not the partners of the country in the
                // config.
                for (Partner p : tenantMgr.getSelectedCountry().partners) {
                    if(p.status.contentEquals("Active")) {
                        partnerText.setText(p.name);
                        break;
                    }
                }
            }
            else {
                // An Active saved partner is shown by name as it is.
                partnerText.setText(tenantConfig.partner.name);
            }
        }

        // The form is only made visible after every field and label has been filled.
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the country and partner list screens after they change the selection in TenantMgr.
     * The update is posted with a 25 ms delay through a Handler tied to the calling thread's
     * looper, so the fields change after the list's own click handling has finished. When the
     * country has one partner or none, the partner field is hidden and its text is left as it was.
     */
    public void refreshSelection() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                countryText.setText(tenantMgr.getSelectedCountry().name);
                if(tenantMgr.getSelectedCountry().partners.size() > 1) {
                    // Partner text is only rewritten while the field is visible, that is, when
                    // there is more than one partner.
                    partnerText.setText(tenantMgr.getSelectedPartner().name);
                    partnerLayout.setVisibility(View.VISIBLE);
                }
                else {
                    partnerLayout.setVisibility(View.GONE);
                }
            }
        }, 25);
    }
}
