/*
 * Shows a streamed remote desktop and forwards touches and zoom changes to it. start sends a
 * "start" request with the zoom, orientation, frame and pointer times and the page size. Frames
 * then arrive in onReceiveFrame as pixel arrays and are copied into one reused ARGB bitmap, while
 * stop ends the stream and drops that bitmap. The started flag pairs start with onResume and stop
 * with onPause or onDestroy. The zoom value is loaded from preferences in onCreate and saved there
 * again in onDestroy.
 */
package cz.bellaria.android.remotepc.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import cz.bellaria.android.remotepc.ActivityMain;
import cz.bellaria.android.remotepc.R;
import cz.bellaria.android.remotepc.model.ClientMsg;
import cz.bellaria.android.remotepc.utils.PreferencesManager;
import cz.bellaria.android.remotepc.widget.TouchHelper;

import java.nio.IntBuffer;
import java.util.Locale;

public class PageDesktopFragment extends Fragment {

    private ActivityMain parent;
    private View view;

    private ImageView desktopImageView;
    private LinearLayout progressLayout;

    private Bitmap bitmap;

    private TouchHelper touchHelper;
    /**
     * Carried between touch events: TouchHelper gets the current mode and returns the next one.
     */
    private TouchHelper.ActionMode mActionMode = TouchHelper.ActionMode.Default;

    private float zoom;
    private static final float ZOOM_STEP = 0.2f;
    private boolean started;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadDataFromPrefs();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.page_fragment_desktop, null);

        desktopImageView = (ImageView) view.findViewById(R.id.desktop);
        touchHelper = new TouchHelper(parent, parent.getBinder());
        desktopImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mActionMode = touchHelper.onMyTouchEvent(event, mActionMode);
                // Returning true consumes every touch, so the ImageView itself never handles it.
                return true;
            }
        });

        progressLayout = (LinearLayout) view.findViewById(R.id.lyt_progress);

        ZoomControls zoomControls = (ZoomControls) view.findViewById(R.id.btn_zoom_controls);
        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoom-in lowers the value; the check comes before the step, so the lowest value
                // reached is just above 0.05.
                if (0.25 < zoom) {
                    zoom -= ZOOM_STEP;
                    zoom();
                } else Toast.makeText(getActivity(), getString(R.string.min_zoom), Toast.LENGTH_LONG).show();
            }
        });

        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoom-out raises the value; the check comes before the step, so the value stays
                // below 2.2.
                if (2f > zoom) {
                    zoom += ZOOM_STEP;
                    zoom();
                } else Toast.makeText(getActivity(), getString(R.string.max_zoom), Toast.LENGTH_LONG).show();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        parent = (ActivityMain) context;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag stops a second start request while a stream is already running.
        if (!started)
            start();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (started)
            stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Null when onCreateView never ran.
        if (touchHelper != null)
            touchHelper.clean();
    }

    @Override
    public void onDestroy() {
        saveDataToPrefs();

        super.onDestroy();

        if (started)
            stop();
    }

    private void loadDataFromPrefs() {
        zoom = PreferencesManager.getInstance().getZoom();
    }

    private void saveDataToPrefs() {
        PreferencesManager.getInstance().setZoom(zoom);
    }

    /**
     * Locale.US keeps a dot as the decimal separator, e.g. 0.8 becomes "0.80" on any device
     * locale.
     */
    private void zoom() {
        parent.getBinder().write(new ClientMsg.MsgBuilder()
                .append("A", "De")
                .append("zoom", String.format(Locale.US, "%.2f", zoom))
                .build());
    }

    public void start() {
        // Measured sizes are 0 until the pager has been laid out.
        int pageWidth = parent.getViewPager().getMeasuredWidth();
        int pageHeight = parent.getViewPager().getMeasuredHeight();

        // Before layout, the whole display size is sent instead; without an activity, the zero
        // sizes are sent as they are.
        if (getActivity() != null && (pageWidth <= 0 || pageHeight <= 0)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            pageWidth = metrics.widthPixels;
            pageHeight = metrics.heightPixels;
        }

        ClientMsg msg = new ClientMsg.MsgBuilder()
                .append("A", "De")
                .append("start")
                .append("zoom", String.format(Locale.US, "%.2f", zoom))
                .append("orient", getResources().getConfiguration().orientation)
                .append("ftime", PreferencesManager.getInstance().getFrameTime())
                .append("ptime", PreferencesManager.getInstance().getPointerTime())
                .append("size", pageWidth, pageHeight)
                .build();

        parent.getBinder().write(msg);

        started = true;
    }

    public void stop() {
        ClientMsg msg = new ClientMsg.MsgBuilder()
                .append("A", "De")
                .append("stop")
                .build();

        parent.getBinder().write(msg);

        started = false;
        // Forces the next frame to allocate a new bitmap from the current desktop size in
        // preferences.
        bitmap = null;

        progressLayout.setVisibility(View.GONE);
    }

    public void onReceiveFrame(int[] pixels) {
        // A null frame only drops the bitmap, so the next non-null frame rebuilds it.
        if (pixels != null) {
            if (bitmap == null) {
                // The first frame after start hides the progress indicator.
                if (progressLayout.isShown())
                    progressLayout.setVisibility(View.GONE);

                PreferencesManager preferencesManager = PreferencesManager.getInstance();
                bitmap = Bitmap.createBitmap(preferencesManager.getDesktopSizeWidth(), preferencesManager.getDesktopSizeHeight(), Bitmap.Config.ARGB_8888);
            }

            // The array must hold at least desktop width × height ints, or
            // Bitmap.copyPixelsFromBuffer throws.
            bitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
            desktopImageView.setImageBitmap(bitmap);
        } else bitmap = null;
    }
}
