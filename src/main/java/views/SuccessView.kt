package views

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import app.R

/**
 * The status shown once a document has been captured.
 */
class SuccessView(context: Context) : TextView(context) {
    init {
        gravity = Gravity.CENTER
        setText(R.string.mjcs_scan_success)
        setTextColor(Color.WHITE)
        setBackgroundColor(0xE62E7D32.toInt())
    }
}
