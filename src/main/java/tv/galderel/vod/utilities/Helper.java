package tv.galderel.vod.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Arrays;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func5;
import rx.schedulers.Schedulers;
import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.EditTextFormField;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.DeodApiInterface;
import tv.galderel.vod.data.DeodService;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.ApiApplication;
import tv.galderel.vod.data.models.api.ApiConfig;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.api.Rating;
import tv.galderel.vod.data.models.api.ResourceString;
import tv.galderel.vod.data.models.api.SessionInfo;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.mediaplayer.model.MediaProvider;
import tv.galderel.vod.mediaplayer.playback.PlaybackManager;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIColors;
import tv.galderel.vod.uiconfig.UIConfigMgr;

/** Helpers shared by the screens. */
public final class Helper {

    private static final String TAG = Helper.class.getSimpleName();

    private Helper() {
    }

    /** True for null, an empty string and an empty collection. */
    public static boolean isNullOrEmpty(Object o) {
        if (o instanceof CharSequence)
            return ((CharSequence) o).length() == 0;
        if (o instanceof java.util.Collection)
            return ((java.util.Collection<?>) o).isEmpty();
        return null == o;
    }

    /** Applies the configured background colour to a screen's root view. */
    public static void setupRootView(View root) {
        root.setBackgroundColor(UIConfigMgr.getInstance().getColors().backgroundColor);
    }

    /**
     * Fills the header of a screen's layout (tmpl_header): the title, and each icon given; the
     * close icon closes the screen.
     */
    public static void setupHeader(Activity activity, View root, String title, Menu.Icon[] icons) {
        final TextView titleView = root.findViewById(R.id.txtHeaderTitle);
        titleView.setText(title);
        titleView.setTextColor(UIConfigMgr.getInstance().getColors().textColor);
        showHeaderIcon(activity, (ImageView) root.findViewById(R.id.imgHeaderClose), Arrays.asList(icons).contains(Menu.Icon.IC_CLOSE));
        showHeaderIcon(activity, (ImageView) root.findViewById(R.id.imgHeaderBack), Arrays.asList(icons).contains(Menu.Icon.IC_BACK));
    }

    /** A header icon, shown where asked for; a tap goes back as the system Back does. */
    private static void showHeaderIcon(final Activity activity, ImageView icon, boolean shown) {
        icon.setVisibility(shown ? View.VISIBLE : View.GONE);
        tintImage(activity, icon, UIConfigMgr.getInstance().getColors().textColor);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /** A list of rows, a divider between each two. */
    public static void setupRecyclerView(Activity activity, RecyclerView recyclerView) {
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static void tintImage(Activity activity, ImageView image, int color) {
        image.setColorFilter(color);
    }

    /**
     * Shows a button built over a template view: the shape and colour of its type, the label in
     * txtFirst (a dropdown's in txtDropdown) and the click listener.
     */
    public static void setupMaterialItem(Activity activity, MaterialItem item) {
        final UIColors colors = UIConfigMgr.getInstance().getColors();
        final float density = activity.getResources().getDisplayMetrics().density;
        final GradientDrawable background = new GradientDrawable();
        if (item.type.name().endsWith("_ROUND"))
            background.setCornerRadius(24 * density);
        if (item.type == MaterialViewType.BUTTON_BACK_STROKE_ROUND) {
            background.setColor(Color.TRANSPARENT);
            background.setStroke((int) (2 * density), colors.borderColor);
        } else {
            background.setColor(colors.accentColor);
        }
        item.view.setBackground(background);

        final TextView label = item.view.findViewById(item.type == MaterialViewType.DROPDOWN_DOWN_ARROW ? R.id.txtDropdown : R.id.txtFirst);
        label.setText(item.text);
        label.setTextColor(colors.textColor);
        item.view.setOnClickListener(item.listener);
        item.view.setVisibility(View.VISIBLE);
    }

    public static void hideKeyboard(Activity activity, View view) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The view of a layout found by its id's name (et&lt;Name&gt;, txtLink&lt;Name&gt;...). */
    private static <T extends View> T findViewByName(Activity activity, View root, String idName) {
        return root.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    /** The form field et&lt;name&gt; of the layout, with the translated labelKey as its hint. */
    public static EditTextFormField setupFormField(Activity activity, View root, String name, String labelKey) {
        final EditTextFormField field = findViewByName(activity, root, "et" + name);
        field.setHint(DataStore.getInstance().translateString(labelKey));
        return field;
    }

    public static EditTextFormField setupPasswordField(Activity activity, View root, String name, String labelKey) {
        final EditTextFormField field = setupFormField(activity, root, name, labelKey);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return field;
    }

    public static EditTextFormField createActivationCodeField(Activity activity, View root) {
        final EditTextFormField field = setupFormField(activity, root, "ActivationCode", "_activation_code_");
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        return field;
    }

    /** The switch sw&lt;name&gt; of the layout, set to checked without calling its listener. */
    public static SwitchButton setupSwitch(Activity activity, View root, String name, boolean checked) {
        final SwitchButton switchButton = findViewByName(activity, root, "sw" + name);
        switchButton.setCheckedImmediatelyNoEvent(checked);
        switchButton.setTintColor(UIConfigMgr.getInstance().getColors().accentColor);
        return switchButton;
    }

    /**
     * The link txtLink&lt;name&gt; of the layout: its text (a translation key or a plain name) in the
     * accent colour and its click listener. target names the screen the listener opens, if any.
     */
    public static void setupLink(Activity activity, View root, String name, String textOrKey, ScreenMgr.Type target,
                                 View.OnClickListener listener) {
        final TextView link = findViewByName(activity, root, "txtLink" + name);
        link.setText(DataStore.getInstance().translateString(textOrKey));
        link.setTextColor(UIConfigMgr.getInstance().getColors().accentColor);
        link.setOnClickListener(listener);
        link.setVisibility(View.VISIBLE);
    }

    /** A background of the fill colour with a border of the stroke colour. */
    public static void setColors(TextView view, int fillColor, int strokeColor) {
        final GradientDrawable background = new GradientDrawable();
        background.setColor(fillColor);
        background.setStroke(Const.getBorderWidth(), strokeColor);
        background.setCornerRadius(Const.getCornerRadius());
        view.setBackground(background);
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidMobile(String mobile) {
        return Patterns.PHONE.matcher(mobile).matches();
    }

    /** Records that a screen was shown; the app has no analytics service, so the log keeps it. */
    public static void trackScreen(Activity activity, String screenName) {
        Log.i(TAG, "screen view: " + screenName);
    }

    /**
     * Plays a video: the API opens a play session for it (its stream URL and session id), which the
     * media layer queues and plays, reporting the player's events and bookmarks. A refused session
     * (no entitlement) shows the server's message. The user's download of the video, once done or
     * playable while it runs, plays from its file instead, with no session and no call to the server.
     */
    public static void playVideo(AssetVideo video, final Activity activity) {
        final DeodService service = DeodServiceClient.getInstance().getService();
        final HSSDownload download = service.getDownload(AuthMgr.getUserId(), video);
        if (download != null && (download.getState() == HSSDownloadState.DONE || service.isPlayable(download))) {
            PlaybackManager.getInstance().getSessionCallback().onPlayFromMediaId(MediaProvider.getInstance().addDownload(video, download), null);
            return;
        }
        DeodApiClient.call(DeodApiClient.getApi().getSessionInfo(video.assetId, video.videoRole, null), new Action1<SessionInfo>() {
            @Override
            public void call(SessionInfo session) {
                String mediaId = MediaProvider.getInstance().addSession(session);
                PlaybackManager.getInstance().getSessionCallback().onPlayFromMediaId(mediaId, null);
            }
        });
    }

    /** Offers the link to the apps that share text. */
    public static void share(Activity activity, String link) {
        activity.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link));
    }

    /** The colour with its alpha scaled by factor (0..1). */
    public static int adjustAlpha(int color, float factor) {
        return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color), Color.blue(color));
    }

