/*
 * Shows the screen that confirms a password reset, with a back-icon header, a translated message
 * and a button that opens the login screen. It follows the same lifecycle as the reset form:
 * onCreate caches DataStore, onCreateView inflates the layout and keeps the container, and
 * onViewCreated fills in the content and then calls adjustLayout.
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

public class ResetPassSuccessFr extends BaseFragment {
    /* Final Strings */
    private final static String logTag = ResetPassSuccessFr.class.getSimpleName();

    /* Data */
    private DataStore dataStore;

    /* UI Elements */
    private LinearLayout container;

    /**
     * Creates the fragment and runs BaseFragment's initialize() on it before returning it.
     */
    public static ResetPassSuccessFr newInstance() {
        ResetPassSuccessFr fragment = new ResetPassSuccessFr();
        fragment.initialize();
        return fragment;
    }

    @Override
    public void adjustLayout() {
        // Portrait gets a full-screen container at the top. Other orientations get a centred
        // column of getContentWidth().
        if (DisplayMgr.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams containerLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            containerLP.gravity = Gravity.TOP;
            container.setLayoutParams(containerLP);
        } else {
            FrameLayout.LayoutParams containerLP = new FrameLayout.LayoutParams(DisplayMgr.getInstance().getContentWidth(), FrameLayout.LayoutParams.MATCH_PARENT);
            containerLP.gravity = Gravity.CENTER_HORIZONTAL;
            container.setLayoutParams(containerLP);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");
        // Cached before onViewCreated, which uses it for the title and the button label.
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(logTag, "onCreateView");

        // The parent supplies layout params only; the returned view is attached by the fragment
        // machinery.
        View rootView = inflater.inflate(R.layout.layout_acc_pass_reset_success, container, false);
        Helper.setupRootView(rootView);

        this.container = (LinearLayout) rootView.findViewById(R.id.llContainer);
        // Keeps a touch sequence on a single child of the container.
        this.container.setMotionEventSplittingEnabled(false);

        return rootView;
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
        // Refreshes ScreenMgr each time the screen comes back into view.
        ScreenMgr.getInstance().refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(logTag, "onViewCreated");

        // Toolbar
        String title = dataStore.translateString("_msg_title_Your_Password_Reset_").toUpperCase();
        Menu.Icon[] actionIcons = new Menu.Icon[]{Menu.Icon.IC_BACK};
        Helper.setupHeader(getActivity(), view, title, actionIcons);

        // Labels
        TextViewBody txtPassResetMsg = (TextViewBody) view.findViewById(R.id.txtPassResetMsg);
        txtPassResetMsg.setText(DataStore.getInstance().translateString("_msg_password_reset_"));

        // Login
        RelativeLayout tmplRlLoginButton = (RelativeLayout) view.findViewById(R.id.tmplRlButton);
        MaterialItem btnLoginItem = new MaterialItem(tmplRlLoginButton, MaterialViewType.BUTTON_ACCENT, dataStore.translateString("_msg_linktext_proceed_to_login_"), "", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true as the third argument, whereas the reset form's resend link passes
                // false.
                ScreenMgr.getInstance().showScreen(ScreenMgr.Type.LOGIN, null, true);
            }
        });
        Helper.setupMaterialItem(getActivity(), btnLoginItem);

        // Called after the content is built, using the container stored in onCreateView.
        adjustLayout();
    }
}
