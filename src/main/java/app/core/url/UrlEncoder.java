package app.core.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlEncoder
{
    // URL-encodes the UTF-8 bytes of the text; AccountProtocol.urlDecode reads it back.
    public static String encode(String text)
        throws UnsupportedEncodingException
    {
        return URLEncoder.encode(text, "UTF-8");
    }
}
