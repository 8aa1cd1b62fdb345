/*
 * Unpacks a zip archive from the app assets into a destination directory and returns that
 * directory. Each entry is resolved against the destination and skipped if its canonical path lies
 * outside it. A directory entry is created as a folder, and any other entry is written only when
 * no file exists yet at its path. A failure to create a folder or open the asset is logged through
 * `LivenessLogger` and not thrown. If the asset cannot be opened, the stream stays null and the
 * loop extracts nothing.
 */
package app.liveness.support

import android.content.res.AssetManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

object ModelsExtractor {

    private val TAG = ModelsExtractor::class.java.simpleName

    /**
     * `canonicalPath` resolves ".." and links, so an entry named "../x" resolves outside the
     * destination and fails this check.
     */
    private fun File.isInsideFolder(destinationPath: String): Boolean {
        val destinationCanonicalPath = File(destinationPath).canonicalPath
        return this.canonicalPath.startsWith(destinationCanonicalPath)
    }

    private fun File.validateOrCreate() {
        // A directory that already exists, or one that `mkdirs` creates, passes silently. A
        // failure only logs a warning, so later writes into that folder may throw.
        if(!exists() && mkdirs().not()) {
            LivenessLogger.warning(
                TAG,
                "60001: Directory creation failed: ${this.name} "
            )
        }
    }

    fun extractAssetZip(
        asset: AssetManager,
        assetPath: String = "liveness-res.zip",
        destination: File
    ): File {
        // Create a main root folder
        destination.validateOrCreate()

        var src: ZipInputStream? = null
        try {
            src = ZipInputStream(asset.open(assetPath))
        } catch (e: IOException) {
            LivenessLogger.error(
                TAG,
                "600002: ${e.localizedMessage}"
            )
        }

        // The stream is closed also when an entry fails to extract.
        try {
            var zipEntry = src?.nextEntry
            while (zipEntry != null) {
                File(destination, zipEntry.name).apply {
                    // `return@apply` ends the work on this entry only, and the loop goes on to the
                    // next entry.
                    if (isInsideFolder(destination.absolutePath).not()) {
                        return@apply
                    }
                    if (zipEntry?.isDirectory == true) {
                        validateOrCreate()
                        src?.closeEntry()
                        return@apply
                    }

                    // An existing file is never overwritten, so a changed archive does not refresh
                    // files already extracted.
                    if (exists().not()) {
                        FileOutputStream(this).use {
                            // `copyTo` reads the zip stream up to the end of the current entry. An
                            // `IOException` here reaches the caller after the `finally` block
                            // closes the stream.
                            src?.copyTo(it)
                        }
                        src?.closeEntry()
                    }
                }

                zipEntry = src?.nextEntry
            }
        } finally {
            src?.close()
        }

        return destination
    }
}
