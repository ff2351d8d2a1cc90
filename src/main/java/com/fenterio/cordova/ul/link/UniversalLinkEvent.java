package com.fenterio.cordova.ul.link;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

/**
 * Representation of the event from universal links.
 */
public class UniversalLinkEvent extends JSONObject {

    /**
     * Generated event name.
     */
    private String eventName;

    /**
     * Creates new event for given Uri.
     *
     * @param linkHost     registered host definition for the given URL, which urlData is based on.
     * @param urlToProcess Uniform Resource Locator.
     */
    public UniversalLinkEvent(final UniversalLinkHost linkHost, final Uri urlToProcess) {
        // The result is {"event": name, "data": {url, host, scheme, hash, path, params}}. addEvent
        // sets eventName, which getEventName returns.
        addEvent(linkHost, urlToProcess);
        addData(linkHost, urlToProcess);
    }


    /**
     * Resolves event name for the given host definition and Uri.
     *
     * @param linkHost registered host definition for the given Uri. Acts as a filter for resolving event name.
     * @param urlData  source Uri, which belongs to host definition.
     * @return event name for given host filter.
     */
    private String resolveEventName(final UniversalLinkHost linkHost, final Uri urlData) {
        String event = linkHost.getDefaultEvent();
        // Only the path is matched, and it is lowercased first, so config regexes must be written
        // in lower case to match. Query and fragment never take part.
        String path = urlData.getPath().toLowerCase();
        // Paths are tried in config order and the first match wins. With no match, the host's
        // default event is used.
        for (UniversalLinkPath linkPath : linkHost.getPaths()) {
            String regex = linkPath.getRegex();
            if (regex == null) {
                continue;
            }
            if (path.matches(regex)) {
                return linkPath.getEvent();
            }
        }

        return event;
    }

    /**
     * Extracts and build query params of the given Uri.
     *
     * @param urlData source Uri.
     * @return key/value pairs of the Uri.
     * @throws JSONException
     */
    private JSONObject buildQueryParams(final Uri urlData) throws JSONException {
        JSONObject params = new JSONObject();
        Set<String> keys = urlData.getQueryParameterNames();
        for (String key : keys) {
            // For a repeated key only the first decoded value is kept, so "?a=1&a=2" gives
            // {"a":"1"}.
            params.put(key, urlData.getQueryParameter(key));
        }

        return params;
    }

    /**
     * Adds event name to the event.
     *
     * @param linkHost registered host definition for the given Uri. Acts as a filter for resolving event name.
     * @param urlData  source Uri.
     */
    private void addEvent(final UniversalLinkHost linkHost, final Uri urlData) {
        eventName = resolveEventName(linkHost, urlData);
        try {
            put("event", eventName);
        } catch (JSONException e) {
            // should never come here
        }
    }

    /**
     * Adds app related info to the data object of event.
     * By app related info: host, scheme
     *
     * @param linkHost registered host definition for the given Uri. Acts as a filter for resolving event name.
     */
    private void addAppInfo(final JSONObject data, final UniversalLinkHost linkHost) throws JSONException {
        // Host and scheme come from the matched config entry, not from the incoming URL.
        data.put("host", linkHost.getHost());
        data.put("scheme", linkHost.getScheme());
    }

    /**
     * Adds data to the event.
     *
     * @param linkHost registered host definition for the given Uri. Acts as a filter for resolving event name.
     * @param urlData  source Uri.
     */
    private void addData(final UniversalLinkHost linkHost, final Uri urlData) {
        JSONObject data = new JSONObject();

        try {
            addUrl(data, urlData);
            addAppInfo(data, linkHost);
            addPathDetails(data, urlData);

            put("data", data);
        } catch (JSONException e) {
            // should never come here
        }
    }

    /**
     * Adds original url to url data container.
     *
     * @param data    event data container.
     * @param urlData source Uri.
     */
    private void addUrl(final JSONObject data, final Uri urlData) throws JSONException {
        data.put("url", urlData.toString());
    }

    /**
     * Adds path related info to the data object of event.
     *
     * @param data    event data container.
     * @param urlData source Uri
     */
    private void addPathDetails(final JSONObject data, final Uri urlData) throws JSONException {
        // JSONObject.put with a null value removes the key, so "hash" is absent when the URL has
        // no fragment.
        data.put("hash", urlData.getFragment());
        data.put("path", urlData.getPath());
        data.put("params", buildQueryParams(urlData));
    }

    public String getEventName() {
        return eventName;
    }
}
