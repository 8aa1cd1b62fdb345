package app.journey2

import app.journey3.KeyValueEntry

/**
 * The additional data of an upload, handed to the app's listener before the upload is sent so that
 * it can add its own entries.
 */
class MetadataFactory {
    val metadata: MutableList<KeyValueEntry> = mutableListOf()
}
