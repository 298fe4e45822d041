/*
 * Shows a confirmation screen after account activation: a header with a close icon, a translated
 * message and one accent button that switches to the login screen. onCreate fetches the DataStore,
 * and onCreateView inflates the layout and keeps its llContainer. onViewCreated then fills in the
 * texts and the button and calls adjustLayout. adjustLayout reads the orientation from DisplayMgr
 * and sizes that container, so it relies on onCreateView having run first. onResume asks ScreenMgr
 * to refresh each time the screen returns.
 */
package tv.galderel.vod.fragments.account;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Helper;

/*
 * Confirmation page shown to user after they activate their account.
 */
public class AccountActivatedFr extends BaseFragment {

    //region ---------- Variables ---------------------------------------------------------------
    private  static final String logTag = AccountActivatedFr.class.getSimpleName();
    private DataStore dataStore;
    /**
     * Root content layout, set in onCreateView and resized by adjustLayout. It is null until the
     * view exists.
     */
    private LinearLayout container;

    public static AccountActivatedFr newInstance() {
        AccountActivatedFr fr = new AccountActivatedFr();
        fr.initialize();
        return fr;
    }

    // stretches fragment to full size in portrait, else limits it to the maximum width
    @Override
    public void adjustLayout() {
        FrameLayout.LayoutParams params;

        // Portrait fills the frame from the top. Any other orientation value, landscape included,
        // takes the else branch.
        if (DisplayMgr.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.TOP;
            container.setLayoutParams(params);
        } else {
            // Outside portrait the content is capped at DisplayMgr's maximum width and
            // centred horizontally.
            params = new FrameLayout.LayoutParams(DisplayMgr.getInstance().getContentWidth(), FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            container.setLayoutParams(params);
        }
    }
    //endregion----------------------------------------------------------------------------------

    //region ---------- Lifecycle ---------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(logTag, "onCreateView");
        View view = inflater.inflate(R.layout.layout_acc_activated, container, false);
        Helper.setupRootView(view);

        this.container = view.findViewById(R.id.llContainer);
        // Stops a touch from being split across two children, so separate fingers can't press two
        // views at once.
        this.container.setMotionEventSplittingEnabled(false);

        return view;
    }

    @Override
    public void onDetach() {
        Log.d(logTag, "onDetach");
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");

        // close bottom tab menu if it is open
        ScreenMgr.getInstance().refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(logTag, "onViewCreated");

        // menu
        String title = dataStore.translateString("_msg_title_account_activated_");
        // Upper-casing follows the device's default locale.
        title = title.toUpperCase();
        Helper.setupHeader(getActivity(), view, title, new Menu.Icon[]{Menu.Icon.IC_CLOSE});

        // account activated msg
        TextViewBody activationMessage = view.findViewById(R.id.txtActivatedMsg);
        activationMessage.setText(DataStore.getInstance().translateString("_msg_Account_Activated_"));

        // proceed to login button
        RelativeLayout tmplRlLoginButton = view.findViewById(R.id.tmplRlButton);
        // The button reuses the tmplRlButton template from the layout. Its label is the translated
        // proceed text, and its click handler is supplied here.
        MaterialItem btn = new MaterialItem(tmplRlLoginButton, MaterialViewType.BUTTON_ACCENT, dataStore.translateString("_msg_linktext_proceed_to_login_"), "", false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // changing screens here:
                ScreenMgr.getInstance().showScreen(ScreenMgr.Type.LOGIN,null, true);
            }});

        Helper.setupMaterialItem(getActivity(), btn);
        // Runs after onCreateView has found the container, so the width rule applies as soon as
        // the view appears.
        adjustLayout();
    }
    //endregion---------------------------------------------------------------------------------
}
