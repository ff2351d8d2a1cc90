package com.fenterio.cordova.ul.config;

import android.content.Context;
import android.text.TextUtils;

import com.fenterio.cordova.ul.link.UniversalLinkHost;
import com.fenterio.cordova.ul.link.UniversalLinkPath;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.ConfigXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses universal links configuration.
 */
public class UniversalLinksParser extends ConfigXmlParser {

    /**
     * Parse state. Only the first <universal-links> block is read; once finished is set, every
     * later tag is ignored.
     */
    private final Context context;
    private List<UniversalLinkHost> links;
    private boolean insideLinks;
    private boolean finished;
    private boolean insideHost;
    private UniversalLinkHost currentHost;

    public UniversalLinksParser(final Context context) {
        this.context = context;
    }

    @Override
    public void handleStartTag(final XmlPullParser xml) {
        if (finished) {
            return;
        }

        String elementName = xml.getName();

        if (!insideLinks && "universal-links".equals(elementName)) {
            insideLinks = true;
            return;
        }

        if (!insideLinks) {
            return;
        }

        // A <host> nested inside another host is ignored, and a <path> counts only inside a host.
        if (!insideHost && "host".equals(elementName)) {
            insideHost = true;
            parseHostAttributes(xml);
        } else if (insideHost && "path".equals(elementName)) {
            parsePathAttributes(xml);
        }
    }

    @Override
    public void handleEndTag(final XmlPullParser xml) {
        if (finished) {
            return;
        }

        String elementName = xml.getName();
        if (insideHost && "host".equals(elementName)) {
            insideHost = false;
            // A host is added only when its end tag is seen.
            links.add(currentHost);
            currentHost = null;
        } else if ("universal-links".equals(elementName)) {
            insideLinks = false;
            finished = true;
        }
    }

    /**
     * Parses attributes of the <host> tag.
     *
     * @param xml xml parser at the point of <host> tag.
     */
    private void parseHostAttributes(final XmlPullParser xml) {
        String host = xml.getAttributeValue(null, "name");
        String defaultEvent = xml.getAttributeValue(null, "event");
        String scheme = xml.getAttributeValue(null, "scheme");

        currentHost = new UniversalLinkHost(host, scheme, defaultEvent);
    }

    /**
     * Parses attributes of the <path> tag.
     *
     * @param xml xml parser at the point of <path> tag.
     */
    private void parsePathAttributes(final XmlPullParser xml) {
        String pathRegex = xml.getAttributeValue(null, "url");
        String pathEvent = xml.getAttributeValue(null, "event");

        // "*" and ".*" are catch-all rules that never become path entries.
        boolean isDefaultPathRule = "*".equals(pathRegex) || ".*".equals(pathRegex);

        // default path rule can only change default event handler
        if (isDefaultPathRule) {
            // if an event is defined, it overrides the default event of the host
            if (!TextUtils.isEmpty(pathEvent)) {
                currentHost.setDefaultEvent(pathEvent);
            }

            // the default rule itself is not added to the list of paths
            return;
        }

        // The fallback is the host default at this moment, so a later catch-all rule does not
        // change the events of paths declared before it.
        if (TextUtils.isEmpty(pathEvent)) {
            pathEvent = currentHost.getDefaultEvent();
        }

        UniversalLinkPath path = new UniversalLinkPath(pathRegex, pathEvent);
        currentHost.getPaths().add(path);
    }

    /**
     * Resets internal parse state.
     */
    private void reset() {
        links = new ArrayList<UniversalLinkHost>();
        insideLinks = false;
        finished = false;

        insideHost = false;
        currentHost = null;
    }

    /**
     * Parses application xml configuration file and collects universal link hosts.
     *
     * @return list of universal link hosts.
     */
    public List<UniversalLinkHost> parseLinks() {
        // Reset first, so each call returns a new list and no state carries over from an earlier
        // parse.
        reset();
        super.parse(context);
        return links;
    }
}
