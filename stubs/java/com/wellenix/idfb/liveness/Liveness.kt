/*
 * Stand-in for the liveness engine (com.wellenix.idfb.liveness.Liveness), a proprietary on-device
 * face-tracking library that cannot be had. Instead of tracking a face it judges each NV21 camera
 * frame by its luma: a frame is good when its mean brightness reaches setMinBrightness and its
 * contrast (standard deviation) reaches setMinContrast; a change of mean brightness above
 * setMaxBrightnessJump from the frame before is a jump. An action passes when config.passedFrames
 * good frames arrive in a row within config.actionTimeout seconds of its first frame. The actions
 * come from the model file that initialize extracts from the assets.
 */
package com.wellenix.idfb.liveness

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import app.face.FaceAction
import app.journey3.ScanResult
import app.liveness.action.LivenessAction
import app.liveness.logging.LogLevel
import app.liveness.support.LivenessListener
import app.liveness.support.LivenessLogger
import app.liveness.support.ModelsExtractor
import model.LivenessConfig
import model.LivenessError
import java.io.File
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.sqrt

object Liveness {

    private const val MODELS_FOLDER = "liveness"
    private const val ACTIONS_MODEL = "actions.txt"
    private const val LOG_FILE = "liveness.log"
    private const val ERROR_MODELS = 60003
    private const val PASSED = 1
    private const val FAILED = 0
    private const val SELFIE_QUALITY = 90

    private val loader = Executors.newSingleThreadExecutor()
    private var listener: LivenessListener? = null
    private var actions: List<FaceAction> = emptyList()

    private var config = LivenessConfig()
    private var minBrightness = 0f
    private var minContrast = 0f
    private var maxJump = Float.MAX_VALUE

    private var running = false
    private val pending = ArrayDeque<FaceAction>()
    private var current = FaceAction.NoAction
    private var actionStart = -1L
    private var streak = 0
    private var fails = 0
    private var jumps = 0
    private var selfies = 0
    private var lastBrightness = -1f
    private val details = mutableListOf<ScanResult.ActionDetail>()

    /**
     * Sets up the log file, extracts the models on a background thread and then reports
     * onInitialized, or onError when the models are missing.
     */
    fun initialize(context: Context, logLevel: LogLevel = LogLevel.Debug, listener: LivenessListener) {
        val appContext = context.applicationContext
        synchronized(this) {
            this.listener = listener
            running = false
        }
        loader.execute {
            LivenessLogger.configure(logLevel, File(appContext.filesDir, LOG_FILE))
            LivenessLogger.canWriteToLogFile
            val folder = ModelsExtractor.extractAssetZip(appContext.assets, destination = File(appContext.filesDir, MODELS_FOLDER))
            val model = File(folder, ACTIONS_MODEL)
            val names = if (model.isFile) model.readLines().map { it.trim() } else emptyList()
            val loaded = FaceAction.values().filter { it.name in names }
            synchronized(this) { actions = loaded }
            if (loaded.isEmpty()) {
                listener.onError(LivenessError(ERROR_MODELS, "Liveness models missing: ${model.path}"))
            } else {
                LivenessLogger.debug("Liveness", "initialize() -> actions: $loaded")
                listener.onInitialized()
            }
        }
    }

    /** Config of the next run. */
    @Synchronized
    fun setConfig(config: LivenessConfig) {
        this.config = config
    }

    /** Minimum mean brightness (0-255) of a good frame. */
    @Synchronized
    fun setMinBrightness(value: Float) {
        minBrightness = value
    }

    /** Minimum contrast (standard deviation of brightness) of a good frame. */
    @Synchronized
    fun setMinContrast(value: Float) {
        minContrast = value
    }

    /** Largest change of mean brightness between two frames that is not a jump. */
    @Synchronized
    fun setMaxBrightnessJump(value: Float) {
        maxJump = value
    }

