package app.scan

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * What is shown for one quality issue: title, message, background colour and icon.
 */
data class ErrorDetails(
    @StringRes val titleRes: Int,
    @StringRes val messageRes: Int,
    @ColorRes val background: Int,
    @DrawableRes val icon: Int
)
