/*
 * Lets the user change their password through three password fields and a Save button. onCreate
 * takes the shared DataStore, onCreateView inflates the layout and keeps its container, and
 * onViewCreated builds the header, the fields and the button, then calls adjustLayout, which needs
 * that container. A Save tap clears focus, is ignored while ScreenMgr shows its loader, then shows
 * the loader, checks the fields in order and hands all three values to AccountMgr.changePassword,
 * whose callback empties the fields on success. The loader lives in the shared ScreenMgr, and
 * onResume hides it whenever this screen comes back.
 */
package tv.galderel.vod.fragments.menu.myAccount.myProfile;

import android.content.res.Configuration;
import android.os.Bundle;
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
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Helper;

public class ChangePasswordFr extends BaseFragment {
    private static final String TAG = ChangePasswordFr.class.getSimpleName();

    private DataStore dataStore;

    private LinearLayout container;
    /**
     * These three fields are null until onViewCreated has run, so neither the keyboard helper nor
     * the Save handler can be used before then.
     */
    private EditTextFormField oldPasswordField;
    private EditTextFormField newPasswordField;
    private EditTextFormField confirmPasswordField;

    /**
     * Checks each field in turn and only touches one that has focus, hiding the keyboard for it
     * and clearing its focus; with no field focused it does nothing.
     */
    private void hideKeyboardAndClearFocus() {
        if (oldPasswordField.hasFocus()) {
            Helper.hideKeyboard(getActivity(), oldPasswordField);
            oldPasswordField.clearFocus();
        }

        if (newPasswordField.hasFocus()) {
            Helper.hideKeyboard(getActivity(), newPasswordField);
            newPasswordField.clearFocus();
        }

        if (confirmPasswordField.hasFocus()) {
            Helper.hideKeyboard(getActivity(), confirmPasswordField);
            confirmPasswordField.clearFocus();
        }
    }

    public static ChangePasswordFr newInstance() {
        return new ChangePasswordFr();
    }

    /**
     * Builds FrameLayout params, so the container's parent in the layout must be a FrameLayout,
     * and container must already be set by onCreateView.
     */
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
        View view = inflater.inflate(R.layout.layout_my_acc_change_pass, container, false);
        Helper.setupRootView(view);

        this.container = view.findViewById(R.id.llContainer);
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

        // The hide runs without any check, so a loader left showing by an earlier screen or an
        // earlier Save tap is cleared when this screen resumes.
        ScreenMgr.getInstance().hideLoading();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");

        String pageTitle = dataStore.findNameByTypeAndSlug("nav", "link", "change-password");
        pageTitle = pageTitle.toUpperCase();
        Helper.setupHeader(getActivity(), view, pageTitle, new Menu.Icon[]{ Menu.Icon.IC_BACK });

        // Each field is looked up in view by the given name and labelled with the given
        // translation key; the same key starts the required-field message below.
        oldPasswordField = Helper.setupPasswordField(getActivity(), view, "OldPassword", "_old_password_");
        newPasswordField = Helper.setupPasswordField(getActivity(), view, "NewPassword", "_new_password_");
        confirmPasswordField = Helper.setupPasswordField(getActivity(), view, "ConfirmNewPassword", "_confirm_new_password_");

        RelativeLayout tmplRlButton = view.findViewById(R.id.tmplRlButton);
        MaterialItem materialItem = new MaterialItem(tmplRlButton, MaterialViewType.BUTTON_ACCENT_NO_DECO_ROUND, dataStore.translateString("_Save_").toUpperCase(), "", false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focus is cleared before the loading check, so even a tap that is ignored closes
                // the keyboard.
                hideKeyboardAndClearFocus();

                // While a request shows the loader, further taps return here, so a double tap
                // cannot start a second changePassword call.
                if (ScreenMgr.getInstance().isLoading()) {
                    return;
                }

                ScreenMgr.getInstance().showLoading();

                String oldPassword = oldPasswordField.getText().toString();
                String newPassword = newPasswordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();

                // OLD PASSWORD
                if (oldPassword.isEmpty()) {
                    String message = dataStore.translateString("_old_password_") + " " + dataStore.translateString("_msg_field_is_required_");
                    new CustomAlertDialog(getActivity()).showMessage(message, null);
                    return;
                }

                // Checks run in a fixed order (old, new, confirm, then match) and the first
                // failure shows one dialog and stops; with the old field empty and the other two
                // different, only the old-password message appears.
                if (newPassword.isEmpty()) {
                    String message = dataStore.translateString("_new_password_") + " " + dataStore.translateString("_msg_field_is_required_");
                    new CustomAlertDialog(getActivity()).showMessage(message, null);
                    return;
                }

                if (confirmPassword.isEmpty()) {
                    String message = dataStore.translateString("_confirm_new_password_") + " " + dataStore.translateString("_msg_field_is_required_");
                    new CustomAlertDialog(getActivity()).showMessage(message, null);
                    return;
                }

                // contentEquals compares exactly, so "secret" against "secret " counts as a
                // mismatch; both values are known non-empty here.
                if (!confirmPassword.contentEquals(newPassword)) {
                    String message = dataStore.translateString("_msg_confirm_password_error_");
                    new CustomAlertDialog(getActivity()).showMessage(message, null);
                    return;
                }

                // Here view is the clicked Save button, since the click parameter shadows the
                // fragment's root view.
                Helper.hideKeyboard(getActivity(), view);

                // Call changePassword() API
                AccountMgr.getInstance().changePassword(oldPassword, newPassword, confirmPassword, new AccountMgr.OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(boolean result) {
                        // Only a successful result empties the three fields; on failure they keep
                        // their text so the user can correct it and tap Save again.
                        if (result) {
                            oldPasswordField.setText("");
                            newPasswordField.setText("");
                            confirmPasswordField.setText("");
                        }
                    }
                });
            }
        });
        Helper.setupMaterialItem(getActivity(), materialItem);

        // Runs last, once container and all views are in place, so the first layout matches the
        // current orientation.
        adjustLayout();
    }
}
