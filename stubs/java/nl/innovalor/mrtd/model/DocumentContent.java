/*
 * Stand-in for the ReadID NFC SDK's session model (proprietary, not served): the data read from a chip.
 * The stand-in's chip holds the data of the access key that opened it and no portrait.
 */
package nl.innovalor.mrtd.model;

import java.util.Collections;
import java.util.List;

public final class DocumentContent {
    final String documentNumber;
    final String dateOfBirth;
    final String dateOfExpiry;
    final String documentType;
    private final List<byte[]> faceImages = Collections.emptyList();

    public DocumentContent(String documentNumber, String dateOfBirth, String dateOfExpiry, String documentType) {
        this.documentNumber = documentNumber;
        this.dateOfBirth = dateOfBirth;
        this.dateOfExpiry = dateOfExpiry;
        this.documentType = documentType;
    }

    public List<byte[]> getFaceImages() {
        return faceImages;
    }
}
