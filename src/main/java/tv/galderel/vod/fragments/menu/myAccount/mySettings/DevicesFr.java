/*
 * Lists the account's devices from DataStore and opens the rename screen for the one tapped, after
 * storing it as the selected device. When there are more than four devices, a translated limit
 * notice is added after the list in onCreateView. onCreateView adds the list container from a
 * template, and onViewCreated then finds the RecyclerView inside it and gives it an adapter. After
 * a successful rename, the rename screen refreshes this fragment through its class-name tag.
 */
package tv.galderel.vod.fragments.menu.myAccount.mySettings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvDevice.DeviceAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Device;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

public class DevicesFr extends BaseFragment {
    private static final String logTag = DevicesFr.class.getSimpleName();

    DataStore dataStore;
    LinearLayout container;
    /**
     * Kept as a field. The list is found in onViewCreated, after the template holding it was added
     * in onCreateView.
     */
    RecyclerView commonList;

    public static DevicesFr newInstance() {
        return new DevicesFr();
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

        View rootView = inflater.inflate(R.layout.layout_my_acc_devices, container, false);
        Helper.setupRootView(rootView);

        this.container = (LinearLayout) rootView.findViewById(R.id.llContainer);
        this.container.setMotionEventSplittingEnabled(false);

        // Inflated with no parent, so the template root's layout_ attributes are not applied;
        // addView gives it the container's default params instead.
        View commonListContainer = inflater.inflate(R.layout.tmpl_rv_common, null);
        this.container.addView(commonListContainer);

        // The notice shows only above this count: with 5 devices it is added, with exactly 4 it is
        // not. The count is read once, when the view is made.
        int deviceMaximumCount = 4;
        if (dataStore.getDevices().size() > deviceMaximumCount) {
            TextViewBody infoTextNode = (TextViewBody) inflater.inflate(R.layout.tmpl_text_view_body, container, false);
            infoTextNode.setText(dataStore.translateString("_msg_Device_Limit_"));
            infoTextNode.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");

            // The dimension is in pixels and is truncated to an int; the same value pads all four
            // sides.
            int infoTextMargin = (int) getActivity().getResources().getDimension(R.dimen.stdPadding4X);
            infoTextNode.setPadding(infoTextMargin, infoTextMargin, infoTextMargin, infoTextMargin);
            this.container.addView(infoTextNode);
        }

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

        String title = dataStore.findNameByTypeAndSlug("nav", "link", "devices").toUpperCase();
        Helper.setupHeader(getActivity(), view, title, new Menu.Icon[]{Menu.Icon.IC_BACK});

        commonList = (RecyclerView) view.findViewById(R.id.rvCommon);
        commonList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        commonList.setHasFixedSize(true);
        // With nested scrolling off, the list does not take part in nested scrolling with an outer
        // scrolling parent.
        commonList.setNestedScrollingEnabled(false);
        commonList.setMotionEventSplittingEnabled(false);
        commonList.setFocusable(false);

        Helper.setupRecyclerView(getActivity(), commonList);

        DeviceAdapter adapter = new DeviceAdapter(getActivity(), dataStore.getDevices(), new DeviceAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(Device device) {
                Log.d(logTag, "onItemClick: " + device.name);
                // Must run before showScreen, because the rename screen reads the device with
                // getSelectedDevice when its view is built.
                dataStore.setSelectedDevice(device);
                ScreenMgr.getInstance().showScreen(ScreenMgr.Type.MY_ACC_DEVICE_RENAME, null, false);

                return false;
            }
        });
        commonList.setAdapter(adapter);
    }
}
