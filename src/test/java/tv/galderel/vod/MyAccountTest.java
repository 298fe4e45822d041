package tv.galderel.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import java.util.List;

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
        AuthMgr.getInstance().reset();
        server.stop();
    }

    @Test
    public void editedEmailIsSavedAndAnEmptyOneRefused() throws Exception {
        start();
        open(Type.MY_ACC_EDIT_PROFILE);
        assertEquals("viewer@example.com", text(R.id.etEmail));
        AppHost.type(activity, R.id.etEmail, "");
        AppHost.click(view(R.id.tmplRlButton), null);
        assertEquals("Email is required.", AppHost.closeDialog());
        AppHost.type(activity, R.id.etEmail, "vera@example.com");
        view(R.id.tmplRlButton).performClick();
        assertTrue(AppHost.idleUntil(() -> server.log.contains("PUT /api/account/profile 200"), 15000));

        activity.onBackPressed();
        open(Type.MY_ACC_EDIT_PROFILE);
        assertEquals("vera@example.com", text(R.id.etEmail));
    }

    @Test
    public void changedPasswordIsTheOneLoginTakes() throws Exception {
        start();
        open(Type.MY_ACC_CHANGE_PASSWORD);
        changePassword("wrong", "secret2", "secret2");
        assertEquals("The password is incorrect.", AppHost.closeDialog());
        changePassword("popcorn", "secret2", "other");
        assertEquals("The passwords do not match.", AppHost.closeDialog());
        AppHost.type(activity, R.id.etConfirmNewPassword, "secret2");
        view(R.id.tmplRlButton).performClick();
        assertTrue(AppHost.idleUntil(() -> text(R.id.etOldPassword).isEmpty(), 15000));

        AuthMgr.getInstance().reset();
        ScreenMgr.getInstance().showScreen(Type.LOGIN, null, true);
        AppHost.idleUntil(() -> false, 300);
        AppHost.logIn(activity, "viewer@example.com", "popcorn", null);
        assertEquals("The username or password is incorrect.", AppHost.closeDialog());
        AppHost.logIn(activity, "viewer@example.com", "secret2", Type.HOME);
    }

    @Test
    public void deviceOfTheLoginIsRenamed() throws Exception {
        start();
        open(Type.MY_ACC_DEVICES);
        RecyclerView devices = (RecyclerView) view(R.id.rvCommon);
        assertEquals(1, devices.getAdapter().getItemCount());
        AppHost.click(row(devices, 0), Type.MY_ACC_DEVICE_RENAME);
        AppHost.type(activity, R.id.etDeviceName, "");
        AppHost.click(((ViewGroup) view(R.id.rlBtnContainer)).getChildAt(0), null);
        assertEquals("The device name is required.", AppHost.closeDialog());
        AppHost.type(activity, R.id.etDeviceName, "Living room");
        AppHost.click(((ViewGroup) view(R.id.rlBtnContainer)).getChildAt(0), Type.MY_ACC_DEVICES);
        AppHost.idleUntil(() -> false, 300);
        assertEquals("Living room", ((TextView) row((RecyclerView) view(R.id.rvCommon), 0)).getText().toString());
    }

    @Test
    public void subProfileIsCreatedEditedAndGivenParentalControlAfterThePassword() throws Exception {
        start();
        open(Type.MY_ACC_SUBPROFILES);
        assertEquals("Viewer", profileName(0));
        enterPassword(profileRow(1), "wrong");
        assertEquals("The password is incorrect.", AppHost.closeDialog());
        enterPassword(profileRow(1), "popcorn");
        assertTrue(AppHost.reaches(Type.MY_ACC_SUBPROFILE_EDIT));

        view(R.id.ivAvatar).performClick();
        assertTrue(AppHost.idleUntil(() -> top().getClass().getSimpleName().equals("AvatarSelectFr"), 15000));
        AppHost.idleUntil(() -> false, 300);
        row((RecyclerView) view(R.id.rvAvatars), 1).performClick();
        AppHost.idleUntil(() -> false, 300);
        AppHost.type(activity, R.id.etProfileName, "Kids");
        AppHost.click(((ViewGroup) view(R.id.rlBtnContainer)).getChildAt(0), Type.MY_ACC_SUBPROFILES);
        AppHost.idleUntil(() -> false, 300);
        assertEquals("Kids", profileName(1));
        assertEquals("avatars/orange.png", DataStore.getInstance().getSubProfiles().get(1).avatarPath);

        AppHost.click(profileRow(1), Type.MY_ACC_SUBPROFILE_EDIT);
        AppHost.type(activity, R.id.etProfileName, "Kids room");
        AppHost.click(((ViewGroup) view(R.id.rlBtnContainer)).getChildAt(0), Type.MY_ACC_SUBPROFILES);
        AppHost.idleUntil(() -> false, 300);
        assertEquals("Kids room", profileName(1));

        enterPassword(profileRow(1).findViewById(R.id.txtParentalControl), "popcorn");
        assertTrue(AppHost.reaches(Type.MY_ACC_PARENTAL_CONTROL));
        ((SwitchButton) view(R.id.swParentalControl)).setChecked(true);
        view(R.id.rlActiveParentalLevel).performClick();
        assertTrue(AppHost.idleUntil(() -> top().getClass().getSimpleName().equals("ParentalLevelSelectFr"), 15000));
        AppHost.idleUntil(() -> false, 300);
        row((RecyclerView) view(R.id.rvParentalLevels), 2).performClick();
        AppHost.idleUntil(() -> false, 300);
        assertEquals("PG-13", text(R.id.txtParentalLevelCode));
        AppHost.type(activity, R.id.etParentalPin, "1234");
        AppHost.click(view(R.id.rlBtn), Type.MY_ACC_SUBPROFILES);
        assertTrue(DataStore.getInstance().getParentalControl().parentalControl);
        assertEquals(Integer.valueOf(3), DataStore.getInstance().getParentalControl().parentalRatingId);
        assertEquals("1234", DataStore.getInstance().getParentalControl().parentalPin);
    }

    @Test
    public void packagesOperatorDataAndPaymentsListTheServersRecords() throws Exception {
        start();
        open(Type.MY_ACC_ACTIVE_PACKAGES);
        assertEquals("All packages", ((TextView) row((RecyclerView) view(R.id.rvCommon), 0)).getText().toString());
        activity.onBackPressed();
        open(Type.MY_ACC_OPERATOR_DATA);
        assertEquals("Local Mobile: Streaming data 5 GB", ((TextView) row((RecyclerView) view(R.id.rvCommon), 0)).getText().toString());
        activity.onBackPressed();
        // Eleven transactions, in pages of ten: the second page comes once the first is shown.
        open(Type.MY_ACC_PAYMENT_HISTORY);
        RecyclerView payments = (RecyclerView) view(R.id.rvCommon);
        payments.scrollToPosition(9);
        assertTrue(AppHost.idleUntil(() -> payments.getAdapter().getItemCount() == 11, 15000));
        activity.onBackPressed();
        open(Type.MY_ACC_PAYMENT_METHOD);
        assertEquals("PAYMENT METHOD", text(R.id.txtHeaderTitle));
    }

    @Test
    public void operatorDataSaysSoWhenTheServerHasNone() throws Exception {
        JsonObject data = new Gson().fromJson(new String(Files.readAllBytes(new File(ApiServer.DEFAULT_DATA_FILE).toPath()),
                StandardCharsets.UTF_8), JsonObject.class);
        data.getAsJsonArray("accounts").get(0).getAsJsonObject().remove("operators");
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server = new ApiServer(AppHost.PORT, file.getPath());
        server.start();
        activity = AppHost.launchLoggedIn();
        open(Type.MY_ACC_OPERATOR_DATA);
        ViewGroup container = (ViewGroup) view(R.id.odContainer);
        assertEquals("No operator data found.", ((TextView) container.getChildAt(container.getChildCount() - 1)).getText().toString());
    }

    /** Opens the screen from its HOME entry. */
    private void open(Type type) throws Exception {
        assertTrue(AppHost.reaches(Type.HOME));
        ListView entries = activity.findViewById(R.id.lvHome);
        String label = DataStore.getInstance().translateString("_" + type + "_");
        for (int i = 0; i < entries.getCount(); i++)
            if (label.equals(entries.getItemAtPosition(i)))
                entries.performItemClick(null, i, 0);
        assertTrue(AppHost.reaches(type));
        AppHost.idleUntil(() -> false, 300);
    }

    private void changePassword(String old, String password, String confirm) throws Exception {
        AppHost.type(activity, R.id.etOldPassword, old);
        AppHost.type(activity, R.id.etNewPassword, password);
        AppHost.type(activity, R.id.etConfirmNewPassword, confirm);
        AppHost.click(view(R.id.tmplRlButton), null);
    }

    /** Taps the row or link that asks for the account password, and answers it. */
    private void enterPassword(View rowOrLink, String password) throws Exception {
        AppHost.click(rowOrLink, null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etDialogInput)).setText(password);
        dialog.findViewById(R.id.btnDialogPositive).performClick();
        // The server's refusal comes as another dialog; an accepted password opens the next screen.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog || AppHost.screen() != Type.MY_ACC_SUBPROFILES, 15000);
    }

    private View profileRow(int position) {
        return row((RecyclerView) view(R.id.rvCommon), position);
    }

    private String profileName(int position) {
        return ((TextView) profileRow(position).findViewById(R.id.txtProfileName)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Fragment top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    private View view(int id) {
        return AppHost.view(activity, id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
