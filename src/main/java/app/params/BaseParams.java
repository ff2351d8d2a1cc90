/*
 * Parameter map type that selects the two-key UDKA and UDKB handling.
 */
package app.params;

public class BaseParams extends ParamMap
{
    public BaseParams(String s)
    {
        super(s);
    }
}
