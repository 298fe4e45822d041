/*
 * Builds the sign-up form screen and submits it through AuthMgr. onCreate caches the DataStore,
 * onCreateView inflates the layout and keeps its container, and onViewCreated does the rest: it
 * labels and shows or hides each field by platform, searches the root collection tree for the
 * terms, campaigns and activation links, and wires the sign-up button. The field, spinner, switch
 * and collection members are filled there so that the click listeners can read them later, at
 * click time. adjustLayout resizes the container kept by onCreateView, so it only works after that
 * method has run.
 */
package tv.galderel.vod.fragments.account;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.EditTextFormField;
import tv.galderel.vod.components.customViews.TextViewLabel;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.WebViewData;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Const;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

public class SignupFr extends BaseFragment {

    private static final String TAG = SignupFr.class.getSimpleName();

    /**
     * Root LinearLayout of the form, captured in onCreateView and resized by adjustLayout for the
     * current orientation.
     */
    private LinearLayout container;

    /**
     * Set in onCreate; onViewCreated and every click listener use it for translations and
     * collection lookups, so those depend on onCreate having run first.
     */
    private DataStore dataStore;

    private ImageView logo;
    private TextView signupTitle;
    private TextView headingText;

    /**
     * Found in the root collection tree, or replaced by a local fallback in onViewCreated, so it
     * is non-null by the time the terms link listener reads its name and locationSlug.
     */
    private Collection termsCollection;
    /**
     * Stays null when the tree has no campaigns link; the campaigns link is then hidden rather
     * than wired.
     */
    private Collection campaignsCollection;

    /**
     * Form inputs kept as members because the sign-up listener reads their text when clicked;
     * hidden fields are still read and yield whatever text they hold.
     */
    private EditTextFormField firstNameField;
    private EditTextFormField surnameField;
    private EditTextFormField emailField;
    private EditTextFormField mobileField;
    private EditTextFormField passwordField;
    private EditTextFormField address1Field;
    private EditTextFormField address2Field;

    /**
     * Spinners whose selected items are always read on submit, even though their container is
     * hidden.
     */
    private Spinner agesSpinner;
    private Spinner genderSpinner;

    /**
     * termsSwitch blocks submission while unchecked; campaignsSwitch only forwards its checked
     * state to signup.
     */
    private SwitchButton termsSwitch;
    private SwitchButton campaignsSwitch;

    /**
     * Checks just the email and password fields; for each one that holds focus, it hides the soft
     * keyboard and drops the focus. It runs before every navigation and before sign-up validation.
     */
    private void hideKeyboard() {
        if (emailField.hasFocus()) {
            Helper.hideKeyboard(getActivity(), emailField);
            emailField.clearFocus();
        }

        if (passwordField.hasFocus()) {
            Helper.hideKeyboard(getActivity(), passwordField);
            passwordField.clearFocus();
        }
    }

    /**
     * Factory to use instead of the constructor, because it also runs BaseFragment's initialize
     * before handing the fragment out.
     */
    public static SignupFr newInstance() {
        SignupFr fragment = new SignupFr();
        fragment.initialize();

        return fragment;
    }

