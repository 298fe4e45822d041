/*
 * Shows the user's payment history below a titled header. onCreateView adds a translated
 * empty-state message when DataStore reports zero transactions. onViewCreated sets the title from
 * the "payment-history" nav entry. When the count is above zero, it hands a PaymentHistoryAdapter
 * to AccountMgr, which renders it into contentLayout. The adapter is built once per fragment
 * instance from the transaction count and the transaction list.
 */
package tv.galderel.vod.fragments.menu.myAccount.myStuff;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvPaymentHistory.PaymentHistoryAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.utilities.Helper;

public class PaymentHistoryFr extends BaseFragment {

    // Constants
    private static final String TAG = PaymentHistoryFr.class.getSimpleName();

    // Variables
    DataStore dataStore;
    LinearLayout contentLayout;

    /**
     * Kept on the fragment, so a later view recreation reuses the adapter and the count and list
     * it was given at first.
     */
    PaymentHistoryAdapter paymentHistoryAdapter;

    /*------------------------------------------------------------------------------------------------------*
     *------------------------------------------- CONSTRUCTOR ----------------------------------------------*
     *------------------------------------------------------------------------------------------------------*/

    public static PaymentHistoryFr newInstance() {
        return new PaymentHistoryFr();
    }


    /*------------------------------------------------------------------------------------------------------*
     *--------------------------------------------- OVERRIDDEN -----------------------------------------------*
     *------------------------------------------------------------------------------------------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.layout_my_acc_payment_history, container, false);
        Helper.setupRootView(rootView);
        contentLayout = (LinearLayout)rootView.findViewById(R.id.llContainer);

        // Disables split touch dispatch on the container so two children cannot take touches at
        // the same time.
        contentLayout.setMotionEventSplittingEnabled(false);

        //  Show No transactions found message if no transaction data
        if (dataStore.getTransactionCount() == 0) {
            // Inflated against the container only for layout parameters and not attached to it; it
            // is added to contentLayout instead.
            TextViewBody emptyMessage = (TextViewBody)inflater.inflate(R.layout.tmpl_text_view_body, container, false);
            emptyMessage.setText(dataStore.translateString("_msg_payments_no_item_"));
            emptyMessage.setFont(getActivity(), "MONTSERRAT_SEMI_BOLD");
            // The dimension resource is returned as a float and truncated to whole pixels, and the
            // same padding is applied on all four sides.
            int padding = (int)getActivity().getResources().getDimension(R.dimen.stdPadding4X);
            emptyMessage.setPadding(padding, padding, padding, padding);
            contentLayout.addView(emptyMessage);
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        // Screen Title
        String screenTitle = dataStore.findNameByTypeAndSlug("nav", "link", "payment-history");

        // Title Bar
        screenTitle = screenTitle.toUpperCase();
        Helper.setupHeader(getActivity(), view, screenTitle, new Menu.Icon[]{Menu.Icon.IC_BACK});

        // The count is checked with > 0 here and with == 0 in onCreateView, so exactly one of the
        // message or the list is added for any non-negative count.
        if (dataStore.getTransactionCount() > 0) {
            // Add Payment History
            if (paymentHistoryAdapter == null) {
                paymentHistoryAdapter = new PaymentHistoryAdapter(getActivity(), dataStore.getTransactionCount(), dataStore.getTransactions());
            }
            // Rendering goes through AccountMgr, which receives the container and the adapter.
            AccountMgr.getInstance().showPaymentHistory(getActivity(), contentLayout, paymentHistoryAdapter);
        }
    }
}
