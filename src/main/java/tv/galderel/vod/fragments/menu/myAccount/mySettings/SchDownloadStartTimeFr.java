/*
 * Lets the user pick the hour at which scheduled downloads start, mirroring the end-time screen
 * with its own layout, list id and adapter. onViewCreated fills a vertical RecyclerView with 24
 * whole-hour entries; a click writes the chosen hour into the download settings only if it differs
 * from the stored start hour, persists them with UserDataMgr and refreshes the fragment under the
 * DownloadSettingsFr tag. The screen then closes through ScreenMgr in every case.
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

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.rvSchDownloadTimes.SchDownloadStartTimeAdapter;
import tv.galderel.vod.components.rvSchDownloadTimes.SchDownloadTimeItem;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.download.DownloadSettings;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

public class SchDownloadStartTimeFr extends BaseFragment {

    private static final String TAG = SchDownloadStartTimeFr.class.getSimpleName();

    LinearLayout container;
    DataStore dataStore;

    public static SchDownloadStartTimeFr newInstance() {
        return new SchDownloadStartTimeFr();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Needed by onViewCreated for the title and by the click handler for the settings.
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.layout_my_acc_sch_download_start_time, container, false);
        Helper.setupRootView(view);

        this.container = (LinearLayout)view.findViewById(R.id.llContainer);
        // Touches on one child block a second finger on another child from acting as an
        // independent press.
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
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");

        String title = dataStore.translateString("_Select_a_time_").toUpperCase();
        Menu.Icon[] navMenu = new Menu.Icon[1];
        navMenu[0] = Menu.Icon.IC_CLOSE;

        Helper.setupHeader(getActivity(), view, title, navMenu);

        RecyclerView rvStartTimes = (RecyclerView) view.findViewById(R.id.rvStartTimes);
        rvStartTimes.setHasFixedSize(true);
        rvStartTimes.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        Helper.setupRecyclerView(getActivity(), rvStartTimes);

        ArrayList<SchDownloadTimeItem> schDownloadTimeItems = new ArrayList<>();
        SchDownloadTimeItem item;

        // Builds the hours 0 to 23 in order, so list position equals the hour value.
        for (int i = 0; i < 24; i++) {
            item = new SchDownloadTimeItem();
            item.hour = i;
            // For example i = 0 yields the label 00:00 and i = 14 yields 14:00.
            item.label = String.format("%02d", i) + ":00";
            schDownloadTimeItems.add(item);
        }

        rvStartTimes.setAdapter(new SchDownloadStartTimeAdapter(getActivity(), schDownloadTimeItems, new SchDownloadStartTimeAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(SchDownloadTimeItem item) {
                Log.d(TAG, "onItemClick: " + item.label );

                // The settings object is changed in place, stored back into DataStore, and the
                // version DataStore then returns is what UserDataMgr saves.
                DownloadSettings downloadSettings = dataStore.getDownloadSettings();
                // Equal hours mean no store, no save and no refresh of the settings screen.
                if (downloadSettings.schDownloadStartTime != item.hour) {
                    downloadSettings.schDownloadStartTime = item.hour;
                    dataStore.setDownloadSettings(downloadSettings);
                    UserDataMgr.getInstance().saveDownloadSettings(getActivity(), dataStore.getDownloadSettings());

                    // Found by the fully qualified class name used as the fragment tag, then
                    // refreshed so it shows the new start hour.
                    DownloadSettingsFr fr = (DownloadSettingsFr) getActivity().getSupportFragmentManager().findFragmentByTag("tv.galderel.vod.fragments.menu.myAccount.mySettings.DownloadSettingsFr");
                    fr.refresh();
                }
                // Closes the list in both the changed and the unchanged case.
                ScreenMgr.getInstance().goBack();
                return false;
            }
        }));

        ScreenMgr.getInstance().hideLoading();
    }

}
