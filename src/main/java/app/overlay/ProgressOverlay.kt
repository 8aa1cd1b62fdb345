package app.overlay

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import app.R

/**
 * A dialog over the liveness step: the upload in progress, or a failed upload with a back and a
 * retry button. onBack and onRetry run after the dialog is dismissed.
 */
class ProgressOverlay(
    context: Context,
    private val onBack: () -> Unit,
    private val onRetry: () -> Unit,
) : Dialog(context) {

    init {
        setContentView(R.layout.liveness_progress_overlay)
        findViewById<Button>(R.id.progress_overlay_back).setOnClickListener {
            dismiss()
            onBack()
        }
        findViewById<Button>(R.id.progress_overlay_retry).setOnClickListener {
            dismiss()
            onRetry()
        }
    }

    /**
     * type "RETRY" shows the back and retry buttons; any other type hides them.
     */
    private fun setContent(title: String, message: String, @DrawableRes icon: Int, spinner: Boolean, type: String) {
        findViewById<TextView>(R.id.progress_overlay_title).text = title
        findViewById<TextView>(R.id.progress_overlay_message).apply {
            text = message
            visibility = if (message.isEmpty()) View.GONE else View.VISIBLE
        }
        findViewById<ImageView>(R.id.progress_overlay_icon).setImageResource(icon)
        findViewById<ProgressBar>(R.id.progress_overlay_spinner).visibility = if (spinner) View.VISIBLE else View.GONE
        val buttons = if (type == "RETRY") View.VISIBLE else View.GONE
        findViewById<Button>(R.id.progress_overlay_back).visibility = buttons
        findViewById<Button>(R.id.progress_overlay_retry).visibility = buttons
    }

    fun setProgressContent(title: String, message: String, @DrawableRes icon: Int, showSpinner: Boolean, type: String) =
        setContent(title, message, icon, showSpinner, type)

    fun setRetryContent(message: String, backText: String, retryText: String, @DrawableRes icon: Int, type: String) {
        setContent(message, "", icon, false, type)
        findViewById<Button>(R.id.progress_overlay_back).text = backText
        findViewById<Button>(R.id.progress_overlay_retry).text = retryText
    }
}