    /** Starts a run: draws config.actionsNumber actions and reports the first. */
    @Synchronized
    fun start() {
        if (actions.isEmpty()) return
        pending.clear()
        details.clear()
        var last: FaceAction? = null
        repeat(config.actionsNumber) {
            val next = actions.filter { it != last || actions.size == 1 }.random()
            pending.addLast(next)
            last = next
        }
        fails = 0
        jumps = 0
        selfies = 0
        running = true
        nextAction()
    }

    /** Pauses the run; frames are ignored until the next start. */
    @Synchronized
    fun pause() {
        running = false
    }

    /** One NV21 (or plain luma) camera frame. */
    @Synchronized
    fun processFrame(frame: ByteArray, width: Int, height: Int) {
        if (!running) return
        val now = SystemClock.elapsedRealtime()
        if (actionStart < 0) actionStart = now

        val pixels = if (width > 0 && height > 0) minOf(width * height, frame.size) else frame.size
        if (pixels == 0) return
        var sum = 0.0
        var squares = 0.0
        for (i in 0 until pixels) {
            val luma = frame[i].toInt() and 0xFF
            sum += luma
            squares += luma * luma
        }
        val brightness = (sum / pixels).toFloat()
        val contrast = sqrt(squares / pixels - (sum / pixels) * (sum / pixels)).toFloat()

        if (lastBrightness >= 0 && abs(brightness - lastBrightness) > maxJump) jumps++
        lastBrightness = brightness
        if (jumps > config.jumpsAllowed) {
            finish(ScanResult.FailureReason.JUMPS_DETECTED)
            return
        }

        if (now - actionStart > config.actionTimeout * 1000L) {
            failAction()
            return
        }

        val progressBefore = progress()
        streak = if (brightness >= minBrightness && contrast >= minContrast) streak + 1 else 0
        if (streak >= config.passedFrames) {
            passAction(frame, width, height, pixels)
        } else if (progress() != progressBefore) {
            listener?.onActionChanged(LivenessAction(current, progress()))
        }
    }

    private fun progress() = if (config.passedFrames <= 0) 100 else streak * 100 / config.passedFrames

    private fun passAction(frame: ByteArray, width: Int, height: Int, pixels: Int) {
        val detail = ScanResult.ActionDetail(action = current.ordinal, result = PASSED)
        if (selfies < config.numberOfSelfie && width > 0 && height > 0 && pixels == width * height) {
            detail.setImageFromBitmap(lumaBitmap(frame, width, height), SELFIE_QUALITY)
            selfies++
        }
        details.add(detail)
        listener?.onActionChanged(LivenessAction(current, 100))
        if (pending.isEmpty()) finish(ScanResult.FailureReason.NONE) else nextAction()
    }

    private fun failAction() {
        details.add(ScanResult.ActionDetail(action = current.ordinal, result = FAILED))
        fails++
        if (fails > config.maxFail) {
            finish(ScanResult.FailureReason.ACTION_TIMEOUT)
            return
        }
        // A timed-out action is asked again.
        pending.addFirst(current)
        nextAction()
    }

    private fun nextAction() {
        current = pending.removeFirst()
        streak = 0
        actionStart = -1L
        lastBrightness = -1f
        listener?.onActionChanged(LivenessAction(current, 0))
    }

    private fun finish(reason: ScanResult.FailureReason) {
        running = false
        val result = ScanResult(
            finalResult = if (reason == ScanResult.FailureReason.NONE) PASSED else FAILED,
            actionDetails = details.toList(),
            failureReason = reason.code
        )
        LivenessLogger.debug("Liveness", "finish() -> ${reason.label}, ${details.size} actions")
        listener?.onFinished(result)
    }

    private fun lumaBitmap(frame: ByteArray, width: Int, height: Int): Bitmap {
        val colors = IntArray(width * height) { i ->
            val luma = frame[i].toInt() and 0xFF
            Color.rgb(luma, luma, luma)
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888)
    }
}
