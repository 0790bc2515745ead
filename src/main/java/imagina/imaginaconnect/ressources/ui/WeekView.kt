/*
 * Draws one calendar week row with circle markers on top of the calendar library's WeekView.
 * onPreviewHook computes a circle radius from the cell size. The drawing callbacks use that radius
 * for the selected-day circle, a red circle behind today's date and a small scheme dot near the
 * bottom of each cell. Text paint depends on whether the day is selected, has a scheme or is
 * today.
 */
package imagina.imaginaconnect.ressources.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import com.haibin.calendarview.Calendar

import kotlin.math.min

class WeekView : com.haibin.calendarview.WeekView {

    companion object {
        /**
         * Divides the cell size when computing the radius, then divides the radius again for the
         * size and position of the scheme dot.
         */
        private const val SCHEME_DIVIDER_RATIO = 6
    }

    private var radius = 0
    private val currentDayPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = Color.RED
    }

    constructor(context: Context) : super(context)

    override fun onPreviewHook() {
        super.onPreviewHook()
        // Integer math applies the division before doubling. With 120 by 90 px cells, 90 / 6 = 15,
        // giving a radius of 30.
        radius = min(mItemWidth, mItemHeight) / SCHEME_DIVIDER_RATIO * 2
        mSchemePaint.style = Paint.Style.FILL
    }

    override fun onDrawSelected(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        hasScheme: Boolean
    ): Boolean {
        canvas.drawCircle(
            (x + mItemWidth / 2).toFloat(),
            (mItemHeight / 2).toFloat(),
            radius.toFloat(),
            mSelectedPaint
        )

        if (hasScheme) {
            // The scheme dot is drawn here on top of the selection circle.
            onDrawScheme(canvas, calendar, x)
        }

        return false
    }

    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int) {
        // Days outside the current month get no scheme dot.
        if (!calendar.isCurrentMonth)
            return

        mSchemePaint.color = calendar.schemeColor
        // With radius 30, the dot has radius 5 and sits 5 px above the bottom of the cell. With
        // radius 32, the vertical offset is truncated to 5 while the dot radius is 32 / 6f, about
        // 5.33.
        canvas.drawCircle(
            (x + mItemWidth / 2).toFloat(),
            (y + mItemHeight - radius / SCHEME_DIVIDER_RATIO).toFloat(),
            radius / SCHEME_DIVIDER_RATIO.toFloat(),
            mSchemePaint
        )
    }

    override fun onDrawText(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {

        val baselineY = mTextBaseLine
        val cx = (x + mItemWidth / 2).toFloat()

        // A selected day uses the selection circle instead, so the red circle is drawn only for
        // today when it is not selected.
        if (calendar.isCurrentDay && !isSelected) {
            canvas.drawCircle(
                cx,
                (mItemHeight / 2).toFloat(),
                radius.toFloat(),
                currentDayPaint
            )

            // This changes the shared paint, so today's text draws in white from this point on in
            // every later call.
            mCurDayTextPaint.color = Color.WHITE
        }

        if (isSelected) {
            canvas.drawText(
                calendar.day.toString(),
                cx,
                baselineY,
                mSelectTextPaint
            )
        } else if (hasScheme) {
            canvas.drawText(
                calendar.day.toString(),
                cx,
                baselineY,
                if (calendar.isCurrentDay) {
                    // Today uses the white current-day paint. Other days with a scheme use
                    // mSchemeTextPaint.
                    mCurDayTextPaint
                } else if (calendar.isCurrentMonth) {
                    mSchemeTextPaint
                } else {
                    mSchemeTextPaint
                }
            )
        } else {
            canvas.drawText(
                calendar.day.toString(),
                cx,
                baselineY,
                if (calendar.isCurrentDay) {
                    // Days without a scheme use mCurMonthTextPaint unless they are today.
                    mCurDayTextPaint
                } else if (calendar.isCurrentMonth) {
                    mCurMonthTextPaint
                } else {
                    mCurMonthTextPaint
                }
            )
        }
    }

}