    @Override
    public void adjustLayout() {
        // In portrait the container fills the parent, pinned to the top; otherwise it takes
        // DisplayMgr's content width and is centred horizontally, keeping full height. Both cases
        // build FrameLayout params.
        int screenOrientation = DisplayMgr.getInstance().getOrientation();

        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.TOP;
            container.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayMgr.getInstance().getContentWidth(), FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            container.setLayoutParams(params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.layout_acc_signup, container, false);

        Helper.setupRootView(view);

        this.container = view.findViewById(R.id.llContainer);
        // Stops touches from being split across child views, so two buttons cannot both receive a
        // tap in the same gesture.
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

        // Runs on every resume, including a return from the web view, login or activation screens.
        ScreenMgr.getInstance().refresh();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");

        // Is mobile platform?
        final Boolean isMobile = DataStore.getInstance().isMobilePlatform();

        // Show header
        Helper.setupHeader(getActivity(), view, "", new Menu.Icon[]{Menu.Icon.IC_BACK});

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TenantMgr tenantMgr = TenantMgr.getInstance();

        // Display application logo
        logo = view.findViewById(R.id.imgSignupLogo);

        // Without a tenant the logo keeps whatever the layout gives it.
        if (tenantMgr.getTenant() != null) {
            ImageLoader.load(logo, tenantMgr.getTenant().logoLrg);
        }

        signupTitle = view.findViewById(R.id.tvSignup);
        signupTitle.setText(dataStore.translateString("_SIGN_UP_").toUpperCase());
        signupTitle.setTextColor(UIConfigMgr.getInstance().getColors().accentColor);

        headingText = view.findViewById(R.id.tvHeading);
        headingText.setText(dataStore.translateString("_signup_heading_msg_"));

        // One drawable, with stroke width, border colour and corner radius from Const and
        // UIConfigMgr, is shared as the background of every field box below.
        GradientDrawable border = new GradientDrawable();

        border.setStroke(Const.getBorderWidth(), UIConfigMgr.getInstance().getColors().borderColor);
        border.setCornerRadius(Const.getCornerRadius());

        // First name field
        {
            view.findViewById(R.id.llFirstName).setBackground(border);

            TextView firstNameLabel = view.findViewById(R.id.lblFirstName);
            firstNameLabel.setText(dataStore.translateString("_name_") + " *");

            firstNameField = view.findViewById(R.id.etFirstName);

            // Hidden, but still captured, so an empty first name is always read and sent on
            // submit.
            view.findViewById(R.id.llFirstName).setVisibility(View.GONE);
        }

        // Surname field
        {
            view.findViewById(R.id.llSurname).setBackground(border);

            TextView surnameLabel = view.findViewById(R.id.lblSurname);
            surnameLabel.setText(dataStore.translateString("_surname_") + " *");

            surnameField = view.findViewById(R.id.etSurname);

            // Hidden like first name; its text is still read and passed to signup.
            view.findViewById(R.id.llSurname).setVisibility(View.GONE);
        }

        // Email field
        {
            view.findViewById(R.id.llEmail).setBackground(border);

            TextView emailLabel = view.findViewById(R.id.lblEmail);
            emailLabel.setText(dataStore.translateString("_email_") + " *");

            emailField = view.findViewById(R.id.etEmail);
            emailField.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            // Email and mobile visibility are exclusive: exactly one of the two boxes shows,
            // depending on isMobile.
            view.findViewById(R.id.llEmail).setVisibility(isMobile ? View.GONE : View.VISIBLE);
        }

        // Mobile field
        {
            view.findViewById(R.id.llMobile).setBackground(border);

            TextView mobileLabel = view.findViewById(R.id.lblMobile);
            mobileLabel.setText(dataStore.translateString("_mobile_") + " *");

            mobileField = view.findViewById(R.id.etMobile);
            mobileField.setInputType(InputType.TYPE_CLASS_PHONE);

            // Phone input type brings up a numeric keypad for the mobile number.
            view.findViewById(R.id.llMobile).setVisibility(isMobile ? View.VISIBLE : View.GONE);
        }

        // Password field
        {
            view.findViewById(R.id.llPassword).setBackground(border);

            TextView passwordLabel = view.findViewById(R.id.lblPassword);
            passwordLabel.setText(dataStore.translateString("_password_") + " *");

            passwordField = view.findViewById(R.id.etPassword);
            // The password variation masks the typed characters.
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // Address 1 field
        {
            view.findViewById(R.id.llAddress1).setBackground(border);

            TextView address1Label = view.findViewById(R.id.lblAddress1);
            address1Label.setText(dataStore.translateString("_address_one_") + " *");

            address1Field = view.findViewById(R.id.etAddress1);

            // Both address boxes are hidden; their values are still read on submit.
            view.findViewById(R.id.llAddress1).setVisibility(View.GONE);
        }

        // Address 2 field
        {
            view.findViewById(R.id.llAddress2).setBackground(border);

            TextView address2Label = view.findViewById(R.id.lblAddress2);
            address2Label.setText(dataStore.translateString("_address_two_"));

            address2Field = view.findViewById(R.id.etAddress2);

            view.findViewById(R.id.llAddress2).setVisibility(View.GONE);
        }

        // Ages spinner
        {
            // Dropdown icon
            RelativeLayout rlAge = view.findViewById(R.id.rlAge);

            ImageView dropdown = rlAge.findViewById(R.id.imgAgeArrow);
            // Tints the dropdown arrow with the border colour so it matches the field outlines.
            Helper.tintImage(getActivity(), dropdown, UIConfigMgr.getInstance().getColors().borderColor);

            // Label
            TextViewLabel lblAge = view.findViewById(R.id.lblAge);
            lblAge.setText(dataStore.translateString("_age_"));
        }

        // Gender spinner
        {
            // Dropdown icon
            RelativeLayout rlGender = view.findViewById(R.id.rlGender);

            ImageView dropdown = rlGender.findViewById(R.id.imgGenderArrow);
            Helper.tintImage(getActivity(), dropdown, UIConfigMgr.getInstance().getColors().borderColor);

            // Label
            TextViewLabel lblGender = view.findViewById(R.id.lblGender);
            lblGender.setText(dataStore.translateString("_gender_"));
        }

        // Age and gender container
        {
            view.findViewById(R.id.sepAgeGender).setBackgroundColor(UIConfigMgr.getInstance().getColors().borderColor);

            LinearLayout llAgeGender = view.findViewById(R.id.llAgeGender);
            llAgeGender.setBackground(border);
            // The age and gender row is hidden, yet the spinners below still get adapters, because
            // the submit handler calls getSelectedItem on both.
            llAgeGender.setVisibility(View.GONE);

            agesSpinner = view.findViewById(R.id.spinnerAges);
            genderSpinner = view.findViewById(R.id.spinnerGender);

            // Dynamically set age spinner values
            ArrayAdapter<String> ages = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner, Const.AGES);
            // Once an adapter holding entries is set, the spinner selects the first entry, and
            // that entry is what gets submitted while the row stays hidden.
            agesSpinner.setAdapter(ages);

            // Dynamically set gender spinner values
            ArrayAdapter<String> genders = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner, Const.GENDERS);
            genderSpinner.setAdapter(genders);
        }

