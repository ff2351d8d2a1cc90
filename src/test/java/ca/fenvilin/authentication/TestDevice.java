package ca.fenvilin.authentication;

import android.app.Activity;
import android.content.Intent;

import accounts.store.AccountServiceLocator;
import app.error.AuthMethodCache;
import auth.sdk.client.AuthClient;
import com.auth.example.PluginHost;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * A new device for each test: the SDK's process-wide state is dropped, as when the app starts
 * anew, and the host starts its plug-ins on a new Activity.
 */
public final class TestDevice {
    public static final String SERVICE = "CAStrongAuthentication";

    public static PluginHost start() throws Exception {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** A device whose Activity was launched with the given intent. */
    public static PluginHost start(Intent launch) throws Exception {
        reset();
        Activity activity = Robolectric.buildActivity(Activity.class, launch).setup().get();
        return new PluginHost(activity);
    }

    /** Drops the SDK's process-wide state. */
    public static void reset() throws Exception {
        clear(AccountServiceLocator.class, "instance", "dataStore");
        clear(AuthMethodCache.class, "instance");
        clear(app.auth.model.DeviceParams.class, "cachedParams", "context");
        clear(AuthClient.class, "pendingActivation", "linkedActivation", "autoEnrollCache", "deviceKey", "transactionParams");
    }

    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
