/*
 * Keyboard shortcut page: it keeps user-defined key combinations in an SQLite-backed data source,
 * shows them in a RecyclerView, and sends a tapped shortcut's content to the PC through the host
 * activity's binder. Each shortcut stores its keys twice as text: a description of key names
 * joined by "+", and a content of key codes joined by ":". On load, the content is parsed back
 * into Key lists. Creating or editing goes from a multi-choice key picker to a name dialog, and
 * the two dialogs hand the current selection back and forth. The data source is opened in
 * onCreateView and onResume and closed in onPause.
 */
package cz.bellaria.android.remotepc.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cz.bellaria.android.remotepc.ActivityMain;
import cz.bellaria.android.remotepc.R;
import cz.bellaria.android.remotepc.adapter.KeyShortcutListAdapter;
import cz.bellaria.android.remotepc.data.Constant;
import cz.bellaria.android.remotepc.data.enums.Key;
import cz.bellaria.android.remotepc.database.sqlite.KeyShortcutsDataSource;
import cz.bellaria.android.remotepc.model.ClientMsg;
import cz.bellaria.android.remotepc.model.KeyboardShortcut;
import cz.bellaria.android.remotepc.utils.CommonUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PageTypingFragment extends Fragment {
    private static final String TAG = "PageTypingFragment";
    private static final String KEYNAME_SEPARATOR = "+";
    /**
     * Written by getContentFromList and split on by fillKeyList, so stored content and parsing
     * must use the same character.
     */
    private static final String KEYCODE_SEPARATOR = ":";
    private View view;
    private RecyclerView recyclerView;
    private KeyShortcutListAdapter mAdapter;
    private List<KeyboardShortcut> items;
    private KeyShortcutsDataSource dataSource;
    private ActivityMain parent;
    /**
     * keys and nameKeys share indexes, so a picker position maps straight to keys[which].
     */
    private Key[] keys;
    private CharSequence[] nameKeys;

    public PageTypingFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.page_fragment_call, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        // database
        dataSource = new KeyShortcutsDataSource(getActivity());
        try {
            // A failed open is only logged; the list is still read from the data source below.
            dataSource.open();
        } catch (SQLException exception) {
            Log.e(TAG, "Could not open database", exception);
        }

        items = dataSource.getAllItems();
        // Reversing puts the last row returned first, matching how new shortcuts are inserted at
        // index 0 later on.
        Collections.reverse(items);
        // fill keys
        fillKeyList(items);

        // Picker labels follow Key.values() order, one label per key.
        keys = Key.values();
        nameKeys = new CharSequence[keys.length];
        for (int i = 0; i < keys.length; i++) {
            nameKeys[i] = keys[i].getName();

        }

        mAdapter = new KeyShortcutListAdapter(getActivity(), items);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new KeyShortcutListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, KeyboardShortcut obj, int pos) {
                Toast.makeText(getActivity(), obj.getDescription(), Toast.LENGTH_SHORT).show();
                // Sends the stored key-code content, not the name or description.
                ClientMsg msg = new ClientMsg.MsgBuilder().append("A", "Ke").append("sct", obj.getContent()).build();
                parent.getBinder().write(msg);
            }
        });
        mAdapter.setOnMoreButtonClickListener(new KeyShortcutListAdapter.OnMoreButtonClickListener() {
            @Override
            public void onItemClick(View view, KeyboardShortcut obj, int itemId) {
                // itemId here is the id of the chosen menu action, not a list position.
                switch (itemId) {
                    case R.id.action_detail:
                        // Goes straight to the name dialog with the shortcut's key list, as set by
                        // fillKeyList on load or by the last save.
                        showTypeDetailsDialog(obj.getKeys(), obj);
                        break;
                    case R.id.action_delete:
                        // Removes the row from the database, then the same object from the list
                        // the adapter shows, before refreshing.
                        dataSource.deleteItem(obj);
                        items.remove(obj);
                        mAdapter.notifyDataSetChanged();
                        recyclerView.smoothScrollToPosition(0);
                        Toast.makeText(getActivity(), getString(R.string.item_deleted, obj.getName()), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // Reopens the data source closed in onPause; on first display it runs after onCreateView
        // has already opened it.
        try {
            dataSource.open();
        } catch (SQLException ex) {
            Log.e(TAG, "Could not open database", ex);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        dataSource.close();
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        parent = (ActivityMain) context;
    }

    public void onFabClick() {
        // A null item means a new shortcut: nothing is pre-checked and the name dialog will create
        // a row.
        showKeyListDialog(null);
    }

    private void showKeyListDialog(final KeyboardShortcut item) {
        // checked stays null for a new shortcut, which the dialog treats as nothing checked. For
        // an existing one, each box reflects whether that key is in the item's list, and
        // selectedItems starts with the item's keys in their stored order.
        boolean[] checked = null;
        final List<Key> selectedItems = new ArrayList<>();
        if (item != null) {
            checked = new boolean[keys.length];
            List<Key> itemsKey = item.getKeys();
            for (int i = 0; i < keys.length; i++) {
                checked[i] = itemsKey.contains(keys[i]);
            }
            selectedItems.addAll(item.getKeys());
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.create_keyboard_shortcut)
                .setMultiChoiceItems(nameKeys, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // selectedItems keeps keys in the order they were checked, and that order
                        // becomes the order of codes in the saved content. Unchecking removes that
                        // key from the list wherever it sits.
                        if (isChecked) {
                            // If the user checked the item, add it to the selected items
                            selectedItems.add(keys[which]);
                        } else {
                            int index = selectedItems.indexOf(keys[which]);
                            if (index >= 0) {
                                selectedItems.remove(index);
                            }
                        }

                        if (selectedItems.size() > 0) {
                            Log.d(TAG, String.format("Current: %s", getDescriptionFromList(selectedItems)));
                        } else {
                            Log.d(TAG, "Nothing selected");
                        }
                    }
                })
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        final AlertDialog dialog = alertDialogBuilder.create();
        // The positive button gets its listener only after the dialog is shown, because a builder
        // listener always dismisses the dialog. This way an empty selection shows a toast and the
        // picker stays open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectedItems.size() > 0) {
                            // The item is passed on, so editing an existing shortcut updates that
                            // row rather than adding one.
                            showTypeDetailsDialog(selectedItems, item);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.select_key), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * description and content are fixed from selectedItems when the dialog is built; changing keys
     * means going back through the refresh button. The OK listener is set in the show listener for
     * the same reason as in the picker, so an empty name shows a toast and keeps the dialog open.
     */
    private void showTypeDetailsDialog(final List<Key> selectedItems, final KeyboardShortcut item) {
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.user_input_key_shortcut_dialog_box, null);
        final EditText userInputDialogEditText = (EditText) dialogView.findViewById(R.id.userInputDialog);
        if (item != null) {
            if (item.getName() != null) {
                userInputDialogEditText.setText(item.getName());
            }
        }
        TextView inputDetailsDialogTextView = (TextView) dialogView.findViewById(R.id.inputDetailsDialog);
        final String description = getDescriptionFromList(selectedItems);
        inputDetailsDialogTextView.setText(description);
        final String content = getContentFromList(selectedItems);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(dialogView)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String userInputName = userInputDialogEditText.getText().toString();
                        if (userInputName.length() > 0) {
                            KeyboardShortcut currentItem = item;
                            String date = Constant.getFormattedDate();
                            String msg;
                            // Only an item with a positive id updates an existing row; a null
                            // item, or any item whose id is not positive, is saved as a new row at
                            // the top of the list.
                            if (currentItem != null && currentItem.getId() > 0) {
                                currentItem.setName(userInputName);
                                currentItem.setDescription(description);
                                currentItem.setContent(content);
                                currentItem.setDate(date);
                                dataSource.updateItem(currentItem);
                                msg = getString(R.string.item_updated);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                currentItem = dataSource.createItem(userInputName, description, content, date);
                                items.add(0, currentItem);
                                msg = getString(R.string.item_created, currentItem.getName());
                                mAdapter.notifyDataSetChanged();
                                recyclerView.smoothScrollToPosition(0);
                            }
                            // Keeps the in-memory key list in step with the saved content, so the
                            // detail action later reopens with these keys.
                            currentItem.setKeys(selectedItems);
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            alertDialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.required_name), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // Returns to the key picker and carries over the typed name and the current keys, so the
        // picker pre-checks them. A new shortcut gets an unsaved KeyboardShortcut to carry them.
        Button btnRefresh = (Button) dialogView.findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userInputName = userInputDialogEditText.getText().toString();
                KeyboardShortcut newItem = item;
                if (newItem == null) {
                    newItem = new KeyboardShortcut();
                }
                newItem.setKeys(selectedItems);
                newItem.setName(userInputName);
                alertDialog.dismiss();
                showKeyListDialog(newItem);
            }
        });
        alertDialog.show();
    }

    /**
     * Joins key names with "+", then deletes the last character, the trailing separator, so the
     * list must hold at least one key; two keys named X and Y give "X+Y".
     */
    private String getDescriptionFromList(List<Key> list) {
        StringBuilder result = new StringBuilder();
        for (Key item : list) {
            result.append(item.getName()).append(KEYNAME_SEPARATOR);
        }
        result.delete(result.length() - 1, result.length());
        return result.toString();
    }

    /**
     * Same pattern with key codes and ":": codes 17 and 65 give "17:65". Each separator is one
     * character, so deleting one character removes it exactly.
     */
    private String getContentFromList(List<Key> list) {
        StringBuilder result = new StringBuilder();
        for (Key item : list) {
            result.append(item.getKeyCode()).append(KEYCODE_SEPARATOR);
        }
        result.delete(result.length() - 1, result.length());
        return result.toString();
    }

    private void fillKeyList(List<KeyboardShortcut> items) {
        for (KeyboardShortcut item : items) {
            // Each stored content is split on ":", turned into ints by CommonUtils, then mapped
            // back to Key values.
            item.setKeys(getKeyListFromKeyCodeArray(CommonUtils.convertStringToIntArray(item.getContent().split(KEYCODE_SEPARATOR))));
        }
    }

    /**
     * Codes with no matching Key are dropped, so the result can be shorter than the array.
     */
    private List<Key> getKeyListFromKeyCodeArray(int[] keyCodeArray) {
        List<Key> result = new ArrayList<>();
        for (int i = 0; i < keyCodeArray.length; i++) {
            Key key = Key.getKeyByKeyCode(keyCodeArray[i]);
            if (key != null) {
                result.add(key);
            }
        }
        return result;
    }

    public void putNewMessage(String message) {
        // Anchored to the RecyclerView, so it needs the view to have been created first.
        Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
    }

}
