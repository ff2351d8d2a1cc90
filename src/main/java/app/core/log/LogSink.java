/*
 * Destination that LogFacade forwards log messages to.
 */
package app.core.log;

public abstract interface LogSink
{
    public abstract void write(Object message);
}
