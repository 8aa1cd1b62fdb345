/*
 * Maps each supported quality issue to the title, message, icon and background of its error
 * screen, with one background shared by all four entries. Lookup is a plain map read, so each call
 * for an issue returns the same instance.
 */
package app.scan

import app.analysis.IssueType
import app.scan.res.Constants
import app.scan.res.Icons
import app.scan.res.StringIds

object IssueConfigs {
    private val configs = mapOf(
        IssueType.BLUR to ErrorDetails(
            titleRes = StringIds.blurTitle,
            messageRes = StringIds.blurMessage,
            background = Constants.issueBackground,
            icon = Icons.blur
        ),
        IssueType.GLARE to ErrorDetails(
            titleRes = StringIds.glareTitle,
            messageRes = StringIds.glareMessage,
            background = Constants.issueBackground,
            icon = Icons.glare
        ),
        IssueType.LOW_RES to ErrorDetails(
            titleRes = StringIds.lowResTitle,
            messageRes = StringIds.lowResMessage,
            background = Constants.issueBackground,
            icon = Icons.lowRes
        ),
        IssueType.NOT_IN_FRAME to ErrorDetails(
            titleRes = StringIds.notInFrameTitle,
            messageRes = StringIds.notInFrameMessage,
            background = Constants.issueBackground,
            icon = Icons.notInFrame
        )
    )

    /**
     * Returns null for any IssueType without an entry, so callers must handle a missing config.
     */
    fun getConfig(issue: IssueType): ErrorDetails? {
        return configs[issue]
    }
}
