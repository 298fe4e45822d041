/*
 * Lets a user activate an account by entering an email address, or a mobile number on mobile
 * platforms, together with a numeric activation code. onCreateView inflates the layout, loads the
 * tenant logo and title, binds the fields and buttons, and prefills the first field from an
 * "email" argument. onViewCreated then sets hints, input types and colours and wires the two
 * buttons. Resend opens the resend-code screen. Confirm blocks re-entry through ScreenMgr's
 * loading state, checks the entry and the code in a fixed order, and passes the pair to
 * AuthMgr.activateAccount.
 */
package tv.galderel.vod.fragments.account;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.EditTextFormField;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

/*
 * This fragment shows text entry fields for email and activation, and buttons for resending
 * the activation email or code, and confirming registration of the account.
 */
public class ActivationFr extends BaseFragment {

    //region ---------- Variables ---------------------------------------------------------------
    private static final String logTag = ActivationFr.class.getSimpleName();
    private DataStore dataStore;
    /**
     * Root content layout from onCreateView. adjustLayout depends on it being set.
     */
    private LinearLayout container;

    private TextView registrationTitle;
    private ImageView logoView;
    private TextView activationMsg;

    /**
     * Holds an email address on non-mobile platforms and a mobile number on mobile ones.
     */
    private EditTextFormField emailField;
    private EditTextFormField activationCodeField;
    private Button confirmButton;
    private Button resendButton;

    public static ActivationFr newInstance() {
        ActivationFr fr = new ActivationFr();
        fr.initialize();
        return fr;
    }

    //endregion---------------------------------------------------------------------------------


    /**
     * hide keyboard and clear focus from activation code field
     */
    private void clearCodeFocus() {
        // Acts only when the code field holds focus, so a keyboard opened for another field stays
        // as it is.
        if (activationCodeField.hasFocus()) {
            Helper.hideKeyboard(getActivity(), activationCodeField);
            activationCodeField.clearFocus();
        }
    }

    private void styleField(EditTextFormField field) {
        // Applies a white background, black text and a dark gray hint from the resource colours.
        // The Helper.setColors calls in onViewCreated run after this.
        field.setBackgroundColor(this.getResources().getColor(R.color.white));
        field.setTextColor(this.getResources().getColor(R.color.black));
        field.setHintTextColor(this.getResources().getColor(R.color.darkGray));
    }

