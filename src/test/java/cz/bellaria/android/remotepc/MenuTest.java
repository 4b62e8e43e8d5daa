/*
 * Checks the mode menu that a connected session shows and the results it hands back to the login
 * screen. The first test compares the list with the groups_name array and opens the main screen on
 * one mode. The second starts the menu from the login's own request, so that the menu's result can
 * be passed back to the login by hand.
 */
package cz.bellaria.android.remotepc;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import cz.bellaria.android.remotepc.model.Group;

import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static cz.bellaria.android.remotepc.AppSession.connect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    @Test
    public void theSixModesOpenTheirTab() throws Exception {
        ActivityMenu menu = connect();
        ListView list = menu.findViewById(R.id.listview);
        // There are six rows, named in the order of groups_name, and row 5 is expected to carry
        // the Linux logo.
        assertEquals(6, list.getCount());
        String[] names = menu.getResources().getStringArray(R.array.groups_name);
        for (int i = 0; i < 6; i++) assertEquals(names[i], ((Group) list.getItemAtPosition(i)).getName());
        // the stand-in server runs here, on Linux
        assertEquals(R.drawable.ic_logo_linux, ((Group) list.getItemAtPosition(5)).getPhoto());

        // Opening mode 4 lands the view pager on page 4.
        ActivityMain main = AppSession.openMain(menu, 4).get();
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void disconnectUnbindsTheLoginAndExitClosesIt() throws Exception {
        ActivityLogin login = AppSession.startLogin(false).get();
        AppSession.pickDevice(login, AppHost.DESKTOP_ADDRESS);
        AppSession.waitFor("the menu", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        android.content.Intent request = shadowOf(login).getNextStartedActivityForResult().intent;

        ActivityMenu menu = org.robolectric.Robolectric.buildActivity(ActivityMenu.class, request).setup().get();
        // Disconnect finishes the menu but unbinds nothing by itself. Only when the login receives
        // the menu's result is one service connection unbound, and the login stays open.
        shadowOf(menu).clickMenuItem(R.id.action_disconnect);
        assertTrue(menu.isFinishing());
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        shadowOf(login).receiveResult(request, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertFalse(login.isFinishing());

        menu = org.robolectric.Robolectric.buildActivity(ActivityMenu.class, request).setup().get();
        // Exit, passed back the same way, makes the login finish too.
        shadowOf(menu).clickMenuItem(R.id.action_exit);
        shadowOf(login).receiveResult(request, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        assertTrue(login.isFinishing());
    }
}
