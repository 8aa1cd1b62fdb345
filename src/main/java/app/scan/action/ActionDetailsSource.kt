package app.scan.action

import app.journey3.Metadata

/**
 * Supplies the metadata sent with a liveness result.
 */
interface ActionDetailsSource {
    val details: List<Metadata>?
}
