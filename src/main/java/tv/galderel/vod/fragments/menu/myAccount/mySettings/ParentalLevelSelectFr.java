/*
 * Shows the ratings held in DataStore as a vertical list and stores the one the user picks as the
 * parental rating code. onCreate fetches the DataStore singleton, onCreateView inflates the
 * layout, and onViewCreated builds the header with a close icon, the list and its click handler. A
 * pick writes the code only when it differs from the stored one, then refreshes the fragment
 * registered under the SubProfileParentalControlFr tag; either way ScreenMgr then goes back one
 * screen.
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
import tv.galderel.vod.components.rvParentalLevels.ParentalLevelAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Rating;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

public class ParentalLevelSelectFr extends BaseFragment {

    private static final String TAG = ParentalLevelSelectFr.class.getSimpleName();

    LinearLayout container;
    DataStore dataStore;

    public static ParentalLevelSelectFr newInstance() {
        return new ParentalLevelSelectFr();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Kept in a field because onViewCreated and the click handler both read it, and the
        // fragment lifecycle runs onCreate before either of them.
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.layout_my_acc_parental_select, container, false);
        Helper.setupRootView(view);

        this.container = (LinearLayout)view.findViewById(R.id.llContainer);
        // With splitting off, once one child is being touched, a second finger on another child is
        // not delivered to that child as a separate press.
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

        String title = dataStore.translateString("_Parental_Levels_").toUpperCase();
        Menu.Icon[] navMenu = new Menu.Icon[1];
        navMenu[0] = Menu.Icon.IC_CLOSE;

        Helper.setupHeader(getActivity(), view, title, navMenu);

        RecyclerView rvParentalLevels = (RecyclerView) view.findViewById(R.id.rvParentalLevels);
        // Declares that the list's own size does not depend on its items, so item changes need no
        // relayout of the RecyclerView itself.
        rvParentalLevels.setHasFixedSize(true);
        rvParentalLevels.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        Helper.setupRecyclerView(getActivity(), rvParentalLevels);

        rvParentalLevels.setAdapter(new ParentalLevelAdapter(getActivity(), dataStore.getRatings(), new ParentalLevelAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(Rating item) {
                Log.d(TAG, "onItemClick: " + item.code );

                // Picking the level that is already stored skips both the write and the refresh;
                // the screen still closes below.
                if (!item.code.equals(dataStore.getParentalRatingCode())) {
                    dataStore.setParentalRatingCode(item.code);

                    // The tag is a full class name, so this finds the parental control fragment
                    // only if it was added under exactly that string.
                    BaseFragment fr =(BaseFragment) getActivity().getSupportFragmentManager().findFragmentByTag("tv.galderel.vod.fragments.menu.myAccount.mySettings.SubProfileParentalControlFr");
                    fr.refresh();
                }

                ScreenMgr.getInstance().goBack();
                return false;
            }
        }));

        ScreenMgr.getInstance().hideLoading();
    }

}
