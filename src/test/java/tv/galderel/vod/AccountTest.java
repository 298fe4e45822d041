package tv.galderel.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apiserver.ApiServer;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.fragments.ScreenMgr.Type;

/** The account screens, from the start screen against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private ApiServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
        activity = AppHost.launch().get();
        assertTrue(AppHost.reaches(Type.STARTUP));
    }

    @After
    public void stop() {
        AuthMgr.getInstance().reset();
        server.stop();
    }

    @Test
    public void signUpActivateAndLogIn() throws Exception {
        click(activity.findViewById(R.id.rlBtnRegister), Type.SIGNUP);
        type(R.id.etEmail, "new@example.com");
        click(view(R.id.rlBtnSignup), null);
        assertEquals("Password is required.", closeDialog());
        type(R.id.etPassword, "secret1");
        click(view(R.id.rlBtnSignup), null);
        assertEquals("Please accept the terms and conditions.", closeDialog());
        ((SwitchButton) view(R.id.swTerms)).setChecked(true);
        click(view(R.id.rlBtnSignup), Type.ACTIVATION);

        assertEquals("new@example.com", ((TextView) view(R.id.etEmail)).getText().toString());
        type(R.id.etActivationCode, "wrong");
        click(view(R.id.btnConfirm), null);
        assertEquals("The code is not valid.", closeDialog());
        type(R.id.etActivationCode, mailedCode("new@example.com"));
        click(view(R.id.btnConfirm), Type.ACCOUNT_ACTIVATED);
        click(view(R.id.tmplRlButton), Type.LOGIN);
        logIn("new@example.com", "secret1", Type.HOME);
        assertTrue(AuthMgr.isLoggedIn());
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        click(activity.findViewById(R.id.rlBtnLogin), Type.LOGIN);
        click(view(R.id.txtLinkForgotPassword), Type.RESEND_ACTIVATION_CODE);
        type(R.id.etEmail, "viewer@example.com");
        click(view(R.id.tmplRlButton), Type.RESET_PASSWORD);
        type(R.id.etEmail, "viewer@example.com");
        type(R.id.etActivationCode, mailedCode("viewer@example.com"));
        type(R.id.etPassword, "butter");
        type(R.id.etConfirmPassword, "butter");
        click(view(R.id.tmplRlButton), Type.RESET_PASSWORD_SUCCESS);
        click(view(R.id.tmplRlButton), Type.LOGIN);

        logIn("viewer@example.com", "popcorn", null);
        assertEquals("The username or password is incorrect.", closeDialog());
        assertFalse(AuthMgr.isLoggedIn());
        logIn("viewer@example.com", "butter", Type.HOME);
        assertTrue(AuthMgr.isLoggedIn());
    }

    @Test
    public void termsLinkOpensThePageTheServerServes() throws Exception {
        click(activity.findViewById(R.id.rlBtnRegister), Type.SIGNUP);
        click(view(R.id.txtLinkTerms), Type.WEB_VIEW);
        String url = shadowOf((WebView) view(R.id.webView1)).getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + "content/terms-conditions?ml=true", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("Terms and conditions"));
        }
    }

    private void logIn(String username, String password, Type expected) throws Exception {
        type(R.id.etUsername, username);
        type(R.id.etPassword, password);
        click(view(R.id.tmplRlButton), expected);
    }

    /** The view of the screen on top. */
    private View view(int id) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1).getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Clicks, then waits for the expected screen, or with null for a dialog. */
    private void click(View view, final Type expected) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(view.performClick());
        assertTrue(expected != null ? AppHost.reaches(expected) : AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing(), 15000));
    }

    /** The message of the dialog shown, which its OK closes. */
    private static String closeDialog() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.txtDialogMessage)).getText().toString();
        dialog.findViewById(R.id.btnDialogPositive).performClick();
        AppHost.idleUntil(() -> !dialog.isShowing(), 1000);
        return message;
    }

    /** The last code the server mailed (logged) to the username. */
    private String mailedCode(String username) {
        String code = null;
        synchronized (server.log) {
            for (String line : server.log) {
                Matcher m = Pattern.compile("mail to " + Pattern.quote(username) + ": .* code is (\\d+)").matcher(line);
                if (m.matches()) code = m.group(1);
            }
        }
        return code;
    }
}
