package com.fenterio.cordova.ul.link;

import java.util.ArrayList;
import java.util.List;

/**
 * Host entry of the universal links configuration: host name, scheme, default event and the path
 * rules declared for it.
 */
public class UniversalLinkHost {

    private final String host;
    private final String scheme;
    private String defaultEvent;
    private final List<UniversalLinkPath> paths = new ArrayList<UniversalLinkPath>();

    public UniversalLinkHost(final String host, final String scheme, final String defaultEvent) {
        this.host = host;
        this.scheme = scheme;
        this.defaultEvent = defaultEvent;
    }

    public String getHost() {
        return host;
    }

    public String getScheme() {
        return scheme;
    }

    public String getDefaultEvent() {
        return defaultEvent;
    }

    public void setDefaultEvent(final String defaultEvent) {
        this.defaultEvent = defaultEvent;
    }

    public List<UniversalLinkPath> getPaths() {
        return paths;
    }
}
