/*
 * Parses a string of "::"-separated key=value entries into a hashtable and serializes it back in
 * the same format. The key managers read, add and remove hex key material through get, put and
 * remove.
 */
package app.params;

import app.core.text.DelimitedTokens;

import java.util.Enumeration;
import java.util.Hashtable;

public class ParamMap
{
    private Hashtable<String, String> values = new Hashtable<>();

    public ParamMap(String s)
    {
        DelimitedTokens tokenizer = new DelimitedTokens(s, "::");
        while (true)
        {
            String part = tokenizer.next();
            if (part == null) {
                break;
            }

            // Tokens without '=' are skipped. The key is everything before the first '=', so
            // "A=b=c" stores A as "b=c". An empty key such as "=x" is dropped, but an empty value
            // is kept.
            int eq = part.indexOf("=");
            if (eq == -1) {
                continue;
            }

            String key = part.substring(0, eq);
            String val = part.substring(eq + 1);
            if (key != null && !key.isEmpty() && val != null)
            {
                // PAN_ and PANS are also stored as UID_ and UIDS
                if (key.equals("PAN_")) {
                    values.put("UID_", val);
                } else  {
                    if (key.equals("PANS")) {
                        values.put("UIDS", val);
                    }
                }

                // A repeated key keeps its last value.
                values.put(key, val);
            }
        }
    }

    public final String get(String key)
    {
        return values.get(key);
    }

    public final void put(String key, String val)
    {
        // Null values are ignored because Hashtable rejects null, and any existing entry stays.
        if (val == null) {
            return;
        }
        values.put(key, val);
    }

    public final void remove(String key)
    {
        values.remove(key);
    }

    public final String serialize()
    {
        // Entries come out in hashtable order, not input order. Each entry is prefixed by "::" and
        // the output ends with "::", so an empty map gives "::".
        Enumeration<String> keys = values.keys();
        StringBuffer buf = new StringBuffer();
        while (keys.hasMoreElements())
        {
            String key = keys.nextElement();
            String val = get(key);
            if (val != null)
            {
                buf.append("::");
                buf.append(key + "=");
                buf.append(val);
            }
        }

        buf.append("::");
        return buf.toString();
    }
}
