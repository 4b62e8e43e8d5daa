/*
 * Follows the terminal screen from a power button through commands to their output from the
 * server. Restart opens the terminal with a snippet, which is sent after the charset setup, and
 * the server's echo comes back as a Stdout row. After that, a blank and a typed command, the
 * sample menu item and home are tried in turn.
 */
package cz.bellaria.android.remotepc;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cz.bellaria.android.remotepc.model.ChatDetails;
import cz.bellaria.android.remotepc.utils.OSInfo;

import host.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static cz.bellaria.android.remotepc.AppSession.connect;
import static cz.bellaria.android.remotepc.AppSession.waitFor;
import static cz.bellaria.android.remotepc.AppSession.waitForSent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TerminalTest {

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    @Test
    public void theSnippetAndEachCommandRunAndTheirOutputShows() throws Exception {
        ActivityMain power = AppSession.openMain(connect(), 4).get();
        power.findViewById(R.id.btn_power_2_restart).performClick();
        Intent opened = shadowOf(power).getNextStartedActivity();
        ActivityTerminalChat terminal = Robolectric.buildActivity(ActivityTerminalChat.class, opened).setup().get();

        // The charset setup must reach the server before the snippet; indexOf on the received list
        // compares their order.
        JSONObject setup = waitForSent("Cl", "stdCharset", "UTF-8");
        JSONObject snippet = waitForSent("Cl", "commands", "shutdown -r now");
        assertTrue(AppHost.server.received.indexOf(setup) < AppHost.server.received.indexOf(snippet));
        ListView list = terminal.findViewById(R.id.listview);
        // The server answers a command with the command's own text as output, which shows as the
        // last row, sent by "Stdout".
        waitFor("the output", () -> "Stdout".equals(((ChatDetails) list.getItemAtPosition(list.getCount() - 1)).getSender()));
        assertEquals("shutdown -r now", ((ChatDetails) list.getItemAtPosition(list.getCount() - 1)).getContent());

        EditText text = terminal.findViewById(R.id.text_content);
        // Text made only of whitespace leaves the send button disabled.
        text.setText("   ");
        assertFalse(terminal.findViewById(R.id.btn_send).isEnabled());
        // Once the OS is Windows, a typed command is wrapped as "cmd.exe /C dir".
        OSInfo.initialize("Windows 10", "10.0");
        text.setText("dir");
        terminal.findViewById(R.id.btn_send).performClick();
        waitForSent("Cl", "commands", "cmd.exe /C dir");

        // The sample item shows the server's details in a snackbar that starts with its OS name;
        // here that is the JVM's own os.name.
        shadowOf(terminal).clickMenuItem(R.id.action_sample);
        waitFor("the server's details", () -> terminal.findViewById(android.support.design.R.id.snackbar_text) != null);
        String details = ((TextView) terminal.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
        assertTrue(details, details.startsWith("OS: " + System.getProperty("os.name")));

        // Home finishes the terminal.
        shadowOf(terminal).clickMenuItem(android.R.id.home);
        assertTrue(terminal.isFinishing());
    }
}
