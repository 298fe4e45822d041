/*
 * Lets the user rename the device chosen on the devices list. The form field starts with the
 * selected device's name, and the Save button sends a changed name through AccountMgr. On success
 * the name is kept in DataStore, the devices list found by tag is refreshed, the keyboard is
 * closed and the screen goes back; on failure the old name is restored. A tap whose text equals
 * the current name does nothing. The selected device must be set in DataStore before this screen's
 * view is created.
 */
package tv.galderel.vod.fragments.menu.myAccount.mySettings;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.EditTextFormField;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Device;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

public class DeviceRenameFr extends BaseFragment {
    private static final String logTag = DeviceRenameFr.class.getSimpleName();

    DataStore dataStore;
    LinearLayout container;
    /**
     * Holds the Save button, which onViewCreated inflates from a template and adds here. It is
     * found in onCreateView, so it exists before onViewCreated runs.
     */
    RelativeLayout buttonContainer;

    public static DeviceRenameFr newInstance() {
        return new DeviceRenameFr();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");

        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(logTag, "onCreateView");

        View rootView = inflater.inflate(R.layout.layout_my_acc_device_rename, container, false);
        Helper.setupRootView(rootView);

        this.container = (LinearLayout) rootView.findViewById(R.id.llContainer);
        this.container.setMotionEventSplittingEnabled(false);

        this.buttonContainer = (RelativeLayout) rootView.findViewById(R.id.rlBtnContainer);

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

        String title = dataStore.translateString("_msg_title_Change_Device_Name_").toUpperCase();
        Helper.setupHeader(getActivity(), view, title, new Menu.Icon[]{Menu.Icon.IC_BACK});

        final EditTextFormField field = Helper.setupFormField(getActivity(), view, "DeviceName", "_device_name_");

        // The same Device object is shown, edited and sent, so the listener below reads and writes
        // its name directly.
        final Device device = dataStore.getSelectedDevice();
        field.setText(device.name);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with the parent but with attachToRoot false gives the template the container's
        // layout params; addView then attaches it.
        RelativeLayout saveBtnLayout = (RelativeLayout) inflater.inflate(R.layout.tmpl_button_no_deco, buttonContainer, false);
        buttonContainer.addView(saveBtnLayout);

        final MaterialItem saveBtn = new MaterialItem(saveBtnLayout, MaterialViewType.BUTTON_ACCENT_NO_DECO_ROUND, dataStore.translateString("_Save_").toUpperCase(), "", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // contentEquals compares exact characters, so "TV" against "tv" counts as a
                // change, while an untouched field sends no request.
                if (!field.getText().toString().contentEquals(device.name)) {
                    // The name is written onto the selected device before the request, and
                    // a failed request gives it back its saved name. DataStore.updateDevice runs
                    // only when the request succeeds.
                    final String savedName = device.name;
                    device.name = field.getText().toString();
                    AccountMgr.getInstance().updateDevice(device, new AccountMgr.OnTaskCompleted() {
                        @Override
                        public void onTaskCompleted(boolean isSuccessful) {
                            if (isSuccessful) {
                                dataStore.updateDevice(device);
                                // A user who has left this screen meanwhile stays where he went.
                                if (!isAdded())
                                    return;

                                // The devices list is found by its full class name as tag and
                                // refreshed, so its row shows the new name when this screen is
                                // left.
                                BaseFragment devicesFr = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentByTag("tv.galderel.vod.fragments.menu.myAccount.mySettings.DevicesFr");
                                devicesFr.refresh();

                                // The keyboard is closed and focus is dropped before going back,
                                // so the keyboard does not stay open over the previous screen.
                                Helper.hideKeyboard(getActivity(), field);
                                field.clearFocus();

                                ScreenMgr.getInstance().goBack();
                            } else {
                                device.name = savedName;
                            }
                        }
                    });
                }
            }
        });
        Helper.setupMaterialItem(getActivity(), saveBtn);

        constructLayout();
    }

    /**
     * Left empty: every view of this screen is built in onViewCreated.
     */
    @Override
    public void constructLayout() {

    }
}
