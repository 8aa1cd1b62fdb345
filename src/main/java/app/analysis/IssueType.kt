package app.analysis

/**
 * The image-quality issues frame analysis reports. A lower priority is shown first.
 */
enum class IssueType(val priority: Int) {
    NOT_IN_FRAME(0),
    BLUR(1),
    GLARE(2),
    LOW_RES(3)
}
