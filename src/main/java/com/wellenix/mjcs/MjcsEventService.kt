package com.wellenix.mjcs

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.Binder
import android.os.IBinder
import app.journey.JourneyDefinition
import journey.JourneyStep
import app.journey.model.JourneyResult
import app.journey2.JourneyError as CustomerJourneyError
import app.journey2.MetadataFactory as JourneyDocument
import app.scan.PreferencesProvider
import core.CustomerJourneyListener
import core.JourneyDefinitionMapper
import core.ScannerListener
import identity.scanner.ScanError
import app.analysis.AnalysisResult
import app.action.NextAction

class MjcsEventService : Service() {

    private val binder = LocalBinder()
    var scannerListener: ScannerListener? = null
        set(value) {
            field = value
            // Setting a listener replays the scanner events queued so far.
            dispatchPending()
        }
    /**
     * Holds events of any type until a listener exists; dispatchPending sorts them by runtime
     * type.
     */
    private val pendingEvents = mutableListOf<Any>()

    // While no listener is set, incoming events are kept until one is.
    private var queueEvents = true

    var customerJourneyListener: CustomerJourneyListener? = null
        set(value) {
            field = value
            // Setting a listener replays everything queued so far.
            dispatchPending()
        }

    var journeyDefinitionMapper: JourneyDefinitionMapper? = null
        set(value) {
            field = value
            // hasJourneyHandler lives in the companion, so isReady() reports the last mapper set
            // on any instance.
            hasJourneyHandler = value != null
            dispatchPending()
        }

    var action: NextAction = NextAction.Phase

    inner class LocalBinder : Binder() {
        fun getService(): MjcsEventService {
            return this@MjcsEventService
        }
    }

    /**
     * Hands every queued event to the listener that is now set.
     */
    private fun dispatchPending() {
        // Iterates over a copy because each event leaves pendingEvents before its handler runs,
        // which queues it again, once, while its listener is still unset.
        ArrayList(pendingEvents).forEach {
            pendingEvents.remove(it)
            // Any queued List is taken to be journey definitions, because the element type is not
            // checked at runtime.
            when (it) {
                is AnalysisResult -> handleImage(it)
                is Bitmap -> handleBitmap(it)
                is ScanError -> handleScannerError(it)
                is JourneyStep -> dispatch(it)
                is JourneyDocument -> dispatch(it)
                is JourneyResult -> dispatch(it)
                is CustomerJourneyError -> handleCustomerJourneyError(it)
                is List<*> -> handleJourneyDefinitions(it as List<JourneyDefinition>)
            }
        }
    }

    fun <T> dispatch(journeyEvent: T): T {
        // Throws while action is NOT_SET; it starts as Phase, so this only fails after
        // NOT_SET is assigned.
        if (action == NextAction.NOT_SET) {
            throw RuntimeException("Action should be set by CustomerJourney")
        }
        val listener = customerJourneyListener
        if (listener != null) {
            when (journeyEvent) {
                is JourneyStep -> listener.onJourneyStep(journeyEvent)
                is JourneyResult -> listener.onJourneyResult(journeyEvent)
                is JourneyDocument -> listener.onDocument(journeyEvent, action)
            }
            // Removes the first equal queued entry, so a replayed event leaves the queue; when
            // nothing was queued this does nothing.
            pendingEvents.remove(journeyEvent as Any)
        } else if (queueEvents) {
            pendingEvents.add(journeyEvent as Any)
        }
        // Returns the same event so callers can pass it on.
        return journeyEvent
    }

    fun handleCustomerJourneyError(customerJourneyError: CustomerJourneyError) {
        customerJourneyListener?.let {
            pendingEvents.remove(customerJourneyError)
            when(customerJourneyError.code){
                // Code 4 goes to onFatalError; every other code goes to onError.
                4 -> it.onFatalError(customerJourneyError)
                else -> it.onError(customerJourneyError)
            }
        } ?: run {
            if (queueEvents) {
                pendingEvents.add(customerJourneyError)
            }
        }
    }

    fun handleJourneyDefinitions(journeyDefinitions: List<JourneyDefinition>) {
        journeyDefinitionMapper?.let {
            pendingEvents.remove(journeyDefinitions)
            // The chosen definition id is stored under "journeyDefId"; commit() writes
            // synchronously before returning.
            val defId = it.chooseDefinitionId(journeyDefinitions)
            val preferences = PreferencesProvider.getPreferences(this)
            preferences.edit().putString("journeyDefId", defId).commit()
        } ?: run {
            if (queueEvents) {
                pendingEvents.add(journeyDefinitions)
            }
        }
    }

    /**
     * Hands the specified bitmap to the scanner listener, or queues it while none is set.
     *
     * @param bitmap The bitmap to hand over
     */
    fun handleBitmap(bitmap: Bitmap) {
        scannerListener?.let {
            pendingEvents.remove(bitmap)
            it.onBitmap(bitmap)
        } ?: run {
            if (queueEvents) {
                pendingEvents.add(bitmap)
            }
        }

    }

    fun handleScannerError(scannerError: ScanError) {
        scannerListener?.let {
            pendingEvents.remove(scannerError)
            when(scannerError.code) {
                // Code 6 goes to onFatalError; every other code goes to onError.
                6 -> it.onFatalError(scannerError)
                else -> it.onError(scannerError)
            }

        } ?: run {
            if (queueEvents) {
                pendingEvents.add(scannerError)
            }
        }

    }

    /**
     * Hands over the specified image to the scanner listener, or queues it while none is set.
     *
     * @param result the analysed image
     */
    fun handleImage(result: AnalysisResult) {
        scannerListener?.let {
            pendingEvents.remove(result)
            it.onImage(result)
        } ?: run {
            if (queueEvents) {
                pendingEvents.add(result)
            }
        }
    }

    companion object {

        private var hasJourneyHandler = false

        /** The connections each client bound through startAndBind, released by unbindFrom. */
        private val connections = mutableMapOf<Context, MutableList<ServiceConnection>>()

        fun isReady(): Boolean {
            return hasJourneyHandler
        }

        private fun createConnection(callback: (MjcsEventService) -> Unit): ServiceConnection {
            return object : ServiceConnection {

                override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                    // The cast holds only when the client is in the same process and gets this
                    // service's LocalBinder.
                    callback((binder as LocalBinder).getService())
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                }

            }
        }

        fun startAndBind(
            activity: Activity,
            serviceConnectionReceiver: (MjcsEventService) -> Unit
        ) {

            // A destroyed or finishing activity is neither started nor bound.
            if (activity.isDestroyed || activity.isFinishing) {
                return
            }
            val intent = Intent(activity, MjcsEventService::class.java)
            // A started service keeps running after every client unbinds, until it is stopped.
            activity.startService(intent)
            val connection = createConnection(serviceConnectionReceiver)
            // An activity destroyed without unbindFrom is not kept here; the system dropped its
            // bindings.
            connections.keys.removeAll { it is Activity && it.isDestroyed }
            connections.getOrPut(activity) { mutableListOf() }.add(connection)
            activity.bindService(
                intent,
                connection,
                Context.BIND_AUTO_CREATE
            )
        }
    }

    /**
     * Every client receives the same binder, so all of them reach this one instance.
     */
    override fun onBind(intent: Intent?): LocalBinder {
        return binder
    }

    fun unbindFrom(context: Context) {
        // Releases every binding startAndBind made for this context. An IllegalArgumentException
        // from unbindService is ignored, so this call never throws it.
        try {
            connections.remove(context)?.forEach { context.unbindService(it) }
        } catch (ignored: IllegalArgumentException) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
