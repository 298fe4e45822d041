/*
 * Shows the payment-method screen: onCreate takes the DataStore singleton, onCreateView inflates
 * its layout and turns off split touches on the container, and onViewCreated only sets up a header
 * with a title and a back icon.
 */
package tv.galderel.vod.fragments.menu.myAccount.mySettings;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.utilities.Helper;

public class PaymentMethodFr extends BaseFragment {

    private static final String TAG = PaymentMethodFr.class.getSimpleName();

    LinearLayout container;
    DataStore dataStore;

    public static PaymentMethodFr newInstance() {
        return new PaymentMethodFr();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Kept for onViewCreated, which reads the header title from it.
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.layout_my_acc_payment_method, container, false);
        Helper.setupRootView(view);

        this.container = (LinearLayout)view.findViewById(R.id.llContainer);
        // Stops a second finger on another child of the container from being handled as a separate
        // touch.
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

        // The title is the name DataStore returns for the three keys nav, link and payment-method,
        // shown in capitals.
        String title = dataStore.findNameByTypeAndSlug("nav", "link","payment-method").toUpperCase();
        Menu.Icon[] navMenu = new Menu.Icon[1];
        // A single back icon, where the selection screens in this folder use a close icon instead.
        navMenu[0] = Menu.Icon.IC_BACK;

        Helper.setupHeader(getActivity(), view, title, navMenu);
    }

}
