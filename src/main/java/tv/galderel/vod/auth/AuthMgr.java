package tv.galderel.vod.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.Gson;

import retrofit2.HttpException;
import rx.Observable;
import rx.functions.Action1;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.Token;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

/**
 * The user's session: the token that the API calls carry (DeodApiClient), kept on the device from one
 * start to the next, and the account calls of
 * the sign-up, activation, password reset and login screens. Each call ends the screen's busy state;
 * on success it opens the next screen of its flow, on failure it shows the server's message.
 */
public class AuthMgr {

    private static final AuthMgr instance = new AuthMgr();
    private static final String KEY_TOKEN = "token";
    private Token token;
    private SharedPreferences prefs;

    public static AuthMgr getInstance() {
        return instance;
    }

    public static boolean isLoggedIn() {
        return instance.token != null;
    }

    /** The logged-in user's id, which keys the user's own data such as downloads; null when logged out. */
    public static String getUserId() {
        return isLoggedIn() ? instance.token.userId : null;
    }

    public Token getToken() {
        return token;
    }

    /** Keeps the token on the device; null forgets it. */
    public void setToken(Token token) {
        this.token = token;
        prefs.edit().putString(KEY_TOKEN, new Gson().toJson(token)).apply();
    }

    /** Finds the token that an earlier start kept on the device, if any; the start calls it. */
    public void load(Context context) {
        prefs = context.getSharedPreferences("auth", Context.MODE_PRIVATE);
        token = new Gson().fromJson(prefs.getString(KEY_TOKEN, null), Token.class);
    }

    /** Ends the session, as after a change of partner. */
    public void reset() {
        setToken(null);
    }

    /** Creates an inactive account; its activation code is sent to the username, which ACTIVATION asks for. */
    public void signup(View view, String name, String surname, String email, String mobile, String username,
                       String password, Integer age, String gender, String address1, String address2,
                       boolean campaignsAccepted) {
        call(DeodApiClient.getApi().signUp(name, surname, email, mobile, username, password, age,
                gender, address1, address2, campaignsAccepted), ScreenMgr.Type.ACTIVATION, username);
    }

    public void activateAccount(View view, String username, String code) {
        call(DeodApiClient.getApi().activateAccount(username, code),
                ScreenMgr.Type.ACCOUNT_ACTIVATED, null);
    }

    /** Sends a password reset code to the username; RESET_PASSWORD asks for it with the new password. */
    public void sendResetPasswordCode(View view, String username) {
        call(DeodApiClient.getApi().sendResetPasswordCode(username),
                ScreenMgr.Type.RESET_PASSWORD, null);
    }

    public void resetPassword(View view, String username, String code, String password, String confirmPassword) {
        call(DeodApiClient.getApi().resetPassword(username, code, password, confirmPassword),
                ScreenMgr.Type.RESET_PASSWORD_SUCCESS, null);
    }

    /** Takes a token for the username and password, then enters the app again as that user. */
    public void login(final FragmentActivity activity, String username, String password) {
        final DataStore.DeviceInfo device = DataStore.getInstance().getDeviceInfo();
        final String fingerprint = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        DeodApiClient.call(DeodApiClient.getApi().login(username, password, device.brand + " " + device.deviceModel, fingerprint,
                device.platformName, device.osVersion, device.deviceModel, "mobile", device.brand),
                new Action1<Token>() {
                    @Override
                    public void call(Token result) {
                        setToken(result);
                        ScreenMgr.getInstance().hideLoading();
                        Helper.proceedToApp(activity);
                    }
                });
    }

    private void call(Observable<ApiResponse<String>> request, final ScreenMgr.Type next, final Object data) {
        DeodApiClient.call(request, new Action1<String>() {
            @Override
            public void call(String message) {
                ScreenMgr.getInstance().hideLoading();
                ScreenMgr.getInstance().showScreen(next, data, false);
            }
        });
    }

    /** Shows the server's message of a refused call, else the error's own; closing it ends the busy state. */
    public static void showError(Context context, Throwable e) {
        new CustomAlertDialog(context).showMessage(errorMessage(e), null);
    }

    /** The server's message of a refused call, else the error's own. */
    public static String errorMessage(Throwable e) {
        String message = e.getMessage();
        if (e instanceof HttpException && ((HttpException) e).response().errorBody() != null) {
            try {
                ApiResponse<?> body = new Gson().fromJson(((HttpException) e).response().errorBody().string(), ApiResponse.class);
                if (body != null && body.message != null)
                    message = body.message;
            } catch (Exception unreadable) {
                // The status line's message stays.
            }
        }
        return message;
    }
}
