/*
 * Stand-in for the ReadID NFC SDK (proprietary, not served): how the dates of an access key are written.
 */
package com.readid.core.configuration;

public enum DateFormat {
    YYMMDD("yyMMdd");

    private final String pattern;

    DateFormat(String pattern) {
        this.pattern = pattern;
    }

    /** The java.text pattern of this format. */
    public String pattern() {
        return pattern;
    }
}
