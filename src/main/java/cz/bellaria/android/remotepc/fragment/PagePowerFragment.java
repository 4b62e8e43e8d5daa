/*
 * Fragment page for power actions on the server computer. The OS from OSInfo.getOs() decides each
 * of the first four buttons: on Windows, shutdown, restart, hibernate and sleep send "A","Po"
 * messages; on any other OS, including an unknown one, they open ActivityTerminalChat with a shell
 * command. Lock and switch-user always send power messages but are gated by btnEnabled, whose
 * flags initButtons clears for non-Windows systems while tinting those buttons. The floating
 * action button opens a dialog that passes any typed command line to the terminal screen.
 */
package cz.bellaria.android.remotepc.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cz.bellaria.android.remotepc.ActivityMain;
import cz.bellaria.android.remotepc.ActivityTerminalChat;
import cz.bellaria.android.remotepc.R;
import cz.bellaria.android.remotepc.data.Constant;
import cz.bellaria.android.remotepc.model.ClientMsg;
import cz.bellaria.android.remotepc.utils.OSInfo;
import cz.bellaria.android.remotepc.utils.PreferencesManager;
import cz.bellaria.android.remotepc.utils.SupportUtils;

import java.util.Arrays;

public class PagePowerFragment extends Fragment {

    /**
     * Indexes into btnEnabled for the fifth and sixth buttons (zero-based 4 and 5); these are the
     * only flags the code reads.
     */
    private static final int TAG_LOCK = 4;
    private static final int TAG_SWITCH_USER = 5;

    private TextView nameTextView;
    private ImageView logoImageView;
    private View view;
    private OSInfo.OS serverOS;
    private ActivityMain parent;
    /**
     * One flag per power button. It is only ever cleared, by initButtons, and never set back to
     * true in this code.
     */
    private boolean[] btnEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Create array to store which button is enabled and which not
        btnEnabled = new boolean[6];
        // Every button starts enabled, so on Windows, where initButtons clears nothing, lock and
        // switch-user both work.
        Arrays.fill(btnEnabled, true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // serverOS must be set before setCurrentOSSystem and initButtons, because both branch on
        // it.
        view = inflater.inflate(R.layout.page_fragment_power, null);

        // serverOS must be set before setCurrentOSSystem and initButtons, because both branch on
        // it.
        loadDataFromPrefs();

        nameTextView = (TextView) view.findViewById(R.id.name);
        logoImageView = (ImageView) view.findViewById(R.id.logo);

        setCurrentOSSystem();
        initButtons();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.parent = (ActivityMain) context;
    }

