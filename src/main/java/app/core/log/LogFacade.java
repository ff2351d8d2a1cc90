package app.core.log;

public final class LogFacade
{
    private static LogSink sink;
    private static boolean enabled = true;

    static
    {
        ConsoleLogSink consoleSink = new ConsoleLogSink();
        sink = consoleSink;
    }

    public static void setSink(LogSink newSink)
    {
        sink = newSink;
    }

    public static void log(Object message)
    {
        if ((enabled) && (message != null) && (enabled))
            sink.write(message.toString());
    }
}
