/*
 * A ViewPager whose only change is to catch the pointer-index IllegalArgumentException while
 * deciding whether to intercept a touch.
 */
package mobo.app.instrasave.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Hosts zoomable PhotoView pages. Their pinch gestures can make ViewPager throw
 * IllegalArgumentException (pointer index out of range); the event is then not intercepted.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any other exception still propagates; only IllegalArgumentException is swallowed.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event to the child page, so that one gesture cannot swipe
            // pages.
            return false;
        }
    }
}
