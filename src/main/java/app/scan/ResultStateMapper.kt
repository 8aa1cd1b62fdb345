/*
 * Converts action result states into the scan SDK's action details, one detail per state, in list
 * order. Each detail copies the action and result codes and attaches the image only when the state
 * has one.
 */
package app.scan

import app.journey3.ScanResult
import app.state.ActionResultState

internal object ResultStateMapper {
    private fun toActionDetail(state: ActionResultState): ScanResult.ActionDetail {
        return ScanResult.ActionDetail().apply {
            action = state.action.code

            result = state.result.code

            val currentImage = state.image
            if (currentImage != null) {
                setImageFromBitmap(currentImage, 70)
            }
        }
    }

    fun toActionDetails(actionResultStates: List<ActionResultState>): List<ScanResult.ActionDetail> {
        // The list is presized to the input count, and an empty input gives an empty result.
        return ArrayList<ScanResult.ActionDetail>(actionResultStates.size).apply {
            actionResultStates.forEach { state ->
                add(toActionDetail(state))
            }
        }
    }
}
