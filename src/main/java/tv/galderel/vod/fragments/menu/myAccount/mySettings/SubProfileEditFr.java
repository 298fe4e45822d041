/*
 * Form for creating or editing the sub-profile that DataStore currently marks as selected, where
 * an id of 0 selects the create path. onViewCreated fills five text fields and the avatar from
 * that profile, makes an avatar tap start AccountMgr.loadAvatars under the loading indicator, and
 * adds a save button into the button container. Saving requires a non-empty profile name, copies
 * the fields into the same SubProfile object and calls AccountMgr to create or update it. On
 * success the fragment under the SubProfilesFr tag is refreshed, the keyboard hidden and ScreenMgr
 * goes back; the update path also writes the profile into DataStore.
 */
package tv.galderel.vod.fragments.menu.myAccount.mySettings;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import tv.galderel.vod.data.models.api.SubProfile;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

public class SubProfileEditFr extends BaseFragment {

    private static final String TAG = SubProfileEditFr.class.getSimpleName();

    LinearLayout container;
    RelativeLayout buttonContainer;
    /**
     * Set once in onViewCreated and read later by the save handler to choose between create and
     * update.
     */
    boolean isCreating;
    DataStore dataStore;

    public static SubProfileEditFr newInstance() {
        return new SubProfileEditFr();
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

        View view = inflater.inflate(R.layout.layout_my_acc_subprofile_edit, container, false);
        Helper.setupRootView(view);

        this.container = (LinearLayout)view.findViewById(R.id.llContainer);
        this.container.setMotionEventSplittingEnabled(false);
        // The save button is inflated into this container in onViewCreated, so it must be found
        // here first.
        buttonContainer = (RelativeLayout) view.findViewById(R.id.rlBtnContainer);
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
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");

        // Final so the listeners can capture it; the save handlers write the form values straight
        // into this object before calling AccountMgr.
        final SubProfile subProfile = dataStore.getSelectedSubProfile();

        // Check if new Subprofile needs to be created
        isCreating = subProfile.id == 0;

        // The header title key follows the mode, for example id 0 gives the create title.
        String title = dataStore.translateString( isCreating ? "_Create_SubProfile_" : "_Edit_SubProfile_").toUpperCase();
        Menu.Icon[] navMenu = new Menu.Icon[1];
        navMenu[0] = Menu.Icon.IC_BACK;

        Helper.setupHeader(getActivity(), view, title, navMenu);

        // Five form fields are set up here, each from a field name and a translation key, and
        // filled from the profile below.
        final EditTextFormField edtName = Helper.setupFormField(getActivity(), view, "ProfileName", "_profile_name_");
        final EditTextFormField edtFullName = Helper.setupFormField(getActivity(), view, "Name", "_name_");
        final EditTextFormField edtSurname = Helper.setupFormField(getActivity(), view, "Surname", "_surname_");
        final EditTextFormField edtEmail = Helper.setupFormField(getActivity(), view, "Email", "_email_");
        final EditTextFormField edtMobile = Helper.setupFormField(getActivity(), view, "Mobile", "_mobile_");

        final ImageView imageView = (ImageView) view.findViewById(R.id.ivAvatar);

        edtName.setText(subProfile.profileName);
        edtFullName.setText(subProfile.name);
        edtSurname.setText(subProfile.surname);
        edtEmail.setText(subProfile.email);
        edtMobile.setText(subProfile.mobile);

        // With no avatar URL nothing is loaded and the image view keeps what the layout gives it.
        if (!Helper.isNullOrEmpty(subProfile.avatarUrl)) {
            ImageLoader.load(imageView, subProfile.avatarUrl);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While loading is shown, further taps do nothing, so repeated taps start
                // loadAvatars only once.
                if (!ScreenMgr.getInstance().isLoading()) {
                    ScreenMgr.getInstance().showLoading();
                    AccountMgr.getInstance().loadAvatars();
                }
            }
        });

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with the container as parent but without attaching gives the button the
        // container's layout params; addView then attaches it once.
        RelativeLayout rlButton = (RelativeLayout) layoutInflater.inflate(R.layout.tmpl_button_no_deco, this.buttonContainer, false);
        this.buttonContainer.addView(rlButton);

        // The save button gets the accent no-decoration round style and the translated Save label
        // in capitals.
        MaterialItem btnSave = new MaterialItem(rlButton, MaterialViewType.BUTTON_ACCENT_NO_DECO_ROUND,
                dataStore.translateString("_Save_").toUpperCase(), "", false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isCreating) {

                    // Only an empty name is rejected; a name of a single space passes because
                    // isEmpty does not trim.
                    if (edtName.getText().toString().isEmpty()) {
                        String msg = dataStore.translateString("_profile_name_") + " " + dataStore.translateString("_msg_field_is_required_");
                        new CustomAlertDialog(getActivity()).showMessage(msg, null);
                        return;
                    }

                    // The other four fields are copied even when empty, so a blank field stores an
                    // empty string.
                    subProfile.profileName = edtName.getText().toString();
                    subProfile.name = edtFullName.getText().toString();
                    subProfile.surname = edtSurname.getText().toString();
                    subProfile.email = edtEmail.getText().toString();
                    subProfile.mobile = edtMobile.getText().toString();

                    // Create passes the validated password explicitly, while the update call below does
                    // not take one.
                    AccountMgr.getInstance().createSubProfile(subProfile, dataStore.getValidatedPassword(), new AccountMgr.OnTaskCompleted() {
                        @Override
                        public void onTaskCompleted(boolean success) {

                            // On failure nothing happens here, and the form stays open with its
                            // values. A user who has left the form meanwhile stays where he went.
                            if (success && isAdded()) {
                                // Looked up by its full class-name tag so the sub-profile list
                                // shows the new entry.
                                BaseFragment fr = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentByTag("tv.galderel.vod.fragments.menu.myAccount.mySettings.SubProfilesFr");
                                fr.refresh();
                                // The keyboard is hidden and focus cleared before leaving, so
                                // neither stays on the screen that follows.
                                Helper.hideKeyboard(getActivity(), edtName);
                                edtName.clearFocus();
                                ScreenMgr.getInstance().goBack();
                            }
                        }
                    });

                } else { //UPDATING

                    // Same required-name check as on create, so both paths reject an empty profile
                    // name before any call.
                    if (edtName.getText().toString().isEmpty()) {
                        String msg = dataStore.translateString("_profile_name_") + " " + dataStore.translateString("_msg_field_is_required_");
                        new CustomAlertDialog(getActivity()).showMessage(msg, null);
                        return;
                    }

                    // The edited values go into the selected profile object itself before the
                    // update is sent.
                    subProfile.profileName = edtName.getText().toString();
                    subProfile.name = edtFullName.getText().toString();
                    subProfile.surname = edtSurname.getText().toString();
                    subProfile.email = edtEmail.getText().toString();
                    subProfile.mobile = edtMobile.getText().toString();

                    AccountMgr.getInstance().updateSubProfile(subProfile, new AccountMgr.OnTaskCompleted() {
                        @Override
                        public void onTaskCompleted(boolean success) {

                            if (success) {
                                // DataStore is updated before the isAdded check, so the stored
                                // profile matches a successful update even when the form is gone.
                                dataStore.updateSubProfile(subProfile);
                                // A user who has left the form meanwhile stays where he went.
                                if (!isAdded())
                                    return;

                                // Refreshes the sub-profile list so it shows the edited values
                                // once the form closes.
                                BaseFragment fr = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentByTag("tv.galderel.vod.fragments.menu.myAccount.mySettings.SubProfilesFr");
                                fr.refresh();

                                Helper.hideKeyboard(getActivity(), edtName);
                                edtName.clearFocus();
                                ScreenMgr.getInstance().goBack();
                            }
                        }
                    });
                }
            }
        });

        // Applied after the MaterialItem is built, once the button view is already in the
        // container.
        Helper.setupMaterialItem(getActivity(), btnSave);

        // Called last, after header, fields and button exist; in this class the override does
        // nothing.
        constructLayout();
    }

    @Override
    public void constructLayout() {

    }

}
