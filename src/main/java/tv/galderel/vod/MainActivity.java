package tv.galderel.vod;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DisplayMgr.getInstance().refresh(this);
        new ScreenMgr(this, R.id.flScreens);
        new TenantMgr(this);
        new ProgressDialogMgr(this);
        new ErrorWarningDialogMgr(this);
        new NavAssetMgr(this);
        new DownloadRulesMgr(this);
        new DeodServiceClient(this, this);
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // A reconnection of the service does not start over.
        if (connected && null == ScreenMgr.getCurrentScreen())
            ScreenMgr.getInstance().showScreen(ScreenMgr.Type.SPLASH, null, false);
    }

    @Override
    public void onBackPressed() {
        ScreenMgr.getInstance().goBack();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMgr.getInstance().refresh(this);
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            if (fragment instanceof BaseFragment)
                ((BaseFragment) fragment).adjustLayout();
    }
}
