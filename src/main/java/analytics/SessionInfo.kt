package analytics

import android.content.Context

/**
 * Facts about a scanner session that go with its analytics: SDK version, feature and which
 * quality checks were on ("1" or "0").
 */
class SessionInfo(@Suppress("UNUSED_PARAMETER") context: Context) {
    private val values = linkedMapOf<String, String>()

    val entries: Map<String, String> get() = values

    fun setSdkVersion(version: String) = values.put("SDK_VERSION", version)

    fun setFeature(feature: String) = values.put("FEATURE", feature)

    fun setBlurCheck(enabled: String) = values.put("BLUR_CHECK", enabled)

    fun setGlareCheck(enabled: String) = values.put("GLARE_CHECK", enabled)

    fun setFocusCheck(enabled: String) = values.put("FOCUS_CHECK", enabled)

    fun setLightingCheck(enabled: String) = values.put("LIGHTING_CHECK", enabled)
}
