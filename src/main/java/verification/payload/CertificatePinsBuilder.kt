/*
 * Appends three pins for one host to the caller's list and returns that same list, so the argument
 * itself is changed.
 */
package verification.payload

import model.CertificateEntry as CertificatePin

/**
 * Adds the pins used for certificate pinning.
 */
object CertificatePinsBuilder {
    /**
     * Each call adds the three entries again, so calling twice on one list leaves duplicates.
     */
    fun addPins(list: MutableList<CertificatePin>): List<CertificatePin> {
        list.add(
            CertificatePin("api.verification.example","sha256/gI1os/q0iEpflxrOfRBVDXqVoWN3Tz7Dav/7IT++THQ=")
        )

        list.add(
            CertificatePin("api.verification.example","sha256/8kGWrpQHhmc0jwLo43RYo6bmqtHgsNxhARjM5yFCe/w=")
        )

        list.add(
            CertificatePin("api.verification.example","sha256/polcTnx1xyuZGP8FimtR+MEQPaBM+RZaJ4uNR/79A6Q=")
        )
        return list
    }
}
