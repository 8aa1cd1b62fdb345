/*
 * Tests ModelsExtractor.extractAssetZip. A model zip is packed as assets/models.zip inside an
 * apk-like zip, loaded through an AssetManager, and extracted into a folder that already holds one
 * file. The test checks that new entries are written, directory entries become folders, an entry
 * whose path climbs out of the destination is not written, and an existing file is left unchanged.
 */
package app.liveness.support

import android.content.res.AssetManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class ModelsExtractorTest {

    @get:Rule
    val temp = TemporaryFolder()

    /**
     * Builds a zip in memory with one entry per map pair, in map order. A name ending in '/' with
     * empty text gives a directory entry.
     */
    private fun zip(entries: Map<String, String>): ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip ->
            entries.forEach { (name, text) ->
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray())
                zip.closeEntry()
            }
        }
    }.toByteArray()

    @Test
    fun extractsNewFilesSkipsEscapingEntriesAndKeepsExistingFiles() {
        // "../escaped.txt" would land in the destination's parent if it were extracted as named.
        val models = zip(mapOf("../escaped.txt" to "x", "kept.txt" to "new", "added.txt" to "model", "sub/" to ""))
        // an apk whose one asset is the model zip
        val apk = temp.newFile("assets.apk")
        // AssetManager serves files under assets/ of the added path, so the asset name passed
        // below is just "models.zip".
        ZipOutputStream(apk.outputStream()).use { it.putNextEntry(ZipEntry("assets/models.zip")); it.write(models); it.closeEntry() }
        val assets = AssetManager().apply { addAssetPath(apk.path) }
        val destination = File(temp.root, "models").apply { mkdirs() }
        // This file already exists before extraction and also appears in the zip with different
        // text.
        File(destination, "kept.txt").writeText("old")

        ModelsExtractor.extractAssetZip(assets, "models.zip", destination)

        assertEquals("model", File(destination, "added.txt").readText())
        // An existing file keeps its old content; it is not overwritten by the zip entry.
        assertEquals("old", File(destination, "kept.txt").readText())
        assertEquals(true, File(destination, "sub").isDirectory)
        // The parent folder stays free of the escaping entry.
        assertFalse(File(temp.root, "escaped.txt").exists())
    }
}
