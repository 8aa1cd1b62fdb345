/*
 * Stand-in for the ReadID NFC SDK (proprietary, not served): the result of an NFC-only flow.
 */
package com.readid.nfc.results;

import nl.innovalor.mrtd.model.ReadIDSession;

public final class NFCResult {
    private final ReadIDSession readIDSession;

    public NFCResult(ReadIDSession readIDSession) {
        this.readIDSession = readIDSession;
    }

    public ReadIDSession getReadIDSession() {
        return readIDSession;
    }
}
