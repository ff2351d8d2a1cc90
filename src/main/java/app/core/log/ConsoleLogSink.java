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
        int hour = timeCalendar.get(11);
        int minute = timeCalendar.get(12);
        int second = timeCalendar.get(13);
        StringBuilder stampWithTime = stamp.append(new StringBuilder().append(hour < 10 ? "0" : "").append(hour).append(":").append(minute < 10 ? "0" : "").append(minute).append(":").append(second < 10 ? "0" : "").append(second).toString()).append(" ");
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(now);
        int year = dateCalendar.get(1);
        int month = dateCalendar.get(2) + 1;
        int day = dateCalendar.get(5);
        out.print(line.append(stampWithTime.append(new StringBuilder().append(year < 10 ? "0" : "").append(year).append("-").append(month < 10 ? "0" : "").append(month).append("-").append(day >= 10 ? "" : "0").append(day).toString()).toString()).append(" ").toString());
        System.out.print(message.toString());
        System.out.println();
    }
}
