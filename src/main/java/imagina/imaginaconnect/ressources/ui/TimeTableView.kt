/*
 * Shows one day's schedule as a vertical scroll of two stacked parts: a list of all-day events on
 * top and a MinTimeTableView grid of timed events below. Every constructor sets both parts up the
 * same way and places them in one vertical LinearLayout. updateSchedules removes duplicate events,
 * sends events whose start hour reads as -1 to the all-day list and sends the rest to the grid.
 * When no timed events remain, the grid gets a transparent placeholder entry instead of an empty
 * list. One click listener is shared by both parts.
 */
package imagina.imaginaconnect.ressources.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.haibin.calendarview.CalendarLayout
import com.islandparadise14.mintable.MinTimeTableView
import com.islandparadise14.mintable.model.ScheduleEntity
import com.islandparadise14.mintable.tableinterface.OnScheduleClickListener
import com.islandparadise14.mintable.utils.dpToPx
import com.islandparadise14.mintable.utils.getHour

import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ui.module.program.CalendarFragment

/**
 * Implements CalendarLayout.CalendarScrollView so the surrounding CalendarLayout can ask whether
 * this scroll is at its top.
 */
class TimeTableView : NestedScrollView, CalendarLayout.CalendarScrollView {

    private val timeTableView = MinTimeTableView(context)
    private val allDayView = AllDayListView(context)

    /**
     * Placeholder that covers the whole day from 00:00 to 23:59. Its background "#00FFFFFF" has
     * zero alpha, so it draws nothing visible. It is used whenever the grid would otherwise
     * receive no entries.
     */
    private val invisibleSchedule by lazy {
        ScheduleEntity(
            -1,
            "",
            "",
            0,
            "00:00",
            "23:59",
            "#00FFFFFF",
            "#000000",
        )
    }

    constructor(context: Context) : super(context) {
        timeTableView.baseSetting(0, 30, 50)
        allDayView.initView(30)

        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The LinearLayout converts these params into its own margin-capable params, so the
            // all-day list spans the full width and is only as tall as its rows.
            addView(allDayView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
            ))

