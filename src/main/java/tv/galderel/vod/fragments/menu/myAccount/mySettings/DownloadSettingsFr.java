/*
 * Shows the download settings stored in DataStore and saves each change as it is made.
 * onCreateView keeps the root and the delete-all container; onViewCreated sets the header and then
 * calls constructLayout, which needs both. constructLayout fills the Wi-Fi and scheduled-download
 * rows, shows the daily start and end hours, wires the two switches, and adds a Delete All button
 * that asks for confirmation. Each switch change updates its row text, writes the settings back to
 * DataStore and persists them through UserDataMgr. The start and end buttons open their own
 * screens.
 */
package tv.galderel.vod.fragments.menu.myAccount.mySettings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kyleduo.switchbutton.SwitchButton;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.customViews.TextViewLabel;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.download.DownloadSettings;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.UIColors;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Const;
import tv.galderel.vod.utilities.Helper;

public class DownloadSettingsFr extends BaseFragment {
    private static final String logTag = DownloadSettingsFr.class.getSimpleName();

    private DataStore dataStore;
    private LinearLayout container;
    /**
     * Set in onCreateView and read by constructLayout, which finds every row under it.
     */
    private View rootView;

    /**
     * Each switch is paired with a text field that shows its state as translated ON or OFF text;
     * the listeners update that text.
     */
    private SwitchButton onlyOnWifiSwitch;
    private TextViewBody onlyOnWifiValue;

    private SwitchButton schDownloadSwitch;
    private TextViewBody schDownloadValue;

    /**
     * Found in onCreateView; constructLayout adds the Delete All button into it.
     */
    private RelativeLayout deleteAllContainer;

    public static DownloadSettingsFr newInstance() {
        return new DownloadSettingsFr();
    }

