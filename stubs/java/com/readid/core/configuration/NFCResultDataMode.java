/*
 * Stand-in for the ReadID NFC SDK (proprietary, not served): how much read data the result screen shows.
 */
package com.readid.core.configuration;

public enum NFCResultDataMode {
    NONE
}
