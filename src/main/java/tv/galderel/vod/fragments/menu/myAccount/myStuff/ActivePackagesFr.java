/*
 * Shows the account's active subscriptions, or a message when there are none. onCreateView always
 * adds the recycler template, and if DataStore holds no subscriptions it also adds a translated,
 * padded text line to the container. onViewCreated sets up the list and its adapter only when
 * there is at least one subscription. The two methods check the size of the same DataStore list
 * separately, so they agree only if the list does not change between the two calls.
 */
package tv.galderel.vod.fragments.menu.myAccount.myStuff;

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
import tv.galderel.vod.components.rvSubscription.SubscriptionAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Subscription;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.utilities.Helper;

/**
 * Fragment with no state of its own beyond its views; what it shows depends only on the
 * subscription list in DataStore.
 */
public class ActivePackagesFr extends BaseFragment {

    // TAG
    private static final String TAG = ActivePackagesFr.class.getSimpleName();

    public static ActivePackagesFr newInstance() {
        return new ActivePackagesFr();
    }

    // Initial Data
    private DataStore dataStore;

    // UI
    private RecyclerView recyclerView;
    private LinearLayout containerLayout;

    // Create Fr
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        dataStore = DataStore.getInstance();
    }

    // Create View
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.layout_my_acc_active_packs, container, false);
        Helper.setupRootView(rootView);

        containerLayout = rootView.findViewById(R.id.llContainer);
        containerLayout.setMotionEventSplittingEnabled(false);

        // The template is added even when there are no subscriptions; in that case its list never
        // gets an adapter and shows no rows.
        View recyclerTemplate = inflater.inflate(R.layout.tmpl_rv_common, null);
        containerLayout.addView(recyclerTemplate);

        // Example: zero subscriptions give only the message, while three subscriptions give a list
        // of three rows and no message.
        if (dataStore.getSubscriptions().size() == 0) {
            // The container only supplies layout params here; attachToRoot is false, and the text
            // is added to containerLayout instead.
            TextViewBody textViewBody = (TextViewBody) inflater.inflate(
                    R.layout.tmpl_text_view_body, container, false);
            textViewBody.setText(dataStore.translateString("_msg_activepackages_no_item_"));
            textViewBody.setFont(getActivity(),
                    "MONTSERRAT_SEMI_BOLD");
            // getDimension returns pixels as a float; the cast drops the fraction, and the same
            // padding is set on all four sides.
            int padding = (int) getActivity().getResources().getDimension(R.dimen.stdPadding4X);
            textViewBody.setPadding(padding, padding, padding, padding);
            containerLayout.addView(textViewBody);
        }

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

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");

        // Set Header
        String headerText = dataStore.findNameByTypeAndSlug("nav", "link", "active-packages").toUpperCase();
        Helper.setupHeader(getActivity(), view, headerText,
                new Menu.Icon[]{Menu.Icon.IC_BACK});

        // This mirrors the empty check in onCreateView, so the list is configured only when the
        // message was not added.
        if (dataStore.getSubscriptions().size() > 0) {
            recyclerView = view.findViewById(R.id.rvCommon);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setMotionEventSplittingEnabled(false);
            recyclerView.setFocusable(false);
            Helper.setupRecyclerView(getActivity(), recyclerView);

            Log.d(TAG, "subscription size: " + dataStore.getSubscriptions().size());

            SubscriptionAdapter subscriptionAdapter = new SubscriptionAdapter(getActivity(),
                    dataStore.getSubscriptions(), new SubscriptionAdapter.OnItemClickListener() {
                @Override
                public boolean onItemClick(Subscription subscription) {
                    Log.d(TAG, "onItemClick: " + subscription.assetName);
                    return false;
                }
            });
            recyclerView.setAdapter(subscriptionAdapter);
        }
    }
}