    /**
     * Builds every row from the settings read at its start. It must run after onCreateView, since
     * it reads rootView and deleteAllContainer. Each time it runs, it adds a Delete All button to
     * deleteAllContainer.
     */
    @Override
    public void constructLayout() {
        Log.d(logTag, "constructLayout");

        LayoutInflater inflater = getActivity().getLayoutInflater();

        ComponentFactory.getInstance();
        // The colors come from the UI configuration: borderColor for the field strokes and arrow
        // tints, backgroundColor for the field fills.
        UIColors uiColors = UIConfigMgr.getInstance().getColors();

        // This value sets the first texts, the button visibility and the switch states; the
        // listeners read the settings again when they fire.
        final DownloadSettings settings = dataStore.getDownloadSettings();

        // bg fill style for fields
        GradientDrawable fillBg = new GradientDrawable();
        // Each of the four field containers gets its own drawable of this one style.
        fillBg.setCornerRadius(Const.getCornerRadius());
        fillBg.setStroke(Const.getBorderWidth(), uiColors.borderColor);
        fillBg.setColor(uiColors.backgroundColor);

        // Each row is found under rootView by its layout id; the Wi-Fi row gets fillBg itself.
        LinearLayout onlyOnWifiContainer = (LinearLayout) rootView.findViewById(R.id.llOnlyOnWifi);
        Helper.setBackground(onlyOnWifiContainer, fillBg);

        TextViewLabel onlyOnWifiLabel = (TextViewLabel) onlyOnWifiContainer.findViewById(R.id.lblOnlyOnWifi);
        onlyOnWifiLabel.setText(dataStore.translateString("_only_on_wifi_"));

        onlyOnWifiValue = (TextViewBody) onlyOnWifiContainer.findViewById(R.id.txtOnlyOnWifi);
        if (settings.onlyOnWifi) {
            onlyOnWifiValue.setText(dataStore.translateString("_ON_"));
        } else {
            onlyOnWifiValue.setText(dataStore.translateString("_OFF_"));
        }

        // load scheduled download field
        LinearLayout schDownloadContainer = (LinearLayout) rootView.findViewById(R.id.llSchDownload);
        Helper.setBackground(schDownloadContainer, fillBg.getConstantState().newDrawable());

        TextViewLabel schDownloadLabel = (TextViewLabel) schDownloadContainer.findViewById(R.id.lblSchDownload);
        schDownloadLabel.setText(dataStore.translateString("_scheduled_download_"));

        schDownloadValue = (TextViewBody) schDownloadContainer.findViewById(R.id.txtSchDownload);
        if (settings.schDownload) {
            schDownloadValue.setText(dataStore.translateString("_ON_"));
        } else {
            schDownloadValue.setText(dataStore.translateString("_OFF_"));
        }

        // sch download start & duration

        RelativeLayout schDownloadStartTimeButton = (RelativeLayout) rootView.findViewById(R.id.rlSchDownloadStartTime);
        // Both drop-down arrows are tinted with the border color, like the field borders.
        ImageView downArrow = (ImageView) schDownloadStartTimeButton.findViewById(R.id.imgSchDownloadStartTimeDownArrow);
        Helper.tintImage(getActivity(), downArrow, UIConfigMgr.getInstance().getColors().borderColor);

        RelativeLayout schDownloadEndTimeButton = (RelativeLayout) rootView.findViewById(R.id.rlSchDownloadEndTime);
        ImageView endTimeDownArrow = (ImageView) schDownloadEndTimeButton.findViewById(R.id.imgSchDownloadEndTimeDownArrow);
        Helper.tintImage(getActivity(), endTimeDownArrow, UIConfigMgr.getInstance().getColors().borderColor);

        // load sch download start time
        LinearLayout schDownloadStartTimeContainer = (LinearLayout) rootView.findViewById(R.id.llSchDownloadStartTime);
        Helper.setBackground(schDownloadStartTimeContainer, fillBg.getConstantState().newDrawable());

        TextViewLabel schDownloadStartTimeLabel = (TextViewLabel) schDownloadStartTimeContainer.findViewById(R.id.lblSchDownloadStarTime);
        schDownloadStartTimeLabel.setText(dataStore.translateString("_scheduled_download_daily_start_time_"));

        TextViewBody startTimeValue = (TextViewBody) schDownloadStartTimeContainer.findViewById(R.id.txtSchDownloadStarTime);
        // Start and end are whole hours shown as two-digit clock times: 7 gives "07:00" and 23
        // gives "23:00".
        String startHourString = String.format("%02d", settings.schDownloadStartTime);
        startTimeValue.setText(startHourString + ":00");

        // load sch download end time
        LinearLayout schDownloadEndTimeContainer = (LinearLayout) rootView.findViewById(R.id.llSchDownloadEndTime);
        Helper.setBackground(schDownloadEndTimeContainer, fillBg.getConstantState().newDrawable());

        TextViewLabel schDownloadEndTimeLabel = (TextViewLabel) schDownloadEndTimeContainer.findViewById(R.id.lblSchDownloadEndTime);
        schDownloadEndTimeLabel.setText(dataStore.translateString("_scheduled_download_daily_end_time_"));

        TextViewBody endTimeValue = (TextViewBody) schDownloadEndTimeContainer.findViewById(R.id.txtSchDownloadEndTime);
        String endHourString = String.format("%02d", settings.schDownloadEndTime);
        endTimeValue.setText(endHourString + ":00");

        schDownloadStartTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking and then taking the lock stops a double tap from opening the picker
                // twice. The flag stays set until the picker has come up.
                if (!ScreenMgr.getInstance().isLoading()) {
                    ScreenMgr.getInstance().showLoading();

                    Log.d(logTag, "Clicked to scheduled download daily start time...");

                    ScreenMgr.getInstance().showScreen(ScreenMgr.Type.MY_ACC_SCH_DOWNLOAD_START_TIME, null, false);
                }
            }
        });

        schDownloadEndTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the loading lock with the start-time button, so a tap on one while the
                // other is opening is also ignored.
                if (!ScreenMgr.getInstance().isLoading()) {
                    ScreenMgr.getInstance().showLoading();

                    Log.d(logTag, "Clicked to scheduled download duration...");

                    ScreenMgr.getInstance().showScreen(ScreenMgr.Type.MY_ACC_SCH_DOWNLOAD_END_TIME, null, false);
                }
            }
        });

        // load switch buttons
        onlyOnWifiSwitch = Helper.setupSwitch(getActivity(), rootView, "OnlyOnWifi", settings.onlyOnWifi);
        // The listener is attached after setupSwitch has set the first state, so loading the
        // stored value does not trigger a save.
        onlyOnWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The settings are fetched again here instead of using the value read when the
                // layout was built, so the object written back holds any field changed since then.
                DownloadSettings settings = dataStore.getDownloadSettings();

                settings.onlyOnWifi = isChecked;

                onlyOnWifiValue.setText(isChecked ? dataStore.translateString("_ON_") : dataStore.translateString("_OFF_"));

                // The settings are stored in DataStore first, then persisted from the stored
                // value, and then the new flag is sent to the download service.
                dataStore.setDownloadSettings(settings);
                UserDataMgr.getInstance().saveDownloadSettings(getActivity(), dataStore.getDownloadSettings());

                DeodServiceClient.getInstance().getService().setOnlyOnWifi(dataStore.getDownloadSettings().onlyOnWifi);
            }
        });

        // The time buttons are visible only while scheduled download is on; with it off, both are
        // GONE and take no space.
        if (!settings.schDownload) {
            // hide scheduled download start and end time button
            schDownloadStartTimeButton.setVisibility(View.GONE);
            schDownloadEndTimeButton.setVisibility(View.GONE);
        } else {
            schDownloadStartTimeButton.setVisibility(View.VISIBLE);
            schDownloadEndTimeButton.setVisibility(View.VISIBLE);
        }

        // Same order as the Wi-Fi switch: the listener is added after the first state is set.
        schDownloadSwitch = Helper.setupSwitch(getActivity(), rootView, "SchDownload", settings.schDownload);
        schDownloadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DownloadSettings settings = dataStore.getDownloadSettings();

                settings.schDownload = isChecked;

                schDownloadValue.setText(isChecked ? dataStore.translateString("_ON_") : dataStore.translateString("_OFF_"));
                // Toggling shows or hides the time buttons at once, by the same rule used when the
                // layout was built.
                if (!isChecked) {
                    // hide scheduled download start and end time button
                    schDownloadStartTimeButton.setVisibility(View.GONE);
                    schDownloadEndTimeButton.setVisibility(View.GONE);
                } else {
                    schDownloadStartTimeButton.setVisibility(View.VISIBLE);
                    schDownloadEndTimeButton.setVisibility(View.VISIBLE);
                }

                // This switch only stores and persists the settings; nothing is sent to the
                // download service here.
                dataStore.setDownloadSettings(settings);
                UserDataMgr.getInstance().saveDownloadSettings(getActivity(), dataStore.getDownloadSettings());
            }
        });

        // Inflated with the container as parent but not attached, so it gets that container's
        // layout params, and then added.
        RelativeLayout deleteAllBtnLayout = (RelativeLayout) inflater.inflate(R.layout.tmpl_button_no_deco, deleteAllContainer, false);
        deleteAllContainer.addView(deleteAllBtnLayout);

        final MaterialItem deleteAllButton = new MaterialItem(deleteAllBtnLayout, MaterialViewType.BUTTON_ACCENT_NO_DECO_ROUND, dataStore.translateString("_Delete_All_Downloads_").toUpperCase(), "", false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(logTag, "clicked to delete all downloads");

                // A new dialog is built on every tap, with a translated title, message and Yes/No
                // texts.
                final CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity());
                customAlertDialog.setTitle(dataStore.translateString("_msg_title_warning_"));
                customAlertDialog.setMessage(dataStore.translateString("_msg_confirm_to_delete_all_download_"));
                customAlertDialog.setPositiveButtonText(dataStore.translateString("_Yes_"));
                customAlertDialog.setNegativeButtonText(dataStore.translateString("_No_"));

                final Dialog dialog = customAlertDialog.getDialog();
                // The key listener returns true for every key, so the dialog consumes all keys;
                // Back dismisses it and other keys do nothing.
                dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                        }
                        return true;
                    }
                });

                customAlertDialog.setPositiveButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the request is sent. Deletion is asked for the
                        // user id from AuthMgr, and no result comes back to this screen.
                        dialog.dismiss();

                        DeodServiceClient.getInstance().getService().deleteAllDownloads(AuthMgr.getUserId());
                    }
                });

                customAlertDialog.setNegativeButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No deletes nothing and only closes the dialog.
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        Helper.setupMaterialItem(getActivity(), deleteAllButton);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");

        // dataStore is set here, before onViewCreated and constructLayout use it.
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(logTag, "onCreateView");

        // Kept in a field because constructLayout looks up all rows from it after onViewCreated
        // calls it.
        rootView = inflater.inflate(R.layout.layout_my_acc_download_settings, container, false);
        Helper.setupRootView(rootView);

        this.container = (LinearLayout) rootView.findViewById(R.id.llContainer);
        this.container.setMotionEventSplittingEnabled(false);

        RelativeLayout saveButton = (RelativeLayout) rootView.findViewById(R.id.rlSaveBtn);
        deleteAllContainer = (RelativeLayout) rootView.findViewById(R.id.rlDeleteAllDownloadsBtn);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        Log.d(logTag, "onDestroyView");

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d(logTag, "onDetach");

        super.onDetach();
    }

    @Override
    public void onResume() {
        Log.d(logTag, "onResume");

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(logTag, "onViewCreated");

        String title = dataStore.findNameByTypeAndSlug("nav", "link", "download").toUpperCase();
        // The title is the name DataStore gives the nav link with slug "download", upper-cased.
        Helper.setupHeader(getActivity(), view, title, new Menu.Icon[]{Menu.Icon.IC_BACK});

        constructLayout();
    }
}
