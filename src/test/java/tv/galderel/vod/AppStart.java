/*
 * Starts the app for inspection rather than checking it. It starts the server unless
 * app.server=off, launches MainActivity, and prints each ScreenMgr log line as screens are
 * reached. It then applies the optional steps from system properties in a fixed order: click,
 * login, start again, open. Between steps it turns the main looper for set times with a print
 * callable that returns false, so each wait runs its full length while echoing new log lines. It
 * ends by printing the message of any dialog still showing, and the finally block stops the
 * server.
 */
package tv.galderel.vod;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import tv.galderel.vod.fragments.ScreenMgr;

/**
 * The start command (README): the server replacement and MainActivity under Robolectric, printing
 * each screen reached. -Dapp.click=skip|login|signup presses that start-screen button;
 * -Dapp.login=username:password logs in on the login screen, and -Dapp.open=TYPE then opens that
 * HOME entry (e.g. MY_ACC_DOWNLOADS); -Dapp.again=online|offline starts the app again before that,
 * offline with no connection; -Dapp.server=off starts with no server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // A null server stands for running without one; the finally block checks for it.
        ApiServer server = "off".equals(System.getProperty("app.server")) ? null : AppHost.startServer();
        try {
            MainActivity activity = AppHost.launch().get();
            // A one-element array lets the anonymous Callable advance the count of lines already
            // printed, so each line is printed once across all the waits.
            final int[] printed = new int[1];
            Callable<Boolean> print = new Callable<Boolean>() {
                public Boolean call() {
                    List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("ScreenMgr");
                    for (; printed[0] < lines.size(); printed[0]++) System.out.println("screens: " + lines.get(printed[0]).msg);
                    // Returning false makes idleUntil run for the whole time given.
                    return false;
                }
            };
            AppHost.idleUntil(print, 8000);
            String click = System.getProperty("app.click", "");
            // An empty or unknown value maps to 0, which means no click.
            int id = click.equals("skip") ? R.id.rlBtnSkip : click.equals("login") ? R.id.rlBtnLogin
                    : click.equals("signup") ? R.id.rlBtnRegister : 0;
            if (id != 0) {
                System.out.println("click: " + click);
                assertTrue(activity.findViewById(id).performClick());
                AppHost.idleUntil(print, 3000);
            }
            String login = System.getProperty("app.login", "");
            // Only a value with a colon is used; it is split at the first colon, so the password
            // may itself contain colons.
            if (login.contains(":")) {
                System.out.println("log in: " + login);
                AppHost.click(activity.findViewById(R.id.rlBtnLogin), ScreenMgr.Type.LOGIN);
                AppHost.type(activity, R.id.etUsername, login.substring(0, login.indexOf(':')));
                AppHost.type(activity, R.id.etPassword, login.substring(login.indexOf(':') + 1));
                // Clicks directly rather than through AppHost.click, so a refused login and a
                // successful one are both just printed, with no assertion on the outcome.
                assertTrue(AppHost.view(activity, R.id.tmplRlButton).performClick());
                AppHost.idleUntil(print, 5000);
            }
            String again = System.getProperty("app.again", "");
            if (!again.isEmpty()) {
                System.out.println("start again" + (again.equals("offline") ? " with no connection" : ""));
                // Clearing the active network info makes the connectivity manager report no
                // connection for the new start.
                if (again.equals("offline"))
                    shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
                // A second activity is launched, and the later steps work on this one.
                activity = AppHost.launch().get();
                AppHost.idleUntil(print, 5000);
            }
            if (!System.getProperty("app.open", "").isEmpty()) {
                // valueOf throws for a name that is not a ScreenMgr.Type; open first waits for
                // HOME.
                AppHost.open(activity, ScreenMgr.Type.valueOf(System.getProperty("app.open")));
                AppHost.idleUntil(print, 3000);
            }
            // getLatestDialog is null when no dialog has been shown.
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage);
                System.out.println("dialog: " + message.getText());
            }
        } finally {
            if (server != null) server.stop();
        }
    }
}
