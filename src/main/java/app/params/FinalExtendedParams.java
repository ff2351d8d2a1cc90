/*
 * ExtendedParams subtype accepted by FinalSimpleOtpGenerator; adds no behavior.
 */
package app.params;

public final class FinalExtendedParams extends ExtendedParams
{
     public FinalExtendedParams(String s)
    {
        super(s);
    }
}
