// Stand-in for the haibin calendarview class WeekView: one week of cells (the selected day's week); subclasses draw
// each cell's selection, scheme mark and text.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    int rows() {
        return 1;
    }

    @Override
    void drawCell(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        boolean drawScheme = hasScheme;
        if (isSelected) drawScheme = onDrawSelected(canvas, calendar, x, hasScheme) && hasScheme;
        if (drawScheme) onDrawScheme(canvas, calendar, x);
        onDrawText(canvas, calendar, x, hasScheme, isSelected);
    }
}
