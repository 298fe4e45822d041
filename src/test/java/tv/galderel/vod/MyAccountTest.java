/*
 * Checks the my account screens under Robolectric against a local ApiServer. Each test calls
 * start() itself, so one test can launch against edited server data instead. Forms are filled with
 * AppHost.type and submitted with clicks, and refusals are read from the dialog text that
 * AppHost.closeDialog returns. Saved values are checked by reopening the screen, reading
 * DataStore, or fetching the server's record or log. Teardown stops whichever server the test
 * started.
 */
package tv.galderel.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import apiserver.ApiServer;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.fragments.ScreenMgr.Type;

/** The my account screens, opened from HOME after a login, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    private ApiServer server;
    private MainActivity activity;

    private void start() throws Exception {
        server = AppHost.startServer();
        activity = AppHost.launchLoggedIn();
    }

    @After
    public void stop() {
        AppHost.stop(server);
    }

    @Test
    public void editedEmailIsSavedAndAnEmptyOneRefused() throws Exception {
        start();
        AppHost.open(activity, Type.MY_ACC_EDIT_PROFILE);
        assertEquals("viewer@example.com", AppHost.text(activity, R.id.etEmail));
        // An empty email must be refused with that message.
        AppHost.type(activity, R.id.etEmail, "");
        AppHost.click(AppHost.view(activity, R.id.tmplRlButton), null);
        assertEquals("Email is required.", AppHost.closeDialog());
        AppHost.type(activity, R.id.etEmail, "vera@example.com");
        AppHost.view(activity, R.id.tmplRlButton).performClick();
        // The PUT must appear in the server log with status 200 before the screen is reopened.
        assertTrue(AppHost.idleUntil(() -> server.log.contains("PUT /api/account/profile 200"), 15000));

        activity.onBackPressed();
        AppHost.open(activity, Type.MY_ACC_EDIT_PROFILE);
        assertEquals("vera@example.com", AppHost.text(activity, R.id.etEmail));
    }

    @Test
    public void changedPasswordIsTheOneLoginTakes() throws Exception {
        start();
        AppHost.open(activity, Type.MY_ACC_CHANGE_PASSWORD);
        // First the old password is wrong; then it is right but the new passwords differ.
        changePassword("wrong", "secret2", "secret2");
        assertEquals("The password is incorrect.", AppHost.closeDialog());
        changePassword("popcorn", "secret2", "other");
        assertEquals("The passwords do not match.", AppHost.closeDialog());
        // Only the confirmation is retyped, and the other fields keep their values from the
        // attempt before.
        AppHost.type(activity, R.id.etConfirmNewPassword, "secret2");
        AppHost.view(activity, R.id.tmplRlButton).performClick();
        // An emptied old-password field is the sign that the change succeeded.
        assertTrue(AppHost.idleUntil(() -> AppHost.text(activity, R.id.etOldPassword).isEmpty(), 15000));

        // Clears the auth state and shows login in the same activity, to log in afresh.
        AuthMgr.getInstance().reset();
        ScreenMgr.getInstance().showScreen(Type.LOGIN, null, true);
        AppHost.idleUntil(() -> false, 300);
        // The old password must now fail, and the new one must reach HOME.
        AppHost.logIn(activity, "viewer@example.com", "popcorn", null);
        assertEquals("The username or password is incorrect.", AppHost.closeDialog());
        AppHost.logIn(activity, "viewer@example.com", "secret2", Type.HOME);
    }

    @Test
    public void deviceOfTheLoginIsRenamed() throws Exception {
        start();
        AppHost.open(activity, Type.MY_ACC_DEVICES);
        RecyclerView devices = (RecyclerView) AppHost.view(activity, R.id.rvCommon);
        assertEquals(1, devices.getAdapter().getItemCount());
        // The single device is named after the build's brand and model, joined by a space.
        assertEquals(Build.BRAND + " " + Build.MODEL, ((TextView) AppHost.row(devices, 0)).getText().toString());
        AppHost.click(AppHost.row(devices, 0), Type.MY_ACC_DEVICE_RENAME);
        AppHost.type(activity, R.id.etDeviceName, "");
        AppHost.click(((ViewGroup) AppHost.view(activity, R.id.rlBtnContainer)).getChildAt(0), null);
        assertEquals("The device name is required.", AppHost.closeDialog());
        // The refused name is not kept as the device's: the same Save is sent again.
        AppHost.click(((ViewGroup) AppHost.view(activity, R.id.rlBtnContainer)).getChildAt(0), null);
        assertEquals("The device name is required.", AppHost.closeDialog());
        AppHost.type(activity, R.id.etDeviceName, "Living room");
        // Save with a name goes back to the device list, which must show the new name.
        AppHost.click(((ViewGroup) AppHost.view(activity, R.id.rlBtnContainer)).getChildAt(0), Type.MY_ACC_DEVICES);
        AppHost.idleUntil(() -> false, 300);
        assertEquals("Living room",
                ((TextView) AppHost.row((RecyclerView) AppHost.view(activity, R.id.rvCommon), 0)).getText().toString());
    }

    @Test
    public void subProfileIsCreatedEditedAndGivenParentalControlAfterThePassword() throws Exception {
        start();
        AppHost.open(activity, Type.MY_ACC_SUBPROFILES);
        // Row 0 is the account's own profile, and row 1 asks for the account password before its
        // form opens.
        assertEquals("Viewer", profileName(0));
        enterPassword(profileRow(1), "wrong");
        assertEquals("The password is incorrect.", AppHost.closeDialog());
        enterPassword(profileRow(1), "popcorn");
        assertTrue(AppHost.reaches(Type.MY_ACC_SUBPROFILE_EDIT));

        AppHost.view(activity, R.id.ivAvatar).performClick();
        assertTrue(AppHost.idleUntil(() -> AppHost.top(activity).getClass().getSimpleName().equals("AvatarSelectFr"), 15000));
        AppHost.idleUntil(() -> false, 300);
        // Avatar row 1 must be stored as avatars/orange.png.
        AppHost.row((RecyclerView) AppHost.view(activity, R.id.rvAvatars), 1).performClick();
        AppHost.idleUntil(() -> false, 300);
        AppHost.type(activity, R.id.etProfileName, "Kids");
        AppHost.click(((ViewGroup) AppHost.view(activity, R.id.rlBtnContainer)).getChildAt(0), Type.MY_ACC_SUBPROFILES);
        AppHost.idleUntil(() -> false, 300);
        assertEquals("Kids", profileName(1));
        assertEquals("avatars/orange.png", DataStore.getInstance().getSubProfiles().get(1).avatarPath);

        AppHost.click(profileRow(1), Type.MY_ACC_SUBPROFILE_EDIT);
        AppHost.type(activity, R.id.etProfileName, "Kids room");
        AppHost.click(((ViewGroup) AppHost.view(activity, R.id.rlBtnContainer)).getChildAt(0), Type.MY_ACC_SUBPROFILES);
        AppHost.idleUntil(() -> false, 300);
        assertEquals("Kids room", profileName(1));

        // The parental control link in row 1 also asks for the password first.
        enterPassword(profileRow(1).findViewById(R.id.txtParentalControl), "popcorn");
        assertTrue(AppHost.reaches(Type.MY_ACC_PARENTAL_CONTROL));
        ((SwitchButton) AppHost.view(activity, R.id.swParentalControl)).setChecked(true);
        AppHost.view(activity, R.id.rlActiveParentalLevel).performClick();
        assertTrue(AppHost.idleUntil(() -> AppHost.top(activity).getClass().getSimpleName().equals("ParentalLevelSelectFr"), 15000));
        AppHost.idleUntil(() -> false, 300);
        // Level row 2 must show PG-13 and be stored with rating id 3.
        AppHost.row((RecyclerView) AppHost.view(activity, R.id.rvParentalLevels), 2).performClick();
        AppHost.idleUntil(() -> false, 300);
        assertEquals("PG-13", AppHost.text(activity, R.id.txtParentalLevelCode));
        AppHost.type(activity, R.id.etParentalPin, "1234");
        AppHost.click(AppHost.view(activity, R.id.rlBtn), Type.MY_ACC_SUBPROFILES);
        assertTrue(DataStore.getInstance().getParentalControl().parentalControl);
        assertEquals(Integer.valueOf(3), DataStore.getInstance().getParentalControl().parentalRatingId);
        assertEquals("1234", DataStore.getInstance().getParentalControl().parentalPin);

        // Leaving the form before the server's answer keeps the user on the list, with no error.
        AppHost.click(profileRow(1), Type.MY_ACC_SUBPROFILE_EDIT);
        AppHost.type(activity, R.id.etProfileName, "Den");
        ((ViewGroup) AppHost.view(activity, R.id.rlBtnContainer)).getChildAt(0).performClick();
        activity.onBackPressed();
        assertTrue(AppHost.idleUntil(() -> AppHost.get(server, "api/account/subprofiles").contains("\"Den\""), 15000));
        AppHost.idleUntil(() -> false, 300);
        assertEquals(Type.MY_ACC_SUBPROFILES, AppHost.screen());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void packagesOperatorDataAndPaymentsListTheServersRecords() throws Exception {
        start();
        AppHost.open(activity, Type.MY_ACC_ACTIVE_PACKAGES);
        assertEquals("All packages",
                ((TextView) AppHost.row((RecyclerView) AppHost.view(activity, R.id.rvCommon), 0)).getText().toString());
        activity.onBackPressed();
        AppHost.open(activity, Type.MY_ACC_OPERATOR_DATA);
        assertEquals("Local Mobile: Streaming data 5 GB",
                ((TextView) AppHost.row((RecyclerView) AppHost.view(activity, R.id.rvCommon), 0)).getText().toString());
        activity.onBackPressed();
        // Eleven transactions, in pages of ten: the second page comes once the first is shown.
        AppHost.open(activity, Type.MY_ACC_PAYMENT_HISTORY);
        RecyclerView payments = (RecyclerView) AppHost.view(activity, R.id.rvCommon);
        // Scrolling to position 9, the last of the first ten, must bring the next page, for 11
        // items in all.
        payments.scrollToPosition(9);
        assertTrue(AppHost.idleUntil(() -> payments.getAdapter().getItemCount() == 11, 15000));
        activity.onBackPressed();
        AppHost.open(activity, Type.MY_ACC_PAYMENT_METHOD);
        // Only the header title is checked for the payment method screen.
        assertEquals("PAYMENT METHOD", AppHost.text(activity, R.id.txtHeaderTitle));
    }

    @Test
    public void operatorDataSaysSoWhenTheServerHasNone() throws Exception {
        // Reads the default data file, removes the first account's operators, and serves that data
        // instead.
        JsonObject data = new Gson().fromJson(new String(Files.readAllBytes(new File(ApiServer.DEFAULT_DATA_FILE).toPath()),
                StandardCharsets.UTF_8), JsonObject.class);
        data.getAsJsonArray("accounts").get(0).getAsJsonObject().remove("operators");
        server = AppHost.serve(data);
        activity = AppHost.launchLoggedIn();
        AppHost.open(activity, Type.MY_ACC_OPERATOR_DATA);
        ViewGroup container = (ViewGroup) AppHost.view(activity, R.id.odContainer);
        // The last child of the container holds the empty message.
        assertEquals("No operator data found.", ((TextView) container.getChildAt(container.getChildCount() - 1)).getText().toString());
    }

    /**
     * Types all three fields and submits. Errors are left for the caller to read.
     */
    private void changePassword(String old, String password, String confirm) throws Exception {
        AppHost.type(activity, R.id.etOldPassword, old);
        AppHost.type(activity, R.id.etNewPassword, password);
        AppHost.type(activity, R.id.etConfirmNewPassword, confirm);
        AppHost.click(AppHost.view(activity, R.id.tmplRlButton), null);
    }

    /** Taps the row or link that asks for the account password, and answers it. */
    private void enterPassword(View rowOrLink, String password) throws Exception {
        AppHost.click(rowOrLink, null);
        // The latest dialog after the click is the password prompt.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etDialogInput)).setText(password);
        dialog.findViewById(R.id.btnDialogPositive).performClick();
        // The server's refusal comes as another dialog; an accepted password opens the next screen.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog || AppHost.screen() != Type.MY_ACC_SUBPROFILES, 15000);
    }

    private View profileRow(int position) {
        // Returns the row view at that position of the profile list.
        return AppHost.row((RecyclerView) AppHost.view(activity, R.id.rvCommon), position);
    }

    private String profileName(int position) {
        return ((TextView) profileRow(position).findViewById(R.id.txtProfileName)).getText().toString();
    }
}
