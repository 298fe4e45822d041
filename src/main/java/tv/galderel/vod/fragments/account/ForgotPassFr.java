/*
 * Requests a password reset code for an email address, or for a mobile number on mobile platforms,
 * by passing the value to AuthMgr.sendResetPasswordCode. onCreateView inflates the layout and
 * keeps its container. onViewCreated builds the header, message, input field and reset button,
 * then sizes the container through adjustLayout. The button handler blocks repeated taps with
 * ScreenMgr's loading state, then checks that the value is present and well formed before sending
 * it. onResume refreshes ScreenMgr each time the screen returns.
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

/**
 * Screen for requesting a password reset code, created through newInstance.
 */
public class ForgotPassFr extends BaseFragment {

    //region ---------- Variables ---------------------------------------------------------------
    private static final String logTag = ForgotPassFr.class.getSimpleName();
    private DataStore dataStore;
    private LinearLayout container;
    /**
     * Created by Helper.setupFormField in onViewCreated, so it is null until then. clearFieldFocus
     * relies on that order.
     */
    private EditTextFormField emailField;


    /**
     * hide keyboard and clear focus from email field
     */
    private void clearFieldFocus() {
        // Hides the keyboard only when this field has focus, leaving focus elsewhere untouched.
        if (emailField.hasFocus()) {
            Helper.hideKeyboard(getActivity(), emailField);
            emailField.clearFocus();
        }
    }

    public static ForgotPassFr newInstance() {
        ForgotPassFr fr = new ForgotPassFr();
        fr.initialize();
        return fr;
    }

    //endregion---------------------------------------------------------------------------------

    // stretches fragment to full size in portrait, else limits it to the maximum width
    @Override
    public void adjustLayout() {
        FrameLayout.LayoutParams params;

        if (DisplayMgr.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.TOP;
            container.setLayoutParams(params);
        } else {
            // Outside portrait the content keeps DisplayMgr's content width and is centred
            // horizontally.
            params = new FrameLayout.LayoutParams(DisplayMgr.getInstance().getContentWidth(), FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            container.setLayoutParams(params);
        }
    }

    //region ---------- Lifecycle ---------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only caches the DataStore; nothing is read from the arguments.
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(logTag, "onCreateView");
        View view = inflater.inflate(R.layout.layout_acc_pass_forgot, container, false);
        Helper.setupRootView(view);

        this.container = view.findViewById(R.id.llContainer);
        this.container.setMotionEventSplittingEnabled(false);

        return view;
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

        // close bottom tab menu if it is open
        ScreenMgr.getInstance().refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(logTag, "onViewCreated");

        // Fixes the platform choice that decides the field's hint, its input type and the checks
        // in the button handler.
        final Boolean isMobile = DataStore.getInstance().isMobilePlatform();

        // Menu
        String title = dataStore.translateString("_msg_title_Forgot_Password_");
        title = title.toUpperCase();
        Helper.setupHeader(getActivity(), view, title, new Menu.Icon[]{Menu.Icon.IC_BACK});

        // Activation Message
        TextViewBody activationMessage = view.findViewById(R.id.txtForgotPassMsg);
        activationMessage.setText(DataStore.getInstance().translateString("_msg_resend_reset_activation_code_"));

        if (isMobile) {
            // Both branches pass "Email" and differ only in the hint key and the input type.
            emailField = Helper.setupFormField(getActivity(), view, "Email", "_mobile_");
            emailField.setInputType(InputType.TYPE_CLASS_PHONE);

        } else {
            emailField = Helper.setupFormField(getActivity(), view, "Email", "_email_");
            emailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        }

        // Button
        // Reset Button (use string for text Uppercase)
        RelativeLayout tmplRlResetButton = view.findViewById(R.id.tmplRlButton);
        // The label is upper-cased in the default locale, and the tmplRlButton template hosts the
        // button.
        MaterialItem btn = new MaterialItem(tmplRlResetButton, MaterialViewType.BUTTON_ACCENT_NO_DECO_ROUND, dataStore.translateString("_Reset_").toUpperCase(), "", false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Focus is cleared first, so even an ignored tap closes the keyboard.
                clearFieldFocus();
                // user already tapped a button. allow 1 call at a time
                if (ScreenMgr.getInstance().isLoading())
                    return;
                else
                    ScreenMgr.getInstance().showLoading();

                String email = "";
                String phone = "";
                if (isMobile) {
                    phone = emailField.getText().toString();
                } else {
                    email = emailField.getText().toString();
                }

                // check email or phone format
                if (isMobile) {
                    // The required check comes before the format check, and each failure shows one
                    // alert and returns. For example, an empty email shows the translated
                    // "_email_" text and the required text, joined by a space.
                    if (phone.isEmpty()) {
                        // the phone field is empty
                        String errorMsg = dataStore.translateString("_mobile_") + " " + dataStore.translateString("_msg_field_is_required_");
                        new CustomAlertDialog(getActivity()).showMessage(errorMsg, null);
                        return;
                    }
                    if (!Helper.isValidMobile(phone)) {
                        String errorMsg = dataStore.translateString("_msg_invalid_mobile_");
                        new CustomAlertDialog(getActivity()).showMessage(errorMsg, null);
                        return;
                    }
                } else {
                    if (email.isEmpty()) {
                        // the email field is empty
                        String errorMsg = dataStore.translateString("_email_") + " " + dataStore.translateString("_msg_field_is_required_");
                        new CustomAlertDialog(getActivity()).showMessage(errorMsg, null);
                        return;
                    }
                    if (!Helper.isValidEmail(email)) {
                        String errorMsg = dataStore.translateString("_msg_invalid_email_");
                        new CustomAlertDialog(getActivity()).showMessage(errorMsg, null);
                        return;
                    }
                }

                // request the reset code
                if (isMobile) {
                    // Here view is the tapped button, from onClick's own parameter, which shadows
                    // onViewCreated's root view.
                    AuthMgr.getInstance().sendResetPasswordCode(view, phone);
                } else {
                    AuthMgr.getInstance().sendResetPasswordCode(view, email);
                }
            }
        });

        Helper.setupMaterialItem(getActivity(), btn);

        adjustLayout();
    }
    //endregion---------------------------------------------------------------------------------
}
