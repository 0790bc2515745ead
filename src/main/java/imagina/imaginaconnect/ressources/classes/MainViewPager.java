/*
 * A ViewPager whose swiping by the user can be switched off with setPagingEnabled, because it
 * refuses touch events while the flag is false.
 */
package imagina.imaginaconnect.ressources.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The main tabs' pager; swiping between pages can be turned off.
 */
public class MainViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public MainViewPager(Context context) {
        super(context);
    }

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    /**
     * While paging is off, the short-circuit skips the super call, so no drag is tracked and
     * children keep their touches. Page changes made from code through setCurrentItem still work.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
