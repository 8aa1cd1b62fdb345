package app.liveness.action

import app.face.FaceAction

/**
 * The challenge's running action and how far it has got, 0 to 100 (100: passed).
 */
data class LivenessAction(val action: FaceAction, val progress: Int)
