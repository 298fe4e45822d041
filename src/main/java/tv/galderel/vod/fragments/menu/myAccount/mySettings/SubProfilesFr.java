/*
 * Lists the account's sub-profiles in a vertical RecyclerView backed by SubProfileAdapter. The
 * view is built in two steps: onCreateView adds the shared recycler template to the container,
 * then onViewCreated finds the list inside it, configures it and binds the profiles from
 * DataStore. The screen also limits how long the validated password in DataStore stays set,
 * clearing it at both ends of its life.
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
import tv.galderel.vod.components.rvSubProfile.SubProfileAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.utilities.Helper;

/**
 * Fragment that holds no per-instance data besides its views; the profiles are read from DataStore
 * each time the view is created.
 */
public class SubProfilesFr extends BaseFragment {

    private static final String TAG = SubProfilesFr.class.getSimpleName();

    public static SubProfilesFr newInstance() {
        return new SubProfilesFr();
    }

    // Initial data
    DataStore dataStore;

    // Components
    RecyclerView recyclerView;
    LinearLayout containerLayout;

    // Create Fr
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        dataStore = DataStore.getInstance();
        // The validated password is cleared both when this list is created and in onDestroy, so it only
        // lives while this screen exists. The parental control screen sends it with
        // updateParentalControl.
        dataStore.setValidatedPassword(null);
    }

    // Create View
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.layout_my_acc_subprofiles, container, false);
        Helper.setupRootView(rootView);

        containerLayout = rootView.findViewById(R.id.llContainer);
        containerLayout.setMotionEventSplittingEnabled(false);

        // The template is inflated without a parent and then added, so the template's own layout_
        // attributes are dropped and the container's default layout params apply.
        View recyclerTemplate = inflater.inflate(R.layout.tmpl_rv_common, null);
        containerLayout.addView(recyclerTemplate);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dataStore.setValidatedPassword(null);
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

        // Set Header
        String headerText = dataStore.findNameByTypeAndSlug("nav", "link", "sub-profiles").toUpperCase();
        Helper.setupHeader(getActivity(), view, headerText,
                new Menu.Icon[]{Menu.Icon.IC_BACK});

        // rvCommon lives in the template added in onCreateView, so it can only be found here,
        // after that method has run.
        recyclerView = view.findViewById(R.id.rvCommon);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        // Fixed size means adapter changes do not make the list re-measure itself; focus and
        // motion splitting are switched off on the list as on the container.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setMotionEventSplittingEnabled(false);
        recyclerView.setFocusable(false);
        Helper.setupRecyclerView(getActivity(), recyclerView);

        // The adapter gets the list exactly as DataStore returns it; the parental control screen
        // calls refresh on this fragment after saving a profile that is not the current one.
        SubProfileAdapter subProfileAdapter = new SubProfileAdapter(getActivity(),
                dataStore.getSubProfiles());
        recyclerView.setAdapter(subProfileAdapter);
    }
}
