/*
 * Shows the avatar list in a vertical RecyclerView. When an avatar is tapped, its path and url are
 * written onto the selected sub-profile in DataStore, the edit screen found by tag is asked to
 * refresh, and the screen goes back. The edit screen must still be in the fragment manager under
 * that tag when an avatar is picked, because its refresh is called directly. DataStore is fetched
 * in onCreate and used in onViewCreated, which relies on that order.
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
import tv.galderel.vod.components.rvAvatars.AvatarAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Avatar;
import tv.galderel.vod.data.models.api.SubProfile;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

public class AvatarSelectFr extends BaseFragment {
    private static final String logTag = AvatarSelectFr.class.getSimpleName();

    DataStore dataStore;
    LinearLayout container;

    public static AvatarSelectFr newInstance() {
        return new AvatarSelectFr();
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

        View rootView = inflater.inflate(R.layout.layout_my_acc_avatar_select, container, false);
        Helper.setupRootView(rootView);

        // With splitting off, touches from a second finger go to the child the first finger hit,
        // so two items can't take separate touches at once.
        this.container = (LinearLayout) rootView.findViewById(R.id.llContainer);
        this.container.setMotionEventSplittingEnabled(false);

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

        String title = dataStore.translateString("_Avatars_").toUpperCase();
        Helper.setupHeader(getActivity(), view, title, new Menu.Icon[]{Menu.Icon.IC_CLOSE});

        RecyclerView commonList = (RecyclerView) view.findViewById(R.id.rvAvatars);
        // setHasFixedSize tells the RecyclerView that changes to its items do not change its own
        // size, so it can skip a full layout pass when they change.
        commonList.setHasFixedSize(true);
        commonList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        Helper.setupRecyclerView(getActivity(), commonList);

        AvatarAdapter adapter = new AvatarAdapter(getActivity(), dataStore.getAvatars(), new AvatarAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(Avatar avatar) {
                Log.d(logTag, "onItemClick: " + avatar.name);

                // The sub-profile is changed and stored back before the edit screen refreshes, so
                // that refresh reads the new avatar path and url.
                SubProfile selectedSubProfile = dataStore.getSelectedSubProfile();
                selectedSubProfile.avatarPath = avatar.path;
                selectedSubProfile.avatarUrl = avatar.url;
                dataStore.setSelectedSubProfile(selectedSubProfile);

                // The tag is the edit screen's full class name. That screen is refreshed before
                // goBack, so it already shows the new avatar once this screen is left.
                BaseFragment subProfileEditFr = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentByTag("tv.galderel.vod.fragments.menu.myAccount.mySettings.SubProfileEditFr");
                subProfileEditFr.refresh();

                ScreenMgr.getInstance().goBack();

                return false;
            }
        });
        commonList.setAdapter(adapter);

        // Ends the busy state that the edit screen set before loading the avatars. While it is
        // set, click handlers that check isLoading ignore taps.
        ScreenMgr.getInstance().hideLoading();
    }
}
