/*
 * Builds the password-reset form screen. onCreateView inflates the layout and keeps its container.
 * onViewCreated then fills in the header, message, four input fields, a resend-code link and an
 * Activate button, and ends by calling adjustLayout. The first field takes a phone number or an
 * email address depending on DataStore.isMobilePlatform(), and the Activate handler reuses that
 * same choice. Activate validates the inputs in a fixed order, shows the first failure in an alert
 * dialog, and otherwise hands the identifier, code and both passwords to AuthMgr.resetPassword.
 */
package tv.galderel.vod.fragments.account;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.EditTextFormField;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Helper;

public class ResetPassFr extends BaseFragment {
    /* Final Strings */
    private final static String logTag = ResetPassFr.class.getSimpleName();

    /* Data */
    private DataStore dataStore;

    /* UI Elements */
    private LinearLayout container;
    /**
     * The four field references are assigned only in onViewCreated, so clearFieldFocus and the
     * Activate handler depend on the view having been created; emailOrMobileField holds a phone
     * number on mobile platforms and an email address otherwise.
     */
    private EditTextFormField emailOrMobileField;
    private EditTextFormField activationCodeField;
    private EditTextFormField passwordField;
    private EditTextFormField confirmPasswordField;

    /**
     * Creates the fragment and runs BaseFragment's initialize() on it before handing it back.
     */
    public static ResetPassFr newInstance() {
        ResetPassFr fragment = new ResetPassFr();
        fragment.initialize();
        return fragment;
    }

