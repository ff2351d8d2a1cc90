/*
 * Log sink that prints each message to standard output behind a local time and date stamp.
 */
package app.core.log;

import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;

public final class ConsoleLogSink
    implements LogSink
{
    // Prints "HH:MM:SS YYYY-MM-DD " followed by the message.
    @Override
    public final void write(Object message)
    {
        PrintStream out = System.out;
        StringBuilder line = new StringBuilder();
        Date now = new Date();
        StringBuilder stamp = new StringBuilder();
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(now);
        // Fields below 10 get a leading zero, so hour 9, minute 5 and second 7 print as
        // "09:05:07".
        int hour = timeCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = timeCalendar.get(Calendar.MINUTE);
        int second = timeCalendar.get(Calendar.SECOND);
        StringBuilder stampWithTime = stamp.append(new StringBuilder().append(hour < 10 ? "0" : "").append(hour).append(":").append(minute < 10 ? "0" : "").append(minute).append(":").append(second < 10 ? "0" : "").append(second).toString()).append(" ");
        // Both calendars are set to the same Date, so the time and the date describe one instant.
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(now);
        int year = dateCalendar.get(Calendar.YEAR);
        // Calendar months count from 0, hence the +1.
        int month = dateCalendar.get(Calendar.MONTH) + 1;
        int day = dateCalendar.get(Calendar.DAY_OF_MONTH);
        // The stamp ends in a space; the message and the line break follow as separate prints.
        out.print(line.append(stampWithTime.append(new StringBuilder().append(year < 10 ? "0" : "").append(year).append("-").append(month < 10 ? "0" : "").append(month).append("-").append(day >= 10 ? "" : "0").append(day).toString()).toString()).append(" ").toString());
        System.out.print(message.toString());
        System.out.println();
    }
}
