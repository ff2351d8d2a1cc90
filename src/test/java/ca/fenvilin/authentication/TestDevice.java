package ca.fenvilin.authentication;

import android.app.Activity;

import accounts.store.AccountServiceLocator;
import app.error.AuthMethodCache;
import auth.sdk.client.AuthClient;
import com.auth.example.PluginHost;

import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * A new device for each test: the SDK's process-wide state is dropped, as when the app starts
 * anew, and the host starts its plug-ins on a new Activity.
 */
public final class TestDevice {
    public static final String SERVICE = "CAStrongAuthentication";

    public static PluginHost start() throws Exception {
        clear(AccountServiceLocator.class, "instance", "dataStore");
        clear(AuthMethodCache.class, "instance");
        clear(app.auth.model.DeviceParams.class, "cachedParams", "context");
        clear(AuthClient.class, "pendingActivation", "linkedActivation", "autoEnrollCache", "deviceKey", "transactionParams");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new PluginHost(activity);
    }

    /** The message of a result: a string as it is, anything else as JSON text. */
    public static String text(PluginResult result) {
        return result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
    }

    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
