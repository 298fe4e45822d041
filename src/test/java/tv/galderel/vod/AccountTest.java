/*
 * Drives the account flows end to end under Robolectric against the local ApiServer: signing up
 * and activating, resetting a forgotten password, and opening the terms page. Each test gets a
 * fresh server and activity in start, which must reach STARTUP before any button is pressed. stop
 * logs out and stops the server, so the next test begins logged out. Screens are driven through
 * AppHost's click, type and closeDialog helpers, which turn the main looper until the expected
 * screen or a new dialog appears. Activation and reset codes are read back from the server's log
 * by mailedCode, not from the app.
 */
package tv.galderel.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apiserver.ApiServer;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.fragments.ScreenMgr.Type;

/** The account screens, from the start screen against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Started anew for each test; its log holds the mailed codes and its base URL is what the
     * terms link must point at.
     */
    private ApiServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
        activity = AppHost.launch().get();
        // The start screen's buttons are looked up directly on the activity by the tests, so
        // STARTUP must be current first.
        assertTrue(AppHost.reaches(Type.STARTUP));
    }

    @After
    public void stop() {
        // Logs out through AuthMgr's shared instance before stopping, so a login made here does
        // not carry into the next test.
        AppHost.stop(server);
    }

    @Test
    public void signUpActivateAndLogIn() throws Exception {
        AppHost.click(activity.findViewById(R.id.rlBtnRegister), Type.SIGNUP);
        type(R.id.etEmail, "new@example.com");
        // With only the email filled in, a null expected screen means a dialog must appear, and
        // the missing password is the error reported first.
        AppHost.click(AppHost.view(activity, R.id.rlBtnSignup), null);
        assertEquals("Password is required.", AppHost.closeDialog());
        type(R.id.etPassword, "secret1");
        AppHost.click(AppHost.view(activity, R.id.rlBtnSignup), null);
        // The terms check comes only after a password is given.
        assertEquals("Please accept the terms and conditions.", AppHost.closeDialog());
        ((SwitchButton) AppHost.view(activity, R.id.swTerms)).setChecked(true);
        AppHost.click(AppHost.view(activity, R.id.rlBtnSignup), Type.ACTIVATION);

        // The activation screen arrives with the sign-up email already filled in.
        assertEquals("new@example.com", ((TextView) AppHost.view(activity, R.id.etEmail)).getText().toString());
        type(R.id.etActivationCode, "wrong");
        AppHost.click(AppHost.view(activity, R.id.btnConfirm), null);
        // A wrong code raises a dialog and leaves the screen where it is.
        assertEquals("The code is not valid.", AppHost.closeDialog());
        // The real code comes from the server's log, as mailed to this address.
        type(R.id.etActivationCode, mailedCode("new@example.com"));
        AppHost.click(AppHost.view(activity, R.id.btnConfirm), Type.ACCOUNT_ACTIVATED);
        AppHost.click(AppHost.view(activity, R.id.tmplRlButton), Type.LOGIN);
        // LOGIN is already current, so logIn skips the start-screen click and only fills in the
        // form.
        AppHost.logIn(activity, "new@example.com", "secret1", Type.HOME);
        assertTrue(AuthMgr.isLoggedIn());
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        AppHost.click(activity.findViewById(R.id.rlBtnLogin), Type.LOGIN);
        // Reached from the start screen, the login screen offers a back arrow that leads to
        // STARTUP.
        assertEquals(View.VISIBLE, AppHost.view(activity, R.id.imgHeaderBack).getVisibility());
        AppHost.click(AppHost.view(activity, R.id.imgHeaderBack), Type.STARTUP);
        AppHost.click(activity.findViewById(R.id.rlBtnLogin), Type.LOGIN);
        // The forgotten-password link leads first to the screen that asks the server to mail a
        // code; submitting the email then moves on to RESET_PASSWORD.
        AppHost.click(AppHost.view(activity, R.id.txtLinkForgotPassword), Type.RESEND_ACTIVATION_CODE);
        type(R.id.etEmail, "viewer@example.com");
        AppHost.click(AppHost.view(activity, R.id.tmplRlButton), Type.RESET_PASSWORD);
        // The reset screen has its own email field, so the address is typed again.
        type(R.id.etEmail, "viewer@example.com");
        type(R.id.etActivationCode, mailedCode("viewer@example.com"));
        type(R.id.etPassword, "butter");
        type(R.id.etConfirmPassword, "butter");
        AppHost.click(AppHost.view(activity, R.id.tmplRlButton), Type.RESET_PASSWORD_SUCCESS);
        AppHost.click(AppHost.view(activity, R.id.tmplRlButton), Type.LOGIN);

        // After the reset the old password is refused with a dialog and no login takes place.
        AppHost.logIn(activity, "viewer@example.com", "popcorn", null);
        assertEquals("The username or password is incorrect.", AppHost.closeDialog());
        assertFalse(AuthMgr.isLoggedIn());
        AppHost.logIn(activity, "viewer@example.com", "butter", Type.HOME);
        assertTrue(AuthMgr.isLoggedIn());
    }

    @Test
    public void termsLinkOpensThePageTheServerServes() throws Exception {
        AppHost.click(activity.findViewById(R.id.rlBtnRegister), Type.SIGNUP);
        AppHost.click(AppHost.view(activity, R.id.txtLinkTerms), Type.WEB_VIEW);
        // Robolectric's shadow records the URL the WebView was asked to load.
        String url = shadowOf((WebView) AppHost.view(activity, R.id.webView1)).getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + "content/terms-conditions?ml=true", url);
        // The same URL is then fetched directly to check that the server really serves the page;
        // the \A delimiter reads the whole body as one token.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("Terms and conditions"));
        }
    }

    private void type(int id, String text) {
        AppHost.type(activity, id, text);
    }

    /** The last code the server mailed (logged) to the username. */
    private String mailedCode(String username) {
        // Stays null if no log line matches.
        String code = null;
        // Holds the list's lock while iterating, since the list is shared with the server.
        synchronized (server.log) {
            for (String line : server.log) {
                // Each log line must match as a whole, and a later match overwrites an earlier
                // one, so the last code mailed wins; quoting keeps the dots in the address
                // literal.
                Matcher m = Pattern.compile("mail to " + Pattern.quote(username) + ": .* code is (\\d+)").matcher(line);
                if (m.matches()) code = m.group(1);
            }
        }
        return code;
    }
}
