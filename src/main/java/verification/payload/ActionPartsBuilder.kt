/*
 * Flattens action details into one list of multipart form parts, with each field name prefixed by
 * ActionDetails[i] for the entry's position.
 */
package verification.payload

import app.journey3.ScanResult
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

object ActionPartsBuilder {
    fun buildActionParts(actionDetails: List<ScanResult.ActionDetail>): List<MultipartBody.Part> =
        actionDetails.indices.flatMap { index ->
            val name = "ActionDetails[$index]"
    
            val action = actionDetails[index]
            // Each entry gives two parts, plus a third only when imageBytes is non-null, sent as
            // image{i}.jpeg. Two entries with an image only on the second give [0].Action,
            // [0].Result, [1].Action, [1].Result, [1].Image.
            buildList {
                add(MultipartBody.Part.createFormData("$name.Action", action.action.toString()))
                add(MultipartBody.Part.createFormData("$name.Result", action.result.toString()))
                action.imageBytes?.let {
                    add(
                        MultipartBody.Part.createFormData(
                            "$name.Image",
                            "image$index.jpeg",
                            it.toRequestBody("image/*".toMediaTypeOrNull())
                        )
                    )
                }
            }
        }
}
