/*
 * Checked URL parsing error that keeps its message in its own field and uses a generic text when
 * the message is null.
 */
package app.core.url;

public final class UrlParseException extends Exception
{
    private String message = null;

    public UrlParseException(String message)
    {
        if (message == null)
            message = "Error parsing URL string";
        this.message = message;
    }

    @Override
    public final String getMessage()
    {
        return this.message;
    }
}
