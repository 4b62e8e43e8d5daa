/*
 * Draws a touchpad that forwards each touch to a TouchHelper and stamps the fingers' positions
 * onto an offscreen bitmap, which onDraw copies to the screen. postInit must run before the first
 * touch or clean(), because the TouchHelper is only created there. The bitmap and its canvas exist
 * only after the first non-zero size, so drawing and fade() do nothing until then.
 */
package cz.bellaria.android.remotepc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cz.bellaria.android.remotepc.R;
import cz.bellaria.android.remotepc.network.Binder;

/**
 * The touchpad. Its touches go to a TouchHelper as mouse commands, and the finger's trail is
 * drawn on its bitmap, where fade() dims it step by step.
 */
public class PaintView extends View {

    /**
     * Chosen by the index given to postInit; an index outside 0 to 3 throws there.
     */
    private static final int[] COLORS = {0xFF4FC3F7, 0xFFFFD54F, 0xFF81C784, 0xFFFF8A65};
    /**
     * Each fade() lays the background over the bitmap at 16/255 opacity, so a trail pixel moves
     * about 6% closer to the background per call and needs many calls to vanish.
     */
    private static final int FADE_ALPHA = 0x10;
    private static final float TRAIL_RADIUS = 12f;

    private final int mBackground;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFadePaint = new Paint();
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private int mColorIndex;
    private TouchHelper mTouchHelper;
    /**
     * Fed back into TouchHelper with every event, so the state of a gesture carries from one event
     * to the next.
     */
    private TouchHelper.ActionMode mActionMode = TouchHelper.ActionMode.Default;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        mBackground = ContextCompat.getColor(context, R.color.touchpad);
        mFadePaint.setColor(mBackground);
        // Must follow setColor, which also sets the alpha from the color and would undo it.
        mFadePaint.setAlpha(FADE_ALPHA);
    }

    public void postInit(int colorIndex, Context context, Binder binder) {
        mColorIndex = colorIndex;
        mPaint.setColor(COLORS[colorIndex]);
        mTouchHelper = new TouchHelper(context, binder);
    }

    public int getColorIndex() {
        return mColorIndex;
    }

    public void clean() {
        mTouchHelper.clean();
    }

    /**
     * Dims the trail one step.
     */
    public void fade() {
        // Null until the view first gets a non-zero size.
        if (mCanvas != null) {
            mCanvas.drawPaint(mFadePaint);
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero-sized bitmap cannot be created. Each resize replaces the bitmap, so the old trail
        // is lost.
        if (w > 0 && h > 0) {
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            // Same color as the fade paint, so repeated fades converge exactly to this background.
            mCanvas.drawColor(mBackground);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mActionMode = mTouchHelper.onMyTouchEvent(event, mActionMode);
        if (mCanvas != null) {
            // Each pointer gets one circle per event at its current position only, so a fast move
            // leaves separate dots.
            for (int i = 0; i < event.getPointerCount(); i++) {
                mCanvas.drawCircle(event.getX(i), event.getY(i), TRAIL_RADIUS, mPaint);
            }
            invalidate();
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
