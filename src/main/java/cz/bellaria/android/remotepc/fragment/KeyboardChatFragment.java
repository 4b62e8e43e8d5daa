/*
 * Provides a chat-style screen that sends typed text to the remote machine through the binder of
 * the hosting ActivityMain and logs each sent or received line in a list. The live-writing
 * preference, read when the view is built, picks one of two modes. In the normal mode, the send
 * button writes the whole field as one "msg", and extra space and enter buttons send single keys.
 * In live-writing mode, a TextWatcher turns each edit into single characters, backspaces or
 * rewrites as it happens, and the send button only sends ENTER. Sent and received lines share the
 * items list, which survives recreation through the saved-instance Bundle.
 */
package cz.bellaria.android.remotepc.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cz.bellaria.android.remotepc.ActivityMain;
import cz.bellaria.android.remotepc.R;
import cz.bellaria.android.remotepc.adapter.ChatDetailsListAdapter;
import cz.bellaria.android.remotepc.data.Constant;
import cz.bellaria.android.remotepc.data.enums.Key;
import cz.bellaria.android.remotepc.model.ChatDetails;
import cz.bellaria.android.remotepc.model.ClientMsg;
import cz.bellaria.android.remotepc.utils.PreferencesManager;

import java.util.ArrayList;

public class KeyboardChatFragment extends Fragment {

    /**
     * Static, so it holds the adapter of whichever instance last ran onCreateView.
     */
    public static ChatDetailsListAdapter adapter;

    private View view;
    private ActivityMain parent;

    private ListView listview;
    private Button btn_send;
    private EditText et_content;
    /**
     * Set just before code empties the field itself, so the next onTextChanged call in live mode
     * returns at once instead of sending the deletion as backspaces.
     */
    private boolean isCleared;

