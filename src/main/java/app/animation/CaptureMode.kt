package app.animation

/** Whether the help animations run or are stopped. */
enum class CaptureMode {
    CONTINUOUS,
    STOP
}
