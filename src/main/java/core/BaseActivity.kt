package core

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the SDK's own screens.
 */
open class BaseActivity : AppCompatActivity()
