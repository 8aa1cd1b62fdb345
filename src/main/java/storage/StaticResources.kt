package storage

import android.content.Context
import java.io.File

/**
 * The internal folder that holds SmartCapture's static resources.
 */
object StaticResources {
    private const val FOLDER = "smart-capture"

    fun getRootPath(context: Context): String = File(context.filesDir, FOLDER).path
}
