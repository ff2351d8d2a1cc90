package com.fenterio.cordova.ul.link;

/**
 * Path rule of a host: a regular expression for the link path and the event it triggers.
 */
public class UniversalLinkPath {

    private final String regex;
    private final String event;

    public UniversalLinkPath(final String regex, final String event) {
        this.regex = regex;
        this.event = event;
    }

    public String getRegex() {
        return regex;
    }

    public String getEvent() {
        return event;
    }
}
