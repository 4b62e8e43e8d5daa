/*
 * Fragment page that remotely controls a media player on the connected computer. It lets the user
 * pick a player, tells the server which one was chosen, and turns button presses into media
 * commands. Every command is a ClientMsg that starts with the pair "A","Mu" plus an action code,
 * written through the parent activity's binder. The selected index is read from preferences when
 * the view is built, checked against the OS from OSInfo.getOs(), and saved back when the view is
 * destroyed. The back and next buttons share one touch listener that tells a short tap from a
 * press held past MAX_CLICK_TIME.
 */
package cz.bellaria.android.remotepc.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cz.bellaria.android.remotepc.ActivityMain;
import cz.bellaria.android.remotepc.R;
import cz.bellaria.android.remotepc.data.Constant;
import cz.bellaria.android.remotepc.data.enums.MediaEnum;
import cz.bellaria.android.remotepc.model.ClientMsg;
import cz.bellaria.android.remotepc.model.Player;
import cz.bellaria.android.remotepc.utils.OSInfo;
import cz.bellaria.android.remotepc.utils.PreferencesManager;
import cz.bellaria.android.remotepc.utils.SupportUtils;

import java.util.ArrayList;
import java.util.List;

public class PageMediaFragment extends Fragment {

    /**
     * Hold threshold in milliseconds, compared with the event time minus the down time. A press
     * lasting 600 ms counts as held; one lasting 300 ms counts as a tap.
     */
    public static final long MAX_CLICK_TIME = 500;
    public static final int DEFAULT_ITEM_ID = 7;

    private TextView nameTextView;
    private ImageView logoImageView;
    private View view;
    private ActivityMain parent;

    /**
     * Player list from Constant, replaced in onCreateView. itemId indexes into it, and the picker
     * dialog's rows must follow the same order.
     */
    private List<Player> items = new ArrayList<>();

    /**
     * Index of the current player. setCurrentPlayer reads items.get(itemId), so the value must be
     * within the bounds of items.
     */
    private int itemId;

