/*
 * Edits one contact value of the stored profile: a phone number on a mobile platform, an email
 * address otherwise, both through a single form field. onViewCreated picks the mode once from
 * DataStore.isMobilePlatform, fills the field from the shared Profile and wires the Save button. A
 * Save tap is ignored while ScreenMgr shows its loader; otherwise it checks that the value is
 * present, then its format, then whether it differs from the stored one, writes it into the
 * Profile object in place and sends username, email and mobile to AccountMgr.updateProfile. The
 * Profile object comes from DataStore, so the new value is visible to other code while the request
 * runs.
 */
package tv.galderel.vod.fragments.menu.myAccount.myProfile;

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
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.EditTextFormField;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Profile;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Helper;

public class EditProfileFr extends BaseFragment {
    private static final String TAG = EditProfileFr.class.getSimpleName();

    private DataStore dataStore;

    private LinearLayout container;
    /**
     * One field serves both modes; its label, input type and initial text are all set in
     * onViewCreated.
     */
    private EditTextFormField inputField;

    public static EditProfileFr newInstance() {
        return new EditProfileFr();
    }

    @Override
    public void adjustLayout() {
        // Portrait fills the parent, aligned to the top. Any other orientation centres a column
        // getContentWidth() wide.
        if (DisplayMgr.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            containerParams.gravity = Gravity.TOP;
            container.setLayoutParams(containerParams);
        } else {
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                    DisplayMgr.getInstance().getContentWidth(),
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            containerParams.gravity = Gravity.CENTER_HORIZONTAL;
            container.setLayoutParams(containerParams);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.layout_my_acc_edit_profile, container, false);
        Helper.setupRootView(view);

        this.container = view.findViewById(R.id.llContainer);
        this.container.setMotionEventSplittingEnabled(false);

        return view;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");

        super.onDestroyView();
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

        ScreenMgr.getInstance().hideLoading();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");

        // Read once and captured by the click listener, so the mode chosen here holds for as long
        // as this view exists.
        Boolean isMobile = DataStore.getInstance().isMobilePlatform();

        String pageTitle = dataStore.findNameByTypeAndSlug("nav", "link", "edit-profile");
        pageTitle = pageTitle.toUpperCase();
        Helper.setupHeader(getActivity(), view, pageTitle, new Menu.Icon[]{ Menu.Icon.IC_BACK });

        Profile profile = dataStore.getProfile();
        if (isMobile) {
            // Both modes use the field named "Email"; only the label key, the keyboard type and
            // the source value differ. Mobile mode shows and edits profile.username, not
            // profile.mobile.
            inputField = Helper.setupFormField(getActivity(), view, "Email", "_mobile_");
            inputField.setInputType(InputType.TYPE_CLASS_PHONE);
            inputField.setText(profile.username);
        } else {
            inputField = Helper.setupFormField(getActivity(), view, "Email", "_email_");
            inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            inputField.setText(profile.email);
        }

        RelativeLayout tmplRlButton = view.findViewById(R.id.tmplRlButton);
        MaterialItem materialItem = new MaterialItem(tmplRlButton, MaterialViewType.BUTTON_ACCENT_NO_DECO_ROUND, dataStore.translateString("_Save_").toUpperCase(), "", false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a request shows the loader, further taps return here, so only one
                // updateProfile call runs at a time.
                if (ScreenMgr.getInstance().isLoading()) {
                    return;
                }
                ScreenMgr.getInstance().showLoading();

                // keep values
                String email = "";
                String mobile = "";
                if (isMobile) {
                    mobile = inputField.getText().toString();
                } else {
                    email = inputField.getText().toString();
                }

                // MOBILE, EMAIL
                if (isMobile) {
                    // The required check comes before the format check, so an empty email shows
                    // the required-field message and never reaches Helper.isValidEmail.
                    if (mobile.isEmpty()) {
                        String message = dataStore.translateString("_mobile_") + " " + dataStore.translateString("_msg_field_is_required_");
                        new CustomAlertDialog(getActivity()).showMessage(message, null);
                        return;
                    }
                } else {
                    if (email.isEmpty()) {
                        String message = dataStore.translateString("_email_") + " " + dataStore.translateString("_msg_field_is_required_");
                        new CustomAlertDialog(getActivity()).showMessage(message, null);
                        return;
                    }
                }

                if (isMobile) {
                    if (!Helper.isValidMobile(mobile)) {
                        String message = dataStore.translateString("_msg_invalid_mobile_");
                        new CustomAlertDialog(getActivity()).showMessage(message, null);
                        return;
                    }
                } else {
                    if (!Helper.isValidEmail(email)) {
                        String message = dataStore.translateString("_msg_invalid_email_");
                        new CustomAlertDialog(getActivity()).showMessage(message, null);
                        return;
                    }
                }

                // An unchanged value hides the loader and returns without sending a request.
                // contentEquals is exact, so a difference only in case or spacing counts as a
                // change. Otherwise the edited field of the profile object is changed in place
                // before the request, and a failed request gives it back its saved value.
                final String savedUsername = profile.username;
                final String savedEmail = profile.email;
                if (isMobile) {
                    if (mobile.contentEquals(profile.username)) {
                        ScreenMgr.getInstance().hideLoading();
                        return;
                    } else {
                        // Only the field for the current mode is overwritten; in mobile mode email
                        // keeps its stored value, and the reverse holds for email mode.
                        profile.username = mobile;
                    }
                } else {
                    if (email.contentEquals(profile.email)) {
                        ScreenMgr.getInstance().hideLoading();
                        return;
                    } else {
                        profile.email = email;
                    }
                }

                // Here view is the clicked Save button, since the click parameter shadows the
                // fragment's root view, and the same button is what updateProfile receives.
                Helper.hideKeyboard(getActivity(), view);

                // Call updateProfile() API
                AccountMgr.getInstance().updateProfile(view, profile.username, profile.email, profile.mobile, new AccountMgr.OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(boolean result) {
                        if (!result) {
                            profile.username = savedUsername;
                            profile.email = savedEmail;
                        }
                    }
                });
            }
        });
        Helper.setupMaterialItem(getActivity(), materialItem);

        // Runs last, once container and the form are in place, so the first layout matches the
        // current orientation.
        adjustLayout();
    }
}
