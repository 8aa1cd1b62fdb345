package app.face

/**
 * A face movement or expression the liveness challenge asks for.
 */
enum class FaceAction {
    TiltStraight,
    TiltLeft,
    TiltRight,
    TiltDown,
    TiltUp,
    Frown,
    Smile,
    NoAction
}
