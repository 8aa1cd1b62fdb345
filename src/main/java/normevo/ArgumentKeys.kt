/*
 * Bundle keys for the fragment's arguments; each carries the normevo. prefix, so they stay apart
 * from other keys in the same bundle.
 */
package normevo

/**
 * Argument keys of [NormeVoFragment].
 */
object ArgumentKeys {
    const val IMAGE_PATH = "normevo.imagePath"
    const val IMAGE_URI = "normevo.imageUri"
    const val CROP = "normevo.crop"
    const val IMAGE_ROTATION = "normevo.imageRotation"
    const val MAX_SIZE = "normevo.maxSize"
    const val DOCUMENT_TYPE = "normevo.documentType"
    const val SHOW_CONFIRMATION = "normevo.showConfirmation"
    const val ORIENTATION = "normevo.orientation"
}
