/*
 * Splash screen that shows a loading spinner and the tenant logo, then decides where the app goes
 * next. Without a connection it enters the app if a saved user tenant config exists, or shows an
 * offline error that closes the activity. With a connection it downloads tenants, and the
 * completion callback matches the saved country and partner ids against the downloaded list. It
 * then sets the selected country and partner on the shared TenantMgr singleton and either proceeds
 * into the app, raises a dialog, or opens the countries screen. The activity field is captured in
 * onViewCreated, and all later listeners and the download callback use it.
 */
package tv.galderel.vod.fragments.splash;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import tv.galderel.vod.R;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.models.tenant.Country;
import tv.galderel.vod.data.models.tenant.DownloadResult;
import tv.galderel.vod.data.models.tenant.Partner;
import tv.galderel.vod.data.models.tenant.UserTenantConfig;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Connectivity;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

public class SplashFr extends BaseFragment {

    private static final String TAG = SplashFr.class.getSimpleName();
    /**
     * Set in onViewCreated and read by the dialog listeners and the download callback, which run
     * after the view is set up.
     */
    private FragmentActivity activity;
    private ImageView signupLogo;
    /**
     * Fetched in onCreate, so it is ready before onViewCreated reads the tenant logo and
     * translated strings.
     */
    private TenantMgr tenantMgr;

    public static SplashFr newInstance() {
        return new SplashFr();
    }

    @Override
    public void constructLayout() {
        Log.d(TAG, "constructLayout");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tenantMgr = TenantMgr.getInstance();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.layout_splash, container, false);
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
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");

        activity = getActivity();