    // stretches fragment to full size in portrait, else limits it to the maximum width
    @Override
    public void adjustLayout() {
        FrameLayout.LayoutParams params;

        if (DisplayMgr.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.TOP;
            container.setLayoutParams(params);
        } else {
            params = new FrameLayout.LayoutParams(DisplayMgr.getInstance().getContentWidth(), FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            container.setLayoutParams(params);
        }
    }

    //region ---------- Lifecycle ---------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(logTag, "onCreateView");
        View view = inflater.inflate(R.layout.layout_acc_activation, container, false);
        Helper.setupRootView(view);

        this.container = view.findViewById(R.id.llContainer);
        this.container.setMotionEventSplittingEnabled(false);

        TenantMgr tenantMgr = TenantMgr.getInstance(); // header logo
        logoView = view.findViewById(R.id.imgHeadLogo);
        // When tenant data is missing, the logo view stays as inflated.
        if (tenantMgr.getTenant() != null) {
            // tenant data may be missing, so check before loading the logo
            ImageLoader.load(logoView, tenantMgr.getTenant().logoLrg);
        }

        // registration title
        registrationTitle = view.findViewById(R.id.tvRegistration);
        registrationTitle.setText(dataStore.translateString("_registration_").toUpperCase());

        // The title uses the accent colour from UIConfigMgr, the same colour later given to the
        // confirm button.
        registrationTitle.setTextColor(UIConfigMgr.getInstance().getColors().accentColor);

        // activation msg
        activationMsg = view.findViewById (R.id.txtActivationMsg);
        activationMsg.setText (dataStore.translateString("_msg_activate_your_account_"));

        // buttons and fields
        emailField = view.findViewById(R.id.etEmail);
        activationCodeField = view.findViewById(R.id.etActivationCode);
        confirmButton = view.findViewById(R.id.btnConfirm);
        resendButton = view.findViewById(R.id.btnResend);

        // prefill the email passed in the arguments
        Bundle bundle = this.getArguments();
        // newInstance sets no arguments, so the field stays empty unless a Bundle with "email" was
        // attached to the fragment.
        if (bundle != null) {
            emailField.setText(bundle.getString("email"));
        }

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
        // Read once per view creation and captured by the confirm handler. The hint, input type,
        // checks and the value sent all follow the same platform choice.
        final Boolean isMobile = DataStore.getInstance().isMobilePlatform();

        // The header gets an empty title and only the back icon.
        String title = "";
        Helper.setupHeader(getActivity(), view, title, new Menu.Icon[]{Menu.Icon.IC_BACK});

        // the first field takes a mobile number or an email address
        if (isMobile) {
            // Custom text mobile
            emailField.setHint(dataStore.translateString("_mobile_"));
            emailField.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            // Custom text email
            emailField.setHint(dataStore.translateString("_email_"));
            // The email variation is combined with TYPE_CLASS_TEXT because a variation only takes
            // effect within its class.
            emailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        }

        activationCodeField.setHint(dataStore.translateString("_activation_code_"));
        // The code field accepts digits only.
        activationCodeField.setInputType(InputType.TYPE_CLASS_NUMBER);

        // custom text
        styleField(emailField);
        styleField(activationCodeField);

        confirmButton.setText(dataStore.translateString("_confirm_registration_"));
        resendButton.setText(dataStore.translateString("_resend_activation_code_"));

        // Buttons.
        int accentColor = UIConfigMgr.getInstance().getColors().accentColor;
        Helper.setColors(confirmButton, accentColor, accentColor);
        Helper.setColors(resendButton,Color.WHITE, Color.BLACK);
        Helper.setColors(activationCodeField,Color.WHITE, Color.DKGRAY);
        Helper.setColors(emailField,Color.WHITE, Color.WHITE);

        //tap resend activation code button
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCodeFocus();
                // Resend opens its screen through ScreenMgr without checking or setting the
                // loading state.
                ScreenMgr.getInstance().showScreen(ScreenMgr.Type.RESEND_ACTIVATION_CODE, null, false);
            }
        });

        // tap confirm button
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email;
                String phone;
                // Focus is cleared before the loading check, so the keyboard hides even when the
                // tap is ignored.
                clearCodeFocus();

                // user already tapped a button. allow 1 call at a time
                if (ScreenMgr.getInstance().isLoading())
                    return;
                ScreenMgr.getInstance().showLoading();

                email = "";
                phone = "";
                if (isMobile)
                    phone = emailField.getText().toString();
                else
                    email = emailField.getText().toString().trim();

                // The code is not trimmed, so an entry made only of spaces is not empty and passes
                // the required check.
                String confirmationCode = activationCodeField.getText().toString();

                // check email or phone format is valid

                if (isMobile) {
                    // Checks run in this order: required field, then format, then the code. The
                    // first failure shows one alert and stops. For example, an empty phone shows
                    // the translated "_mobile_" text and the required text, joined by a space.
                    if (phone.isEmpty()) {
                        // ths phone field must be completed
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
                        // ths email field must be completed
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

                // the activation code field must not be empty
                if (confirmationCode.isEmpty()) {
                    String errorMsg = dataStore.translateString("_activation_code_") + " " + dataStore.translateString("_msg_field_is_required_");
                    new CustomAlertDialog(getActivity()).showMessage(errorMsg, null);
                    return;
                }

                // activate the account with the phone or email and the code
                if (isMobile) {
                    // Here view is onViewCreated's root view, not the tapped button v.
                    AuthMgr.getInstance().activateAccount(view,phone, confirmationCode);
                } else {
                    AuthMgr.getInstance().activateAccount(view,email, confirmationCode);
                }
            }
        });
        adjustLayout();
    }
    //endregion---------------------------------------------------------------------------------
}
