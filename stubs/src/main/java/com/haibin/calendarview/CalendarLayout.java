// Stand-in for the haibin calendarview class CalendarLayout: the container of a CalendarView and the content under
// it. The stand-in keeps the calendar expanded.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    public interface CalendarScrollView {
        boolean isScrollToTop();
    }

    private boolean expanded = true;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public boolean isExpand() {
        return expanded;
    }

    public boolean expand() {
        expanded = true;
        requestLayout();
        return true;
    }
}
