// Stand-in for the haibin calendarview class CalendarView: a week-day bar over a month grid (the MonthView class named
// by the layout's month_view attribute, or a plain one), with month paging, a year list, scheme marks and day
// selection reported to its listeners.
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout {

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private final LinearLayout weekBar;
    private final MonthView monthView;
    private final ScrollView yearLayout;
    private final Map<Calendar, Calendar> schemes = new HashMap<>();
    private final Calendar today = Calendar.of(java.util.Calendar.getInstance());
    private Calendar selected = Calendar.of(java.util.Calendar.getInstance());
    private int shownYear = selected.getYear();
    private int shownMonth = selected.getMonth();
    private OnMonthChangeListener monthChangeListener;
    private OnCalendarSelectListener calendarSelectListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        weekBar = new LinearLayout(context);
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int day = java.util.Calendar.SUNDAY; day <= java.util.Calendar.SATURDAY; day++) {
            TextView label = new TextView(context);
            label.setText(names[day]);
            label.setGravity(Gravity.CENTER);
            weekBar.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(context);
        monthView = createMonthView(context, attrs);
        monthView.delegate = this;
        content.addView(monthView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        yearLayout = new ScrollView(context);
        yearLayout.setBackgroundColor(Color.WHITE);
        yearLayout.setVisibility(GONE);
        content.addView(yearLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        fillMonth();
    }

    private static MonthView createMonthView(Context context, AttributeSet attrs) {
        int attr = context.getResources().getIdentifier("month_view", "attr", context.getPackageName());
        if (attrs != null && attr != 0) {
            TypedArray values = context.obtainStyledAttributes(attrs, new int[]{attr});
            String className = values.getString(0);
            values.recycle();
            if (className != null) {
                try {
                    return (MonthView) Class.forName(className).getConstructor(Context.class).newInstance(context);
                } catch (ReflectiveOperationException | ClassCastException e) {
                    throw new IllegalArgumentException("Bad month_view " + className, e);
                }
            }
        }
        return new PlainMonthView(context);
    }

    private void fillMonth() {
        java.util.Calendar day = new java.util.GregorianCalendar(shownYear, shownMonth - 1, 1);
        day.add(java.util.Calendar.DAY_OF_MONTH, -(day.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY));
        monthView.items.clear();
        for (int i = 0; i < 42; i++, day.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
            monthView.items.add(flagged(Calendar.of(day)));
        }
        monthView.invalidate();
    }

    private Calendar flagged(Calendar calendar) {
        calendar.setCurrentMonth(calendar.getYear() == shownYear && calendar.getMonth() == shownMonth);
        calendar.setCurrentDay(calendar.equals(today));
        return calendar;
    }

    /** A copy of the day carrying the scheme added for its date, if any. */
    Calendar withScheme(Calendar day) {
        Calendar copy = flagged(Calendar.of(day.toJava()));
        Calendar scheme = schemes.get(day);
        if (scheme != null) {
            copy.setSchemeColor(scheme.getSchemeColor());
            copy.setScheme(scheme.getScheme());
        }
        return copy;
    }

    void select(Calendar day, boolean isClick) {
        selected = Calendar.of(day.toJava());
        if (day.getYear() != shownYear || day.getMonth() != shownMonth) {
            show(day.getYear(), day.getMonth());
        } else {
            monthView.invalidate();
        }
        if (calendarSelectListener != null) calendarSelectListener.onCalendarSelect(getSelectedCalendar(), isClick);
    }

    private void show(int year, int month) {
        shownYear = year;
        shownMonth = month;
        fillMonth();
        if (monthChangeListener != null) monthChangeListener.onMonthChange(year, month);
    }

    private void moveMonth(int delta) {
        java.util.Calendar target = new java.util.GregorianCalendar(shownYear, shownMonth - 1 + delta, 1);
        target.set(java.util.Calendar.DAY_OF_MONTH, Math.min(selected.getDay(), target.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)));
        select(Calendar.of(target), false);
    }

    /**
     * smoothScroll is ignored: the month changes at once, where the library pages with an
     * animation when it is true.
     */
    public void scrollToPre(boolean smoothScroll) {
        moveMonth(-1);
    }

    public void scrollToNext(boolean smoothScroll) {
        moveMonth(1);
    }

    public boolean isYearSelectLayoutVisible() {
        return yearLayout.getVisibility() == VISIBLE;
    }

    public void closeYearSelectLayout() {
        yearLayout.setVisibility(GONE);
    }

    /**
     * Unlike the library, which shows a year's months to pick from, this lists the ten years
     * either side of the given one, and picking one keeps the shown month.
     */
    public void showYearSelectLayout(int year) {
        LinearLayout years = new LinearLayout(getContext());
        years.setOrientation(VERTICAL);
        for (int y = year - 10; y <= year + 10; y++) {
            TextView item = new TextView(getContext());
            final int chosen = y;
            item.setText(String.valueOf(y));
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 24, 0, 24);
            item.setOnClickListener(v -> {
                closeYearSelectLayout();
                show(chosen, shownMonth);
            });
            years.addView(item);
        }
        yearLayout.removeAllViews();
        yearLayout.addView(years);
        yearLayout.setVisibility(VISIBLE);
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        calendarSelectListener = listener;
    }

    public void addSchemeDate(Calendar calendar) {
        schemes.put(calendar, calendar);
        monthView.invalidate();
    }

    public Calendar getSelectedCalendar() {
        return withScheme(selected);
    }

    /**
     * The third color is ignored, since this grid draws no lunar text; the library applies it to
     * the selected day's lunar text.
     */
    public void setSelectedColor(int selectedThemeColor, int selectedTextColor, int selectedLunarTextColor) {
        monthView.mSelectedPaint.setColor(selectedThemeColor);
        monthView.mSelectTextPaint.setColor(selectedTextColor);
        monthView.invalidate();
    }

    public void setWeeColor(int weekBackground, int weekTextColor) {
        weekBar.setBackgroundColor(weekBackground);
        for (int i = 0; i < weekBar.getChildCount(); i++) ((TextView) weekBar.getChildAt(i)).setTextColor(weekTextColor);
    }

    /** Month grid used when the layout names no month_view class. */
    private static final class PlainMonthView extends MonthView {

        PlainMonthView(Context context) {
            super(context);
        }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) / 3f, mSelectedPaint);
            return true;
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
            mSchemePaint.setColor(calendar.getSchemeColor());
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight - mItemHeight / 8f, mItemHeight / 16f, mSchemePaint);
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mTextBaseLine,
                    isSelected ? mSelectTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint
                            : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }
}