            // Added with default params. These are margin params, which lets updateSchedules later
            // set a top margin on the grid through a safe cast.
            addView(timeTableView)
        }

        addView(container)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        timeTableView.baseSetting(0, 30, 50)
        allDayView.initView(30)

        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(allDayView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
            ))

            addView(timeTableView)
        }

        addView(container)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        timeTableView.baseSetting(0, 30, 50)

        allDayView.initView(30)

        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(allDayView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
            ))

            addView(timeTableView)
        }

        addView(container)
    }

    override fun isScrollToTop(): Boolean {
        // Passing -1 asks whether upward scrolling is possible. The result is true only when the
        // content is already scrolled fully to the top.
        return !canScrollVertically(-1)
    }

    fun initTable(dayList: Array<String>) {
        timeTableView.initTable(dayList)
    }

    fun isFullWidth(fullWidth: Boolean) {
        timeTableView.isFullWidth(fullWidth)
    }

    fun isTwentyFourHourClock(twentyFourHourClock: Boolean) {
        timeTableView.isTwentyFourHourClock(twentyFourHourClock)
    }

    /**
     * Clears both parts, leaving the grid with only the transparent placeholder.
     */
    fun displayInvisibleSchedule() {
        allDayView.updateSchedules(listOf())
        timeTableView.updateSchedules(arrayListOf(invisibleSchedule))
    }

    fun updateSchedules(schedules: List<CalendarFragment.CalendarEvent>) {
        // Drops events whose hash code was already seen
        val uniqueEvents = HashSet<Int>()
        // Keeps the first event for each hash code and preserves input order. For example, [A, B,
        // C], where C has the same hash code as A, becomes the entities of [A, B].
        val scheduleEntities = schedules
            .filter { uniqueEvents.add(it.hashCode()) }
            .map { it.scheduleEntity }
            .toTypedArray()

        // Copied into a mutable list so the all-day entries can be removed from it below. Despite
        // its name, this list is not sorted.
        val sortedSchedules = arrayListOf(*scheduleEntities)

        val allDayEvents = sortedSchedules
            .filterTo(ArrayList()) { isAllDayEvent(it) }

        allDayView.updateSchedules(allDayEvents)

        (timeTableView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = if (allDayEvents.isNotEmpty()) {
            resources.getDimension(R.dimen.small_margin).toInt()
        } else {
            0
        }

        // Leaves only the timed entries. allDayEvents holds the same objects, so each one finds
        // its match here.
        sortedSchedules.removeAll(allDayEvents)

        if (sortedSchedules.isEmpty()) {
            timeTableView.updateSchedules(arrayListOf(invisibleSchedule))
        } else {
            timeTableView.updateSchedules(sortedSchedules)
        }
    }

    /**
     * The all-day list passes its own copies of entities to the listener, while the grid passes
     * its entities.
     */
    fun setOnScheduleClickListener(listener: OnScheduleClickListener) {
        allDayView.scheduleClickListener = listener
        timeTableView.setOnScheduleClickListener(listener)
    }

    private fun isAllDayEvent(scheduleEntity: ScheduleEntity): Boolean {
        // Treats any entity whose start time yields hour -1 as all-day. Every other start time is
        // placed on the grid.
        return getHour(scheduleEntity.startTime) == -1
    }

    /**
     * Vertical list with one inflated row per all-day entity. Calling updateSchedules replaces
     * every row.
     */
    class AllDayListView : LinearLayout {

        private var leftMenuWidth = 0

        var scheduleClickListener: OnScheduleClickListener? = null

        constructor(context: Context) : super(context) {
            orientation = VERTICAL
        }

        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
            orientation = VERTICAL
        }

        constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
            orientation = VERTICAL
        }

        fun initView(
            leftMenuWidth: Int,
            scheduleClickListener: OnScheduleClickListener? = null,
        ) {
            // Converts the dp width into pixels once. This pixel value becomes the start margin of
            // every row.
            this.leftMenuWidth = dpToPx(context, leftMenuWidth).toInt()
            this.scheduleClickListener = scheduleClickListener
        }

        fun updateSchedules(schedules: List<ScheduleEntity>) {
            // Removes the old rows first, so repeated calls replace the list instead of adding to
            // it.
            clear()
            addSchedules(schedules)
        }

        private fun addSchedules(schedules: List<ScheduleEntity>) {
            schedules.forEachIndexed { index, entity ->
                addSchedule(entity.clone(), index)
            }
        }

        private fun addSchedule(schedule: ScheduleEntity, position: Int) {
            // Passing this as root with attachToRoot false gives the row LinearLayout params, so
            // initView can set margins before addView.
            val view = LayoutInflater.from(context).inflate(R.layout.item_schedule_all_day, this, false)

            initView(view, schedule, position)
            addView(view)
        }

        private fun initView(view: View, schedule: ScheduleEntity, position: Int) {
            view.setOnClickListener {
                scheduleClickListener?.scheduleClicked(schedule)
            }

            view.findViewById<TextView>(R.id.item_schedule_name).apply {
                text = schedule.scheduleName
                // Color.parseColor throws IllegalArgumentException if the entity's color string
                // cannot be parsed.
                setTextColor(Color.parseColor(schedule.textColor))
            }

            view.findViewById<TextView>(R.id.item_schedule_room).apply {
                text = schedule.roomInfo
                setTextColor(Color.parseColor(schedule.textColor))
                // Hides the room line when the room text is empty or whitespace.
                setVisibility(schedule.roomInfo.isNotBlank())
            }

            view.background = GradientDrawable().apply {
                setColor(Color.parseColor(schedule.backgroundColor))
                shape = GradientDrawable.RECTANGLE
            }

            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                // Only rows after the first get top spacing. With three rows, the margins are 0,
                // small_margin and small_margin.
                topMargin = if (position > 0) {
                    resources.getDimension(R.dimen.small_margin).toInt()
                } else {
                    0
                }

                marginStart = leftMenuWidth
            }
        }

        fun clear() {
            removeAllViews()
        }

        private fun ScheduleEntity.clone(): ScheduleEntity {
            return ScheduleEntity(
                originId,
                scheduleName,
                roomInfo,
                scheduleDay,
                startTime,
                endTime,
                backgroundColor,
                textColor,
            )
        }

    }

}
