/*
 * Keeps one stack of screens for a single container of one activity. showScreen turns a Type into
 * a new fragment, adds it over the screens already shown and records it in history, and goBack
 * removes the top one. Each Type carries an overlay flag: overlays join the history but never
 * become currentScreen, so currentScreen follows only full screens. The constructor publishes
 * itself as the static instance that getInstance and getReloadScreen read, so it must run before
 * either is used. Besides navigation it holds flags the screens share: a loading flag that blocks
 * repeated taps, offline mode and the reload state read by NavAssetMgr.
 */
package tv.galderel.vod.fragments;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.ArrayList;

import tv.galderel.vod.data.models.WebViewData;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.fragments.account.AccountActivatedFr;
import tv.galderel.vod.fragments.asset.EpisodeAssetFr;
import tv.galderel.vod.fragments.asset.MovieAssetFr;
import tv.galderel.vod.fragments.asset.MusicAssetFr;
import tv.galderel.vod.fragments.asset.SeasonEpisodesAssetFr;
import tv.galderel.vod.fragments.asset.ShowAssetFr;
import tv.galderel.vod.fragments.account.ActivationFr;
import tv.galderel.vod.fragments.account.ForgotPassFr;
import tv.galderel.vod.fragments.account.LoginFr;
import tv.galderel.vod.fragments.account.ResetPassFr;
import tv.galderel.vod.fragments.account.ResetPassSuccessFr;
import tv.galderel.vod.fragments.account.SignupFr;
import tv.galderel.vod.fragments.account.StartupFr;
import tv.galderel.vod.fragments.menu.setup.LanguageSettingsFr;
import tv.galderel.vod.fragments.menu.setup.SetupFr;
import tv.galderel.vod.fragments.menu.myAccount.myProfile.ChangePasswordFr;
import tv.galderel.vod.fragments.menu.myAccount.myProfile.EditProfileFr;
import tv.galderel.vod.fragments.menu.myAccount.mySettings.AvatarSelectFr;
import tv.galderel.vod.fragments.menu.myAccount.mySettings.DeviceRenameFr;
import tv.galderel.vod.fragments.menu.myAccount.mySettings.DevicesFr;
import tv.galderel.vod.fragments.menu.myAccount.mySettings.ParentalLevelSelectFr;
import tv.galderel.vod.fragments.menu.myAccount.mySettings.PaymentMethodFr;
import tv.galderel.vod.fragments.menu.myAccount.mySettings.SubProfileEditFr;
import tv.galderel.vod.fragments.menu.myAccount.mySettings.SubProfileParentalControlFr;
import tv.galderel.vod.fragments.menu.myAccount.mySettings.SubProfilesFr;
import tv.galderel.vod.fragments.menu.myAccount.myStuff.ActivePackagesFr;
import tv.galderel.vod.fragments.menu.myAccount.myStuff.OperatorDataFr;
import tv.galderel.vod.fragments.menu.myAccount.myStuff.PaymentHistoryFr;
import tv.galderel.vod.fragments.menu.myAccount.myLibrary.AddToMyPlaylistFr;
import tv.galderel.vod.fragments.menu.myAccount.myLibrary.MyLibraryFr;
import tv.galderel.vod.fragments.menu.myAccount.myLibrary.MyRecordingsFr;
import tv.galderel.vod.fragments.menu.myAccount.myStuff.PlaylistFr;
import tv.galderel.vod.fragments.menu.myAccount.myStuff.RentedOwnedFr;
import tv.galderel.vod.fragments.menu.setup.tenantSettings.CountryListFr;
import tv.galderel.vod.fragments.menu.setup.tenantSettings.PartnerListFr;
import tv.galderel.vod.fragments.menu.setup.tenantSettings.TenantSettingsFr;
import tv.galderel.vod.fragments.splash.SplashFr;
import tv.galderel.vod.fragments.splash.WelcomeFr;
import tv.galderel.vod.data.models.api.Genre;
import tv.galderel.vod.fragments.menu.myAccount.mySettings.DownloadSettingsFr;
import tv.galderel.vod.fragments.menu.myAccount.mySettings.SchDownloadEndTimeFr;
import tv.galderel.vod.fragments.menu.myAccount.mySettings.SchDownloadStartTimeFr;
import tv.galderel.vod.fragments.menu.myAccount.myStuff.DownloadsFr;
import tv.galderel.vod.fragments.menu.myAccount.myStuff.DownloadsGenreFilterFr;

/**
 * Shows the screens in the activity's container and keeps their history. Each screen is added on
 * top of the previous one with its class name as tag, so the screens below stay in the
 * FragmentManager. An overlay does not replace the current screen.
 */