    public void actionClick(View powerBtn) {

        switch (powerBtn.getId()) {
            case R.id.btn_power_1_shutdown:
                // WINDOWS.equals(serverOS) is false for a null serverOS, so an unknown OS takes
                // the terminal-command path.
                if (OSInfo.OS.WINDOWS.equals(serverOS)) {
                    power("to");
                } else {
                    ActivityTerminalChat.navigate((ActivityMain) getActivity(), powerBtn, "shutdown -P now");
                }
                break;
            case R.id.btn_power_2_restart:
                if (OSInfo.OS.WINDOWS.equals(serverOS)) {
                    power("rt");
                } else {
                    ActivityTerminalChat.navigate((ActivityMain) getActivity(), powerBtn, "shutdown -r now");
                }
                break;
            case R.id.btn_power_3_hibernate:
                if (OSInfo.OS.WINDOWS.equals(serverOS)) {
                    power("hb");
                } else {
                    ActivityTerminalChat.navigate((ActivityMain) getActivity(), powerBtn, "pm-hibernate");
                }
                break;
            case R.id.btn_power_4_sleep:
                if (OSInfo.OS.WINDOWS.equals(serverOS)) {
                    power("sb");
                } else {
                    ActivityTerminalChat.navigate((ActivityMain) getActivity(), powerBtn, "pm-suspend");
                }
                break;
            case R.id.btn_power_5_lock:
                // A disabled button stays clickable; the press shows a toast instead of sending.
                if (btnEnabled[TAG_LOCK]) {
                    power("lk");
                } else {
                    Toast.makeText(getContext(), R.string.not_supported_os_remotely, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_power_6_switch_user:
                if (btnEnabled[TAG_SWITCH_USER]) {
                    power("su");
                } else {
                    Toast.makeText(getContext(), R.string.not_supported_os_remotely, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void power(String action) {
        // Wraps the action code after the "A","Po" pair and writes it through the parent
        // activity's binder.
        ClientMsg msg = new ClientMsg.MsgBuilder().append("A","Po").append(action).build();
        parent.getBinder().write(msg);
    }

    private void loadDataFromPrefs() {
        serverOS = OSInfo.getOs();
    }

    public void onFabClick() {
        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.user_input_cmd_line_dialog_box, null);
        final EditText userInputDialogEditText = (EditText) v.findViewById(R.id.userInputDialog);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder
                .setCancelable(true)
                .setView(v)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    // The text is passed as typed, with no check, so an empty input also opens the
                    // terminal screen.
                    public void onClick(DialogInterface dialog, int id) {
                        String userInput = userInputDialogEditText.getText().toString();
                        ActivityTerminalChat.navigate((ActivityMain) getActivity(), userInputDialogEditText, userInput);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * A null server name is shown as the localized "unknown" string. For Windows, the name is
     * lowercased before the "xp" check, so "Windows XP" gets the XP logo and any other Windows
     * name gets the Windows 8 logo.
     */
    private void setCurrentOSSystem() {
        String text = PreferencesManager.getInstance().getServerOSName();

        if (text == null)
            text = getString(R.string.unknown);
        nameTextView.setText(text);

        int drawable = 0;

        if (OSInfo.OS.WINDOWS.equals(serverOS)) {
            if (text.toLowerCase().contains("xp"))
                drawable = R.drawable.ic_logo_windowsxp;
            else
                drawable = R.drawable.ic_logo_windows8;
        } else if (OSInfo.OS.MAC.equals(serverOS)) {
            drawable = R.drawable.ic_logo_apple;
        } else if (OSInfo.OS.UNIX.equals(serverOS)) {
            drawable = R.drawable.ic_logo_linux;
        } else {
            // Any OS other than Windows, Mac or UNIX, including null, gets the generic unix logo.
            drawable = R.drawable.ic_logo_unix;
        }

        Drawable icon = SupportUtils.getDrawable(getActivity(), drawable);
        logoImageView.setImageDrawable(icon);
    }

    private void initButtons() {
        ImageButton lockButton = (ImageButton) view.findViewById(R.id.btn_power_5_lock);
        ImageButton switchUserButton = (ImageButton) view.findViewById(R.id.btn_power_6_switch_user);

        Drawable background;
        // Windows keeps both buttons enabled; Mac disables both lock and switch-user; every other
        // OS disables only switch-user.
        if (!OSInfo.OS.WINDOWS.equals(serverOS)) {
            if (OSInfo.OS.MAC.equals(serverOS)) {
                //SwitchUser always deactivated on Mac
                background = switchUserButton.getBackground();
                // A MULTIPLY filter with DISABLED_COLOR tints the existing background, which is
                // then set back on the button to show it as disabled.
                background.setColorFilter(Constant.DISABLED_COLOR, PorterDuff.Mode.MULTIPLY);
                SupportUtils.setDrawable(switchUserButton, background);
                btnEnabled[TAG_SWITCH_USER] = false;

                //Lock (ScreenSaver) always deactivated on Mac
                background = lockButton.getBackground();
                background.setColorFilter(Constant.DISABLED_COLOR, PorterDuff.Mode.MULTIPLY);
                SupportUtils.setDrawable(lockButton, background);
                btnEnabled[TAG_LOCK] = false;
            } else {
                // Non-Mac, non-Windows systems keep lock enabled and lose only switch-user.
                background= switchUserButton.getBackground();
                background.setColorFilter(Constant.DISABLED_COLOR, PorterDuff.Mode.MULTIPLY);
                SupportUtils.setDrawable(switchUserButton, background);
                btnEnabled[TAG_SWITCH_USER] = false;
            }
        }
    }
}
