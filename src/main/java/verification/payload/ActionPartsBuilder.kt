package verification.payload

import app.journey3.ScanResult
import ve.d0_2
import ve.y_2
import ve.z_2

object ActionPartsBuilder {
    /**
     * Each detail yields parts named by its index: ActionDetails[i].Action and
     * ActionDetails[i].Result, plus ActionDetails[i].Image with file name image{i}.jpeg, and the
     * image part is added only when imageBytes is non-null. Two details where only the second has
     * an image yield five parts.
     */
    fun buildActionParts(actionDetails: List<ScanResult.ActionDetail>): List<z_2.c_2> =
        actionDetails.indices.flatMap { index ->
            val name = "ActionDetails[$index]"
    
            val action = actionDetails[index]
            buildList {
                add(z_2.c_2.b("$name.Action", action.action.toString()))
                add(z_2.c_2.b("$name.Result", action.result.toString()))
                action.imageBytes?.let {
                    add(
                        z_2.c_2.c(
                            "$name.Image",
                            "image$index.jpeg",
                            d0_2.g(y_2.b("image/*"), it)
                        )
                    )
                }
            }
        }
}
