/*
 * Supplies the device's ANDROID_ID as the key, read once at construction. A null ID is replaced by
 * a fixed literal, so getKey never returns null.
 */
package app.account;

import android.content.Context;
import android.provider.Settings;

public class AndroidIdKeySource extends NoKeySource
{
    private String key;

    public AndroidIdKeySource(Context ctx)
    {
        super();
        key = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (key == null)
        {
            key = "emulator";
        }
    }

    @Override
    public String getKey()
    {
        return key;
    }
}
