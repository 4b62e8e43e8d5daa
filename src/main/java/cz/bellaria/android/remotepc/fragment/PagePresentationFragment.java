/*
 * Presentation remote page: it turns button taps and volume keys into client messages written
 * through the host activity's binder, lets the user pick a presentation player from a dialog, and
 * runs a stopwatch. The stopwatch state (a running flag and elapsed milliseconds) is seeded from
 * the saved instance bundle in onCreate. Stored preferences may replace it in onCreateView. It is
 * written back to preferences in onDestroyView and to the bundle in onSaveInstanceState. onAttach
 * must run before any message is sent, since every send goes through the parent activity.
 */
package cz.bellaria.android.remotepc.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cz.bellaria.android.remotepc.ActivityMain;
import cz.bellaria.android.remotepc.R;
import cz.bellaria.android.remotepc.data.Constant;
import cz.bellaria.android.remotepc.data.enums.PresentationEnum;
import cz.bellaria.android.remotepc.model.ClientMsg;
import cz.bellaria.android.remotepc.model.Player;
import cz.bellaria.android.remotepc.utils.OSInfo;
import cz.bellaria.android.remotepc.utils.PreferencesManager;
import cz.bellaria.android.remotepc.utils.SupportUtils;
import cz.bellaria.android.remotepc.widget.Chronometer;

import java.util.ArrayList;
import java.util.List;

public class PagePresentationFragment extends Fragment {
    public final static int DEFAULT_ITEM_ID = 0;

    private Button btnStart;
    /**
     * running and timeElapsed carry the stopwatch between view lifetimes; timeElapsed is refreshed
     * from the chronometer only on pause, on view destruction or on save, not while it ticks.
     */
    private boolean running;
    private long timeElapsed;
    private TextView nameTextView;
    private ImageView logoImageView;
    /**
     * Index used both into items and into the player-name array of the picker dialog, so the two
     * lists must line up position for position.
     */
    private int itemId;
    private Chronometer chronometer;
    private List<Player> items = new ArrayList<>();

    // parent
    private ActivityMain parent;
    private View view;

    public PagePresentationFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored bundle seeds the stopwatch, but onCreateView may still overwrite these values
        // from preferences.
        if (savedInstanceState != null) {
            running = savedInstanceState.getBoolean("running", false);
            timeElapsed = savedInstanceState.getLong("timeElapsed", 0);
        } else {
            running = false;
            timeElapsed = 0;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.page_fragment_presentation, null);

        // init
        loadDataFromPrefs();
        items = Constant.getPresentationPlayersData(getActivity());
        nameTextView = (TextView) view.findViewById(R.id.name);
        logoImageView = (ImageView) view.findViewById(R.id.logo);
        // Besides updating name and logo, this sends the player's codename to the PC, so every
        // view creation re-announces the current player.
        setCurrentPlayer();

