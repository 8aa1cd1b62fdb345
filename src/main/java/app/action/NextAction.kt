package app.action

/**
 * A required action of the journey, as the server names it in "RequiredAction". [name] is that
 * string, so writing it back gives the same action when parsed again.
 */
sealed class NextAction(val name: String) {
    object Phase : NextAction("FRONTSIDE")
    object Back : NextAction("BACKSIDE")
    object Selfie : NextAction("SELFIE")
    object Liveness : NextAction("LIVENESS")
    object Nfc : NextAction("NFC")
    object DataChecks : NextAction("DATACHECKS")
    object ProofOfAddress : NextAction("ADDRESSDOCUMENT")
    object Finish : NextAction("NONE")
    object PassiveLiveness : NextAction("PASSIVE_LIVENESS")
    object Help : NextAction("HELP")
    object Unknown : NextAction("UNKNOWN")
    object NOT_SET : NextAction("NOT_SET")

    /** What happens to metadata waiting for the next action. */
    enum class Type { SKIP }

    /** The server asks for this action again (a second or third attempt). */
    var isRetry: Boolean = false

    /** The string as received, suffix included. */
    var actionString: String = name

    var attempt: RequiredActionAttempt = RequiredActionAttempt.REQUIRED_ACTION_FIRST_ATTEMPT

    /** Repeated by the client itself, e.g. after a failed extraction. */
    private var forced: Boolean = false

    val isSevere: Boolean
        get() = isRetry || forced

    fun setForced(forced: Boolean) {
        this.forced = forced
    }

    /** Back to a first, unforced attempt. */
    fun reset(): NextAction {
        isRetry = false
        forced = false
        actionString = name
        attempt = RequiredActionAttempt.REQUIRED_ACTION_FIRST_ATTEMPT
        return this
    }

    companion object {
        /** The step of a metadata entry that names none. */
        val DefaultAction: NextAction
            get() = Unknown
    }
}
