package views

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.scan.ErrorDetails

/**
 * The status shown for a quality issue: its icon, title and message on the issue background.
 */
class ErrorView(context: Context) : LinearLayout(context) {
    private val icon = ImageView(context)
    private val title = TextView(context)
    private val message = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        listOf(icon, title, message).forEach { addView(it) }
        title.setTextColor(Color.WHITE)
        message.setTextColor(Color.WHITE)
    }

    /** Null leaves the view empty. */
    fun setErrorViews(details: ErrorDetails?) {
        details ?: return
        setBackgroundColor(ContextCompat.getColor(context, details.background))
        icon.setImageResource(details.icon)
        title.setText(details.titleRes)
        message.setText(details.messageRes)
    }
}
