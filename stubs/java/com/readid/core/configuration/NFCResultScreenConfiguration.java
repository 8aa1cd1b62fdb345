/*
 * Stand-in for the ReadID NFC SDK (proprietary, not served): settings of the screen shown after a read.
 * The stand-in shows no result screen; it keeps the settings it is given.
 */
package com.readid.core.configuration;

import java.io.Serializable;

public final class NFCResultScreenConfiguration implements Serializable {
    private NFCResultDataMode nfcResultDataMode;
    private boolean showVerificationResult = true;
    private boolean showSecurityResult = true;
    private boolean showFaceImage = true;

    public NFCResultDataMode getNfcResultDataMode() {
        return nfcResultDataMode;
    }

    public void setNfcResultDataMode(NFCResultDataMode nfcResultDataMode) {
        this.nfcResultDataMode = nfcResultDataMode;
    }

    public void setShouldShowVerificationResult(boolean show) {
        showVerificationResult = show;
    }

    public void setShouldShowSecurityResult(boolean show) {
        showSecurityResult = show;
    }

    public void setShouldShowFaceImage(boolean show) {
        showFaceImage = show;
    }
}