    private Vibrator vibe;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once here and used by the back/next touch listener to give feedback when
        // vibration is enabled in preferences.
        vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.page_fragment_media, null);

        // Items must be loaded before loadDataFromPrefs, because its fallback uses items.size().
        // Both views must be found before setCurrentPlayer, which fills them in.
        items = Constant.getMediaPlayersData(getActivity());
        loadDataFromPrefs();

        nameTextView = (TextView) view.findViewById(R.id.name);
        logoImageView = (ImageView) view.findViewById(R.id.logo);

        setCurrentPlayer();
        setupButtons();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Saved before the superclass call, so the index is stored each time the view is torn down
        // and read again by loadDataFromPrefs on the next onCreateView.
        saveDataToPrefs();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every send in this fragment goes through parent.getBinder(), so the host must be an
        // ActivityMain; any other host makes this cast throw.
        this.parent = (ActivityMain) context;
    }

    private void loadDataFromPrefs() {
        itemId = PreferencesManager.getInstance().getMediaItemId();

        MediaEnum player = MediaEnum.getPlayerByIndex(itemId);
        OSInfo.OS os = OSInfo.getOs();

        // When player is not valid pick default player or last player from list.
        if (!MediaEnum.isEnumValid(os, player)) {
            // Only a player that is invalid for the current OS is replaced. If the default
            // player's index falls outside the list, the last item is used instead; with 8 items,
            // an index of 9 becomes 7.
            itemId = MediaEnum.getDefaultPlayer(os).getIndex();
            if (itemId < 0 || itemId >= items.size())
                itemId = items.size() - 1;
        }
    }

    private void saveDataToPrefs() {
        PreferencesManager.getInstance().setMediaItemId(itemId);
    }

    /**
     * Appends the action code for the pressed button. A view whose id matches none of the cases
     * still sends the bare "A","Mu" message.
     */
    public void actionClick(View btn) {
        ClientMsg.MsgBuilder msg = new ClientMsg.MsgBuilder();
        msg.append("A","Mu");

        switch (btn.getId()) {
            case R.id.btn_media_3_play:
                msg.append("py");
                break;

            case R.id.btn_media_1_stop:
                msg.append("sp");
                break;

            case R.id.btn_media_5_shuffle:
                msg.append("sh");
                break;

            case R.id.btn_media_6_sound:
                msg.append("sd");
                break;

            case R.id.btn_media_7_sound_down:
                msg.append("sdoff");
                break;

            case R.id.btn_media_8_sound_up:
                msg.append("sdon");
                break;
        }

        parent.getBinder().write(msg.build());
    }

    public void onFabClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.pick_media_player)
                .setSingleChoiceItems(R.array.media_player_names, itemId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Player player = items.get(which);
                        // A player code with no matching enum just closes the dialog and leaves
                        // the selection unchanged.
                        MediaEnum me = MediaEnum.getPlayerByTypeCode(player.getCode());
                        if (me != null) {
                            // If a check fails, the method returns before dismiss, so the dialog
                            // stays open for another choice.
                            if (!me.getOSInfos().contains(OSInfo.getOs())) {
                                Toast.makeText(getActivity(), getString(R.string.not_supported_os, player.getName(),
                                        PreferencesManager.getInstance().getServerOSName()), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            String arch = PreferencesManager.getInstance().getServerOSArch();
                            if (me.equals(MediaEnum.WINAMP) || me.equals(MediaEnum.KMPLAYER)) {
                                // Checks for a plain "64" substring, so an arch string such as
                                // "amd64" rejects WINAMP and KMPLAYER.
                                if (arch.contains("64")) {
                                    Toast.makeText(getActivity(), getString(R.string.not_supported_64_arch,
                                            player.getName()), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                            // The selection changes only after every check passes;
                            // setCurrentPlayer then updates the screen and notifies the server.
                            itemId = which;
                            setCurrentPlayer();
                            dialog.dismiss();

                        } else {
                            dialog.dismiss();
                        }
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Runs on every view creation and on every accepted pick. The server is therefore told the
     * "type" code even when the player has not changed.
     */
    private void setCurrentPlayer() {
        Player player = items.get(itemId);
        nameTextView.setText(player.getName());
        Drawable icon = SupportUtils.getDrawable(getActivity(), player.getLogo());
        logoImageView.setImageDrawable(icon);

        ClientMsg msg = new ClientMsg.MsgBuilder()
                .append("A", "Mu")
                .append("type", items.get(itemId).getCode())
                .build();
        parent.getBinder().write(msg);
    }

    private void setupButtons() {
        final ImageButton backBtn = (ImageButton) view.findViewById(R.id.btn_media_2_back);
        final ImageButton nextBtn = (ImageButton) view.findViewById(R.id.btn_media_4_next);

        // One listener instance serves both buttons, so the longClick flag is shared between them.
        View.OnTouchListener listener = new View.OnTouchListener() {

            private boolean longClick = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN keeps the later MOVE and UP events of this gesture
                // coming to the listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (PreferencesManager.getInstance().isVibrateEnabled())
                        vibe.vibrate(ActivityMain.LOW_VIBRATE);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE && !longClick) {
                    // A hold is only noticed when a MOVE event arrives after the threshold.
                    // longClick makes sure the start command ("sfd" or "sbd") is sent once per
                    // gesture, not on every later move.
                    if (event.getEventTime() - event.getDownTime() > MAX_CLICK_TIME) {
                        String toast = "";

                        if (v.equals(nextBtn)) {
                            media("sfd");
                            toast = getString(R.string.start_fast_forward);
                        } else {
                            media("sbd");
                            toast = getString(R.string.start_rewind);
                        }

                        Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();

                        if (PreferencesManager.getInstance().isVibrateEnabled())
                            vibe.vibrate(ActivityMain.HIGH_VIBRATE);

                        longClick = true;
                        return true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // On release or cancel, a hold past the threshold sends the stop code
                    // ("sfu"/"sbu"); anything shorter sends a single skip ("sf"/"sb"). A 300 ms
                    // tap on next sends "sf".
                    if (event.getEventTime() - event.getDownTime() > MAX_CLICK_TIME) {
                        if (v.equals(nextBtn)) {
                            media("sfu");
                        } else {
                            media("sbu");
                        }
                    } else {
                        if (v.equals(nextBtn)) {
                            media("sf");
                        } else {
                            media("sb");
                        }
                    }
                    // Reset so the next gesture can start a new hold.
                    longClick = false;
                    return true;
                }

                return false;
            }
        };

        backBtn.setOnTouchListener(listener);
        nextBtn.setOnTouchListener(listener);
    }

    private void media(String action) {
        // Shared builder for the back/next actions; it uses the same "A","Mu" prefix as
        // actionClick.
        ClientMsg msg = new ClientMsg.MsgBuilder().append("A","Mu").append(action).build();
        parent.getBinder().write(msg);
    }
}
