package app.camera

/**
 * Keys of the lifecycle templates the camera screen can show.
 */
object DefaultTemplateKeys {
    const val ID = "id_template"
    const val A4 = "a4_template"
    const val FACE = "face_template"

    fun all(): Set<String> = setOf(ID, A4, FACE)
}
