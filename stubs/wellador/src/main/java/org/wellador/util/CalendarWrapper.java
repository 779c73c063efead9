/*
 * Stand-in for the maker's utility library (org.wellador.util), which is not fetched: only the
 * members this project calls.
 */
package org.wellador.util;

import java.util.Calendar;

/**
 * The fields of the moment it was made, as two-digit (four for the year, three for milliseconds)
 * zero-padded strings, so that names built from them sort by time.
 */
public class CalendarWrapper {
    private final Calendar now = Calendar.getInstance();

    private String get(int field, int offset, int digits) {
        return String.format("%0" + digits + "d", now.get(field) + offset);
    }

    public String getYear() { return get(Calendar.YEAR, 0, 4); }

    public String getMonth() { return get(Calendar.MONTH, 1, 2); }

    public String getDayOfMonth() { return get(Calendar.DAY_OF_MONTH, 0, 2); }

    public String getHour() { return get(Calendar.HOUR_OF_DAY, 0, 2); }

    public String getMinute() { return get(Calendar.MINUTE, 0, 2); }

    public String getSecond() { return get(Calendar.SECOND, 0, 2); }

    public String getMillisecond() { return get(Calendar.MILLISECOND, 0, 3); }
}
