package app.analysis

/**
 * The outcome of one quality check on a frame.
 */
data class QualityIssue(val type: IssueType, val isDetected: Boolean)
