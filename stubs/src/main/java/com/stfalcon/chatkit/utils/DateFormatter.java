// Stand-in for the chatkit class DateFormatter: date formatting by template and today/yesterday checks.
package com.stfalcon.chatkit.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {

    public interface Formatter {
        String format(Date date);
    }

    /**
     * Chatkit defines more templates; only these two exist here.
     */
    public enum Template {
        STRING_DAY_MONTH("d MMMM"),
        TIME("HH:mm");

        private final String pattern;

        Template(String pattern) {
            this.pattern = pattern;
        }

        public String get() {
            return pattern;
        }
    }

    private DateFormatter() {
    }

    public static String format(Date date, Template template) {
        return date == null ? "" : new SimpleDateFormat(template.get(), Locale.getDefault()).format(date);
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, Calendar.getInstance());
    }

    public static boolean isYesterday(Date date) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        return isSameDay(date, yesterday);
    }

    private static boolean isSameDay(Date date, Calendar day) {
        // A null date gives false here; chatkit's isSameDay throws IllegalArgumentException
        // instead.
        if (date == null) return false;
        Calendar other = Calendar.getInstance();
        other.setTime(date);
        return other.get(Calendar.YEAR) == day.get(Calendar.YEAR) && other.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }
}
