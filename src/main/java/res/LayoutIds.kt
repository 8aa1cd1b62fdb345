/*
 * Names the app module's triple-scan fragment layout resource id.
 */
package res

import com.app.payangelpro.R

object LayoutIds {
    val fragmentTripleScan = R.layout.fragment_triple_scan
}
