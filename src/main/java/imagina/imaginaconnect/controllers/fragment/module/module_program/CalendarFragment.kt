/*
 * Shows a module's program as a month calendar plus a one-column timetable for the selected day.
 * setupData parses the module content into a Program and expands each event into one marked
 * calendar date per day it spans. It also fills schedulesMap (weekday buckets of CalendarEvent)
 * and eventsMap (timetable entity to source event). Selecting a date filters its weekday bucket by
 * exact day, month and year and hands the result to the timetable. A click on a timetable entry
 * pushes a content screen built from the event's JSON, and touch listeners share vertical gestures
 * between the scroll view, the calendar layout and the parent's swipe refresh. The view fields are
 * lateinit, so initializeViews must run before the listener and data methods touch them.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_program

import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.haibin.calendarview.CalendarLayout
import com.haibin.calendarview.CalendarView
import com.islandparadise14.mintable.model.ScheduleEntity
import com.islandparadise14.mintable.tableinterface.OnScheduleClickListener
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment
import imagina.imaginaconnect.controllers.fragment.ModuleFragment
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.content_type.Program
import imagina.imaginaconnect.models.entities.content_type.ProgramEvent
import imagina.imaginaconnect.ressources.appbarlayout.OnFullyCollapsedListener
import imagina.imaginaconnect.ressources.appbarlayout.OnFullyExpandedListener
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.getLocaleOrDefault
import imagina.imaginaconnect.ressources.ui.TimeTableView
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleFragment
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.HashMap
import kotlin.math.abs

class CalendarFragment : AbsModuleFragment {

    private lateinit var timeTableView: TimeTableView
    private lateinit var calendarView: CalendarView
    private lateinit var calendarLayout: CalendarLayout
    private lateinit var previousMonth: TextView
    private lateinit var currentMonth: TextView
    private lateinit var nextMonth: TextView
    private lateinit var scrollView: NestedScrollView
    /**
     * Optional parent screen; the collapse/expand hooks and swipe-refresh toggling only happen if
     * it is set before initializeListeners runs.
     */
    var moduleFragment: ModuleFragment? = null
    /**
     * Kept in sync by the parent's collapse/expand callbacks; while true, touches on the calendar
     * layout always block the scroll view and swipe refresh.
     */
    private var isHeaderCollapsed = false
    /**
     * Starts at the current year, follows the month shown by the calendar, and is the year the
     * year-selection layout opens on.
     */
    private var currentYear = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * Remembered so that setupData can apply a margin that was requested before the fragment had a
     * view.
     */
    private var topMargin = 0
    /**
     * One list per Day; each CalendarEvent is filed under the weekday of the date it covers, not
     * under its event's start date.
     */
    private var schedulesMap    : HashMap<Day,ArrayList<CalendarEvent>>     = HashMap()
    /**
     * Filled by mapEvent, so every timetable entity can be traced back to the ProgramEvent it was
     * built from when it is clicked.
     */
    private val eventsMap       : HashMap<ScheduleEntity, ProgramEvent>     = HashMap()

    constructor() : super(R.layout.fragment_calendar)

    constructor(module: Module, callback: AbsFragment.AbsFragmentCallback) : super(
        R.layout.fragment_calendar,
        module,
        callback
    )

    companion object {

        // Entities with this originId are ignored by the click listener.
        private const val INVISIBLE_SCHEDULE_ID     = -1
        // Color strings for timetable entries; DEFAULT_SCHEME_COLOR is parsed for each marked
        // calendar date, and the schedule color is the same RGB with an alpha byte in #AARRGGBB
        // form.
        private const val DEFAULT_SCHEDULE_COLOR    = "#80326fb1"
        private const val DEFAULT_TEXT_COLOR        = "#000000"
        private const val DEFAULT_SCHEME_COLOR      = "#326fb1"
        
    }

    override fun initializeViews(view: View) {
        timeTableView       = view.findViewById(R.id.fragment_calendar_time_table_view)
        calendarView        = view.findViewById(R.id.fragment_calendar_calendar_view)
        calendarLayout      = view.findViewById(R.id.fragment_calendar_calendar_layout)
        previousMonth       = view.findViewById(R.id.fragment_calendar_previous_month)
        currentMonth        = view.findViewById(R.id.fragment_calendar_current_month)
        nextMonth           = view.findViewById(R.id.fragment_calendar_next_month)
        scrollView          = view.findViewById(R.id.fragment_calendar_scroll_view)
    }

    /**
     * Stores the margin and, if the view already exists and has margin layout params, applies it
     * at once; otherwise setupData applies the stored value later.
     */
    fun setSearchViewMargin(margin: Int) {
        topMargin = margin
        (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = margin
    }

    override fun initializeListeners() {

        timeTableView.setOnScheduleClickListener(object: OnScheduleClickListener{
            override fun scheduleClicked(entity: ScheduleEntity) {
                // Opens the event's content screen with the entity's originId and the JSON of the
                // mapped ProgramEvent; if eventsMap has no entry, the null is turned into the text
                // "null" by toString().
                if(entity.originId != INVISIBLE_SCHEDULE_ID) {
                    (activity as? MainActivity)?.pushFragment(
                        ModuleContentFragment.create(
                            entity.originId,
                            module.locationId,
                            eventsMap[entity]?.jsonObject.toString()
                        )
                    )
                }
            }
        })

        previousMonth.setOnClickListener {
            calendarView.scrollToPre(true)
        }

        nextMonth.setOnClickListener {
            calendarView.scrollToNext(true)
        }

        currentMonth.setOnClickListener {
            if (calendarView.isYearSelectLayoutVisible) {
                calendarView.closeYearSelectLayout()
            } else {
                calendarView.showYearSelectLayout(currentYear)
            }
        }

        // The listener's month is 1-based, while getMonth works with java.util.Calendar's 0-based
        // months; for example month 1 gives realMonth 0, so the previous label resolves month -1
        // to December of year - 1.
        calendarView.setOnMonthChangeListener { year, month ->
            val realMonth = (month-1)
            currentMonth.text = getMonth(realMonth, year).capitalize(getLocaleOrDefault(context))
            currentYear = year
            previousMonth.text = getPreviousMonth(realMonth, year)
            nextMonth.text = getNextMonth(realMonth, year)
        }

        calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar, isClick: Boolean) {
                // Only dates marked through addSchemeDate have events; any other date shows the
                // timetable's invisible schedule.
                if (calendar.hasScheme()) {
                    timeTableView.updateSchedules(getCalendarEventsByCalendar(calendar))
                } else {
                    timeTableView.displayInvisibleSchedule()
                }
            }

            override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar) {

            }
        })

        // While a finger is down or moving, enabled is false, so the scroll view is told not to
        // intercept and swipe refresh is off, which lets the timetable scroll on its own. On
        // ACTION_UP both are restored only if the calendar layout is expanded. Returning false
        // leaves the event to the timetable's own handling.
        timeTableView.setOnTouchListener { _, motionEvent ->
            val enabled = if (motionEvent.action == MotionEvent.ACTION_UP) {
                calendarLayout.isExpand
            } else false
            scrollView.requestDisallowInterceptTouchEvent(!enabled)
            moduleFragment?.enableSwipeRefresh(enabled)
            false
        }

        // On finger up, or whenever the header is collapsed, the scroll view and swipe refresh are
        // blocked. Otherwise a collapsed calendar layout is expanded first, and an expanded one
        // hands gestures back to the scroll view and swipe refresh. False is returned so the
        // layout still handles the touch itself.
        calendarLayout.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP || isHeaderCollapsed) {
                scrollView.requestDisallowInterceptTouchEvent(true)
                moduleFragment?.enableSwipeRefresh(false)
            } else if (!calendarLayout.isExpand) {
                calendarLayout.expand()
            } else {
                scrollView.requestDisallowInterceptTouchEvent(false)
                moduleFragment?.enableSwipeRefresh(true)
            }
            false
        }

        moduleFragment?.addOnCollapsedListener(object : OnFullyCollapsedListener {
            override fun onFullyCollapsed() {
                isHeaderCollapsed = true
            }
        })

        moduleFragment?.addOnExpandedListener(object : OnFullyExpandedListener {
            override fun onFullyExpanded() {
                isHeaderCollapsed = false
            }
        })
    }

    /**
     * Reapplies any stored margin, builds both maps, marks every day each event covers, then sets
     * the month labels from the current date and shows the events of the date the calendar starts
     * with before dismissing the loader.
     */
    override fun setupData() {
        (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = topMargin

        val contentJSONObject   = getContentJSONObject(module)
        val program             = Program(contentJSONObject)

        // Must come before any selection is shown, because the selection handlers read
        // schedulesMap.
        initializeScheduleMap(program)

        program.listParts.forEach { programPart ->
            programPart.listEvents.forEach { event ->
                inflateCalendar(event).forEach{ calendarDay ->
                    calendarView.addSchemeDate(calendarDay)
                }
            }
        }

        // The table has a single column; each selected date's events are drawn into it.
        timeTableView.initTable(arrayOf("monday"))

        val realMonth  = Calendar.getInstance().get(Calendar.MONTH)
        val year            = Calendar.getInstance().get(Calendar.YEAR)

        currentMonth.text   = getMonth(realMonth, year).capitalize(getLocaleOrDefault(context))
        previousMonth.text  = getPreviousMonth(realMonth, year)
        nextMonth.text      = getNextMonth(realMonth, year)

        timeTableView.isFullWidth(true)
        timeTableView.isTwentyFourHourClock(true)

        if(calendarView.selectedCalendar.hasScheme()){
            timeTableView.updateSchedules(getCalendarEventsByCalendar(calendarView.selectedCalendar))
        }else{
            timeTableView.displayInvisibleSchedule()
        }

        dismissLoader()
    }

    /**
     * Replaces every weekday list with a new empty one before filling, so earlier contents of
     * schedulesMap are discarded.
     */
    private fun initializeScheduleMap(program: Program) {
        for (day in Day.values()) {
            schedulesMap[day] = ArrayList<CalendarEvent>()
        }

        program.listParts.forEach { programPart ->
            programPart.listEvents.forEach { event ->
                inflateScheduleMap(event)
            }
        }
    }

    /**
     * DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6 in map's
     * numbering; a Wednesday start gives 4 - 1 = 3, which maps to WEDNESDAY.
     */
    private fun getDay(event: ProgramEvent): Int {
        val calendar = Calendar.getInstance()
        calendar.time = event.dateBegin!!
        return (calendar.get(Calendar.DAY_OF_WEEK) - 1) % 7
    }

    /**
     * Numbering starts at 0 for Sunday, which is independent of the order of the Day constants,
     * since those are only used as map keys; values outside 0 to 6 fall back to SUNDAY.
     */
    private fun map(day: Int): Day {
        return when (day) {
            0 -> Day.SUNDAY
            1 -> Day.MONDAY
            2 -> Day.TUESDAY
            3 -> Day.WEDNESDAY
            4 -> Day.THURSDAY
            5 -> Day.FRIDAY
            6 -> Day.SATURDAY
            else -> Day.SUNDAY
        }
    }

    private fun getPreviousMonth(month: Int, year: Int): String {
        return getMonth(month - 1, year).capitalize(getLocaleOrDefault(context))
    }

    /**
     * Normalizes a month one step outside 0 to 11 into the neighbouring year: -1 becomes 12 - 1 =
     * 11 of year - 1, and 12 becomes 12 % 12 = 0 of year + 1. The name comes from the default
     * locale's DateFormatSymbols and is returned uncapitalized, so callers capitalize it.
     */
    private fun getMonth(month: Int, year: Int): String {
        val (realMonth, realYear) = if (month < 0) {
            Pair(12 - abs(month) % 12, year - 1)
        } else if (month > 11) {
            Pair(month % 12, year + 1)
        } else {
            Pair(month, year)
        }

        return DateFormatSymbols.getInstance().months[realMonth] + " $realYear"
    }

    private fun getNextMonth(month: Int, year: Int): String {
        val nextRealMonth = month + 1
        return getMonth(nextRealMonth, year).capitalize(getLocaleOrDefault(context))
    }

    /**
     * Picks the weekday bucket from the library date's week through map, which treats 0 as Sunday,
     * then keeps only the entries whose day, month and year equal the selected date. Both sides
     * use 1-based months.
     */
    private fun getCalendarEventsByCalendar(calendar: com.haibin.calendarview.Calendar): ArrayList<CalendarEvent> {
        val list = arrayListOf<CalendarEvent>()
        schedulesMap[map(calendar.week)]?.forEach { calendarEvent ->
            if (calendarEvent.day == calendar.day &&
                calendarEvent.month == calendar.month &&
                calendarEvent.year == calendar.year
            ) {
                list.add(calendarEvent)
            }
        }

        return list
    }

    /**
     * Returns the begin date plus one date for each day up to the end, all in the library's
     * Calendar form. If the end falls on the same day, or on an earlier day, only the begin date
     * is returned, because the loop range is then empty.
     */
    private fun inflateCalendar(event: ProgramEvent): List<com.haibin.calendarview.Calendar> {
        val dateBegin   = Calendar.getInstance()
        dateBegin.time  = event.dateBegin!!

        val dateEnd     = Calendar.getInstance()
        dateEnd.time    = event.dateEnd!!

        val firstDay    = dateBegin.get(Calendar.DAY_OF_YEAR)
        // lastDay is the end date's day of the year counted from January 1 of the begin year. For
        // example, a begin on day 364 of a 365-day year and an end on January 2 of the next year
        // give 2 + 365 = 367, so three more dates follow the begin date.
        val lastDay     = daysFromBeginYear(dateBegin, dateEnd)

        val list        = mutableListOf<com.haibin.calendarview.Calendar>(dateBegin.mapCalendar())

        if (firstDay != lastDay) {
            val daysInBetween = lastDay - firstDay
            for (i in 0 until daysInBetween) {
                dateBegin.add(Calendar.DAY_OF_YEAR, 1)
                list.add(dateBegin.mapCalendar())
            }
        }

        return list
    }

    /**
     * Works on a clone so the caller's begin calendar is not moved. The length of each year from
     * the begin year up to the end year (365 or 366) is added to the end's day of the year.
     */
    private fun daysFromBeginYear(begin: Calendar, end: Calendar): Int {
        val cursor = begin.clone() as Calendar
        var days = end.get(Calendar.DAY_OF_YEAR)
        while (cursor.get(Calendar.YEAR) < end.get(Calendar.YEAR)) {
            days += cursor.getActualMaximum(Calendar.DAY_OF_YEAR)
            cursor.add(Calendar.YEAR, 1)
        }
        return days
    }

    /**
     * Converts to the library calendar with a 1-based month and the scheme color, which is what
     * marks the date as having events.
     */
    private fun Calendar.mapCalendar(): com.haibin.calendarview.Calendar {
        return com.haibin.calendarview.Calendar().apply {
            day         = this@mapCalendar.get(Calendar.DAY_OF_MONTH)
            month       = this@mapCalendar.get(Calendar.MONTH) + 1
            year        = this@mapCalendar.get(Calendar.YEAR)
            schemeColor = Color.parseColor(DEFAULT_SCHEME_COLOR)
        }
    }

    /**
     * A single-day event gets one NORMAL entry with its real times. A multi-day event gets
     * FULL_DAY entries for the first day, each middle day and the last day. For example, Monday to
     * Wednesday gives lastDay - firstDay - 1 = 1 middle entry (Tuesday) between the Monday and
     * Wednesday entries.
     */
    private fun inflateScheduleMap(event: ProgramEvent) {
        val dateBegin   = Calendar.getInstance()
        dateBegin.time  = event.dateBegin!!

        val dateEnd     = Calendar.getInstance()
        dateEnd.time    = event.dateEnd!!

        val firstDay    = dateBegin.get(Calendar.DAY_OF_YEAR)
        val lastDay     = daysFromBeginYear(dateBegin, dateEnd)

        if (firstDay != lastDay) {
            schedulesMap[map(getDay(event))]?.add(
                mapEvent(
                    event,
                    dateBegin,
                    dateEnd,
                    EventType.FULL_DAY
                )
            )
            val daysInBetween = lastDay - firstDay - 1
            for (i in 0 until daysInBetween) {
                // dateBegin is moved in place; mapEvent reads its fields during each call, so each
                // entry keeps the date it was created for.
                dateBegin.add(Calendar.DAY_OF_YEAR, 1)
                schedulesMap[map(dateBegin.get(Calendar.DAY_OF_WEEK) - 1)]?.add(
                    mapEvent(
                        event,
                        dateBegin,
                        dateEnd,
                        EventType.FULL_DAY
                    )
                )
            }
            // Uses dateEnd as both begin and end, so the entry's day, month and year are those of
            // the last day.
            schedulesMap[map(dateEnd.get(Calendar.DAY_OF_WEEK) - 1)]?.add(
                mapEvent(
                    event,
                    dateEnd,
                    dateEnd,
                    EventType.FULL_DAY
                )
            )
        } else {
            schedulesMap[map(getDay(event))]?.add(
                mapEvent(
                    event,
                    dateBegin,
                    dateEnd,
                    EventType.NORMAL
                )
            )
        }

    }

    /**
     * Builds the timetable entity for one day of an event, records it in eventsMap, and wraps it
     * with the calendar date taken from calendarBegin and both timestamps. NORMAL uses the real
     * hour and minute of each end, so 14:30 becomes "14:30". FULL_DAY always spans "-01:00" to
     * "24:00". The multi-day variants keep one real end and pad the other to "00:00" or "24:00".
     */
    private fun mapEvent(
        event: ProgramEvent,
        calendarBegin: Calendar,
        calendarEnd: Calendar,
        type: EventType
    ): CalendarEvent {
        val startTime: String
        val endTime: String
        when(type){
            EventType.NORMAL -> {
                startTime   = "${calendarBegin.get(Calendar.HOUR_OF_DAY)}:${calendarBegin.get(Calendar.MINUTE)}"
                endTime     = "${calendarEnd.get(Calendar.HOUR_OF_DAY)}:${calendarEnd.get(Calendar.MINUTE)}"
            }
            EventType.FULL_DAY -> {
                startTime   ="-01:00"
                endTime     = "24:00"
            }
            EventType.FIRST_DAY_OF_MULTI_DAY -> {
                startTime   = "${calendarBegin.get(Calendar.HOUR_OF_DAY)}:${calendarBegin.get(Calendar.MINUTE)}"
                endTime     = "24:00"
            }
            EventType.LAST_DAY_OF_MULTI_DAY -> {
                startTime   = "00:00"
                endTime     = "${calendarEnd.get(Calendar.HOUR_OF_DAY)}:${calendarEnd.get(Calendar.MINUTE)}"
            }
        }

        val scheduleEntity = ScheduleEntity(
            event.id,
            event.title,
            event.locationValue,
            0,
            startTime,
            endTime,
            DEFAULT_SCHEDULE_COLOR,
            DEFAULT_TEXT_COLOR
        )
        eventsMap[scheduleEntity] = event

        return CalendarEvent(
            scheduleEntity,
            calendarBegin.get(Calendar.DAY_OF_MONTH),
            calendarBegin.get(Calendar.MONTH) + 1,
            calendarBegin.get(Calendar.YEAR),
            calendarBegin.timeInMillis,
            calendarEnd.timeInMillis
        )
    }

    private enum class Day {
        MONDAY,
        TUESDAY,
        WEDNESDAY,
        THURSDAY,
        FRIDAY,
        SATURDAY,
        SUNDAY
    }

    private enum class EventType {
        NORMAL,
        FULL_DAY,
        FIRST_DAY_OF_MULTI_DAY,
        LAST_DAY_OF_MULTI_DAY
    }

    /**
     * One timetable entry together with the date it belongs to; day, month and year use a 1-based
     * month to match the library calendar.
     */
    data class CalendarEvent(
        val scheduleEntity: ScheduleEntity,
        val day: Int,
        val month: Int,
        val year: Int,
        val startTimeStamp: Long,
        val endTimeStamp: Long
    ) {
        override fun toString(): String {
            return "CalendarEvent(id=${scheduleEntity.originId}, day=$day, month=$month, year=$year)"
        }

        /**
         * Combines the date fields, the entity's originId and the low 32 bits of each timestamp
         * with the factor 31, rather than the entity's own hash.
         */
        override fun hashCode(): Int {
            var result = day
            result = 31 * result + month
            result = 31 * result + year
            result = 31 * result + scheduleEntity.originId
            result = 31 * result + startTimeStamp.toInt()
            result = 31 * result + endTimeStamp.toInt()
            return result
        }

        /**
         * Two events are equal only if the entity, the date and both timestamps all match.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CalendarEvent) return false

            if (scheduleEntity != other.scheduleEntity) return false
            if (day != other.day) return false
            if (month != other.month) return false
            if (year != other.year) return false
            if (startTimeStamp != other.startTimeStamp) return false
            if (endTimeStamp != other.endTimeStamp) return false

            return true
        }
    }
}
