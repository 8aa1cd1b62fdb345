package app.animation

/** State of the capture frame. */
enum class FrameViewState {
    DEFAULT,
    SUCCESS,
    ERROR
}
