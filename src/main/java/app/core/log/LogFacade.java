/*
 * Static logging front that forwards non-null messages, as strings, to one replaceable sink, which
 * is the console by default.
 */
package app.core.log;

public final class LogFacade
{
    private static LogSink sink = new ConsoleLogSink();
    private static boolean enabled = true;

    public static void setSink(LogSink newSink)
    {
        sink = newSink;
    }

    public static void log(Object message)
    {
        if (enabled && message != null)
            sink.write(message.toString());
    }
}
