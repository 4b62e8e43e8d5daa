/*
 * A ViewPager that neither intercepts nor handles touch while paging is turned off or while the
 * current page index is in the forbidden list. In that case both overrides return false, so the
 * pager never takes the gesture as a swipe.
 */
package cz.bellaria.android.remotepc.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link android.support.v4.view.ViewPager} whose swiping can be disabled
 * globally or for selected pages.
 */
public class NonSwipeableViewPager extends ViewPager {
    private boolean enabled = true;
    /**
     * Page indexes that block swiping. Entries are only ever added, and duplicates do nothing
     * extra.
     */
    private List<Integer> forbiddenList = new ArrayList<>();

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This is the same check as in onInterceptTouchEvent. Both overrides must agree, or the
        // pager could still take over a gesture through the other path.
        if (enabled && !forbiddenList.contains(getCurrentItem())) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (enabled && !forbiddenList.contains(getCurrentItem())) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void addToForbiddenList(int page) {
        forbiddenList.add(page);
    }
}
