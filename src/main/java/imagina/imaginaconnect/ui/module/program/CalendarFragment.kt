/*
 * Shows a program module's events as coloured dates on a month calendar, with a one-day time table
 * and an all-day list for whichever date is selected. The module comes in through the fragment
 * arguments in onCreate. onViewCreated then binds the views, sets the listeners and calls
 * setupData. setupData sorts every dated event into per-weekday buckets of CalendarEvent and marks
 * each day it covers on the calendar. Selecting a date pulls that date's entries from its bucket,
 * splits them into all-day and timed schedules, and shows them. Tapping a schedule opens the
 * event's content through eventsMap.
 */
package imagina.imaginaconnect.ui.module.program

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.haibin.calendarview.CalendarView
import com.islandparadise14.mintable.MinTimeTableView
import com.islandparadise14.mintable.model.ScheduleEntity
import com.islandparadise14.mintable.tableinterface.OnScheduleClickListener
import com.islandparadise14.mintable.utils.getHour
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.module.program.Program
import imagina.imaginaconnect.models.entities.module.program.ProgramEvent
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.getLocaleOrDefault
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.search.customize
import imagina.imaginaconnect.ressources.ui.TimeTableView
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment
import java.text.DateFormatSymbols
import java.util.Calendar
import kotlin.math.abs