        // Terms switch
        TextViewLabel termsLabel = view.findViewById(R.id.lblTerms);
        termsLabel.setText(DataStore.getInstance().translateString("_msg_linktext_terms_conditions_"));
        // The switch is located by Helper.setupSwitch from the "Terms" key; its state is what the
        // sign-up handler checks before calling signup.
        termsSwitch = Helper.setupSwitch(getActivity(), view, "Terms", false);

        // Campaigns switch
        TextViewLabel campaignsLabel = view.findViewById(R.id.lblCampaigns);
        campaignsLabel.setText(DataStore.getInstance().translateString("_msg_linktext_campaigns_accepted_"));
        campaignsSwitch = Helper.setupSwitch(getActivity(), view, "Campaigns", false);

        // Retrieve collections
        List<Collection> menus = dataStore.getRootCollection().childs;
        for (Collection nav : menus) {
            if (nav.type.contentEquals("nav") && nav.slug.contentEquals("mobile-menu")) {
                List<Collection> groups = nav.childs;
                for (Collection gen : groups) {
                    if (gen.type.contentEquals("gen") && gen.slug.contentEquals("about")) {
                        List<Collection> links = gen.childs;
                        for (Collection link : links) {
                            if (link.type.contentEquals("link") && link.slug.contentEquals("terms-conditions")) {
                                termsCollection = link;
                            }

                            if (link.type.contentEquals("link") && link.slug.contentEquals("campaigns-acceptance")) {
                                campaignsCollection = link;
                            }
                        }
                    }
                }
            }
        }

