package tv.galderel.vod.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.utilities.Helper;

/**
 * Home: a plain list of entries, one for each present screen that no other screen opens. Each
 * entry's label is the resource string "_" + type + "_".
 */
public class HomeFr extends BaseFragment {

    /**
     * The screens listed here; each present screen that nothing else opens is added as it comes
     * in. The welcome slides have no way forward of their own, so they are opened from here.
     */
    static final ScreenMgr.Type[] ENTRIES = {ScreenMgr.Type.WELCOME, ScreenMgr.Type.SETUP,
            ScreenMgr.Type.MY_ACC_EDIT_PROFILE, ScreenMgr.Type.MY_ACC_CHANGE_PASSWORD, ScreenMgr.Type.MY_ACC_DEVICES,
            ScreenMgr.Type.MY_ACC_SUBPROFILES, ScreenMgr.Type.MY_ACC_ACTIVE_PACKAGES, ScreenMgr.Type.MY_ACC_OPERATOR_DATA,
            ScreenMgr.Type.MY_ACC_PAYMENT_HISTORY, ScreenMgr.Type.MY_ACC_PAYMENT_METHOD,
            ScreenMgr.Type.MY_ACC_LIBRARY, ScreenMgr.Type.MY_ACC_RECORDINGS, ScreenMgr.Type.MY_ACC_PLAYLIST,
            ScreenMgr.Type.MY_ACC_RENTED_OWNED, ScreenMgr.Type.MY_ACC_DOWNLOADS,
            ScreenMgr.Type.MY_ACC_DOWNLOAD_SETTINGS};

    public static HomeFr newInstance() {
        return new HomeFr();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.layout_home, container, false);
        Helper.setupRootView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final DataStore dataStore = DataStore.getInstance();
        ((TextView) view.findViewById(R.id.txtHomeTitle)).setText(dataStore.translateString("_home_").toUpperCase());

        final ArrayList<String> labels = new ArrayList<>();
        for (ScreenMgr.Type type : ENTRIES)
            labels.add(dataStore.translateString("_" + type + "_"));

        final ListView list = view.findViewById(R.id.lvHome);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The account's screens open once what they show is loaded; the others at once.
                AccountMgr.getInstance().loadScreen(ENTRIES[position]);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenMgr.getInstance().refresh();
    }
}
