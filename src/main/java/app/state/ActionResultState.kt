package app.state

import android.graphics.Bitmap
import app.scan.result.ResultStatus

/**
 * One challenge action of a liveness run, its result and the image taken for it.
 */
class ActionResultState(val action: Action, val result: ResultStatus, val image: Bitmap?) {
    /** A challenge action as the server numbers it. */
    interface Action {
        val code: Int
    }
}