    /**
     * Each entry's number equals its index at insertion, because every add appends at
     * items.size().
     */
    private ArrayList<ChatDetails> items = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_keyboard_chat, container, false);

        initComponent();

        // A restored list under "keyboardItems" takes precedence; only a fresh start loads the
        // list from Constant.getChatKeyboardDetailsData.
        if (savedInstanceState != null && savedInstanceState.containsKey("keyboardItems"))
            items = savedInstanceState.getParcelableArrayList("keyboardItems");
        else
            items = Constant.getChatKeyboardDetailsData(getActivity());

        adapter = new ChatDetailsListAdapter(getActivity(), items);
        listview.setAdapter(adapter);
        // Scrolls so that the newest entry, the last one, is in view.
        listview.setSelectionFromTop(adapter.getCount(), 0);
        listview.requestFocus();

        registerForContextMenu(listview);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The same key that onCreateView checks, so the log outlives rotation.
        savedInstanceState.putParcelableArrayList("keyboardItems", items);
    }

    /**
     * Refreshes the list and scrolls to its end; any exception is ignored, for example when
     * putNewMessage runs before onCreateView has set listview.
     */
    public void bindView() {
        try {
            adapter.notifyDataSetChanged();
            listview.setSelectionFromTop(adapter.getCount(), 0);
        } catch (Exception e) {
        }
    }

    public void initComponent() {
        // Read once per view creation, so a changed preference only applies once the view is built
        // again.
        final boolean isLiveWriting = PreferencesManager.getInstance().isLiveWritingEnabled();

        listview = (ListView) view.findViewById(R.id.listview);
        btn_send = (Button) view.findViewById(R.id.btn_send);

        et_content = (EditText) view.findViewById(R.id.text_content);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = et_content.getText().toString();

                // An empty field only shows a toast; nothing is logged or sent.
                if (content.length() > 0) {
                    int number = items.size();
                    items.add(number, new ChatDetails(number, Constant.formatTime(System.currentTimeMillis()), content, true));

                    // In live mode the characters have already gone out one by one, so only ENTER
                    // is sent; the full text is still logged locally.
                    if (isLiveWriting) {
                        parent.getBinder().write(new ClientMsg.MsgBuilder()
                                .append("A", "Ke")
                                .append("key", Key.ENTER.getKeyCode())
                                .build());

                        // Set before the setText("") below, so the live watcher skips that
                        // clearing edit.
                        isCleared = true;
                    } else {
                        parent.getBinder().write(new ClientMsg.MsgBuilder()
                                .append("A", "Ke")
                                .append("msg", content)
                                .build());
                    }

                    et_content.setText("");

                    bindView();
                    hideKeyboard();
                } else {
                    Toast.makeText(getActivity(), R.string.nothing_written, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Exactly one watcher is attached, so the mode cannot change while this view exists.
        if (isLiveWriting) {
            et_content.addTextChangedListener(liveContentWatcher);
        } else {
            et_content.addTextChangedListener(contentWatcher);

            Button btn_space = (Button) view.findViewById(R.id.btn_space);
            btn_space.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parent.getBinder().write(new ClientMsg.MsgBuilder()
                            .append("A", "Ke")
                            .append("key", Key.SPACE.getKeyCode())
                            .build());
                }
            });

            Button btn_enter = (Button) view.findViewById(R.id.btn_enter);
            btn_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parent.getBinder().write(new ClientMsg.MsgBuilder()
                            .append("A", "Ke")
                            .append("key", Key.ENTER.getKeyCode())
                            .build());
                }
            });

            // The space and enter hotkey row is shown only in normal mode.
            LinearLayout lyt_hotkeys = (LinearLayout) view.findViewById(R.id.lyt_hotkeys);
            lyt_hotkeys.setVisibility(View.VISIBLE);
        }

        if (et_content.length() == 0)
            btn_send.setEnabled(true);

        hideKeyboard();
    }

    /**
     * Uses the window token of whatever view has focus; if nothing has focus, the keyboard is left
     * as it is.
     */
    private void hideKeyboard() {
        View v = getActivity().getCurrentFocus();

        if (v != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().trim().length() == 0)
                btn_send.setEnabled(true);
            else
                btn_send.setEnabled(true);
        }
    };

    /**
     * Compares the replaced text (lastWord, taken in beforeTextChanged) with the new text and
     * sends the smallest matching remote edit. That edit is one character, one backspace, or a
     * rewrite made of backspaces followed by the new text.
     */
    private TextWatcher liveContentWatcher = new TextWatcher() {
        private String lastWord = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This call comes from code clearing the field, not from the user, so it is consumed
            // and the flag is reset.
            if (isCleared) {
                isCleared = false;
                return;
            }

            // When the last inserted character is a newline, the field's text is logged with line
            // breaks shown as ↵, and the field is cleared.
            if ((start + count - 1) >= 0 && (start + count - 1) < s.length() && s.charAt(start + count - 1) == '\n') {
                String content = et_content.getText().toString();

                if (content.length() > 0) {
                    int number = items.size();
                    items.add(number, new ChatDetails(number, Constant.formatTime(System.currentTimeMillis()),
                            content.replaceAll("(\r\n|\n)", "\u21b5"), true));

                    isCleared = true;
                    et_content.setText("");

                    bindView();
                }
            }

            // A plain insertion of one character, such as typing "a", sends just that character.
            if (before == 0 && count == 1) {
                char c = s.charAt(start);
                keyboard("msg", c);
            } else if (count > before) {
                if (s.subSequence(start, start + count - 1).toString().equals(lastWord)) {
                    keyboard("msg", s.charAt(start + count - 1));
                } else {
                    rewriteWord(s, start, start + count);
                }
            } else if (count == before) {
                if (!s.subSequence(start, start + count).toString().equals(lastWord)) {
                    rewriteWord(s, start, start + count);
                }
            } else {
                // Shrink by more than one replaced character: if the new text is lastWord minus
                // its last character ("hello" to "hell"), one backspace is enough; otherwise the
                // text is rewritten.
                if (before > 1) {
                    String word = s.subSequence(start, start + count).toString();

                    if (lastWord.length() > 0 && word.equals(lastWord.subSequence(0, lastWord.length() - 1).toString())) {
                        keyboard("key", Key.BACKSPACE.getKeyCode());
                    } else {
                        rewriteWord(s, start, start + count);
                    }
                } else {
                    keyboard("key", Key.BACKSPACE.getKeyCode());
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Captures the text about to be replaced, for example the composing word of the input
            // method; pure insertions leave it empty.
            if (count > 0)
                lastWord = s.subSequence(start, count + start).toString();
            else
                lastWord = "";
        }

        @Override
        public void afterTextChanged(Editable s) { }

        /* #Rewrite mode */

        private void rewriteWord(CharSequence s, int start, int end) {
            // Erases the replaced text remotely with one backspace per character of lastWord.
            for (int i = 0; i < lastWord.length(); i++) {
                keyboard("key", Key.BACKSPACE.getKeyCode());
            }

            // Then types the full replacement, so the remote text ends up matching the field.
            CharSequence word = s.subSequence(start, end);
            keyboard("msg", word.toString());
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every binder write goes through parent, so the sending paths need the fragment to be
        // attached to an ActivityMain.
        this.parent = (ActivityMain) context;
    }

    /**
     * Wraps one value under the given key ("msg" for text, "key" for a key code) with the same "A"
     * tag that the other keyboard messages use.
     */
    private void keyboard(String type, Object value) {
        ClientMsg msg = new ClientMsg.MsgBuilder()
                .append("A", "Ke")
                .append(type, value)
                .build();

        parent.getBinder().write(msg);
    }

    /**
     * Logs a line that did not come from this screen, marked with false where locally sent lines
     * use true.
     */
    public void putNewMessage(String message) {
        int number = items.size();
        items.add(number, new ChatDetails(number, Constant.formatTime(System.currentTimeMillis()), message, false));

        bindView();
    }
}
