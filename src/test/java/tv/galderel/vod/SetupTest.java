/*
 * Runs the app under Robolectric against a local ApiServer to check the Setup screen, its Language
 * Settings list, and changing the tenant from Setup. Each test starts its server(s), launches
 * MainActivity through AppHost and waits for a screen type before acting on it. openSetup reaches
 * Setup from either STARTUP or HOME. row reads entries of the rvCommon list by position, which
 * Setup, Language Settings and the country and partner lists all fill. The @After hook stops every
 * server the test started.
 */
package tv.galderel.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.fragments.ScreenMgr.Type;

/** The setup screens, from HOME against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    private ApiServer server;
    private ApiServer partnerServer;

    @After
    public void stop() {
        // The null check skips the reset when no AuthMgr instance exists.
        if (AuthMgr.getInstance() != null) AuthMgr.getInstance().reset();
        server.stop();
        // Only the tenant-change test creates partnerServer, so it is null in the other test.
        if (partnerServer != null) partnerServer.stop();
    }

    @Test
    public void setupListsItsRowsAndLanguageSettingsListsEnglish() throws Exception {
        server = AppHost.startServer();
        MainActivity activity = AppHost.launch().get();
        assertTrue(AppHost.reaches(Type.STARTUP));
        openSetup(activity);
        // Setup's rows come through the shared rvCommon list: position 0 is Language and position
        // 1 is Tenant Settings.
        assertEquals("Language", row(activity, 0).getText().toString());
        assertEquals("Tenant Settings", row(activity, 1).getText().toString());

        AppHost.click(row(activity, 0), Type.LANGUAGE_SETTINGS);
        // Language Settings reuses rvCommon and must offer exactly one entry.
        assertEquals(1, ((RecyclerView) AppHost.view(activity, R.id.rvCommon)).getAdapter().getItemCount());
        assertEquals("English", row(activity, 0).getText().toString());
        // Choosing the only language leads back to SETUP.
        AppHost.click(row(activity, 0), Type.SETUP);
    }

    @Test
    public void tenantSettingsFromSetupRestartWithTheNewPartnersServer() throws Exception {
        // Port 0 binds a free port, so this second server can run beside the main one; its log
        // shows whether the app ever calls it.
        partnerServer = new ApiServer(0, ApiServer.DEFAULT_DATA_FILE);
        partnerServer.start();
        JsonObject data = StartTest.dataWithTwoCountries();
        // Index 1 is Otherland, the tenant that dataWithTwoCountries appends; its partner list
        // gets a third partner, id 3, whose url points at partnerServer.
        JsonArray partners = data.getAsJsonArray("tenants").get(1).getAsJsonObject().getAsJsonArray("partners");
        JsonObject other = partners.get(0).getAsJsonObject().deepCopy();
        other.addProperty("id", 3);
        other.addProperty("name", "Other TV");
        other.addProperty("url", partnerServer.getBaseUrl());
        partners.add(other);
        server = AppHost.serve(data);

        // The first start asks for the country; its Change keeps the first one.
        MainActivity activity = AppHost.launch().get();
        // With two countries in the data, the first start shows COUNTRIES instead of going
        // straight to STARTUP.
        assertTrue(AppHost.reaches(Type.COUNTRIES));
        AppHost.click(change(activity), Type.STARTUP);
        AppHost.logIn(activity, "viewer@example.com", "popcorn", Type.HOME);
        openSetup(activity);

        // The Tenant Settings row opens the COUNTRIES screen again, this time from Setup.
        AppHost.click(row(activity, 1), Type.COUNTRIES);
        activity.findViewById(R.id.rlCountry).performClick();
        // The condition never becomes true, so each of these calls only gives the UI its 300 of
        // idle time before the next click.
        AppHost.idleUntil(() -> false, 300);
        row(activity, 1).performClick();
        AppHost.idleUntil(() -> false, 300);
        activity.findViewById(R.id.rlPartner).performClick();
        AppHost.idleUntil(() -> false, 300);
        // In the partner list, position 0 is Otherland's own partner (id 2) and position 1 is the
        // added Other TV.
        row(activity, 1).performClick();
        AppHost.idleUntil(() -> false, 300);
        assertEquals("Other TV", ((TextView) activity.findViewById(R.id.txtPartner)).getText().toString());
        // Picking a partner alone must not contact that partner's server yet.
        assertTrue(partnerServer.log.isEmpty());

        AppHost.click(change(activity), Type.STARTUP);
        // Change saves partner 3 and restarts into STARTUP. ApiServer logs each request as method,
        // path and status, so the next check proves the app loaded its config from the new
        // partner's server.
        assertEquals(3, TenantMgr.getInstance().getUserTenantConfig().partner.id);
        assertTrue(partnerServer.log.contains("GET /api/config 200"));
        // The change ended the session for the next starts too.
        AppHost.launch();
        // The new launch stops at STARTUP and does not reach HOME, so the earlier login did not
        // survive the tenant change.
        assertTrue(AppHost.reaches(Type.STARTUP));
    }

    /** From the start screen through Skip, or from HOME, and HOME's Setup entry. */
    private static void openSetup(MainActivity activity) throws Exception {
        // Skip is pressed only when the app is still on the start screen; from HOME the list is
        // used directly.
        if (AppHost.screen() == Type.STARTUP)
            AppHost.click(activity.findViewById(R.id.rlBtnSkip), Type.HOME);
        ListView entries = activity.findViewById(R.id.lvHome);
        // Position 1 of HOME's list is the Setup entry; the clicked view must be the list's child
        // at that same index.
        entries.performItemClick(entries.getChildAt(1), 1, 1);
        assertTrue(AppHost.reaches(Type.SETUP));
        // Lets Setup's rows bind before callers read them by position.
        AppHost.idleUntil(() -> false, 300);
    }

    /** The text row at the position of the top screen's list. */
    private static TextView row(MainActivity activity, int position) {
        return (TextView) AppHost.row((RecyclerView) AppHost.view(activity, R.id.rvCommon), position);
    }

    /**
     * The first child of rlBtn is the Change button of the country screen.
     */
    private static View change(MainActivity activity) {
        return ((ViewGroup) activity.findViewById(R.id.rlBtn)).getChildAt(0);
    }
}
