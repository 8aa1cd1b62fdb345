package app.camera

import android.view.LayoutInflater
import android.view.View

/**
 * A lifecycle template: the outline shown over the preview while a document or face is captured.
 */
class Template(private val layout: Int) {

    fun inflate(inflater: LayoutInflater): View = inflater.inflate(layout, null, false)

    companion object {
        fun layoutForKey(key: String): Int = when (key) {
            DefaultTemplateKeys.A4 -> R.layout.template_a4
            DefaultTemplateKeys.FACE -> R.layout.template_face
            else -> R.layout.template_id
        }
    }
}