        final ImageView imgSpinner = (ImageView) view.findViewById(R.id.imgSpinner);
        // The drawable target lets Glide play the spinner resource if it is animated.
        final GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imgSpinner);

        Glide.with(this).load(R.drawable.spiner).into(imageViewTarget);

        constructLayout();

        // The cast mini controller lives in the activity layout, not this fragment's view, so it
        // is looked up on the activity and hidden when the service's cast config is disabled.
        if (DeodServiceClient.getInstance().getService().getCastConfig().disabled)
            ((RelativeLayout) getActivity().findViewById(R.id.rlCastMiniController)).setVisibility(View.GONE);

        signupLogo = (ImageView) view.findViewById(R.id.imgSignupLogo);
        // The logo view may be absent from the layout and no tenant may be loaded yet, and either
        // case skips loading the logo.
        if (null != signupLogo) {
            if (null != tenantMgr.getTenant())
                ImageLoader.load(signupLogo, tenantMgr
                        .getTenant().logoLrg);
        }


        if (!Connectivity.isConnected(activity)) {
            Log.d(TAG, "No internet connection."); 

            // Offline, a saved user tenant config is enough to enter the app; without one there is
            // nothing to show, so an error dialog is raised instead.
            if (null != TenantMgr.getInstance().getUserTenantConfig()) {
                Helper.proceedToApp(activity);
            } else {
                final CustomAlertDialog dialog = new CustomAlertDialog(activity);
                dialog.setTitle(tenantMgr.translateString("_Error_"));
                dialog.setMessage("The internet connection appears to be offline.");
                dialog.setPositiveButtonText(tenantMgr.translateString("_Ok_"));
                final Dialog alert = dialog.getDialog();

                // OK dismisses the dialog, finishes the activity and then asks ScreenMgr for the
                // login screen.
                dialog.setPositiveButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                        activity.finish();
                        ScreenMgr.getInstance().showScreen(ScreenMgr.Type.LOGIN, null, false);
                    }
                });

                alert.show();
            }

        } else {
            tenantMgr = TenantMgr.getInstance();
            // Each branch in this callback ends in one outcome: an error dialog on a failed
            // download, proceeding to the app, a partner dialog, or the countries screen.
            tenantMgr.downloadTenants(new TenantMgr.OnTaskCompleted() {
                @Override
                public void onTaskCompleted(DownloadResult result) {
                    UserTenantConfig userTenantConfig = tenantMgr.getUserTenantConfig();
                    boolean countryExists = false;
                    boolean partnerExists = false;
                    boolean dataChangedOnServer = false;

                    // A failed download only shows the result's message, with true passed as the
                    // third argument, and no country or partner is selected.
                    if (!result.success) {
                        Log.e(TAG, "An error occured while downloading tenants.json");
                        Helper.showErrorDialog(activity, result.message, true);

                    } else if (null != userTenantConfig && null != userTenantConfig.country && null != userTenantConfig.partner) {

                        // With a complete saved config, the downloaded countries are scanned by
                        // id, and a match becomes the selected country. A different name for the
                        // same id marks the data as changed.
                        for (Country c : tenantMgr.getCountries()) {
                            if (c.id == userTenantConfig.country.id) {
                                tenantMgr.setSelectedCountry(c);
                                countryExists = true;
                                Log.d(TAG, "Country found with given id");

                                // Country found with given id on server
                                if (!c.name.contentEquals(userTenantConfig.country.name)) {
                                    dataChangedOnServer = true;
                                    Log.d(TAG, "Country names did not match");
                                }

                                // Within the matched country, the first partner with the saved id
                                // is selected and the loop stops. Differences in name, url or
                                // status are only logged here.
                                for (Partner p : c.partners) {
                                    if (p.id == userTenantConfig.partner.id) {
                                        tenantMgr.setSelectedPartner(p);
                                        partnerExists = true;
                                        // Any partner match sets this flag, so a found partner
                                        // always leads to saving the config below.
                                        dataChangedOnServer = true;
                                        Log.d(TAG, "Tenant found with given id");

                                        if (!p.name.contentEquals(userTenantConfig.partner.name)) {
                                            Log.d(TAG, "Partner names did not match");
                                        }

                                        if (!p.url.contentEquals(userTenantConfig.partner.url)) {
                                            Log.d(TAG, "Partner url did not match");
                                        }

                                        if (p.status.contentEquals("Active")) {
                                            Log.d(TAG, "Partner is active");
                                        }

                                        break;
                                    }
                                }
                            }
                        }

                        if (!countryExists)
                            Log.d(TAG, "Country does not exist");

                        // When no saved partner matched, a download holding exactly one country
                        // with exactly one partner selects and saves that pair without asking. For
                        // example, one country with two partners falls through to the dialog
                        // instead.
                        if (!partnerExists) {
                            if (tenantMgr.getCountries().size() == 1 && tenantMgr.getCountries().get(0).partners.size() == 1) {
                                tenantMgr.setSelectedCountry(tenantMgr.getCountries().get(0));
                                tenantMgr.setSelectedPartner(tenantMgr.getCountries().get(0).partners.get(0));
                                tenantMgr.saveUserTenantConfig();
                                Helper.proceedToApp(activity);
                                return;

                            } else {
                                Log.d(TAG, "Partner does not exist. Partner selection will be forced.");

                                // This dialog only leads to the countries screen, and touches
                                // outside it do not cancel it.
                                final CustomAlertDialog dialog = new CustomAlertDialog(activity);
                                dialog.setTitle(tenantMgr.translateString("_msg_title_partner_unavailable_"));
                                dialog.setMessage(tenantMgr.translateString("_msg_partner_selection_required_"));
                                dialog.setPositiveButtonText(tenantMgr.translateString("_Ok_"));

                                final Dialog alert = dialog.getDialog();
                                alert.setCanceledOnTouchOutside(false);
                                final int padding = (int) activity.getResources().getDimension(R.dimen.stdPadding3X);
                                final LinearLayout dialogLayout = (LinearLayout) dialog.getDialog().findViewById(R.id.llDialog);
                                dialogLayout.setPadding(padding, 0, padding, 0);

                                alert.setCanceledOnTouchOutside(false);
                                // Back also dismisses the dialog and opens the countries screen.
                                // Returning true consumes every key, so no key closes the dialog
                                // by default.
                                alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                                            alert.dismiss();
                                            ScreenMgr.getInstance().showScreen(ScreenMgr.Type.COUNTRIES, null, false);
                                        }
                                        return true;
                                    }
                                });

                                dialog.setPositiveButtonListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();  
                                        ScreenMgr.getInstance().showScreen(ScreenMgr.Type.COUNTRIES, null, false);  
                                    }
                                });

                                alert.show();
                                // Returning here keeps the status check below from running while
                                // the user picks a partner.
                                return;
                            }
                        }

                        if (dataChangedOnServer) {
                            // The config is read back after saving, so the status check below
                            // works on the stored partner.
                            tenantMgr.saveUserTenantConfig();

                            userTenantConfig = tenantMgr.getUserTenantConfig();
                        }

                        // A partner whose status is not exactly "Active" gets a yes/no dialog: No
                        // or Back enters the app with the current partner, and Yes opens the
                        // countries screen.
                        if (!userTenantConfig.partner.status.contentEquals("Active")) {
                            Log.d(TAG, "Partner is not active anymore. Partner selection will not be forced.");

                            final CustomAlertDialog dialog = new CustomAlertDialog(activity);
                            dialog.setTitle(tenantMgr.translateString("_msg_title_partner_unavailable_"));
                            dialog.setMessage(tenantMgr.translateString("_msg_partner_unavailable_"));
                            dialog.setNegativeButtonText(tenantMgr.translateString("_No_"));
                            dialog.setPositiveButtonText(tenantMgr.translateString("_Yes_"));

                            final Dialog alert = dialog.getDialog();
                            alert.setCanceledOnTouchOutside(false);
                            final int padding = (int) activity.getResources().getDimension(R.dimen.stdPadding3X);
                            final LinearLayout dialogLayout = (LinearLayout) dialog.getDialog().findViewById(R.id.llDialog);
                            dialogLayout.setPadding(padding, padding, padding, padding);
                            alert.setCanceledOnTouchOutside(false);
                            dialog.setNegativeButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss(); 

                                    Helper.proceedToApp(activity);
                                }
                            });

                            alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                                        alert.dismiss();
                                        Helper.proceedToApp(activity);
                                    }
                                    return true;
                                }
                            });

                            dialog.setPositiveButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();  
                                    ScreenMgr.getInstance().showScreen(ScreenMgr.Type.COUNTRIES, null, false);  
                                }
                            });

                            alert.show();

                        } else {
                            Helper.proceedToApp(activity);
                        }

                    } else {
                        // Without a complete saved config, a single country with a single partner
                        // is picked and saved automatically. Any other count sends the user to the
                        // countries screen.
                        if (tenantMgr.getCountries().size() == 1 && tenantMgr.getCountries().get(0).partners.size() == 1) {
                            tenantMgr.setSelectedCountry(tenantMgr.getCountries().get(0));
                            tenantMgr.setSelectedPartner(tenantMgr.getCountries().get(0).partners.get(0));
                            tenantMgr.saveUserTenantConfig();
                            Helper.proceedToApp(activity);

                        } else {

                            // The screen switch is posted 1000 ms later on the Looper of the
                            // thread that runs this callback.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ScreenMgr.getInstance().showScreen(ScreenMgr.Type.COUNTRIES, null, false);
                                }
                            }, 1000);
                        }
                    }
                }
            });
        }
    }
}
