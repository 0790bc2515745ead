// Stand-in for the mintable class MinTimeTableView: a day-column time table; a left column of hours and each
// schedule as a coloured block placed by its start and end time, reporting taps to the click listener.
package com.islandparadise14.mintable

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.islandparadise14.mintable.model.ScheduleEntity
import com.islandparadise14.mintable.tableinterface.OnScheduleClickListener
import com.islandparadise14.mintable.utils.dpToPx
import com.islandparadise14.mintable.utils.getHour
import com.islandparadise14.mintable.utils.getMinute

class MinTimeTableView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    private var topMenuHeight = 0
    private var leftMenuWidth = dpToPx(context, 30).toInt()
    private var cellHeight = dpToPx(context, 50).toInt()
    private var days: Array<String> = arrayOf("")
    private var twentyFourHourClock = true
    private var fullWidth = true
    private var firstHour = 8
    private var lastHour = 18
    private var listener: OnScheduleClickListener? = null
    private val hourLabels = mutableListOf<TextView>()
    private val blocks = mutableListOf<Pair<ScheduleEntity, TextView>>()

    fun baseSetting(topMenuHeight: Int, leftMenuWidth: Int, cellHeight: Int) {
        this.topMenuHeight = dpToPx(context, topMenuHeight).toInt()
        this.leftMenuWidth = dpToPx(context, leftMenuWidth).toInt()
        this.cellHeight = dpToPx(context, cellHeight).toInt()
        requestLayout()
    }

    /**
     * Day names only set the column count here; this stub draws no day header in the top menu,
     * while mintable shows the names there.
     */
    fun initTable(dayList: Array<String>) {
        days = if (dayList.isEmpty()) arrayOf("") else dayList
        updateSchedules(ArrayList())
    }

    fun isFullWidth(fullWidth: Boolean) {
        this.fullWidth = fullWidth
        requestLayout()
    }

    fun isTwentyFourHourClock(twentyFourHourClock: Boolean) {
        this.twentyFourHourClock = twentyFourHourClock
        buildHourLabels()
    }

    fun setOnScheduleClickListener(listener: OnScheduleClickListener) {
        this.listener = listener
    }

    fun updateSchedules(schedules: ArrayList<ScheduleEntity>) {
        blocks.forEach { removeView(it.second) }
        blocks.clear()
        if (schedules.isNotEmpty()) {
            firstHour = schedules.minOf { getHour(it.startTime) }.coerceIn(0, 23)
            lastHour = schedules.maxOf { getHour(it.endTime) + if (getMinute(it.endTime) > 0) 1 else 0 }.coerceIn(firstHour + 1, 24)
        }
        buildHourLabels()
        schedules.forEach { schedule ->
            val block = TextView(context).apply {
                text = if (schedule.roomInfo.isNullOrBlank()) schedule.scheduleName else "${schedule.scheduleName}\n${schedule.roomInfo}"
                setBackgroundColor(parseColor(schedule.backgroundColor, Color.LTGRAY))
                setTextColor(parseColor(schedule.textColor, Color.BLACK))
                setPadding(8, 4, 8, 4)
                setOnClickListener { listener?.scheduleClicked(schedule) }
            }
            blocks.add(schedule to block)
            addView(block)
        }
        requestLayout()
    }

    private fun buildHourLabels() {
        hourLabels.forEach { removeView(it) }
        hourLabels.clear()
        for (hour in firstHour until lastHour) {
            val label = TextView(context).apply {
                text = if (twentyFourHourClock) hour.toString() else "${(hour + 11) % 12 + 1}${if (hour < 12) "am" else "pm"}"
                gravity = Gravity.CENTER_HORIZONTAL
                textSize = 10f
            }
            hourLabels.add(label)
            addView(label)
        }
    }

    private fun parseColor(value: String?, fallback: Int) =
        try { Color.parseColor(value) } catch (e: RuntimeException) { fallback }

    private fun columnWidth(width: Int) =
        if (fullWidth) (width - leftMenuWidth) / days.size else dpToPx(context, 100).toInt()

    private fun minutesFromTop(time: String) = (getHour(time) - firstHour) * 60 + getMinute(time)

    /** Left, top, right and bottom of a child, relative to this view. */
    private fun frameOf(child: View, width: Int): IntArray {
        val label = hourLabels.indexOf(child)
        if (label >= 0) {
            val top = topMenuHeight + label * cellHeight
            return intArrayOf(0, top, leftMenuWidth, top + cellHeight)
        }
        val schedule = blocks.first { it.second === child }.first
        val column = columnWidth(width)
        val left = leftMenuWidth + schedule.scheduleDay.coerceIn(0, days.size - 1) * column
        val top = topMenuHeight + minutesFromTop(schedule.startTime).coerceAtLeast(0) * cellHeight / 60
        val bottom = topMenuHeight + minutesFromTop(schedule.endTime).coerceAtMost((lastHour - firstHour) * 60) * cellHeight / 60
        return intArrayOf(left, top, left + column, maxOf(bottom, top + 1))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        for (i in 0 until childCount) {
            val frame = frameOf(getChildAt(i), width)
            getChildAt(i).measure(
                MeasureSpec.makeMeasureSpec(frame[2] - frame[0], MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(frame[3] - frame[1], MeasureSpec.EXACTLY)
            )
        }
        setMeasuredDimension(width, topMenuHeight + (lastHour - firstHour) * cellHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val frame = frameOf(getChildAt(i), r - l)
            getChildAt(i).layout(frame[0], frame[1], frame[2], frame[3])
        }
    }
}
