/*
 * Paints each day cell of a month grid: a red disc behind today unless it is selected, a disc in
 * the selected paint behind the selected day, and a small dot in the day's scheme colour at the
 * cell bottom for marked days of the shown month. onPreviewHook sets the shared radius from the
 * cell size, and both the disc and the dot drawing read it. The day number is drawn last, with a
 * paint picked by selection, mark, today and month.
 */
package imagina.imaginaconnect.ressources.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import com.haibin.calendarview.Calendar

class MonthView(context: Context) : com.haibin.calendarview.MonthView(context) {

    private val currentDayPaint: Paint = Paint()

    private var radius: Int = 0

    /**
     * 自定义标记的形状
     */
    override fun onPreviewHook() {
        super.onPreviewHook()
        // Integer math: a 120 by 90 cell gives min 90, then 90 / 6 = 15, times 2 = 30 px, so each
        // disc spans two thirds of the shorter side.
        radius = Math.min(mItemWidth, mItemHeight) / SCHEME_DIVIDER_RATIO * 2
        mSchemePaint.style = Paint.Style.FILL
    }

    init {
        currentDayPaint.isAntiAlias = true
        currentDayPaint.style = Paint.Style.FILL
        currentDayPaint.color = Color.RED
    }


    /**
     * 绘制文本
     * @param canvas        canvas
     * @param calendar      日历日历calendar
     * @param x             日历Card x起点坐标
     * @param y             日历Card y起点坐标
     * @param hasScheme     是否有标记
     * @param isSelected    是否选中
     */
    override fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean) {
        val cx = x + mItemWidth / 2
        val top = y
        val cy = y + mItemHeight / 2
        val baselineY = mTextBaseLine + top
        //绘制当天
        if (calendar.isCurrentDay && !isSelected) {
            //选中当天画原形并设置文字的颜色
            canvas.drawCircle(cx.toFloat(), cy.toFloat(), radius.toFloat(), currentDayPaint)
            // Switches today's text paint to white so the number stays readable over the red disc.
            mCurDayTextPaint.color = Color.WHITE
        }

        if (isSelected) {
            canvas.drawText(calendar.day.toString(), cx.toFloat(), baselineY, mSelectTextPaint)
        } else if (hasScheme) {
            canvas.drawText(calendar.day.toString(), cx.toFloat(), baselineY,
                    if (calendar.isCurrentDay)
                        mCurDayTextPaint
                    else if (calendar.isCurrentMonth)
                        mSchemeTextPaint
                    else
                        mOtherMonthTextPaint)
        } else {
            canvas.drawText(calendar.day.toString(), cx.toFloat(), baselineY,
                    if (calendar.isCurrentDay)
                        mCurDayTextPaint
                    else if (calendar.isCurrentMonth)
                        mCurMonthTextPaint
                    else
                        mOtherMonthTextPaint)

        }
    }

    /**
     * 选中日历
     * @param canvas        canvas
     * @param calendar      日历
     * @param x             日历卡x起点坐标
     * @param y             日历卡y起点坐标
     * @return 是否绘制标记
     */
    override fun onDrawSelected(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean): Boolean {
        val cx = x + mItemWidth / 2
        val cy = y + mItemHeight / 2
        canvas.drawCircle(cx.toFloat(), cy.toFloat(), radius.toFloat(), mSelectedPaint)
        if (hasScheme) {
            onDrawScheme(canvas, calendar, x, y)
        }

        // The mark for a selected day is already drawn just above, so false is returned.
        return false
    }

    /**
     * 绘制标记的事件
     */
    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {
        if (calendar.isCurrentMonth) {
            mSchemePaint.color = calendar.schemeColor
            // With radius 30 the dot has radius 5, and its centre sits 30 / 12 = 2 px above the
            // cell bottom.
            canvas.drawCircle((x + mItemWidth / 2).toFloat(), (y + mItemHeight - radius / 12).toFloat(), radius.toFloat() / 6, mSchemePaint)
        }
    }

    companion object {

        private val SCHEME_DIVIDER_RATIO = 6
    }
}
