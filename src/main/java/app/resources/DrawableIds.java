/*
 * Holds three blank-final int constants, 2131427329 to 2131427331, set once in the static block
 * rather than inline.
 */
package app.resources;

public final class DrawableIds
{
    public static final int ic_action_fingerprint;

    public static final int ic_fingerprint_error;

    public static final int ic_fingerprint_success;

    static {
        ic_fingerprint_error = 2131427330;
        ic_fingerprint_success = 2131427331;
        ic_action_fingerprint = 2131427329;
    }
}
