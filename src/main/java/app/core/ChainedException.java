/*
 * An exception that carries a message and keeps its cause in its own field, which getCause
 * returns.
 */
package app.core;

public class ChainedException extends Exception
{
    private Throwable cause;

    public ChainedException(int code, String message, Throwable cause)
    {
        super(message);
        this.cause = cause;
    }

    @Override
    public Throwable getCause()
    {
        return this.cause;
    }
}
