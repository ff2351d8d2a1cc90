/*
 * Log sink that writes each message at Android info level under the tag given at construction.
 */
package app.core.log;

import android.util.Log;

public final class AndroidLogSink
    implements LogSink
{
    private String tag;

    public AndroidLogSink(String tag)
    {
        this.tag = tag;
    }

    @Override
    public final void write(Object message)
    {
        Log.i(this.tag, message.toString());
    }
}
