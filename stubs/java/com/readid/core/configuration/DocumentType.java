/*
 * Stand-in for the ReadID NFC SDK (proprietary, not served): the kind of document whose chip is read.
 */
package com.readid.core.configuration;

public enum DocumentType {
    PASSPORT,
    IDENTITY_CARD_TD1
}
