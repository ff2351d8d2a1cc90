package com.auth.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host app's part, as a Cordova app does it: reads the features of res/xml/config.xml,
 * creates each plug-in from its class, initializes it on the Activity and hands it actions and
 * new intents.
 */
public class PluginHost {
    public final Activity activity;
    private final CordovaInterfaceImpl cordova;
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<>();
    private int callbackId;

    public PluginHost(Activity activity) throws Exception {
        this.activity = activity;
        cordova = new CordovaInterfaceImpl(activity);
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        for (PluginEntry entry : parser.getPluginEntries()) {
            CordovaPlugin plugin = (CordovaPlugin) Class.forName(entry.pluginClass).getDeclaredConstructor().newInstance();
            plugin.privateInitialize(entry.service, cordova, null, parser.getPreferences());
            plugins.put(entry.service, plugin);
        }
    }

    public CordovaPlugin plugin(String service) {
        return plugins.get(service);
    }

    /** Runs an action; every result it sends goes to the listener, as PluginManager answers. */
    public void execute(String service, String action, String rawArgs, final Consumer<PluginResult> listener) {
        CallbackContext callbackContext = new CallbackContext(service + (++callbackId), null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                listener.accept(pluginResult);
            }
        };
        try {
            if (!plugin(service).execute(action, new JSONArray(rawArgs), callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }

    /** Hands a new intent to every plug-in, as CordovaActivity.onNewIntent does. */
    public void newIntent(Intent intent) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onNewIntent(intent);
        }
    }

    /** Runs an action and waits for its first result, letting the main thread run meanwhile. */
    public PluginResult call(String service, String action, String rawArgs) {
        BlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();
        execute(service, action, rawArgs, results::add);
        return await(results, 10000);
    }

    /** The message of a result: a string as it is, anything else as JSON text. */
    public static String text(PluginResult result) {
        return result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
    }

    /** Waits up to the given time for the next result; null when none came. */
    public static <T> T await(BlockingQueue<T> results, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return results.poll();
    }
}
