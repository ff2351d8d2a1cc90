/*
 * Supplies text encoders by charset name from a table that holds only a UTF-8 encoder.
 */
package app.core.charset;

import java.util.Hashtable;

// Default provider; TextEncoder loads it by this class name.
public class DefaultTextEncoderProvider extends TextEncoderProvider
{
    private Hashtable<String, TextEncoder> encoders;

    public DefaultTextEncoderProvider()
    {
        this.encoders = new Hashtable<>();
        this.encoders.put("utf-8", new Utf8Encoder());
    }

    @Override
    public final TextEncoder findEncoder(String charsetName)
    {
        // The name is lower-cased first, so "UTF-8" finds the entry; any other name returns null,
        // and a null name throws.
        return this.encoders.get(charsetName.toLowerCase());
    }
}
