/*
 * Parameter map type that selects the single-key UDK_ handling.
 */
package app.params;

public class ExtendedParams extends ParamMap
{
    public ExtendedParams(String s)
    {
       super(s);
    }
}
