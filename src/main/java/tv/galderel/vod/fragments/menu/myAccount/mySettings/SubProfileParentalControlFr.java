/*
 * Shows and saves the parental control settings of the sub-profile selected in DataStore.
 * onViewCreated reads the stored switch states, pin and rating code into the views, hides the
 * filter, level and pin rows while parental control is off, and wires the master switch to show or
 * hide those rows as it changes. Tapping the level row opens a separate selection screen through
 * ScreenMgr. On save, the rating code held in DataStore at that moment is matched to a rating id.
 * The switches, pin, id and the validated password from DataStore then go to AccountMgr, and the
 * result decides where navigation goes next.
 */
package tv.galderel.vod.fragments.menu.myAccount.mySettings;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kyleduo.switchbutton.SwitchButton;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.EditTextFormField;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.customViews.TextViewLabel;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Rating;
import tv.galderel.vod.data.models.api.SubProfile;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.UIColors;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Const;
import tv.galderel.vod.utilities.Helper;

/**
 * Fragment whose views are filled in onViewCreated; onCreateView only inflates the layout and
 * keeps the container and the button holder.
 */
public class SubProfileParentalControlFr extends BaseFragment {

    // TAG
    private static final String TAG = SubProfileParentalControlFr.class.getSimpleName();

    /**
     * The fragment takes no arguments, so every value it shows comes from DataStore when the view
     * is built.
     */
    public static SubProfileParentalControlFr newInstance() {
        return new SubProfileParentalControlFr();
    }

    // Initial Data
    private DataStore dataStore;
    /**
     * This is the rating id sent on save. It is 0 (sent as none) until a rating code matches, and
     * the field keeps whatever an earlier save in this fragment set.
     */
    private int selectedRatingId = 0;

    private View rootView;
    private LinearLayout containerLayout;
    private RelativeLayout buttonContainer;