class CalendarFragment : Fragment(R.layout.fragment_calendar),
    MainActivity.FragmentScrollListener {
    // attributes:
    private lateinit var module: Module

    var isHeaderCollapsed = false

    private lateinit var timeTableView: MinTimeTableView
    private lateinit var calendarView: CalendarView
    private lateinit var previousMonth: TextView
    private lateinit var currentMonth: TextView
    private lateinit var nextMonth: TextView
    private lateinit var scrollView: NestedScrollView
    private lateinit var searchView: SearchBarView
    private lateinit var allDayListView: TimeTableView.AllDayListView

    /**
     * Year shown in the month header, kept in step by the month-change listener and passed to the
     * year picker when it opens.
     */
    private var currentYear: Int = Calendar.getInstance().get(Calendar.YEAR)

    /**
     * Buckets of per-day event entries keyed by weekday, refilled by initializeScheduleMap. A
     * multi-day event adds one entry to the bucket of each weekday it covers.
     */
    private var schedulesMap: HashMap<Day, ArrayList<CalendarEvent>> = HashMap()
    /**
     * Links every ScheduleEntity built in mapEvent back to its ProgramEvent, so a tapped schedule
     * can forward the event's JSON.
     */
    private val eventsMap: HashMap<ScheduleEntity, ProgramEvent> = HashMap()

    /**
     * Transparent placeholder spanning 00:00 to 23:59. It is given to the time table when the
     * selected date has no timed events, so the table always receives at least one entry.
     */
    private val invisibleSchedule by lazy {
        ScheduleEntity(
            INVISIBLE_SCHEDULE_ID,
            "",
            "",
            0,
            "00:00",
            "23:59",
            "#00FFFFFF",
            "#000000"
        )
    }

    // companions:
    companion object {
        private const val MODULE_ARG = "module"
        private const val DEFAULT_SCHEME_COLOR = "#326fb1"
        private const val DEFAULT_SCHEDULE_COLOR = "#80326fb1"
        private const val DEFAULT_TEXT_COLOR = "#FFFFFF"
        /**
         * Marks the placeholder schedule. Clicks on an entity with this originId are ignored.
         */
        private const val INVISIBLE_SCHEDULE_ID = -1

        /**
         * Preferred way to build the fragment: onCreate reads the module back with getSerializable
         * under MODULE_ARG, and initializeViews needs it.
         */
        fun create(module: Module): CalendarFragment {
            return CalendarFragment().apply {
                arguments = bundleOf(MODULE_ARG to module)
            }
        }
    }

    // overrides:
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, module stays uninitialized and the first access in initializeViews
        // throws.
        arguments?.let {
            module = it.getSerializable(MODULE_ARG) as Module
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order matters: listeners and setupData use the lateinit views that initializeViews
        // assigns.
        initializeViews(view)
        initializeListeners()

        // Data is built each time the view is created, including when restored from saved state.
        setupData()
    }

    /**
     * Reports the scroll as already at the top and ignores scroll-to-top requests, so the host
     * activity never scrolls this fragment.
     */
    override fun scrollIsOnTop(): Boolean = true
    override fun scrollToTop() {}

    // inits/initializes:
    private fun initializeViews(view: View) {
        timeTableView = view.findViewById(R.id.fragment_calendar_time_table_view)
        calendarView = view.findViewById(R.id.fragment_calendar_calendar_view)
        previousMonth = view.findViewById(R.id.fragment_calendar_previous_month)
        currentMonth = view.findViewById(R.id.fragment_calendar_current_month)
        nextMonth = view.findViewById(R.id.fragment_calendar_next_month)
        scrollView = view.findViewById(R.id.fragment_calendar_scroll_view)

        searchView = view.findViewById(R.id.fragment_calendar_search)

        allDayListView = view.findViewById(R.id.fragment_calendar_all_day_list)
        allDayListView.initView(30)

        view.findViewById<LinearLayout>(R.id.fragment_calendar_time_table_container)
            .applyCardBackground()

        timeTableView.baseSetting(0, 30, 50)
        timeTableView.initTable(arrayOf("monday"))

        // One parsed module colour drives the month labels, search bar, selected day and week bar;
        // mapCalendar also uses it for each marked date.
        val customizationColor = Customization.parseColor(module.customization.mainColor)
        previousMonth.setTextColor(customizationColor)
        currentMonth.setTextColor(customizationColor)
        nextMonth.setTextColor(customizationColor)

        // customize search bar
        searchView.customize(customizationColor)
        val insets = searchView.getDimensionAsInt(R.dimen.spacing_large)
        val insetsBottom = searchView.getDimensionAsInt(R.dimen.spacing_medium)
        searchView.topInset = insets
        searchView.startInset = insets
        searchView.endInset = insets
        searchView.bottomInset = insetsBottom
        (parentFragment as? ProgramFragmentV2)?.attachSearchView(searchView)

        calendarView.setSelectedColor(customizationColor, Color.WHITE, customizationColor)
        calendarView.setWeeColor(Color.WHITE, customizationColor)

        view.findViewById<ConstraintLayout>(R.id.fragment_calendar_container)
            .applyCardBackground()
    }

    private fun initializeListeners() {
        val scheduleClickListener = object : OnScheduleClickListener {
            override fun scheduleClicked(entity: ScheduleEntity) {
                // The placeholder has no content, so only real event ids open
                // ModuleContentFragment. The event JSON is looked up by the tapped entity in
                // eventsMap.
                if (entity.originId != INVISIBLE_SCHEDULE_ID) {
                    (activity as? MainActivity)?.pushFragment( // opens event content
                        ModuleContentFragment.create(
                            moduleContentId = entity.originId.toLong(),
                            locationId = module.locationId.toLong(),
                            data = eventsMap[entity]?.jsonObject.toString()
                        )
                    )
                }
            }
        }

        timeTableView.setOnScheduleClickListener(scheduleClickListener)
        allDayListView.scheduleClickListener = scheduleClickListener

        // The arrows only page the calendar; the labels change later through the month-change
        // listener.
        previousMonth.setOnClickListener { calendarView.scrollToPre(true) }
        nextMonth.setOnClickListener { calendarView.scrollToNext(true) }
        currentMonth.setOnClickListener {
            // Tapping the month label toggles the year picker, which opens on the year last
            // reported by the month listener.
            if (calendarView.isYearSelectLayoutVisible) {
                calendarView.closeYearSelectLayout()
            } else {
                calendarView.showYearSelectLayout(currentYear)
            }
        }

        // The library reports a 1-based month while getMonth works zero-based, hence month - 1.
        // For example, a reported month of 1 shows January, the previous label shows December of
        // year - 1, and the next label shows February.
        calendarView.setOnMonthChangeListener { year, month ->
            currentMonth.text = getMonth(month - 1, year)
                .capitalize(getLocaleOrDefault(context))
            currentYear = year

            previousMonth.text = getPreviousMonth(month - 1, year)
            nextMonth.text = getNextMonth(month - 1, year)
        }
        calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {}
            override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar, isClick: Boolean) {
                // Each selection, by tap or by paging, rebuilds both the all-day list and the time
                // table from schedulesMap.
                val calendarEvents = getCalendarEventsByCalendar(calendar)

                updateSchedules(calendarEvents)
            }
        })
    }

    /**
     * Both passes read the same parts and events and skip any event that lacks a begin or end
     * date. Those dates are then force-unwrapped downstream.
     */
    private fun setupData() {
        val program = Program(module.getContentJSONObject())
        initializeScheduleMap(program = program)
        program.listParts
            .flatMap { it.listEvents }
            .filter { it.dateBegin != null && it.dateEnd != null }
            .forEach { event ->
                inflateCalendar(event).forEach { calendar ->
                    calendarView.addSchemeDate(calendar)
                }
            }

        timeTableView.initTable(arrayOf("monday"))

        // Calendar.MONTH is zero-based, which matches getMonth's input.
        val currentMonth = Calendar.getInstance().get(Calendar.MONTH)
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        // The local currentMonth shadows the TextView field, so the field is reached through this.
        this.currentMonth.text = getMonth(currentMonth, currentYear)
            .capitalize(getLocaleOrDefault(context))
        previousMonth.text = getPreviousMonth(currentMonth, currentYear)
        nextMonth.text = getNextMonth(currentMonth, currentYear)

        timeTableView.isFullWidth(true)
        timeTableView.isTwentyFourHourClock(true)

        // Shows the events of whatever date the calendar has selected when the data finishes
        // loading.
        updateSchedules(
            calendarEvents = getCalendarEventsByCalendar(calendarView.selectedCalendar)
        )
    }

    // helper_methods:
    private fun updateSchedules(calendarEvents: ArrayList<CalendarEvent>) {
        // filter duplicates
        val visitedEvents = HashSet<Int>()
        // HashSet.add returns false for a hash it has already seen, so only the first entry per
        // hashCode survives. Overlapping entries for one event on one day collapse to one.
        val filteredCalendarEvents = calendarEvents.filter { visitedEvents.add(it.hashCode()) }

        // update all day section
        val dayEvents = arrayListOf(*filteredCalendarEvents.map { it.scheduleEntity }.toTypedArray())
        // FULL_DAY entries start at "-01:00", and only entries whose start hour reads as -1 go to
        // the all-day list.
        val allDayEvents = dayEvents.filter { getHour(it.startTime) == -1 }
        allDayListView.updateSchedules(allDayEvents)
        (timeTableView.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            // The small margin separates the time table from the all-day list only while that list
            // has items.
            it.topMargin = if (allDayEvents.isNotEmpty()) {
                resources.getDimension(R.dimen.small_margin).toInt()
            } else {
                0
            }
        }

        // update normal schedules
        dayEvents.removeAll(allDayEvents.toSet())
        // An empty timed list is replaced by the invisible placeholder.
        if (dayEvents.isEmpty()) {
            timeTableView.updateSchedules(arrayListOf(invisibleSchedule))
        } else {
            timeTableView.updateSchedules(dayEvents)
        }
    }

    private fun initializeScheduleMap(program: Program) {
        // Every weekday gets a fresh list before filling, so each Day key is present and a
        // repeated call does not stack old entries.
        Day.values().forEach { this.schedulesMap[it] = ArrayList() }
        program.listParts
            .flatMap { it.listEvents }
            .filter { it.dateBegin != null && it.dateEnd != null }
            .forEach { inflateScheduleMap(event = it) }
    }

    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6, the index
     * that map expects.
     */
    private fun getDay(event: ProgramEvent) = run {
        val calendar = Calendar.getInstance()
        calendar.time = event.dateBegin!!
        (calendar.get(Calendar.DAY_OF_WEEK) - 1) % 7 // convert to zero-based range (starting sunday)
    }

    /**
     * Turns a zero-based weekday index with Sunday as 0 into a Day. Any value outside 0 to 6 falls
     * back to SUNDAY.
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

    /**
     * Wraps across the year boundary through getMonth: month 0 gives December of year - 1.
     */
    private fun getPreviousMonth(month: Int, year: Int): String =
        getMonth(month - 1, year).capitalize(getLocaleOrDefault(context))


    private fun getMonth(month: Int, year: Int): String {
        // Normalizes the zero-based month into 0 to 11 and moves the year by one. For example, -1
        // becomes 12 - 1 = 11 with year - 1, and 12 becomes 12 % 12 = 0 with year + 1. Callers
        // only pass month - 1 or month + 1 of a value from 0 to 11.
        val (realMonth, realYear) = when {
            month < 0 -> (12 - abs(month) % 12) to (year - 1)
            month > 11 -> month % 12 to (year + 1)
            else -> month to year
        }
        // Month names come from the default locale's DateFormatSymbols, for example "January
        // 2024".
        return DateFormatSymbols.getInstance().months[realMonth] + ' ' + realYear
    }

    private fun getNextMonth(month: Int, year: Int): String =
        getMonth(month + 1, year).capitalize(getLocaleOrDefault(context))

    /**
     * The weekday bucket only narrows the search; an entry is kept only when its day, 1-based
     * month and year all match the selected date.
     */
    private fun getCalendarEventsByCalendar(calendar: com.haibin.calendarview.Calendar): ArrayList<CalendarEvent> {
        val calendarEvents = ArrayList<CalendarEvent>()

        schedulesMap[map(calendar.week)]?.forEach {
            if (it.day == calendar.day && it.month == calendar.month && it.year == calendar.year) {
                calendarEvents.add(it)
            }
        }

        return calendarEvents
    }

    /**
     * Builds one marked calendar date per day the event covers, always including its begin day.
     * The dates are added as scheme dates in setupData.
     */
    private fun inflateCalendar(event: ProgramEvent): List<com.haibin.calendarview.Calendar> {
        val calendarBegin = Calendar.getInstance().apply { time = event.dateBegin!! }
        val calendarEnd = Calendar.getInstance().apply { time = event.dateEnd!! }

        val dayOfYearBegin = calendarBegin.get(Calendar.DAY_OF_YEAR)
        // The end is counted from the begin's year, so it can exceed 365 when the event crosses
        // into a later year.
        val dayOfYearEnd = daysFromBeginYear(calendarBegin, calendarEnd)

        // The begin day is marked even when begin and end fall on the same day.
        val days = mutableListOf(mapCalendar(calendarBegin))

        if (dayOfYearBegin != dayOfYearEnd) {
            // Adds one date per day from begin to end inclusive. For example, day-of-year 100 to
            // 102 marks three dates. An end in a later year is counted from the begin's year.
            repeat(dayOfYearEnd - dayOfYearBegin) {
                calendarBegin.add(Calendar.DAY_OF_YEAR, 1)

                days.add(mapCalendar(calendarBegin))
            }
        }
        return days
    }

    /**
     * Adds the full length of each year from the begin's year up to the end's year to the end's
     * day-of-year. For example, a begin in a 365-day year and an end on day 2 of the next year
     * give 2 + 365 = 367.
     */
    private fun daysFromBeginYear(begin: Calendar, end: Calendar): Int {
        // Cloned so that counting years does not move the caller's begin calendar.
        val cursor = begin.clone() as Calendar
        var days = end.get(Calendar.DAY_OF_YEAR)
        while (cursor.get(Calendar.YEAR) < end.get(Calendar.YEAR)) {
            days += cursor.getActualMaximum(Calendar.DAY_OF_YEAR)
            cursor.add(Calendar.YEAR, 1)
        }
        return days
    }

    /**
     * Copies only the date and converts the month to the library's 1-based range; the time of day
     * is dropped.
     */
    private fun mapCalendar(calendar: Calendar): com.haibin.calendarview.Calendar {
        val day = com.haibin.calendarview.Calendar()
        day.day = calendar.get(Calendar.DAY_OF_MONTH)
        day.month = calendar.get(Calendar.MONTH) + 1
        day.year = calendar.get(Calendar.YEAR)
        day.schemeColor = Customization.parseColor(module.customization.mainColor)
        return day
    }

    /**
     * An event that begins and ends on the same day-of-year becomes one NORMAL entry with clock
     * times. A longer event becomes FULL_DAY entries for its first day, each day in between and
     * its last day.
     */
    private fun inflateScheduleMap(event: ProgramEvent) {
        val calendarBegin = Calendar.getInstance().apply { time = event.dateBegin!! }
        val calendarEnd = Calendar.getInstance().apply { time = event.dateEnd!! }

        val dayOfYearBegin = calendarBegin.get(Calendar.DAY_OF_YEAR)
        val dayOfYearEnd = daysFromBeginYear(calendarBegin, calendarEnd)

        if (dayOfYearBegin != dayOfYearEnd) {
            // add first day:
            schedulesMap[map(getDay(event))]?.add(
                mapEvent(event, calendarBegin, calendarEnd, EventType.FULL_DAY)
            )

            // The count skips the first and last days, which are added on their own. For example,
            // days 100 to 102 give one middle entry, for day 101.
            repeat(dayOfYearEnd - dayOfYearBegin - 1) {
                calendarBegin.add(Calendar.DAY_OF_YEAR, 1)
                // calendarBegin is moved forward in place, so each entry takes its date and
                // timestamps from the advanced calendar.
                schedulesMap[map(calendarBegin.get(Calendar.DAY_OF_WEEK) - 1)]?.add(
                    mapEvent(event, calendarBegin, calendarEnd, EventType.FULL_DAY)
                )
            }

            // add last day:
            schedulesMap[map(calendarEnd.get(Calendar.DAY_OF_WEEK) - 1)]?.add(
                mapEvent(event, calendarEnd, calendarEnd, EventType.FULL_DAY)
            )
        } else {
            // add single day:
            schedulesMap[map(getDay(event))]?.add(
                mapEvent(event, calendarBegin, calendarEnd, EventType.NORMAL)
            )
        }
    }

    /**
     * Builds the time-table entity and the dated wrapper for one day of an event. Hours and
     * minutes come from the given calendars and default to a 00:00 to 24:00 span.
     */
    private fun mapEvent(
        event: ProgramEvent,
        calendarBegin: Calendar,
        calendarEnd: Calendar,
        type: EventType
    ): CalendarEvent {
        var startTime = "00:00"
        var endTime = "24:00"

        when (type) {
            EventType.NORMAL -> {
                // Times are not zero-padded: 9:05 becomes "9:5".
                startTime = "${calendarBegin.get(Calendar.HOUR_OF_DAY)}" +
                        ":${calendarBegin.get(Calendar.MINUTE)}"
                endTime = "${calendarEnd.get(Calendar.HOUR_OF_DAY)}" +
                        ":${calendarEnd.get(Calendar.MINUTE)}"
            }
            // The negative start is the all-day marker that updateSchedules filters on.
            EventType.FULL_DAY -> startTime = "-01:00"
            EventType.FIRST_DAY_OF_MULTI_DAY -> startTime =
                "${calendarBegin.get(Calendar.HOUR_OF_DAY)}" +
                        ":${calendarBegin.get(Calendar.MINUTE)}"
            EventType.LAST_DAY_OF_MULTI_DAY -> endTime =
                "${calendarEnd.get(Calendar.HOUR_OF_DAY)}" +
                        ":${calendarEnd.get(Calendar.MINUTE)}"
        }

        // Every call records its entity in eventsMap, so each entry built for a multi-day event
        // maps back to the same ProgramEvent.
        val scheduleEntity = ScheduleEntity(
            event.id,
            event.title,
            event.locationValue,
            0,
            startTime,
            endTime,
            module.customization.mainColor,
            DEFAULT_TEXT_COLOR
        ).also { eventsMap[it] = event }

        // Day, 1-based month and year come from calendarBegin. getCalendarEventsByCalendar matches
        // these against the selected date.
        return CalendarEvent(
            scheduleEntity = scheduleEntity,
            day = calendarBegin.get(Calendar.DAY_OF_MONTH),
            month = calendarBegin.get(Calendar.MONTH) + 1,
            year = calendarBegin.get(Calendar.YEAR),
            startTimeStamp = calendarBegin.timeInMillis,
            endTimeStamp = calendarEnd.timeInMillis
        )
    }

    // data_classes:
    data class CalendarEvent(
        val scheduleEntity: ScheduleEntity,
        val day: Int,
        val month: Int,
        val year: Int,
        val startTimeStamp: Long,
        val endTimeStamp: Long
    ) {
        override fun toString(): String =
            "CalendarEvent(id=${scheduleEntity.originId}, day=$day, month=$month, year=$year)"

        /**
         * Combines the date, event id and the truncated timestamps. This hash is also the key that
         * updateSchedules uses to drop duplicates.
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
         * Unlike hashCode, this compares the whole scheduleEntity rather than only its originId.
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

    // enums:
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
}
