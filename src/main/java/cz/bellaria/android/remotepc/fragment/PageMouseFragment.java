/*
 * Fragment page that hosts a PaintView touch surface, sends left and right mouse clicks, and fades
 * the surface repeatedly while resumed. The fade runs as a Handler message that reposts itself
 * every FADE_DELAY ms. onResume starts the loop when mFading is set, and onPause removes any
 * pending message. The fading flag and colour index survive recreation through the saved-state
 * bundle; otherwise fading comes from preferences and the colour starts at 0.
 */
package cz.bellaria.android.remotepc.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.balysv.materialripple.MaterialRippleLayout;

import cz.bellaria.android.remotepc.ActivityMain;
import cz.bellaria.android.remotepc.R;
import cz.bellaria.android.remotepc.model.ClientMsg;
import cz.bellaria.android.remotepc.utils.PreferencesManager;
import cz.bellaria.android.remotepc.widget.PaintView;

public class PageMouseFragment extends Fragment {

    PaintView mView;

    private ActivityMain parent;
    private View layout;

    private static final int MSG_FADE = 1;
    private static final int FADE_DELAY = 40;  // 40 ms

    private int mColorIndex;
    boolean mFading;

    /**
     * Each MSG_FADE tick fades the view and then queues the next tick, so the loop runs about 25
     * times a second (1000 / 40) until stopFading removes the queued message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FADE: {
                    mView.fade();
                    scheduleFade();
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The defaults here apply only when a key is missing from the bundle.
            mFading = savedInstanceState.getBoolean("fading", true);
            mColorIndex = savedInstanceState.getInt("color", 0);
        } else {
            mFading = PreferencesManager.getInstance().isFadeEnabled();
            mColorIndex = 0;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.page_fragment_mouse, container, false);

        mView = (PaintView) layout.findViewById(R.id.paintview);
        mView.requestFocus();
        // postInit needs parent and its binder, which are available because onAttach runs before
        // onCreateView.
        mView.postInit(mColorIndex, parent, parent.getBinder());

        Button keyboard = (Button) layout.findViewById(R.id.btn_keyboard);
        keyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.setCurrentViewPager(ActivityMain.TAB_KEYBOARD);
            }
        });

        ((MaterialRippleLayout) layout.findViewById(R.id.mrl_left_parent)).setRippleDelayClick(false);
        ((MaterialRippleLayout) layout.findViewById(R.id.mrl_right_parent)).setRippleDelayClick(false);

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mView != null)
            mView.clean();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mFading)
            startFading();
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("fading", mFading);

        // The colour is taken from the view rather than from mColorIndex, because the view's index
        // can differ from the one given in postInit.
        if (mView != null)
            outState.putInt("color", mView.getColorIndex());
    }

    @Override
    public void onPause() {
        super.onPause();
        stopFading();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.parent = (ActivityMain) context;
    }

    /**
     * Sends "A","Mo" with "cl" for the left-click button and "cr" for any other view.
     */
    public void actionClick(View v) {
        ClientMsg.MsgBuilder msg = new ClientMsg.MsgBuilder();
        msg.append("A", "Mo");

        if (v.getId() == R.id.btn_mouse_left_click)
            msg.append("cl");
        else
            msg.append("cr");

        parent.getBinder().write(msg.build());
    }

    void startFading() {
        // Pending ticks are cleared before scheduling, so calling this twice does not start two
        // fade loops at once.
        mHandler.removeMessages(MSG_FADE);
        scheduleFade();
    }

    void stopFading() {
        mHandler.removeMessages(MSG_FADE);
    }

    void scheduleFade() {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_FADE), FADE_DELAY);
    }
}