public class ScreenMgr {

    private static final String TAG = "ScreenMgr";

    /**
     * Every screen the app can ask for. Types built with true are overlays: they are shown over
     * the current screen and stay out of currentScreen.
     */
    public enum Type {
        SPLASH, WELCOME, STARTUP, HOME, COUNTRIES, COUNTRY_LIST(true), PARTNER_LIST(true), LANGUAGE_SETTINGS,
        SETUP,
        LOGIN, SIGNUP, ACTIVATION, RESEND_ACTIVATION_CODE, WEB_VIEW, ACCOUNT_ACTIVATED, RESET_PASSWORD,
        RESET_PASSWORD_SUCCESS,
        MOVIE_DETAILS, EPISODE_DETAILS, MUSIC_DETAILS, SHOW_DETAILS, SEASON, EPISODES,
        TV_CHANNEL, TV_PROGRAM, TV_GUIDE, TV_NOW_NEXT, TV_COLLECTION, VOD_COLLECTION, VOD_INFO_COLLECTION,
        ADD_TO_MY_PLAYLIST(true), MY_ACC_DOWNLOADS, MY_ACC_DOWNLOADS_GENRE_FILTER(true),
        MY_ACC_PARENTAL_LEVEL_SELECT(true), MY_ACC_SCH_DOWNLOAD_START_TIME(true),
        MY_ACC_SCH_DOWNLOAD_END_TIME(true), MY_ACC_RECORDINGS,
        MY_ACC_EDIT_PROFILE, MY_ACC_CHANGE_PASSWORD, MY_ACC_DEVICES, MY_ACC_DEVICE_RENAME, MY_ACC_SUBPROFILES,
        MY_ACC_SUBPROFILE_EDIT, MY_ACC_PARENTAL_CONTROL, MY_ACC_AVATAR_SELECT(true), MY_ACC_ACTIVE_PACKAGES,
        MY_ACC_OPERATOR_DATA, MY_ACC_PAYMENT_HISTORY, MY_ACC_PAYMENT_METHOD,
        MY_ACC_LIBRARY, MY_ACC_PLAYLIST, MY_ACC_RENTED_OWNED, MY_ACC_DOWNLOAD_SETTINGS;

        /**
         * Fixed per constant. showScreen and goBack read it to decide whether currentScreen moves.
         */
        public final boolean overlay;

        Type() {
            this(false);
        }

        Type(boolean overlay) {
            this.overlay = overlay;
        }
    }

    /** A shown screen: its type and its fragment's tag (the fragment's class name). */
    public static class Screen {
        public final Type type;
        public final String tag;
        /**
         * Kept so that goBack, clearStack and the reload methods can remove or refresh this exact
         * fragment instance rather than look it up by tag.
         */
        final BaseFragment fragment;

        Screen(Type type, BaseFragment fragment) {
            this.type = type;
            this.tag = fragment.getClass().getName();
            this.fragment = fragment;
        }
    }

    /**
     * Static so that fragments and other managers can reach the manager without a reference; the
     * last ScreenMgr constructed wins.
     */
    private static ScreenMgr instance;
    /**
     * Static as well, and reset by each new manager, so a screen from a previous activity is never
     * reported as current.
     */
    private static Screen currentScreen;

    private final FragmentActivity activity;
    private final int containerId;
    /**
     * Top of the stack is the last element. It holds overlays and full screens in the order shown,
     * and it mirrors the fragments added to the container.
     */
    private final ArrayList<Screen> history = new ArrayList<>();
    /**
     * A tap guard, not a visible spinner in the shown code: screens check isLoading before acting
     * and skip the tap while it is true.
     */
    private boolean loading;

    /**
     * containerId is the view the fragments are added to; every transaction here uses it.
     */
    public ScreenMgr(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
        instance = this;
        // A new manager starts with an empty history, so a stale current screen would point at a
        // fragment it does not hold.
        currentScreen = null;
    }

    public static ScreenMgr getInstance() {
        return instance;
    }

    /** The current screen below any overlay; null before the first screen. */
    public static Screen getCurrentScreen() {
        return currentScreen;
    }

    /** The activity the screens are shown in, for the dialogs of calls that end after their screen. */
    public FragmentActivity getActivity() {
        return activity;
    }

