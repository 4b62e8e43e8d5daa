/*
 * Tests the keyboard mode, the second menu entry, over a live connection: text typed into the
 * field, the send, space and enter buttons, and the shortcut tab. Each action is checked by
 * polling the messages the AppHost server received, of kind "Ke", for the expected key and value.
 * Shortcuts are checked against both the SQLite store and the RecyclerView adapter, so the store
 * and the list must agree after each create, edit and delete.
 */
package cz.bellaria.android.remotepc;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import cz.bellaria.android.remotepc.data.enums.Key;
import cz.bellaria.android.remotepc.database.sqlite.KeyShortcutsDataSource;
import cz.bellaria.android.remotepc.model.ChatDetails;
import cz.bellaria.android.remotepc.model.KeyboardShortcut;

import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static cz.bellaria.android.remotepc.AppSession.connect;
import static cz.bellaria.android.remotepc.AppSession.connectAndOpen;
import static cz.bellaria.android.remotepc.AppSession.idle;
import static cz.bellaria.android.remotepc.AppSession.waitFor;
import static cz.bellaria.android.remotepc.AppSession.waitForSent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    @Test
    public void liveWritingSendsEachKeystroke() throws Exception {
        // Position 1 of the menu opens the keyboard mode, with live writing left at its default
        // here.
        ActivityMain main = connectAndOpen(1).get();
        EditText text = main.findViewById(R.id.text_content);

        // Each appended character is sent at once as its own msg.
        text.getText().append("h");
        waitForSent("Ke", "msg", "h");
        text.getText().append("i");
        waitForSent("Ke", "msg", "i");
        // Removing a character sends a backspace key code, not text.
        text.getText().delete(1, 2);
        waitForSent("Ke", "key", Key.BACKSPACE.getKeyCode());

        // With live writing on, send only presses enter, since the text has already gone, and
        // clears the field.
        main.findViewById(R.id.btn_send).performClick();
        waitForSent("Ke", "key", Key.ENTER.getKeyCode());
        assertEquals("", text.getText().toString());
    }

    @Test
    public void withoutLiveWritingSendSendsTheWholeTextAndTheServersRefusalShows() throws Exception {
        ActivityMenu menu = connect();
        // Committed before ActivityMain opens, so the activity reads it when it is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("live_writing", false).commit();
        ActivityMain main = AppSession.openMain(menu, 1).get();
        EditText text = main.findViewById(R.id.text_content);

        // Sending an empty field only shows a toast.
        main.findViewById(R.id.btn_send).performClick();
        assertEquals(main.getString(R.string.nothing_written), ShadowToast.getTextOfLatestToast());

        // The server refuses "é"; its refusal appears later as the last chat row, hence the wait
        // below.
        text.setText("hello é");
        main.findViewById(R.id.btn_send).performClick();
        waitForSent("Ke", "msg", "hello é");
        main.findViewById(R.id.btn_space).performClick();
        waitForSent("Ke", "key", Key.SPACE.getKeyCode());
        main.findViewById(R.id.btn_enter).performClick();
        waitForSent("Ke", "key", Key.ENTER.getKeyCode());

        ListView list = main.findViewById(R.id.listview);
        String refusal = main.getString(R.string.unsupported_character, "é");
        waitFor("the refusal", () -> refusal.equals(((ChatDetails) list.getItemAtPosition(list.getCount() - 1)).getContent()));
    }

    @Test
    public void shortcutsAreListedSentCreatedEditedAndDeleted() throws Exception {
        ActivityMain main = connectAndOpen(1).get();
        ((TabLayout) main.findViewById(R.id.sub_tabs)).getTabAt(1).select();
        idle();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        KeyShortcutsDataSource store = new KeyShortcutsDataSource(main);
        store.open();
        // The default shortcuts come one per entry of key_names, and both store and adapter must
        // hold them all.
        int defaults = main.getResources().getStringArray(R.array.key_names).length;
        assertEquals(defaults, store.getAllItems().size());
        assertEquals(defaults, list.getAdapter().getItemCount());

        // newest first: the last default, Alt+F4
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Sends the shortcut's stored content as the sct value.
        waitForSent("Ke", "sct", "255:244");

        main.findViewById(R.id.sub_fab).performClick();
        idle();
        AlertDialog keys = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with no key chosen shows a toast and keeps the dialog open.
        keys.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.select_key), ShadowToast.getTextOfLatestToast());
        List<Key> all = Arrays.asList(Key.values());
        // Row positions follow the order of Key.values(), so the dialog lists keys in that order.
        keys.getListView().performItemClick(null, all.indexOf(Key.CTRL), 0);
        keys.getListView().performItemClick(null, all.indexOf(Key.V), 0);
        keys.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        // An empty name is refused with a toast.
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.required_name), ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.userInputDialog)).setText("Paste it");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.item_created, "Paste it"), ShadowToast.getTextOfLatestToast());
        // The store keeps oldest first, so the new item sits after the defaults, while the list
        // shows it first.
        KeyboardShortcut created = store.getAllItems().get(defaults);
        assertEquals("Paste it", created.getName());
        assertEquals("Ctrl+V", created.getDescription());
        // The description and content are built from the two chosen keys.
        assertEquals("254:118", created.getContent());
        assertEquals(defaults + 1, list.getAdapter().getItemCount());

        // Row 0 is the new shortcut, since the list shows the newest first.
        chooseFromFirstRowsMenu(list, R.id.action_detail);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.userInputDialog)).setText("Paste");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Editing renames the item in the store.
        assertEquals("Paste", store.getAllItems().get(defaults).getName());

        chooseFromFirstRowsMenu(list, R.id.action_delete);
        assertEquals(main.getString(R.string.item_deleted, "Paste"), ShadowToast.getTextOfLatestToast());
        // Deleting brings store and list back to the defaults.
        assertEquals(defaults, store.getAllItems().size());
        assertEquals(defaults, list.getAdapter().getItemCount());
        store.close();
    }

    /**
     * Opens the overflow menu of the first row and calls the popup's click listener directly with
     * the chosen item.
     */
    private static void chooseFromFirstRowsMenu(RecyclerView list, int itemId) {
        // the list lays its rows out anew on the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }
}
