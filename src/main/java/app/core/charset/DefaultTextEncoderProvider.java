package app.core.charset;

import java.util.Hashtable;

// Default provider; TextEncoder loads it by this class name.
public class DefaultTextEncoderProvider extends TextEncoderProvider
{
    private Hashtable encoders;

    public DefaultTextEncoderProvider()
    {
        Hashtable table = new Hashtable();
        this.encoders = table;
        table.put("utf-8", new Utf8Encoder());
    }

    @Override
    public final TextEncoder findEncoder(String charsetName)
    {
        return (TextEncoder)this.encoders.get(charsetName.toLowerCase());
    }
}
