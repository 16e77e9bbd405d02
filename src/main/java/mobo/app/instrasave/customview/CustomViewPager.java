/*
 * Adds nothing to ViewPager; its only constructor is the (Context, AttributeSet) one that layout
 * inflation calls.
 */
package mobo.app.instrasave.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager behind MyDownloadActivity's tabs, inflated from XML.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
