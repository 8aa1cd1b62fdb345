/*
 * Shows why a document scan failed and how many attempts remain, with continue and cancel buttons
 * wired to the base callbacks. The four check statuses, the attempt and the verification result
 * live in the arguments bundle and are read back on each use. Because of this, a recreated
 * fragment shows the same content.
 */
package app.journey2

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import com.google.android.material.button.MaterialButton
import res.LayoutIds
import res.StringIds
import res.ViewIds
import verification.payload.VerificationResult
import app.action.QualityChecks
import app.action.RequiredActionAttempt

class TripleScanFragment() : BaseActionFragment() {

    /**
     * The values go into the arguments, so the fragment manager can recreate the fragment with
     * them through the no-argument constructor.
     */
    constructor(
        tripleScanResult: QualityChecks,
        attempted: RequiredActionAttempt,
        failure: VerificationResult?
    ) : this() {
        // Each status is stored under its own key because status() rebuilds QualityChecks from
        // these keys, so the names here must match those read below.
        arguments = bundleOf(
            "glare" to tripleScanResult.glare, "sharpness" to tripleScanResult.sharpness,
            "brightness" to tripleScanResult.brightness, "cropping" to tripleScanResult.cropping,
            "attempted" to attempted, "failure" to failure
        )
    }

    /**
     * The cast has no null check, so a fragment created through the bare constructor, or with a
     * key missing, throws here.
     */
    private fun status(key: String) = requireArguments().getSerializable(key) as QualityChecks.ScanStatus
    /**
     * Rebuilt from the four stored statuses on every read.
     */
    private val tripleScanResult
        get() = QualityChecks(status("glare"), status("sharpness"), status("brightness"), status("cropping"))
    private val attempted get() = requireArguments().getSerializable("attempted") as RequiredActionAttempt
    /**
     * A null failure leads showFailureMessage to the generic title and message.
     */
    private val failure get() = requireArguments().getSerializable("failure") as VerificationResult?

    override fun getLogTag() = logTag
    /**
     * There is nothing to release, because views are looked up through requireView on each use
     * instead of being kept in fields.
     */
    override fun clearViews() = Unit

    private var logTag = "TripleScanFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.fragmentTripleScan, container, false)
    }

    /**
     * setupViews relies on requireView, which only works after onCreateView has returned the
     * inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    private fun showAttemptsLeft() {
        // Counts down from 3, so a second attempt shows 2 left. The when has no else, and it
        // compiles only because these three cases cover every RequiredActionAttempt.
        val attemptsLeft = when (attempted) {
            RequiredActionAttempt.REQUIRED_ACTION_FIRST_ATTEMPT -> 3
            RequiredActionAttempt.REQUIRED_ACTION_SECOND_ATTEMPT -> 2
            RequiredActionAttempt.REQUIRED_ACTION_THIRD_ATTEMPT -> 1
        }
        requireView().findViewById<TextView>(ViewIds.attemptsLeftText).text = getString(StringIds.attemptsLeft, attemptsLeft)
    }

    private fun showFailureDetails() {
        // Each BAD check adds a line break plus its message, with sharpness adding a double break,
        // and a passing check adds empty text. For example, if only glare is BAD, the glare
        // placeholder gets one break and its message. Html.fromHtml then renders the filled
        // failureDetails string.
        val sharpnessFailure = if (tripleScanResult.sharpness == QualityChecks.ScanStatus.BAD) "<br /> <br />" + getString(StringIds.sharpnessFailure) else ""
        val glareFailure = if (tripleScanResult.glare == QualityChecks.ScanStatus.BAD) "<br />" + getString(StringIds.glareFailure) else ""
        val brightnessFailure = if (tripleScanResult.brightness == QualityChecks.ScanStatus.BAD) "<br />" + getString(StringIds.brightnessFailure) else ""
        val croppingFailure = if (tripleScanResult.cropping == QualityChecks.ScanStatus.BAD) "<br />" + getString(StringIds.croppingFailure) else ""
        val failuresList = getString(StringIds.failureDetails, sharpnessFailure, glareFailure, brightnessFailure, croppingFailure)

        requireView().findViewById<TextView>(ViewIds.failureDetailsText).text = Html.fromHtml(failuresList)
        requireView().findViewById<TextView>(ViewIds.failureHintText).text = resources.getString(StringIds.failureHint)

        // If no check is BAD, the group is hidden, so the list and the hint stay out of view.
        if (tripleScanResult.sharpness == QualityChecks.ScanStatus.BAD ||
            tripleScanResult.glare == QualityChecks.ScanStatus.BAD ||
            tripleScanResult.brightness == QualityChecks.ScanStatus.BAD ||
            tripleScanResult.cropping == QualityChecks.ScanStatus.BAD ) {
            requireView().findViewById<Group>(ViewIds.failureDetailsGroup).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Group>(ViewIds.failureDetailsGroup).visibility = View.GONE
        }
    }

    private fun showFailureMessage() {
        // EXPIRED, NOT_ACCEPTED and NOT_SUPPORTED each get their own texts, while any other
        // result, including null, gets the generic failure title and message.
        val (titleId, messageId) = when (failure) {
            VerificationResult.EXPIRED -> StringIds.expiredTitle to StringIds.expiredMessage
            VerificationResult.NOT_ACCEPTED -> StringIds.notAcceptedTitle to StringIds.notAcceptedMessage
            VerificationResult.NOT_SUPPORTED -> StringIds.notSupportedTitle to StringIds.notSupportedMessage
            else -> StringIds.failureTitle to StringIds.failureMessage
        }
        requireView().findViewById<TextView>(ViewIds.failureTitleText).setText(titleId)
        requireView().findViewById<TextView>(ViewIds.failureMessageText).setText(messageId)
    }

    private fun setupViews() {
        showFailureMessage()
        showFailureDetails()
        showAttemptsLeft()

        // Clicks go through onPrimary and cancel, so the callback set by the host, or a subclass
        // override, decides what happens.
        requireView().findViewById<MaterialButton>(ViewIds.primaryButton).setOnClickListener { this.onContinueClicked(it) }
        requireView().findViewById<MaterialButton>(ViewIds.cancelButton).setOnClickListener { this.onCancelClicked(it) }
    }

    private fun onContinueClicked(view: View) {
        onPrimary()
    }

    private fun onCancelClicked(view: View) {
        cancel()
    }
}
