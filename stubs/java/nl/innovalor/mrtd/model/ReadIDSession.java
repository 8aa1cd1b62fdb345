/*
 * Stand-in for the ReadID NFC SDK's session model (proprietary, not served): what one chip read gave.
 */
package nl.innovalor.mrtd.model;

public final class ReadIDSession {
    private final DocumentContent documentContent;

    public ReadIDSession(DocumentContent documentContent) {
        this.documentContent = documentContent;
    }

    public DocumentContent getDocumentContent() {
        return documentContent;
    }
}