    @Override
    public void adjustLayout() {
        // Portrait gets a full-screen container pinned to the top. Any other orientation gets
        // a column of getContentWidth() centred horizontally.
        if (DisplayMgr.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams containerLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            containerLP.gravity = Gravity.TOP;
            container.setLayoutParams(containerLP);
        } else {
            // Width comes from DisplayMgr's content width, while height still fills the parent.
            FrameLayout.LayoutParams containerLP = new FrameLayout.LayoutParams(DisplayMgr.getInstance().getContentWidth(), FrameLayout.LayoutParams.MATCH_PARENT);
            containerLP.gravity = Gravity.CENTER_HORIZONTAL;
            container.setLayoutParams(containerLP);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");
        // Cached here because onCreate runs before onViewCreated, which reads dataStore for every
        // translated string, including inside the button handler.
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing the parent with attachToRoot false gives the root its layout params without
        // attaching it; the fragment machinery adds the returned view itself.
        View rootView = inflater.inflate(R.layout.layout_acc_pass_reset, container, false);
        Helper.setupRootView(rootView);

        this.container = (LinearLayout) rootView.findViewById(R.id.llContainer);
        // With splitting off, a touch sequence goes to one child, so two controls in the form
        // cannot be pressed at the same moment.
        this.container.setMotionEventSplittingEnabled(false);

        return rootView;
    }

    @Override
    public void onDetach() {
        Log.d(logTag, "onDetach");
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");
        // Runs on every resume, including a return from the resend-code screen opened by the link
        // below.
        ScreenMgr.getInstance().refresh();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        Log.d(logTag, "onViewCreated");

        // Read once and kept final so the anonymous listener can capture it; field setup and
        // submit both branch on this one value, so the label, keyboard type and the string sent
        // always agree.
        final Boolean isMobile = DataStore.getInstance().isMobilePlatform();

        // Toolbar
        String title = dataStore.translateString("_msg_title_Reset_Password_").toUpperCase();
        Menu.Icon[] actionIcons = new Menu.Icon[]{Menu.Icon.IC_BACK};
        Helper.setupHeader(getActivity(), view, title, actionIcons);

        TextViewBody txtResetPassMsg = (TextViewBody) view.findViewById(R.id.txtResetPassMsg);
        txtResetPassMsg.setText(DataStore.getInstance().translateString("_msg_reset_password_"));

        if (isMobile) {
            // Both branches register the field under the same "Email" key; only the label key and
            // keyboard differ, a phone pad here and an email-address text keyboard below.
            emailOrMobileField = Helper.setupFormField(getActivity(), view, "Email", "_mobile_");
            emailOrMobileField.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            emailOrMobileField = Helper.setupFormField(getActivity(), view, "Email", "_email_");
            emailOrMobileField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        activationCodeField = Helper.createActivationCodeField(getActivity(), view);
        passwordField = Helper.setupPasswordField(getActivity(), view, "Password", "_password_");
        confirmPasswordField = Helper.setupPasswordField(getActivity(), view, "ConfirmPassword", "_confirm_password_");

        // The listener clears focus first, so the soft keyboard is dismissed before the
        // resend-code screen replaces this one.
        Helper.setupLink(getActivity(), view, "ResendActivationCode", "_msg_linktext_resend_activation_code_", ScreenMgr.Type.RESEND_ACTIVATION_CODE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFieldFocus();
                ScreenMgr.getInstance().showScreen(ScreenMgr.Type.RESEND_ACTIVATION_CODE, null, false);
            }
        });

        // Activate
        RelativeLayout tmplRlActivateButton = (RelativeLayout) view.findViewById(R.id.tmplRlButton);
        MaterialItem btnActivateItem = new MaterialItem(tmplRlActivateButton, MaterialViewType.BUTTON_ACCENT, dataStore.translateString("_Activate_"), "", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFieldFocus();

                // A tap while ScreenMgr reports loading is ignored, so repeated taps cannot start
                // a second request.
                if (ScreenMgr.getInstance().isLoading())
                    return;

                ScreenMgr.getInstance().showLoading();

                String activationCode = activationCodeField.getText().toString();
                String password = passwordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();

                // Both start empty and only the one matching isMobile is filled, so the other is
                // never sent.
                String email = "";
                String mobile = "";

                if (isMobile) {
                    mobile = emailOrMobileField.getText().toString();
                } else {
                    email = emailOrMobileField.getText().toString();
                }

                // Validation
                if (isMobile) {
                    // Checks run in a fixed order: identifier empty, identifier format, code,
                    // password, confirmation, then match. Each failure shows a single dialog and
                    // returns, so with an empty code and an empty password only the code message
                    // appears.
                    if (mobile.isEmpty()) {
                        String errMsg = dataStore.translateString("_mobile_") + " " + dataStore.translateString("_msg_field_is_required_");
                        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
                        alertDialog.showMessage(errMsg, null);
                        return;
                    }
                } else {
                    if (email.isEmpty()) {
                        String errMsg = dataStore.translateString("_email_") + " " + dataStore.translateString("_msg_field_is_required_");
                        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
                        alertDialog.showMessage(errMsg, null);
                        return;
                    }
                }

                // The format check runs only after the emptiness check has passed, so an empty
                // field gets the required message rather than the invalid one.
                if (isMobile) {
                    if (!Helper.isValidMobile(mobile)) {
                        String errMsg = dataStore.translateString("_msg_invalid_mobile_");
                        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
                        alertDialog.showMessage(errMsg, null);
                        return;
                    }
                } else {
                    if (!Helper.isValidEmail(email)) {
                        String errMsg = dataStore.translateString("_msg_invalid_email_");
                        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
                        alertDialog.showMessage(errMsg, null);
                        return;
                    }
                }

                if (activationCode.isEmpty()) {
                    String errMsg = dataStore.translateString("_activation_code_") + " " + dataStore.translateString("_msg_field_is_required_");
                    CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
                    alertDialog.showMessage(errMsg, null);
                    return;
                }

                if (password.isEmpty()) {
                    String errMsg = dataStore.translateString("_password_") + " " + dataStore.translateString("_msg_field_is_required_");
                    CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
                    alertDialog.showMessage(errMsg, null);
                    return;
                }

                if (confirmPassword.isEmpty()) {
                    String errMsg = dataStore.translateString("_confirm_password_") + " " + dataStore.translateString("_msg_field_is_required_");
                    CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
                    alertDialog.showMessage(errMsg, null);
                    return;
                }

                // contentEquals compares characters exactly and case-sensitively, so "Secret1"
                // against "secret1" reports a mismatch.
                if (!confirmPassword.contentEquals(password)) {
                    String errMsg = dataStore.translateString("_msg_confirm_password_error_");
                    CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
                    alertDialog.showMessage(errMsg, null);
                    return;
                }

                // Both branches make the same call and differ only in which string goes in as the
                // identifier; the view that was tapped is passed along with both password entries.
                if (isMobile) {
                    AuthMgr.getInstance().resetPassword(v, mobile, activationCode, password, confirmPassword);
                } else {
                    AuthMgr.getInstance().resetPassword(v, email, activationCode, password, confirmPassword);
                }
            }
        });
        Helper.setupMaterialItem(getActivity(), btnActivateItem);

        // Runs last, once container has been set in onCreateView and the form is built, so the
        // orientation layout applies to the finished view.
        adjustLayout();
    }

    /**
     * Checks each of the four fields in turn; for any that holds focus it hides the soft keyboard
     * through that field and then drops its focus.
     */
    private void clearFieldFocus() {
        if (emailOrMobileField.hasFocus()) {
            Helper.hideKeyboard(getActivity(), emailOrMobileField);
            emailOrMobileField.clearFocus();
        }
        if (activationCodeField.hasFocus()) {
            Helper.hideKeyboard(getActivity(), activationCodeField);
            activationCodeField.clearFocus();
        }
        if (passwordField.hasFocus()) {
            Helper.hideKeyboard(getActivity(), passwordField);
            passwordField.clearFocus();
        }
        if (confirmPasswordField.hasFocus()) {
            Helper.hideKeyboard(getActivity(), confirmPasswordField);
            confirmPasswordField.clearFocus();
        }
    }
}