    /**
     * Shows the screen of the given type; data is what that screen is built from. With
     * clearHistory the screens shown before are removed, so back cannot reach them.
     */
    public void showScreen(Type type, Object data, boolean clearHistory) {
        // Each case builds the fragment first. The history and the container are touched only
        // after the switch, so a type with no case changes nothing.
        final BaseFragment fragment;
        switch (type) {
            case SPLASH: fragment = SplashFr.newInstance(); break;
            case WELCOME: fragment = WelcomeFr.newInstance(); break;
            case STARTUP: fragment = StartupFr.newInstance(); break;
            case HOME: fragment = HomeFr.newInstance(); break;
            case COUNTRIES: fragment = TenantSettingsFr.newInstance(); break;
            case COUNTRY_LIST: fragment = CountryListFr.newInstance(); break;
            case PARTNER_LIST: fragment = PartnerListFr.newInstance(); break;
            case SETUP: fragment = SetupFr.newInstance(); break;
            case LANGUAGE_SETTINGS: fragment = LanguageSettingsFr.newInstance(); break;
            case LOGIN: fragment = LoginFr.newInstance(); break;
            case SIGNUP: fragment = SignupFr.newInstance(); break;
            case ACTIVATION:
                fragment = ActivationFr.newInstance();
                // The username just signed up with fills the field.
                fragment.getArguments().putString("email", (String) data);
                break;
            case RESEND_ACTIVATION_CODE: fragment = ForgotPassFr.newInstance(); break;
            case ACCOUNT_ACTIVATED: fragment = AccountActivatedFr.newInstance(); break;
            case RESET_PASSWORD: fragment = ResetPassFr.newInstance(); break;
            case RESET_PASSWORD_SUCCESS: fragment = ResetPassSuccessFr.newInstance(); break;
            case WEB_VIEW: fragment = WebViewFr.newInstance((WebViewData) data); break;
            case MY_ACC_EDIT_PROFILE: fragment = EditProfileFr.newInstance(); break;
            case MY_ACC_CHANGE_PASSWORD: fragment = ChangePasswordFr.newInstance(); break;
            case MY_ACC_DEVICES: fragment = DevicesFr.newInstance(); break;
            case MY_ACC_DEVICE_RENAME: fragment = DeviceRenameFr.newInstance(); break;
            case MY_ACC_SUBPROFILES: fragment = SubProfilesFr.newInstance(); break;
            case MY_ACC_SUBPROFILE_EDIT: fragment = SubProfileEditFr.newInstance(); break;
            case MY_ACC_PARENTAL_CONTROL: fragment = SubProfileParentalControlFr.newInstance(); break;
            case MY_ACC_PARENTAL_LEVEL_SELECT: fragment = ParentalLevelSelectFr.newInstance(); break;
            case MY_ACC_AVATAR_SELECT: fragment = AvatarSelectFr.newInstance(); break;
            case MY_ACC_ACTIVE_PACKAGES: fragment = ActivePackagesFr.newInstance(); break;
            case MY_ACC_OPERATOR_DATA: fragment = OperatorDataFr.newInstance(); break;
            case MY_ACC_PAYMENT_HISTORY: fragment = PaymentHistoryFr.newInstance(); break;
            case MY_ACC_PAYMENT_METHOD: fragment = PaymentMethodFr.newInstance(); break;
            case MOVIE_DETAILS: fragment = MovieAssetFr.newInstance(); break;
            case SHOW_DETAILS: fragment = ShowAssetFr.newInstance(); break;
            case MUSIC_DETAILS: fragment = MusicAssetFr.newInstance(); break;
            case EPISODE_DETAILS: fragment = EpisodeAssetFr.newInstance(); break;
            case SEASON:
            // Both types build the same fragment class, so both get the same tag, and the Screen's
            // type is what tells them apart.
            case EPISODES: fragment = SeasonEpisodesAssetFr.newInstance(); break;
            case ADD_TO_MY_PLAYLIST: fragment = AddToMyPlaylistFr.newInstance((Asset) data); break;
            case MY_ACC_LIBRARY: fragment = MyLibraryFr.newInstance(); break;
            case MY_ACC_RECORDINGS: fragment = MyRecordingsFr.newInstance(); break;
            case MY_ACC_PLAYLIST: fragment = PlaylistFr.newInstance(); break;
            case MY_ACC_RENTED_OWNED: fragment = RentedOwnedFr.newInstance(); break;
            case MY_ACC_DOWNLOADS: fragment = DownloadsFr.newInstance(); break;
            // Unchecked cast: the caller must pass an ArrayList of Genre, or the filter screen
            // fails when it reads its list.
            case MY_ACC_DOWNLOADS_GENRE_FILTER: fragment = DownloadsGenreFilterFr.newInstance((ArrayList<Genre>) data); break;
            case MY_ACC_DOWNLOAD_SETTINGS: fragment = DownloadSettingsFr.newInstance(); break;
            case MY_ACC_SCH_DOWNLOAD_START_TIME: fragment = SchDownloadStartTimeFr.newInstance(); break;
            case MY_ACC_SCH_DOWNLOAD_END_TIME: fragment = SchDownloadEndTimeFr.newInstance(); break;
            // TV and VOD collection types, among others, reach here. The call returns after
            // logging, with the history and current screen left as they were.
            default:
                Log.w(TAG, "no screen in this build for " + type);
                return;
        }
        // Cleared only after the new fragment exists, so a type with no case never empties the
        // stack.
        if (clearHistory)
            clearStack();

        final Screen screen = new Screen(type, fragment);
        history.add(screen);
        // Example: showing MY_ACC_AVATAR_SELECT over MY_ACC_SUBPROFILE_EDIT adds it to history,
        // but currentScreen stays on the edit screen.
        if (!type.overlay)
            currentScreen = screen;
        Log.i(TAG, "show " + type);
        // The activity may be finishing or saving its state (SplashFr's offline dialog).
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, screen.tag).commitAllowingStateLoss();
    }

    /** Closes the top screen or overlay; from the last screen the activity closes. */
    public void goBack() {
        // With one screen or none left there is nothing to go back to, so the activity closes and
        // the history is kept as it is.
        if (history.size() <= 1) {
            activity.finish();
            return;
        }
        // Removed from history first, so the loop below searches only the screens that remain.
        final Screen top = history.remove(history.size() - 1);
        activity.getSupportFragmentManager().beginTransaction().remove(top.fragment).commitAllowingStateLoss();
        // Walks down from the new top to the nearest full screen. Example: for [HOME,
        // MY_ACC_DOWNLOADS, MY_ACC_DOWNLOADS_GENRE_FILTER], closing the filter overlay leaves
        // MY_ACC_DOWNLOADS as current. If only overlays remain, currentScreen is left unchanged.
        for (int i = history.size() - 1; i >= 0; i--) {
            if (!history.get(i).type.overlay) {
                currentScreen = history.get(i);
                break;
            }
        }
        // The size is at least one here, because the early return handled a history of one or
        // none.
        Log.i(TAG, "back to " + history.get(history.size() - 1).type);
    }

    /** Removes every screen from the container and the history. */
    public void clearStack() {
        // One transaction per screen, each committed even if the activity has saved its state.
        for (Screen screen : history)
            activity.getSupportFragmentManager().beginTransaction().remove(screen.fragment).commitAllowingStateLoss();
        history.clear();
        currentScreen = null;
    }

    /** A screen that has come up (resumed or built) takes taps again. */
    public void refresh() {
        // Called from each screen's onResume, so a screen coming back into view takes taps again
        // even if an earlier action never cleared the flag.
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Set by a screen before an action, so further taps are ignored until it ends. */
    public void showLoading() {
        // Pairs with isLoading: a click handler returns early while this is set. hideLoading or
        // refresh clears it again.
        loading = true;
    }

    public void hideLoading() {
        loading = false;
    }

    // Offline mode and reloads, read by NavAssetMgr. The app is in offline mode once it was entered
    // without a connection; a screen waiting for fresh data is rebuilt when its asset has loaded.
    private boolean offlineMode;
    /**
     * Set outside the shown code; this class only exposes them and clears them together in
     * clearReloadState.
     */
    private boolean reloadPending;
    private boolean overlayReloadPending;
    /**
     * The screen that should be rebuilt once its data arrives.
     */
    private Screen reloadScreen;

    public boolean isOfflineMode() {
        return offlineMode;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    /**
     * Static, but it reads the instance field, so a ScreenMgr must have been constructed first.
     */
    public static Screen getReloadScreen() {
        return instance.reloadScreen;
    }

    public boolean isReloadPending() {
        return reloadPending;
    }

    public boolean isOverlayReloadPending() {
        return overlayReloadPending;
    }

    /**
     * Resets all three fields in one call, so a finished reload leaves no pending flag behind.
     */
    public void clearReloadState() {
        reloadPending = false;
        overlayReloadPending = false;
        reloadScreen = null;
    }

    /** Builds the current screen again from DataStore. */
    public void reloadScreen() {
        // Refreshes the current full screen, not the top of the history, so an overlay above it is
        // left in place.
        currentScreen.fragment.refresh();
    }

    /** Builds the overlay on top again from DataStore. */
    public void reloadOverlay() {
        // Takes the last history entry whatever its type, so with no overlay shown this refreshes
        // the current screen itself.
        history.get(history.size() - 1).fragment.refresh();
    }
}
