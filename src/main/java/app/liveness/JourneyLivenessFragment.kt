/*
 * Hosts the liveness screen: onCreate builds a LivenessPresenter from the constructor arguments,
 * and onViewCreated attaches it to this fragment; results flow back through the nested
 * LivenessListener.
 */
package app.liveness

import android.os.Bundle
import android.view.View
import app.journey3.Credentials
import app.journey3.JourneyClient
import app.journey3.PersonEntryResult
import identity.scanner.ScanError

class JourneyLivenessFragment(
    private val enterpriseService: JourneyClient,
    private val credentials: Credentials,
    private val listener: LivenessListener,
    private val sessionConfig: PersonEntryResult?,
    private val journeyId: String
    ) : LivenessFragment() {
    /**
     * The lambda reads presenter only when invoked, not when obtained, so it may be fetched before
     * onCreate runs.
     */
    fun getStopCallback(): () -> Unit = {
        presenter.stopLiveness()
    }

    fun getCancelCallback(): () -> Unit = {
        presenter.cancelSubmission()
    }

    interface LivenessListener {
        fun onSuccess(data: PersonEntryResult?)

        /**
         * The presenter routes error codes here except 9997 and 9998, which the view shows itself.
         */
        fun onErrorCode(code: Int, message: String)

        fun onError(error: ScanError)

        fun onComplete()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Building the presenter also creates its submission handler; view-dependent setup waits
        // for attachView.
        presenter = LivenessPresenter(enterpriseService, credentials, journeyId, listener, sessionConfig)
    }

    /**
     * The presenter's attachView looks the views up, so it runs once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    }
