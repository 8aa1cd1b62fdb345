/*
 * Stand-in for the ReadID NFC SDK (proprietary, not served): the ICAO access key (document number, date of
 * birth, date of expiry) that opens a document's chip.
 */
package com.readid.core.configuration;

import java.io.Serializable;

public final class ICAONFCAccessKey implements Serializable {
    private final String documentNumber;
    private final String dateOfBirth;
    private final String dateOfExpiry;
    private final DocumentType documentType;

    public ICAONFCAccessKey(String documentNumber, String dateOfBirth, String dateOfExpiry,
                            DocumentType documentType) {
        this.documentNumber = documentNumber;
        this.dateOfBirth = dateOfBirth;
        this.dateOfExpiry = dateOfExpiry;
        this.documentType = documentType;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDateOfExpiry() {
        return dateOfExpiry;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }
}
