/*
 * Presents a chat-style remote terminal. Typed commands, and an optional snippet passed in the
 * launching intent, are shown as outgoing entries and sent as JSON messages through a Binder to a
 * bound service; replies delivered back through onReceive are appended as Stdout or Stderr
 * entries. onCreate must initialise PreferencesManager before the toolbar and command-line setup
 * read from it. It then binds the service, sends the output settings and wires the views before
 * building the adapter. The items list backs the ListView, grows from the send button and
 * onReceive, and is saved and restored across recreation under "terminalItems".
 */
package cz.bellaria.android.remotepc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cz.bellaria.android.remotepc.adapter.ChatDetailsListAdapter;
import cz.bellaria.android.remotepc.data.Constant;
import cz.bellaria.android.remotepc.data.Tools;
import cz.bellaria.android.remotepc.model.ChatDetails;
import cz.bellaria.android.remotepc.model.ClientMsg;
import cz.bellaria.android.remotepc.network.Binder;
import cz.bellaria.android.remotepc.network.BinderCallback;
import cz.bellaria.android.remotepc.utils.OSInfo;
import cz.bellaria.android.remotepc.utils.PreferencesManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityTerminalChat extends AppCompatActivity implements BinderCallback {

    // extra obtained from intent
    public static String KEY_SNIPPET = "cz.bellaria.android.remotepc.SNIPPET";

    private ActionBar actionBar;
    private View parentView;

    private ListView listview;
    private Button btn_send;
    private EditText et_content;
    private ChatDetailsListAdapter adapter;

    private Binder binder;

    /**
     * Entries built with true are the user's commands; entries built with false come from the
     * server or are the default info message. onCreate replaces this list with the default or
     * restored one.
     */
    private ArrayList<ChatDetails> items = new ArrayList<>();

    /**
     * Enables the send button only when the text has non-whitespace characters, so input of "   "
     * leaves it disabled.
     */
    private TextWatcher contentWatcher = new TextWatcher() {

        public void afterTextChanged (Editable s) {
            if(s.toString().trim().length()==0){
                btn_send.setEnabled(false);
            } else {
                btn_send.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    };

    /**
     * Starts this activity with the snippet as an extra and animates view into it under
     * KEY_SNIPPET. onCreate sets the same transition name on the content view so the two can be
     * paired.
     */
    public static void navigate(AppCompatActivity activity, View view, String snippet) {
        Intent intent = new Intent(activity, ActivityTerminalChat.class);
        intent.putExtra(KEY_SNIPPET, snippet);
        ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity, view, KEY_SNIPPET).toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal_chat);
        parentView = findViewById(android.R.id.content);

        // initialize manager to get access to required preferences
        PreferencesManager.initializeInstance(this);

        // initialize service binder which connect this Activity with server stream service
        binder = new Binder(this, parentView);
        binder.doBindService();

        ViewCompat.setTransitionName(parentView, KEY_SNIPPET);
        String snippet = getIntent().getStringExtra(KEY_SNIPPET);

        initToolbar();
        initCmdLine();
        initComponent();

        // A fresh start loads the default info entry and, if a snippet came in, appends it and
        // runs it at once. A recreated activity restores the saved list without resending
        // anything.
        if (savedInstanceState == null || !savedInstanceState.containsKey("terminalItems")) {
            // first run
            items = Constant.getChatTerminalDetailsData(this);
            if (snippet != null) {
                // The id is the current size, so after the single default entry the snippet gets
                // id 1.
                items.add(new ChatDetails(items.size(), Constant.formatTime(System.currentTimeMillis()), snippet, true));
                runInCmdLine(snippet);
            }
        } else {
            items = savedInstanceState.getParcelableArrayList("terminalItems");
        }
        adapter = new ChatDetailsListAdapter(this, items);
        listview.setAdapter(adapter);
        // Positions the list at its end so the newest entry is visible.
        listview.setSelectionFromTop(adapter.getCount(), 0);
        listview.requestFocus();
        registerForContextMenu(listview);

        Tools.systemWakeLock(this);
        Tools.systemBarLolipop(this);
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.title_remote_terminal));
        actionBar.setSubtitle(String.format("%s %s", PreferencesManager.getInstance().getServerOSName(), OSInfo.getOs().getVersion()));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelableArrayList("terminalItems", items);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        binder.doUnbindService();
    }

    /**
     * Refreshes the list after items changed and scrolls to the newest entry; any exception from
     * the refresh is ignored.
     */
    public void bindView() {
        try {
            adapter.notifyDataSetChanged();
            listview.setSelectionFromTop(adapter.getCount(), 0);
        } catch (Exception e) {
        }
    }

    public void initComponent() {
        listview = (ListView) findViewById(R.id.listview);
        btn_send = (Button) findViewById(R.id.btn_send);
        et_content = (EditText) findViewById(R.id.text_content);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The watcher normally disables the button for empty input, but this check still
                // guards the click and shows a toast when nothing is typed.
                String content = et_content.getText().toString();
                if(content.length()>0){
                    int size = items.size();
                    // Inserting at index size appends, so the id matches the entry's position.
                    items.add(size, new ChatDetails(size, Constant.formatTime(System.currentTimeMillis()), content, true));
                    runInCmdLine(content);
                    // Clearing the field fires the watcher, which disables the button again.
                    et_content.setText("");
                    bindView();
                    hideKeyboard();
                } else {
                    Toast.makeText(ActivityTerminalChat.this, R.string.nothing_execute, Toast.LENGTH_SHORT).show();
                }
            }
        });

        et_content.addTextChangedListener(contentWatcher);

        // The watcher only reacts to changes, so the state for an initially empty field is set
        // here.
        if(et_content.length()==0){
            btn_send.setEnabled(false);
        }

        // hide keyboard
        hideKeyboard();
    }

    private void hideKeyboard(){
        final View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_terminal_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_sample:
                // Shows server details stored in preferences; %S prints the version upper-cased.
                Snackbar.make(parentView,
                        String.format("OS: %s, VER: %S, ARCH: %s,\nJAVA: %s, SERVER: %s",
                                PreferencesManager.getInstance().getServerOSName(),
                                PreferencesManager.getInstance().getServerOSVersion(),
                                PreferencesManager.getInstance().getServerOSArch(),
                                PreferencesManager.getInstance().getJavaVersion(),
                                PreferencesManager.getInstance().getServerAppName()), Snackbar.LENGTH_LONG).show();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Run command line
    private void runInCmdLine(String cmd) {
        // On Windows the command is wrapped, e.g. "dir" is sent as "cmd.exe /C dir"; on other
        // systems it goes unchanged.
        if (OSInfo.OS.WINDOWS.equals(OSInfo.getOs())) { // for Windows OS
            cmd = "cmd.exe /C " + cmd;
        }

        // Tagged with "A" = "Cl", the same value initCmdLine uses and onReceive filters on.
        ClientMsg jsonData = new ClientMsg.MsgBuilder()
                .append("A", "Cl")
                .append("commands", cmd)
                .build();

        binder.write(jsonData);
    }

    // on start initialize command line
    private void initCmdLine() {
        // Sends the charset, limit and part settings from preferences; onCreate calls this before
        // any snippet is run.
        ClientMsg jsonData = new ClientMsg.MsgBuilder()
                .append("A", "Cl")
                .append("stdCharset", PreferencesManager.getInstance().getStdCharset())
                .append("stdLimit", PreferencesManager.getInstance().getStdLimit())
                .append("stdPart", PreferencesManager.getInstance().getStdPart())
                .build();

        binder.write(jsonData);
    }

    @Override
    public void onReceive(JSONObject data) {
        // Messages with another "A" value are ignored and do not refresh the list.
        if (data.has("A") && data.optString("A").equals("Cl")) {
            String sender = "";

            if (data.has("out")) {
                String out = data.optString("out");

                // With an "idx" field the label carries it, e.g. idx 3 gives "Stdout 3".
                if (data.has("idx")) {
                    sender = "Stdout " + data.optLong("idx");
                } else {
                    sender = "Stdout";
                }
                items.add(new ChatDetails(items.size(), Constant.formatTime(System.currentTimeMillis()), out, false, sender));
            }

            // A message carrying both "out" and "err" adds two entries, stdout first.
            if (data.has("err")) {
                String err = data.optString("err");

                if (data.has("idx")) {
                    sender = "Stderr " + data.optLong("idx");
                } else {
                    sender = "Stderr";
                }
                items.add(new ChatDetails(items.size(), Constant.formatTime(System.currentTimeMillis()), err, false, sender));
            }

            // A single refresh covers both possible additions.
            bindView();
        }
    }
}
