/*
 * onCreate sets the layout and collects device details into DataStore. It then loads the saved
 * login and builds the screen, tenant, dialog, navigation and download-rule managers with this
 * activity. The service client comes last. Back presses go to ScreenMgr instead of the default
 * action. A configuration change refreshes the display values and asks each BaseFragment to adjust
 * its layout.
 */
package tv.galderel.vod;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import java.util.Locale;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.DownloadRulesMgr;
import tv.galderel.vod.data.ErrorWarningDialogMgr;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.ProgressDialogMgr;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;

/**
 * The app's activity: holds the screens' container, binds DeodService and shows the splash screen
 * once the service is connected.
 */
public class MainActivity extends FragmentActivity implements DeodServiceClient.OnConnectionListener {

    private DeodServiceClient serviceClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DisplayMgr.getInstance().refresh(this);
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        String appVersion;
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to "N/A" when the package lookup fails.
            appVersion = "N/A";
        }
        // The screen size goes in as width "x" height in pixels, for example "1080x1920".
        DataStore.getInstance().setDeviceInfo(Build.MODEL, Build.VERSION.RELEASE, "Android", Build.BRAND,
                metrics.widthPixels + "x" + metrics.heightPixels, appVersion, Locale.getDefault().toString());
        AuthMgr.getInstance().load(this);
        // The instance is not kept here; later calls reach it through ScreenMgr.getInstance().
        new ScreenMgr(this, R.id.flScreens);
        new TenantMgr(this);
        new ProgressDialogMgr(this);
        new ErrorWarningDialogMgr(this);
        new NavAssetMgr(this);
        new DownloadRulesMgr(this);
        // Created after the managers, including the ScreenMgr that onConnectionChanged uses.
        serviceClient = new DeodServiceClient(this, this);
    }

    @Override
    protected void onDestroy() {
        serviceClient.unbind();
        super.onDestroy();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // A reconnection of the service does not start over.
        if (connected && null == ScreenMgr.getCurrentScreen())
            ScreenMgr.getInstance().showScreen(ScreenMgr.Type.SPLASH, null, false);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so ScreenMgr alone decides what Back does.
        ScreenMgr.getInstance().goBack();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshed before the fragments adjust, so they lay out with the new values; instanceof
        // also skips null entries of the fragment list.
        DisplayMgr.getInstance().refresh(this);
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            if (fragment instanceof BaseFragment)
                ((BaseFragment) fragment).adjustLayout();
    }
}
