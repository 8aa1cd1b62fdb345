package storage

import android.content.Context
import java.io.File

/**
 * Where SmartCapture may write: the app's external files folder, or its internal one when no
 * external storage is mounted.
 */
object FileManager {
    fun getStorageRoot(context: Context): File =
        context.getExternalFilesDir(null) ?: context.filesDir
}
