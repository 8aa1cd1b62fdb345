/*
 * Collects the app module's journey string resource ids under short names: capture hints for the
 * document sides, selfie, passive liveness and proof of address; title and message pairs for
 * extraction, journey definitions and upload; and two error messages named by code in their
 * resource names. Each value is a plain Int id that is resolved to text through a Context.
 */
package common

import com.app.payangelpro.R

object StringIds {
    val frontCameraHint = R.string.journey_front_camera_hint
    val backCameraHint = R.string.journey_back_camera_hint
    val severeRetryHint = R.string.journey_severe_retry_hint
    val selfieCameraHint = R.string.journey_selfie_camera_hint
    val passiveLivenessHint = R.string.journey_passive_liveness_hint
    val passiveLivenessSubHint = R.string.journey_passive_liveness_sub_hint
    val proofOfAddressHint = R.string.journey_proof_of_address_hint
    val extractionTitle = R.string.journey_extraction_title
    val extractionMessage = R.string.journey_extraction_message
    val journeyDefinitionsTitle = R.string.journey_definitions_title
    val journeyDefinitionsMessage = R.string.journey_definitions_message
    val uploadTitle = R.string.journey_upload_title
    val uploadMessage = R.string.journey_upload_message
    val error9998Message = R.string.journey_error_9998
    val error9997Message = R.string.journey_error_9997
}