    /** A new list with the same items; a null list gives an empty one. */
    public static ArrayList<Asset> copyList(ArrayList<Asset> list) {
        return list == null ? new ArrayList<Asset>() : new ArrayList<>(list);
    }

    /** A count of seconds as hours, minutes and seconds: 5430 gives "1:30:30". */
    public static CharSequence formatDuration(int seconds) {
        return String.format(java.util.Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Shows an error with OK; with finish the activity closes when it is dismissed. */
    public static void showErrorDialog(final Activity activity, String message, final boolean finish) {
        new CustomAlertDialog(activity).showMessage(message, !finish ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Enters the app once a partner is chosen: loads the configuration, the registration method,
     * the resource strings, the ratings and the collection tree into DataStore, then shows HOME to
     * a logged-in user, else the start screen. The welcome slides come from the configuration.
     * Offline, the app is entered with what is stored.
     */
    public static void proceedToApp(final FragmentActivity activity) {
        if (!Connectivity.isConnected(activity)) {
            ScreenMgr.getInstance().setOfflineMode(true);
            enterApp();
            return;
        }
        final DataStore dataStore = DataStore.getInstance();
        final DeodApiInterface api = DeodApiClient.getApi();
        Observable.zip(api.getConfig(), api.getApplication(), api.getRegistrationMethod(), api.getResourceStrings(), api.getRatings(),
                new Func5<ApiResponse<ApiConfig>, ApiResponse<ApiApplication>, ApiResponse<String>,
                        ApiResponse<ArrayList<ResourceString>>, ApiResponse<ArrayList<Rating>>, ApiConfig>() {
                    @Override
                    public ApiConfig call(ApiResponse<ApiConfig> config, ApiResponse<ApiApplication> application,
                                          ApiResponse<String> registrationMethod, ApiResponse<ArrayList<ResourceString>> strings,
                                          ApiResponse<ArrayList<Rating>> ratings) {
                        dataStore.setApplicationSettings(application.result.settings);
                        dataStore.setPlatform(registrationMethod.result);
                        dataStore.setResourceStrings(strings.result);
                        dataStore.setRatings(ratings.result);
                        return config.result;
                    }
                })
                .flatMap(new Func1<ApiConfig, Observable<ApiResponse<Collection>>>() {
                    @Override
                    public Observable<ApiResponse<Collection>> call(ApiConfig config) {
                        dataStore.getWelcomeMessages().clear();
                        if (null != config.welcomeMessages)
                            for (DisplayMgr.WelcomeMsg msg : config.welcomeMessages)
                                dataStore.addWelcomeMessage(msg);
                        return api.getCollectionDetails(config.rootCollectionSlug);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<Collection>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Loading the configuration failed", e);
                        showErrorDialog(activity, e.getMessage(), true);
                    }

                    @Override
                    public void onNext(ApiResponse<Collection> tree) {
                        dataStore.setRootCollection(tree.result);
                        dataStore.markLoaded();
                        enterApp();
                    }
                });
    }

    private static void enterApp() {
        ScreenMgr.getInstance().showScreen(AuthMgr.isLoggedIn() ? ScreenMgr.Type.HOME : ScreenMgr.Type.STARTUP, null, true);
    }
}