    // Create Fr
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Every value shown here and every value sent on save is read from this shared store, not
        // from fragment arguments or saved state.
        dataStore = DataStore.getInstance();
    }

    // Create View
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.layout_my_acc_subprofile_parental_control, container, false);
        Helper.setupRootView(rootView);

        containerLayout = rootView.findViewById(R.id.llContainer);
        // With splitting off, a touch is not split across several child rows, so two rows cannot
        // be pressed at the same time.
        containerLayout.setMotionEventSplittingEnabled(false);

        buttonContainer = rootView.findViewById(R.id.rlBtn);

        return rootView;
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

    /**
     * These views are kept as fields because the save handler reads their values when the button
     * is pressed, not when the view was built.
     */
    private TextViewBody parentalLevelCodeText;
    private EditTextFormField parentalPinField;
    private SwitchButton parentalControlSwitch;
    private SwitchButton filterEnabledSwitch;

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");

        UIColors uiColors = UIConfigMgr.getInstance().getColors();

        // Set Header
        String headerText = dataStore.findNameByTypeAndSlug("nav", "link", "parental-control").toUpperCase();
        // The title is the navigation link name for the parental-control slug, upper-cased, and
        // only a back icon is offered.
        Helper.setupHeader(getActivity(), view, headerText,
                new Menu.Icon[]{Menu.Icon.IC_BACK});

        // parental status
        RelativeLayout parentalStatusLayout = view.findViewById(R.id.rlParentalStatus);
        // The status, filter and level rows each get their own drawable of this one style.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Const.getCornerRadius());
        gradientDrawable.setStroke(Const.getBorderWidth(), uiColors.borderColor);
        gradientDrawable.setColor(uiColors.backgroundColor);
        Helper.setBackground(parentalStatusLayout, gradientDrawable);

        TextViewLabel parentalStatusLabel = parentalStatusLayout.findViewById(R.id.lblParentalStatus);
        parentalStatusLabel.setText(dataStore.translateString("_status_"));

        // filter enabled
        final RelativeLayout filterEnabledLayout = view.findViewById(R.id.rlFilterEnabled);
        // A Drawable holds one set of bounds, so each row needs its own instance; newDrawable()
        // copies the style without sharing that instance.
        Helper.setBackground(filterEnabledLayout, gradientDrawable.getConstantState().newDrawable());

        TextViewLabel filterEnabledLabel = filterEnabledLayout.findViewById(R.id.lblFilterEnabled);
        filterEnabledLabel.setText(dataStore.translateString("_filter_enabled_"));

        // parental level
        final RelativeLayout parentalLevelLayout = view.findViewById(R.id.rlActiveParentalLevel);
        Helper.setBackground(parentalLevelLayout, gradientDrawable.getConstantState().newDrawable());

        parentalLevelCodeText = parentalLevelLayout.findViewById(R.id.txtParentalLevelCode);
        // Shows the rating code currently in DataStore; the save handler later matches this same
        // stored code against the ratings list.
        parentalLevelCodeText.setText(dataStore.getParentalRatingCode());

        // parental pin code
        final RelativeLayout parentalPinLayout = view.findViewById(R.id.rlParentalPin);
        // The pin field is found by the name passed to Helper; the number-password input type
        // brings up a numeric keypad and masks the digits.
        parentalPinField = Helper.setupFormField(getActivity(), view, "ParentalPin", "_pin_code_");
        parentalPinField.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        // set parental level label
        LinearLayout parentalLevelLabel = view.findViewById(R.id.llParentalLevel);
        TextViewLabel parentalLevelLabelText = parentalLevelLabel.findViewById(R.id.lblParentalLevel);
        parentalLevelLabelText.setText(dataStore.translateString("_level_"));

        // set parental level arrow
        ImageView downArrow = parentalLevelLayout.findViewById(R.id.imgDownArrow);
        // The arrow is tinted with the same border colour used for the row outlines.
        Helper.tintImage(getActivity(), downArrow,
                UIConfigMgr.getInstance().getColors().borderColor);

        // Both switches start from the stored parental control state; the save handler sends
        // whatever they show at the moment of the press.
        parentalControlSwitch = Helper.setupSwitch(getActivity(), view,
                "ParentalControl", dataStore.getParentalControl().parentalControl);

        filterEnabledSwitch = Helper.setupSwitch(getActivity(), view,
                "FilterEnabled", dataStore.getParentalControl().filterEnabled);

        parentalPinField.setText(dataStore.getParentalControl().parentalPin);

        // The starting visibility follows the stored flag, and the listener below applies the same
        // rule to later toggles, so the two blocks must be changed together.
        if (dataStore.getParentalControl().parentalControl) {
            filterEnabledLayout.setVisibility(View.VISIBLE);
            parentalLevelLayout.setVisibility(View.VISIBLE);
            parentalPinLayout.setVisibility(View.VISIBLE);
        } else {
            filterEnabledLayout.setVisibility(View.GONE);
            parentalLevelLayout.setVisibility(View.GONE);
            parentalPinLayout.setVisibility(View.GONE);
        }

        // Switching off only hides the rows; their switch, pin and level values stay as they are
        // and are still sent on save.
        parentalControlSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            filterEnabledLayout.setVisibility(View.VISIBLE);
                            parentalLevelLayout.setVisibility(View.VISIBLE);
                            parentalPinLayout.setVisibility(View.VISIBLE);
                        } else {
                            filterEnabledLayout.setVisibility(View.GONE);
                            parentalLevelLayout.setVisibility(View.GONE);
                            parentalPinLayout.setVisibility(View.GONE);
                        }
                    }
                }
        );

        parentalLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the level picker only while no action is in progress. The busy state set
                // here is ended by the picker once it is built.
                if (!ScreenMgr.getInstance().isLoading()) {
                    ScreenMgr.getInstance().showLoading();
                    Log.d(TAG, "Clicked to parental level...");
                    ScreenMgr.getInstance()
                            .showScreen(ScreenMgr.Type.MY_ACC_PARENTAL_LEVEL_SELECT, null, false);
                }
            }
        });

        // save changes button
        buttonContainer.removeAllViews();
        LayoutInflater layoutInflater =
                (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot true, inflate returns buttonContainer itself rather than the
        // template's root, so rlBtn is the holder that now contains the button; the holder was
        // emptied just before so it ends up with one button.
        RelativeLayout rlBtn = (RelativeLayout) layoutInflater
                .inflate(R.layout.tmpl_button_no_deco, buttonContainer, true);

        MaterialItem btnSaveChanges = new MaterialItem(
                rlBtn,
                MaterialViewType.BUTTON_ACCENT_NO_DECO_ROUND,
                dataStore.translateString("_Save_").toUpperCase(),
                "",
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks every rating and keeps the id of the last one whose code equals
                        // the stored code. Example: ratings {id 3, code "12"} and {id 5, code
                        // "16"} with stored code "16" give 5.
                        for (Rating rating : dataStore.getRatings()) {
                            if (rating.code.contentEquals(dataStore.getParentalRatingCode())) {
                                selectedRatingId = rating.id;
                            }
                        }

                        // The profile is read once, before the request, so the callback checks the
                        // current flag of the same profile that was sent.
                        final SubProfile profile = dataStore.getSelectedSubProfile();
                        // An id of 0, as when nothing matched, is sent as null. Any other value
                        // is sent as it is.
                        AccountMgr.getInstance().updateParentalControl(
                                profile,
                                parentalControlSwitch.isChecked(),
                                filterEnabledSwitch.isChecked(),
                                parentalPinField.getText().toString(),
                                selectedRatingId == 0 ? null : selectedRatingId,
                                dataStore.getValidatedPassword(),
                                new AccountMgr.OnTaskCompleted() {
                                    @Override
                                    public void onTaskCompleted(boolean success) {
                                        // On failure this callback does nothing, so the screen
                                        // stays open with the entered values.
                                        if (success) {
                                            // Saving the active profile clears the back stack and
                                            // restarts from the splash screen. Other profiles only
                                            // refresh the list and return to it, unless the user has
                                            // left this screen meanwhile.
                                            if (profile.current) {
                                                ScreenMgr.getInstance().clearStack();
                                                ScreenMgr.getInstance()
                                                        .showScreen(ScreenMgr.Type.SPLASH, null, false);
                                            } else if (isAdded()) {
                                                // The list screen is found by its fragment tag, the
                                                // full class name, and is asked to refresh before
                                                // going back to it.
                                                BaseFragment subProfilesFr = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentByTag("tv.galderel.vod.fragments.menu.myAccount.mySettings.SubProfilesFr");
                                                subProfilesFr.refresh();
                                                ScreenMgr.getInstance().goBack();
                                            }
                                        }
                                    }
                                });
                    }
                });
        Helper.setupMaterialItem(getActivity(), btnSaveChanges);
    }
}
