/*
 * Shows the start screen: the tenant logo and five buttons for login, sign up, listen live, watch
 * live and skip. Each button is made the same way: its RelativeLayout slot is cleared, the
 * no-decoration template is inflated into it, and Helper.setupMaterialItem styles it with a
 * translated, upper-cased label and a click listener. Login, sign up and skip switch screens
 * through ScreenMgr. Listen live plays the video of the current session info and watch live that
 * of the last session, but both slots are hidden once setup finishes. The DataStore cached in
 * onCreate supplies labels and sessions.
 */
package tv.galderel.vod.fragments.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.models.api.SessionInfo;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

public class StartupFr extends BaseFragment {

    private static final String TAG = StartupFr.class.getSimpleName();

    private LinearLayout container;

    /**
     * Set in onCreate and read by onViewCreated and the live-button listeners, which therefore
     * need onCreate to have run first.
     */
    private DataStore dataStore;

    private ImageView logo;

    /**
     * Factory that runs BaseFragment's initialize before returning; use it instead of the
     * constructor.
     */
    public static StartupFr newInstance() {
        StartupFr fragment = new StartupFr();
        fragment.initialize();

        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
        Log.d(TAG, "onCreateView");
        // attachToRoot is false; the fragment framework attaches the returned view.
        View view = inflater.inflate(R.layout.layout_start, container, false);

        Helper.setupRootView(view);

        return view;
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");

        // Refreshes the screen manager each time this screen comes back to the foreground.
        ScreenMgr.getInstance().refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Log.d(TAG, "onViewCreated");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TenantMgr tenantMgr = TenantMgr.getInstance();

        // Display application logo
        logo = view.findViewById(R.id.imgStartLogo);

        // With no tenant the logo keeps the layout's default.
        if (tenantMgr.getTenant() != null) {
            ImageLoader.load(logo, tenantMgr.getTenant().logoLrg);
        }

        container = view.findViewById(R.id.llStartContainer);
        // Turns off touch splitting, so two buttons cannot react to one multi-finger touch.
        container.setMotionEventSplittingEnabled(false);

        // Login button
        RelativeLayout rlBtnLogin = view.findViewById(R.id.rlBtnLogin);
        // Emptying the slot first means rebuilding the view never leaves two buttons in it.
        rlBtnLogin.removeAllViews();

        // With attachToRoot true, inflate returns rlBtnLogin itself, so the item is built on the
        // slot that holds the template.
        RelativeLayout loginBtnLayout = (RelativeLayout) inflater.inflate(R.layout.tmpl_button_no_deco, rlBtnLogin, true);
        Helper.setupMaterialItem(
                getActivity(),
                new MaterialItem(
                        loginBtnLayout,
                        MaterialViewType.BUTTON_BACK_STROKE_ROUND,
                        dataStore.translateString("_LOGIN_").toUpperCase(),
                        "",
                        false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Show login screen
                                ScreenMgr.getInstance().showScreen(ScreenMgr.Type.LOGIN, null, false);
                            }
                        }
                )
        );

        // Register button
        RelativeLayout rlBtnRegister = view.findViewById(R.id.rlBtnRegister);
        rlBtnRegister.removeAllViews();

        RelativeLayout registerBtnLayout = (RelativeLayout) inflater.inflate(R.layout.tmpl_button_no_deco, rlBtnRegister, true);
        Helper.setupMaterialItem(
                getActivity(),
                new MaterialItem(
                        registerBtnLayout,
                        MaterialViewType.BUTTON_BACK_STROKE_ROUND,
                        dataStore.translateString("_SIGNUP_").toUpperCase(),
                        "",
                        false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Show register screen
                                ScreenMgr.getInstance().showScreen(ScreenMgr.Type.SIGNUP, null, false);
                            }
                        }
                )
        );

        // Listen Live button
        RelativeLayout rlBtnListenLive = view.findViewById(R.id.rlBtnListenLive);
        rlBtnListenLive.removeAllViews();

        RelativeLayout listenLiveBtnLayout = (RelativeLayout) inflater.inflate(R.layout.tmpl_button_no_deco, rlBtnListenLive, true);
        Helper.setupMaterialItem(
                getActivity(),
                new MaterialItem(
                        listenLiveBtnLayout,
                        MaterialViewType.BUTTON_BACK_STROKE_ROUND,
                        dataStore.translateString("_listen_live_").toUpperCase(),
                        "",
                        false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uses the current session info; when Helper.isNullOrEmpty reports
                                // it empty, the tap does nothing.
                                SessionInfo sessionInfo = dataStore.getSessionInfo();
                                if (Helper.isNullOrEmpty(sessionInfo) == false) {
                                    Helper.playVideo(sessionInfo.assetVideo, getActivity());
                                }
                            }
                        }
                )
        );

        // Watch Live button
        RelativeLayout rlBtnWatchLive = view.findViewById(R.id.rlBtnWatchLive);
        rlBtnWatchLive.removeAllViews();

        RelativeLayout watchLiveBtnLayout = (RelativeLayout) inflater.inflate(R.layout.tmpl_button_no_deco, rlBtnWatchLive, true);
        Helper.setupMaterialItem(
                getActivity(),
                new MaterialItem(
                        watchLiveBtnLayout,
                        MaterialViewType.BUTTON_ACCENT_NO_DECO_ROUND,
                        dataStore.translateString("_watch_live_").toUpperCase(),
                        "",
                        false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same guard as listen live, but the source is the last session
                                // instead of the current session info.
                                SessionInfo sessionInfo = dataStore.getLastSession();
                                if (Helper.isNullOrEmpty(sessionInfo) == false) {
                                    Helper.playVideo(sessionInfo.assetVideo, getActivity());
                                }
                            }
                        }
                )
        );

        // Skip button
        RelativeLayout rlBtnSkip = view.findViewById(R.id.rlBtnSkip);
        rlBtnSkip.removeAllViews();

        RelativeLayout skipBtnLayout = (RelativeLayout) inflater.inflate(R.layout.tmpl_button_no_deco, rlBtnSkip, true);
        Helper.setupMaterialItem(
                getActivity(),
                new MaterialItem(
                        skipBtnLayout,
                        MaterialViewType.BUTTON_BACK_STROKE_ROUND,
                        dataStore.translateString("_skip_").toUpperCase(),
                        "",
                        false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Show home screen
                                ScreenMgr.getInstance().showScreen(ScreenMgr.Type.HOME, null, false);
                            }
                        }
                )
        );

        // Both live buttons are built with listeners and then hidden, so their listeners only fire
        // if something else makes the slots visible again.
        rlBtnListenLive.setVisibility(View.GONE);
        rlBtnWatchLive.setVisibility(View.GONE);
    }
}
