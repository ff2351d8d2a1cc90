package com.fenterio.cordova.ul;

import android.content.Intent;
import android.net.Uri;

import com.fenterio.cordova.ul.config.UniversalLinksParser;
import com.fenterio.cordova.ul.link.UniversalLinkEvent;
import com.fenterio.cordova.ul.link.UniversalLinkHost;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cordova plug-in that turns an opened link of a configured host into an event for the web app.
 */
public class UniversalLinksPlugin extends CordovaPlugin {

    private List<UniversalLinkHost> supportedHosts;
    private final Map<String, CallbackContext> subscribers = new HashMap<String, CallbackContext>();

    /**
     * Event of a link opened before its subscriber arrived.
     */
    private UniversalLinkEvent storedEvent;

    @Override
    protected void pluginInitialize() {
        supportedHosts = new UniversalLinksParser(cordova.getActivity()).parseLinks();
        handleIntent(cordova.getActivity().getIntent());
    }

    /**
     * The only action is "subscribe", with the event name as its argument.
     */
    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (!"subscribe".equals(action)) {
            return false;
        }
        subscribers.put(args.getString(0), callbackContext);
        if (storedEvent != null) {
            sendStoredEvent();
        }
        return true;
    }

    @Override
    public void onNewIntent(final Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(final Intent intent) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        Uri url = intent.getData();
        for (UniversalLinkHost host : supportedHosts) {
            if (host.getHost().equals(url.getHost()) && (host.getScheme() == null || host.getScheme().equals(url.getScheme()))) {
                storedEvent = new UniversalLinkEvent(host, url);
                sendStoredEvent();
                return;
            }
        }
    }

    /**
     * Sends the stored event to its subscriber, keeping the callback for later links. Without a
     * subscriber the event stays stored.
     */
    private void sendStoredEvent() {
        CallbackContext callbackContext = subscribers.get(storedEvent.getEventName());
        if (callbackContext == null) {
            return;
        }
        PluginResult result = new PluginResult(PluginResult.Status.OK, storedEvent);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
        storedEvent = null;
    }
}