        // Terms & Conditions link button
        if (termsCollection == null) {
            termsCollection = new Collection();
            termsCollection.name = "Terms & Conditions";
            termsCollection.locationSlug = "terms-conditions";
        }

        Helper.setupLink(
                getActivity(),
                view,
                "Terms",
                termsCollection.name,
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();

                        // With slug "terms-conditions" this yields base URL + content path +
                        // "/terms-conditions?ml=true", which is shown in the web view titled with
                        // the collection name.
                        String urlPath = DeodApiClient.getBaseUrl() + DeodApiClient.getContentPath() + "/" +
                                termsCollection.locationSlug + "?ml=true";

                        Log.d(TAG, urlPath);

                        // Generate webview object
                        WebViewData webViewData = new WebViewData(termsCollection.name, urlPath);

                        // Show webview
                        ScreenMgr.getInstance().showScreen(ScreenMgr.Type.WEB_VIEW, webViewData, false);
                    }
                }
        );

        // Campaigns Acceptance link button
        if (campaignsCollection != null) {
            Helper.setupLink(
                    getActivity(),
                    view,
                    "CampaignsAcceptance",
                    campaignsCollection.name,
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard();

                            String urlPath = DeodApiClient.getBaseUrl() + DeodApiClient.getContentPath() + "/" +
                                    campaignsCollection.locationSlug + "?ml=true";

                            Log.d(TAG, urlPath);

                            // Generate webview object
                            WebViewData webViewData = new WebViewData(campaignsCollection.name, urlPath);

                            // Show webview
                            ScreenMgr.getInstance().showScreen(ScreenMgr.Type.WEB_VIEW, webViewData, false);
                        }
                    }
            );
        } else {
            // Hides the link text so no dead link appears when the campaigns page is absent.
            view.findViewById(R.id.txtLinkCampaignsAcceptance).setVisibility(View.GONE);
        }

        // "Login now" sign in button
        Helper.setupLink(
                getActivity(),
                view,
                "Login",
                "_msg_linktext_login_now_",
                ScreenMgr.Type.LOGIN,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();

                        // Show login screen
                        ScreenMgr.getInstance().showScreen(ScreenMgr.Type.LOGIN, null, true);
                    }
                }
        );

        // Activate account
        for (Collection nav : dataStore.getRootCollection().childs) {
            if (nav.type.contentEquals("nav") && nav.slug.contentEquals("fixed")) {
                List<Collection> groups = nav.childs;
                for (Collection gen : groups) {
                    if (gen.type.contentEquals("gen") && gen.slug.contentEquals("account")) {
                        List<Collection> links = gen.childs;
                        for (Collection link : links) {
                            if (link.type.contentEquals("link") && link.slug.contentEquals("activate")) {
                                Helper.setupLink(
                                        getActivity(),
                                        view,
                                        "Activate",
                                        "_msg_linktext_activate_your_account_",
                                        ScreenMgr.Type.ACTIVATION,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                hideKeyboard();

                                                // Show account activation screen
                                                ScreenMgr.getInstance().showScreen(ScreenMgr.Type.ACTIVATION, null, false);
                                            }
                                        }
                                );
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Signup button
        RelativeLayout rlBtnSignup = view.findViewById(R.id.rlBtnSignup);
        // Clears the slot before inflating, so building the view again does not stack a second
        // button in it.
        rlBtnSignup.removeAllViews();

        // With attachToRoot true, inflate returns the root rlBtnSignup itself rather than the
        // template's top view, which is why the cast to RelativeLayout holds.
        RelativeLayout signupBtnLayout = (RelativeLayout) inflater.inflate(R.layout.tmpl_button_no_deco, rlBtnSignup, true);
        Helper.setupMaterialItem(
                getActivity(),
                new MaterialItem(
                        signupBtnLayout,
                        MaterialViewType.BUTTON_ACCENT_NO_DECO_ROUND,
                        dataStore.translateString("_SIGN_UP_").toUpperCase(),
                        "",
                        false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideKeyboard();

                                // Ignores taps while a load is already showing, so a second tap
                                // cannot start a parallel submission. The loading state is set
                                // before any validation runs.
                                if (ScreenMgr.getInstance().isLoading()) {
                                    return;
                                }
                                ScreenMgr.getInstance().showLoading();

                                String firstName = firstNameField.getText().toString().trim();
                                String surname = surnameField.getText().toString().trim();
                                String email = emailField.getText().toString().trim();
                                String username = isMobile ? mobileField.getText().toString().trim() : email;
                                String mobile = mobileField.getText().toString().trim();
                                // Not trimmed, so leading and trailing spaces count as part of the
                                // password, and a password of only spaces passes the empty check.
                                String password = passwordField.getText().toString();
                                String age = agesSpinner.getSelectedItem().toString();
                                String gender = genderSpinner.getSelectedItem().toString();
                                String address1 = address1Field.getText().toString().trim();
                                String address2 = address2Field.getText().toString().trim();

                                // The checks run in a fixed order (email on non-mobile, mobile
                                // number on mobile, password, terms), and only the first failure
                                // is reported.
                                if (!isMobile && !Helper.isValidEmail(email)) {
                                    String msg = dataStore.translateString("_msg_invalid_email_");
                                    new CustomAlertDialog(getActivity()).showMessage(msg, null);
                                }
                                else if (isMobile && mobile.isEmpty()) {
                                    // Builds the message from the translated field name followed
                                    // by the translated "is required" text.
                                    String msg = dataStore.translateString("_mobile_");
                                    msg += " " + dataStore.translateString("_msg_field_is_required_");
                                    new CustomAlertDialog(getActivity()).showMessage(msg, null);
                                }
                                else if (password.isEmpty()) {
                                    String msg = dataStore.translateString("_password_");
                                    msg += " " + dataStore.translateString("_msg_field_is_required_");
                                    new CustomAlertDialog(getActivity()).showMessage(msg, null);
                                } else if (!termsSwitch.isChecked()) {
                                    CustomAlertDialog builder = new CustomAlertDialog(getActivity());
                                    builder.setTitle(dataStore.translateString("_Error_"));
                                    builder.setMessage(DataStore.getInstance().translateString("_msg_accept_terms_conditions_"));
                                    builder.setPositiveButtonText(dataStore.translateString("_Ok_"));
                                    // The dialog is fetched before the listener is attached, so
                                    // the OK button can cancel that same instance.
                                    final Dialog shownDialog = builder.getDialog();
                                    builder.setPositiveButtonListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            shownDialog.cancel();
                                        }
                                    });
                                    shownDialog.show();
                                } else {
                                    // A selection such as "25" becomes 25; any entry that
                                    // Integer.parseInt rejects leaves ageInt null, and null is
                                    // what gets submitted.
                                    Integer ageInt = null;
                                    try {
                                        ageInt = Integer.parseInt(age);
                                    } catch (Exception exc) {
                                        // Age stays null when the selection is not a number
                                    }

                                    // Passes the clicked view together with every collected value,
                                    // the username chosen above and the campaigns opt-in flag, so
                                    // both email and mobile are sent whichever one is visible.
                                    AuthMgr.getInstance().signup(v, firstName, surname, email, mobile, username, password, ageInt, gender, address1, address2, campaignsSwitch.isChecked());
                                }
                            }
                        }
                )
        );

        // Runs after the container has been captured in onCreateView, so the first layout already
        // matches the current orientation.
        adjustLayout();

        // Reports the screen under the name "Register".
        Helper.trackScreen(getActivity(), "Register");
    }
}
