/*
 * Login screen: builds the username and password fields, two links and a login button inside a
 * header with a back icon. The username label switches between mobile number and email by
 * platform, and the same key is used for the missing-field message. The button guards against
 * repeated taps with ScreenMgr's loading flag, checks that both fields are filled and only then
 * passes the credentials to AuthMgr.
 */
package tv.galderel.vod.fragments.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.EditTextFormField;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

/**
 * Login screen: the username (the mobile number on a mobile platform, else the email) and the
 * password, with links to the forgotten-password and sign-up screens.
 */
public class LoginFr extends BaseFragment {

    public static LoginFr newInstance() {
        LoginFr fragment = new LoginFr();
        // Gives the fragment its empty arguments Bundle before ScreenMgr adds it.
        fragment.initialize();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.layout_acc_login, container, false);

        Helper.setupRootView(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears ScreenMgr's loading flag, so the button works again when the screen comes back to
        // the front.
        ScreenMgr.getInstance().refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        final DataStore dataStore = DataStore.getInstance();
        // The same key labels the field and names it in the error below, so both read the same on
        // each platform.
        final String usernameKey = dataStore.isMobilePlatform() ? "_mobile_" : "_email_";

        Helper.setupHeader(getActivity(), view, dataStore.translateString("_LOGIN_").toUpperCase(), new Menu.Icon[]{Menu.Icon.IC_BACK});

        final EditTextFormField usernameField = Helper.setupFormField(getActivity(), view, "Username", usernameKey);
        final EditTextFormField passwordField = Helper.setupPasswordField(getActivity(), view, "Password", "_password_");

        Helper.setupLink(getActivity(), view, "ForgotPassword", "_msg_linktext_forgot_password_",
                ScreenMgr.Type.RESEND_ACTIVATION_CODE, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opened as a full screen on top of login with the history kept, so back
                        // returns here.
                        ScreenMgr.getInstance().showScreen(ScreenMgr.Type.RESEND_ACTIVATION_CODE, null, false);
                    }
                });

        Helper.setupLink(getActivity(), view, "Signup", "_msg_linktext_signup_now_", ScreenMgr.Type.SIGNUP,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScreenMgr.getInstance().showScreen(ScreenMgr.Type.SIGNUP, null, false);
                    }
                });

        Helper.setupMaterialItem(getActivity(), new MaterialItem(view.findViewById(R.id.tmplRlButton),
                MaterialViewType.BUTTON_ACCENT, dataStore.translateString("_LOGIN_").toUpperCase(), "", false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyboard is hidden even when the tap is then ignored.
                        Helper.hideKeyboard(getActivity(), v);
                        // Skips the tap while an earlier action is still marked as loading.
                        if (ScreenMgr.getInstance().isLoading())
                            return;
                        ScreenMgr.getInstance().showLoading();

                        // Only the username is trimmed; spaces in the password are kept as typed.
                        String username = usernameField.getText().toString().trim();
                        String password = passwordField.getText().toString();
                        if (username.isEmpty() || password.isEmpty()) {
                            // The username is named first: with both fields empty on a non-mobile
                            // platform the message is the translated email label followed by the
                            // required-field text.
                            String msg = dataStore.translateString(username.isEmpty() ? usernameKey : "_password_");
                            msg += " " + dataStore.translateString("_msg_field_is_required_");
                            new CustomAlertDialog(getActivity()).showMessage(msg, null);
                            return;
                        }
                        // Reached only when both fields are non-empty.
                        AuthMgr.getInstance().login(getActivity(), username, password);
                    }
                }));
    }
}
