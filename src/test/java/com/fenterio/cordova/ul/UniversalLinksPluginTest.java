/*
 * Checks how the UniversalLinks plug-in turns VIEW intents into events for subscribers, and how
 * its parser reads universal-links blocks. Links are fed with newIntent after subscribe has
 * registered a callback. Each event arrives in the events queue as a kept callback whose message
 * is JSON with the event name and the parsed URL parts. A launch link given to TestDevice.start is
 * held until a subscription for its event arrives. The parse helper runs the parser over a given
 * XML string.
 */
package com.fenterio.cordova.ul;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;

import ca.fenvilin.authentication.TestDevice;
import com.auth.example.PluginHost;
import com.fenterio.cordova.ul.config.UniversalLinksParser;
import com.fenterio.cordova.ul.link.UniversalLinkHost;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UniversalLinksPluginTest {
    /**
     * Events from every subscription on the host land in this one queue, in arrival order.
     */
    private final BlockingQueue<PluginResult> events = new LinkedBlockingQueue<>();

    private static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    private void subscribe(PluginHost host, String event) {
        // The event name is the only argument; one subscription can deliver many events.
        host.execute("UniversalLinks", "subscribe", "[\"" + event + "\"]", events::add);
    }

    private JSONObject nextEvent() throws Exception {
        PluginResult result = PluginHost.await(events, 1000);
        // Events come with keep-callback set, so the subscription stays open after each one.
        assertTrue(result.getKeepCallback());
        return new JSONObject(result.getMessage());
    }

    @Test
    public void aConfiguredLinkReachesItsSubscriber() throws Exception {
        PluginHost host = TestDevice.start();
        subscribe(host, "openLink");
        // The URL splits into host, scheme, path /help, hash top without its #, and query params
        // such as topic=pin.
        host.newIntent(link("https://approve.example.com/help?topic=pin&lang=en#top"));
        JSONObject event = nextEvent();
        assertEquals("openLink", event.getString("event"));
        JSONObject data = event.getJSONObject("data");
        assertEquals("https://approve.example.com/help?topic=pin&lang=en#top", data.getString("url"));
        assertEquals("approve.example.com", data.getString("host"));
        assertEquals("https", data.getString("scheme"));
        assertEquals("/help", data.getString("path"));
        assertEquals("top", data.getString("hash"));
        assertEquals("pin", data.getJSONObject("params").getString("topic"));
    }

    @Test
    public void aPathRuleEventWinsOverTheHostDefault() throws Exception {
        PluginHost host = TestDevice.start();
        subscribe(host, "openLink");
        subscribe(host, "openTransaction");
        host.newIntent(link("https://approve.example.com/transactions/42"));
        // With both events subscribed, /transactions/42 goes to openTransaction from its path
        // rule, not to openLink, which /help received.
        assertEquals("openTransaction", nextEvent().getString("event"));
    }

    @Test
    public void aLinkOfAnotherHostOrSchemeSendsNothing() throws Exception {
        PluginHost host = TestDevice.start();
        subscribe(host, "openLink");
        host.newIntent(link("https://other.example.com/help"));
        // Neither another host nor the http scheme matches, so no event arrives within 300 ms.
        host.newIntent(link("http://approve.example.com/help"));
        assertNull(PluginHost.await(events, 300));
        // unsubscribe is not an accepted action, so the plug-in answers INVALID_ACTION.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), host.call("UniversalLinks", "unsubscribe", "[]").getStatus());
    }

    @Test
    public void theLaunchLinkIsDeliveredWhenItsSubscriptionComes() throws Exception {
        PluginHost host = TestDevice.start(link("https://approve.example.com/transactions/7"));
        subscribe(host, "openLink");
        // openLink does not get this transaction path, so nothing arrives until openTransaction is
        // subscribed; then the held launch link is delivered.
        assertNull(PluginHost.await(events, 300));
        subscribe(host, "openTransaction");
        assertEquals("/transactions/7", nextEvent().getJSONObject("data").getString("path"));
    }

    /** Parses the given configuration instead of the app's config.xml. */
    private static List<UniversalLinkHost> parse(String config) throws Exception {
        Context withoutConfig = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "no.config";
            }
        };
        UniversalLinksParser parser = new UniversalLinksParser(withoutConfig);
        List<UniversalLinkHost> hosts = parser.parseLinks();
        XmlPullParser xml = XmlPullParserFactory.newInstance().newPullParser();
        xml.setInput(new StringReader(config));
        // hosts was taken before this call and is returned after it, so parse fills the same list
        // that parseLinks returned.
        parser.parse(xml);
        return hosts;
    }

    @Test
    public void onlyTheFirstBlockCountsAndACatchAllRuleSetsTheDefaultEvent() throws Exception {
        List<UniversalLinkHost> hosts = parse("<widget>"
                + "<universal-links><host name=\"a.example.com\" event=\"first\">"
                + "<path url=\"/x/.*\"/><path url=\"*\" event=\"second\"/><path url=\"/y/.*\"/></host></universal-links>"
                + "<universal-links><host name=\"b.example.com\" event=\"other\"/></universal-links></widget>");
        // The second universal-links block, with b.example.com, is ignored, leaving one host.
        assertEquals(1, hosts.size());
        // The catch-all * rule sets the default event to second. Of the three path rules two
        // remain: the first takes the host's event first, and the second reports second.
        assertEquals("second", hosts.get(0).getDefaultEvent());
        assertEquals(2, hosts.get(0).getPaths().size());
        assertEquals("first", hosts.get(0).getPaths().get(0).getEvent());
        assertEquals("second", hosts.get(0).getPaths().get(1).getEvent());
    }
}
