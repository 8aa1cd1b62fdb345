/*
 * Stand-in for the ReadID NFC SDK (proprietary, not served): a flow that only reads a document's chip with
 * the access key it is built with. It travels to the reading activity inside the intent ReadIDUI makes.
 */
package com.readid.nfc.flows;

import com.readid.core.configuration.DateFormat;
import com.readid.core.configuration.ICAONFCAccessKey;
import com.readid.core.configuration.NFCResultScreenConfiguration;

import java.io.Serializable;

public final class NFCOnlyFlow implements Serializable {
    private final ICAONFCAccessKey documentKey;
    private final NFCResultScreenConfiguration nfcResultScreenConfiguration = new NFCResultScreenConfiguration();
    private DateFormat dateFormat = DateFormat.YYMMDD;
    private String baseURL;
    private String accessKey;
    private boolean shouldUsePinning = true;
    private boolean shouldAllowScreenshots;

    /**
     * @param documentKey the key that opens the chip
     * @param options further flow options; callers pass none and the stand-in reads none
     */
    public NFCOnlyFlow(ICAONFCAccessKey documentKey, Object options) {
        this.documentKey = documentKey;
    }

    public ICAONFCAccessKey getDocumentKey() {
        return documentKey;
    }

    public NFCResultScreenConfiguration getNfcResultScreenConfiguration() {
        return nfcResultScreenConfiguration;
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    /** The ReadID server the read session is verified at. */
    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    /** The credential for the ReadID server. */
    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setShouldUsePinning(boolean shouldUsePinning) {
        this.shouldUsePinning = shouldUsePinning;
    }

    public boolean getShouldAllowScreenshots() {
        return shouldAllowScreenshots;
    }

    public void setShouldAllowScreenshots(boolean shouldAllowScreenshots) {
        this.shouldAllowScreenshots = shouldAllowScreenshots;
    }
}
