package host;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import cz.bellaria.android.remotepc.ActivityLogin;
import cz.bellaria.android.remotepc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * HOST PART (Robolectric): starts the app at its launcher, ActivityLogin, and prints what the
 * login screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        AppHost.setUp();
        ActivityController<ActivityLogin> controller = Robolectric.buildActivity(ActivityLogin.class).setup();
        ActivityLogin login = controller.get();

        System.out.println("Started: " + login.getString(R.string.app_name) + " (" + login.getLocalClassName() + ")");
        for (int id : new int[]{R.id.btn_login_bluetooth, R.id.btn_login_wifi, R.id.btn_privacy_policy}) {
            Button button = login.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) System.out.println("  [" + button.getText() + "]");
        }
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) login.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) System.out.println("  menu: " + menu.getItem(i).getTitle());
    }
}
