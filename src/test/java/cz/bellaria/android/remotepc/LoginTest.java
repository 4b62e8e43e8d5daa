/*
 * Tests the login screen without connecting: which views and menu items show, the help screen on
 * first launch only, the full-version dialog behind the WiFi button, the privacy policy link and
 * the options menu. Each test starts the activity through startLogin, which sets up AppHost, and
 * checks the intents the activity starts or the dialogs it shows. tearDown resets the host after
 * every test.
 */
package cz.bellaria.android.remotepc;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static cz.bellaria.android.remotepc.AppSession.idle;
import static cz.bellaria.android.remotepc.AppSession.startLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    @Test
    public void startShowsTheButtonsAndTheOptionsMenu() throws Exception {
        // Runs work posted during start-up before the views are checked.
        ActivityLogin login = startLogin(false).get();
        idle();

        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login_bluetooth).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login_wifi).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_privacy_policy).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.prg_login).getVisibility());
        Toolbar toolbar = login.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));
        assertNotNull(toolbar.getMenu().findItem(R.id.action_help));
        assertNotNull(toolbar.getMenu().findItem(R.id.action_about));
    }

    @Test
    public void onlyTheFirstLaunchOpensHelp() throws Exception {
        // Not marked as launched before, so help opens; it starts after a delay, hence the wait.
        ActivityLogin first = startLogin(true).get();
        AppSession.waitFor("help", () -> shadowOf(first).peekNextStartedActivity() != null);
        assertEquals(ActivityHelp.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // A second login in the same test is no longer a first launch; the sleep gives any delayed
        // start time to happen before asserting none.
        ActivityLogin second = org.robolectric.Robolectric.buildActivity(ActivityLogin.class).setup().get();
        Thread.sleep(1500);
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void wifiShowsTheFullVersionDialogWhoseOkOpensTheStore() throws Exception {
        ActivityLogin login = startLogin(false).get();
        login.findViewById(R.id.btn_login_wifi).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.premium_benefits),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The dialog's OK opens the store through a market link.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        // The server is only created by a connection, so null proves none was made.
        assertNull("no WiFi connection is made", AppHost.server);
    }

    @Test
    public void withoutAStoreTheFullVersionOpensTheWebPage() throws Exception {
        ActivityLogin login = startLogin(false).get();
        // Unresolvable intents now fail; only the web page resolves, so the market link fails and
        // the app must fall back to the https page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.example.remotedesktop"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(login.getPackageManager()).addResolveInfoForIntent(web, browser);

        login.findViewById(R.id.btn_login_wifi).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https", shadowOf(login).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void privacyPolicyOpensItsPage() throws Exception {
        ActivityLogin login = startLogin(false).get();
        login.findViewById(R.id.btn_privacy_policy).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Only the path ending is checked, not the host.
        assertTrue(page.getData().toString().endsWith("/privacy-policy"));
    }

    @Test
    public void optionsMenuOpensSettingsHelpAndAbout() throws Exception {
        ActivityLogin login = startLogin(false).get();
        // Settings and help each start an activity; about shows a dialog instead.
        shadowOf(login).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        shadowOf(login).clickMenuItem(R.id.action_help);
        assertEquals(ActivityHelp.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        shadowOf(login).clickMenuItem(R.id.action_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(login.getString(R.string.about_text),
                ((TextView) about.findViewById(android.R.id.message)).getText().toString());
    }
}
