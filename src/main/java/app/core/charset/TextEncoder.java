/*
 * Charset encoders come from a provider that is loaded by reflection once, when the class
 * initializes. getEncoder asks that provider for a named charset, and subclasses such as
 * Utf8Encoder turn chars into bytes.
 */
package app.core.charset;

import java.io.UnsupportedEncodingException;

public abstract class TextEncoder
{
    private static TextEncoderProvider provider;

    static
    {
        // The provider is looked up by class name; if it cannot be loaded no charset is available.
        try
        {
            Class providerClass = Class.forName("app.core.charset.DefaultTextEncoderProvider");
            if (providerClass != null)
                provider = (TextEncoderProvider)providerClass.newInstance();
        }
        catch (Exception e)
        {
        }
    }

    public static TextEncoder getEncoder(String charsetName)
        throws UnsupportedEncodingException
    {
        // A missing provider and a provider that returns null for the name both end in the same
        // UnsupportedEncodingException.
        TextEncoder encoder;
        if (provider == null)
            encoder = null;
        else
            encoder = provider.findEncoder(charsetName);
        if (encoder == null)
            throw new UnsupportedEncodingException(charsetName + " charset is not supported");
        return encoder;
    }

    public abstract byte[] encode(char[] chars);
}