        chronometer = (Chronometer) view.findViewById(R.id.chronometer);
        btnStart = (Button) view.findViewById(R.id.btn_chronometer);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing captures the reading before stopping. Resuming rebases the chronometer
                // from the stored value, so a pause at 12000 ms resumes counting from 12000 ms
                // rather than from zero.
                if (chronometer.isStarted()) {
                    timeElapsed = chronometer.getTimeElapsed();
                    chronometer.stop();
                } else {
                    chronometer.setBaseByTimeElapsed(timeElapsed);
                    chronometer.start();
                }
                running = chronometer.isStarted();
                setCurrentBtnStart();
            }
        });
        // Restores the displayed time even for a stopped stopwatch; zero leaves the chronometer's
        // own base untouched.
        if (timeElapsed > 0) {
            chronometer.setBaseByTimeElapsed(timeElapsed);
        }
        // Only a running stopwatch switches the button image here; a stopped one keeps whatever
        // background the layout gives it.
        if (running) {
            setCurrentBtnStart();
            chronometer.start();
        }

        Button btnReset = (Button) view.findViewById(R.id.btn_chronometer_reset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chronometer.stop();
                // Setting the base to the current elapsedRealtime makes the display read zero.
                chronometer.setBase(SystemClock.elapsedRealtime());
                timeElapsed = 0;
                running = false;
                setCurrentBtnStart();
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("running", running);
        // Stores the live chronometer reading rather than the field, which lags behind while the
        // chronometer runs.
        outState.putLong("timeElapsed", (chronometer != null) ? chronometer.getTimeElapsed() : 0);
    }

    @Override
    public void onDestroyView() {
        // Captured here because the chronometer goes away with the view; saveDataToPrefs then
        // persists this value.
        timeElapsed = (chronometer != null) ? chronometer.getTimeElapsed() : 0;
        saveDataToPrefs();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be ActivityMain; any other context makes this cast throw
        // ClassCastException.
        parent = (ActivityMain) context;
    }

    /**
     * Volume up sends the same message as the next button in actionClick, and volume down the same
     * as the previous button. Both down and up events return true, so the system volume never
     * changes, but only ACTION_DOWN sends, giving one message per press. Any other key returns
     * false so it is handled normally.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean returnKeyDown;
        ClientMsg.MsgBuilder msgBuilder;
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                msgBuilder = new ClientMsg.MsgBuilder().append("A", "Pr").append("ns");
                parent.getBinder().write(msgBuilder.build());
            }
            returnKeyDown = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                msgBuilder = new ClientMsg.MsgBuilder().append("A", "Pr").append("ps");
                parent.getBinder().write(msgBuilder.build());
            }
            returnKeyDown = true;
        } else {
            returnKeyDown = false;
        }
        return returnKeyDown;
    }

    private void loadDataFromPrefs() {
        PreferencesManager manager = PreferencesManager.getInstance();
        // Stored values are used only when a positive elapsed time was saved; otherwise the bundle
        // values from onCreate stand. itemId is read either way.
        if (manager.getTimeElapsed() > 0) {
            running = manager.getTimeRunning();
            timeElapsed = manager.getTimeElapsed();
            if (running) {
                // Time spent away from the screen is added only for a running stopwatch. The
                // stored exit time is a System.currentTimeMillis() reading, so the gap is
                // measured on the same clock, which a reboot does not reset. For example,
                // 30000 ms elapsed and an exit 5000 ms ago restore as 35000 ms.
                timeElapsed += System.currentTimeMillis() - manager.getTimeExit();
            }
        }
        itemId = manager.getPresentationItemId();
    }

    private void saveDataToPrefs() {
        PreferencesManager manager = PreferencesManager.getInstance();
        manager.setTimeRunning(running);
        manager.setTimeElapsed(timeElapsed);
        // A stopped stopwatch needs no exit time, so zero is stored and loadDataFromPrefs never
        // reads it.
        manager.setTimeExit(running ? System.currentTimeMillis() : 0);
        manager.setPresentationItemId(itemId);
    }

    /**
     * An id outside the four buttons still sends a message carrying only the leading pair.
     */
    public void actionClick(View view) {
        ClientMsg.MsgBuilder msgBuilder = new ClientMsg.MsgBuilder();
        msgBuilder.append("A", "Pr");
        switch (view.getId()) {
            case R.id.btn_presentation_1_fullscreen:
                msgBuilder.append("fs");
                break;
            case R.id.btn_presentation_2_previous:
                msgBuilder.append("ps");
                break;
            case R.id.btn_presentation_3_next:
                msgBuilder.append("ns");
                break;
            case R.id.btn_presentation_4_close_window:
                msgBuilder.append("cl");
                break;
        }

        parent.getBinder().write(msgBuilder.build());
    }

    /**
     * Selecting a player whose enum lists the server OS switches to it and closes the dialog. An
     * unsupported player shows a toast and leaves the dialog open. A codename with no enum closes
     * the dialog without changing the player.
     */
    public void onFabClick() 
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(R.string.pick_presentation_player)
                .setSingleChoiceItems(R.array.presentation_player_names, itemId, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        Player item = items.get(which);
                        PresentationEnum presentationType = PresentationEnum.getPlayerByCodename(item.getCodename());
                        if (presentationType != null) {
                            if (presentationType.getOSInfos().contains(OSInfo.getOs())) {
                                itemId = which;
                                setCurrentPlayer();
                                dialog.dismiss();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.not_supported_os, item.getName(), PreferencesManager.getInstance().getServerOSName()), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                });

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    /**
     * Shows the pause image while running and the play image while stopped; setBackground needs
     * Jelly Bean, so older releases use the deprecated call.
     */
    private void setCurrentBtnStart() {
        int drawableRes = (running) ? R.drawable.button_pause : R.drawable.button_play;
        Drawable drawable = SupportUtils.getDrawable(getActivity(), drawableRes);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            btnStart.setBackgroundDrawable(drawable);
        } else {
            btnStart.setBackground(drawable);
        }
    }

    private void setCurrentPlayer() {
        // itemId must be a valid index into items, or get throws.
        Player currentItem = items.get(itemId);
        nameTextView.setText(currentItem.getName());
        Drawable logo = SupportUtils.getDrawable(getActivity(), currentItem.getLogo());
        logoImageView.setImageDrawable(logo);

        ClientMsg msg = new ClientMsg.MsgBuilder().append("A", "Pr").append("type", items.get(itemId).getCodename()).build();
        parent.getBinder().write(msg);
    }

}
