/*
 * Draws a face-shaped mask and animates a progress trace along its outline, either for an
 * expression step or for a head turn up, down, left or right. On the first onDraw, prepareOutline
 * renders the mask and outline into an offscreen bitmap. A single-thread progress executor then
 * scans that bitmap for outline-coloured pixels and builds the ordered point list that every later
 * step indexes into. setProgress submits animateToPercentage to the same executor; it grows or
 * shrinks one path (EXPRESSION) or two paths (the other actions) frame by frame and updates
 * currentPercentage, whose delegate reports each change. The executor thread writes the paths,
 * markers and guide path, onDraw reads them on the UI thread, and a second executor pulses the
 * marker radius.
 */
package com.wellenix.mjcs.liveness.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.PathParser
import app.liveness.support.LivenessLogger as Logger
import com.wellenix.mjcs.R
import utils.ScanColors
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class LivenessFaceOutlineView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /**
     * Set by computeScaleFactors from the point halfway along ENCIRCLED_PATH, not from its bounds;
     * together with the Y value it feeds defaultScaleX.
     */
    private var outlineOffsetX: Float = 0f
    private var outlineOffsetY: Float = 0f
    /**
     * The X and Y of the point halfway along OUTLINE_PATH are used as its width and height. They
     * set the fit-to-view scale and the default centring offsets in drawPathString.
     */
    private var outlineWidth: Float = 0f
    private var outlineHeight: Float = 0f
    private var scaleX: Float = 0f
    private var scaleY: Float = 0f
    /**
     * Set once by prepareOutline. Until then setProgress only stores its target, because the point
     * list does not exist yet.
     */
    private var outlineDrawn = false
    private var defaultScaleX: Float = 0f
    private var defaultScaleY: Float = 0f
    /**
     * Offscreen copy of the mask and outline at fit-to-view scale. It is only scanned for pixels
     * and is never drawn to the screen.
     */
    private lateinit var bitmap: Bitmap
    /**
     * Assigned on progressExecutor inside prepareOutline. The executor has one thread and takes
     * tasks in order, so any animation submitted afterwards sees the finished list.
     */
    private lateinit var progressPointsData: MutableList<Point>
    /**
     * Written by the animation thread and read by onDraw. allPath/allPoint serve EXPRESSION; the
     * first/second pairs serve the directional actions.
     */
    private var allPath: Path? = null
    private var allPoint: Point? = null
    private var firstPath: Path? = null
    private var secondPath: Path? = null
    private var firstPoint: Point? = null
    private var secondPoint: Point? = null
    private var guidePath: Path? = null
    private var animating = false
    /**
     * Pulsed by startAnimationLoop between 17 and 25: eight steps up, then eight steps down, 100
     * ms each.
     */
    private var markerRadius = 17
    /** Progress set before the first draw, replayed once the point list is being built. */
    private var pendingProgress: Int? = null
    /**
     * Holds first/second marker pairs appended on each forward frame; updateGuidePath and the
     * action setter change it under the view's monitor.
     */
    private val points = mutableListOf<Point>()
    private var progressExecutor = Executors.newFixedThreadPool(1)
    private var animationExecutor = Executors.newSingleThreadExecutor()
    /**
     * Resource ids are read when the paints below are created, so a later assignment does not
     * recolour them; findOutlinePixel reads faceOutlineColour on each call.
     */
    var backgroundColour: Int = R.color.background
    var faceOutlineColour: Int = R.color.face_outline
    var action = Action.EXPRESSION
        set(value) {
            field = value
            // Guide points belong to the previous action, so they are cleared and the current
            // percentage is replayed with the new action. The lock keeps the clear out of a guide
            // path update running on the executor thread.
            synchronized(this) { points.clear() }
            setProgress(currentPercentage)
        }

    /**
     * All three callbacks default to no-ops. onProgressCompleted and onCurrentProgress run on the
     * executor thread; onArrowChanged runs from onDraw.
     */
    var onProgressCompleted: () -> Unit = CompletedNoOp
    var onCurrentProgress: (Int, Boolean) -> Unit = ProgressChangedNoOp
    var onArrowChanged: (Float, Float, Action) -> Unit = ArrowChangedNoOp

    private var percentageProperty = CurrentPercentageObserver(0, this)
    var currentPercentage: Int by percentageProperty
        private set

    /**
     * Shared by transformPath. It is recomputed only for centered paths, so an uncentered path
     * scales about the centre of the last centered one.
     */
    private val bounds: RectF = RectF()

    enum class Action { EXPRESSION, UP, DOWN, LEFT, RIGHT }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, backgroundColour)
        alpha = 80
        isAntiAlias = true
    }

    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 2.3f
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, faceOutlineColour)
        isAntiAlias = true
    }

    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 15f
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, faceOutlineColour)
        isAntiAlias = true
    }

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 10f
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, faceOutlineColour)
        isAntiAlias = true
    }

    private val dotHaloPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 10f
        style = Paint.Style.STROKE
        color = ScanColors.tint(ContextCompat.getColor(context, faceOutlineColour))
        alpha = 70
        isAntiAlias = true
    }

    private val guidePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 25f
        style = Paint.Style.FILL_AND_STROKE
        color = ScanColors.tint(ContextCompat.getColor(context, faceOutlineColour))
        alpha = 70
        isAntiAlias = true
    }

    /**
     * Locks on the view, the same monitor the action setter uses. Forward frames add the current
     * marker pair and failed frames drop one pair; the path is then rebuilt from the surviving
     * list.
     */
    @Synchronized
    private fun updateGuidePath(failed: Boolean) {
        val first = firstPoint ?: return
        val second = secondPoint ?: return
        if (!failed) {
            points.add(first)
            points.add(second)
        } else {
            // Removes the last pair added; a list cleared by a new action stays empty.
            points.removeLastOrNull()
            points.removeLastOrNull()
        }
        val newPath = Path()
        // Only every fifth collected point is used for the guide line
        var i = 0
        while (i < points.size) {
            val point = points[i]
            val px = point.x.toFloat() - 4f
            val py = point.y.toFloat()
            if (i == 0) newPath.moveTo(px, py) else newPath.lineTo(px, py)
            i += 5
        }
        guidePath = newPath
    }

    /**
     * Converts a count of drawn points into a percentage of one list. With 201 steps, 100 gives
     * 100/201·100 = 49.75, which rounds to 50.
     */
    private fun Int.toPercentage() = (((this / this@LivenessFaceOutlineView.totalSteps())) * 100).roundToInt()

    /**
     * EXPRESSION walks the whole list as one path. The directional actions split it between two
     * hemispheres, so each hemisphere holds half the steps.
     */
    private fun totalSteps(): Float {
        return if (action == Action.EXPRESSION) progressPointsData.size.toFloat()
        else (progressPointsData.size.toFloat() / 2f)
    }

    /**
     * Inverse of toPercentage. With 201 steps, 35 % gives 2.01·35 = 70.35, which rounds to step
     * 70.
     */
    private fun Int.toStepIndex() = (((totalSteps() / 100) * this)).roundToInt()

    private fun setHemispherePath(path: Path, hemisphere: Hemisphere) {
        when (hemisphere) {
            // Copies are stored, so the paths and points that onDraw reads are not the per-frame
            // objects the animation keeps building on.
            Hemisphere.ALL -> allPath = Path(path)
            Hemisphere.FIRST -> firstPath = Path(path)
            Hemisphere.SECOND -> secondPath = Path(path)
        }
    }

    private fun setHemispherePoint(point: Point, hemisphere: Hemisphere) {
        when (hemisphere) {
            Hemisphere.ALL -> allPoint = Point(point)
            Hemisphere.FIRST -> firstPoint = Point(point)
            Hemisphere.SECOND -> secondPoint = Point(point)
        }
    }

    /**
     * Interrupts the running animation and reports completion at once, because the interrupted
     * task returns without calling onProgressCompleted itself.
     */
    private fun shutdownExecutor(executor: ExecutorService) {
        executor.shutdownNow()
        onProgressCompleted.invoke()
        animating = false
    }

    /**
     * The point list runs down the right side and then up the left side. For UP both hemispheres
     * start at the bottom, and for DOWN both start at the top. LEFT runs from the right-hand
     * quarter boundary over the top (FIRST) and under the bottom (SECOND) to the left boundary,
     * and RIGHT runs the mirror of that. limitTo trims each list to the target step.
     */
    private fun buildHemisphereData(hemisphere: Hemisphere, action: Action, limitTo: Int): HemisphereData {
        val list = when (hemisphere) {
            Hemisphere.ALL -> progressPointsData.take(limitTo).toMutableList()
            Hemisphere.FIRST -> {
                when (action) {
                    Action.UP -> getProgressSegment(0, 2, true).take(limitTo).toMutableList()
                    Action.LEFT -> {
                        getProgressSegment(0, 1, true)
                            .apply { addAll(getProgressSegment(3, 4, true)) }
                            .take(limitTo).toMutableList()
                    }
                    Action.RIGHT -> {
                        getProgressSegment(3, 4, false)
                            .apply { addAll(getProgressSegment(0, 1, false)) }
                            .take(limitTo).toMutableList()
                    }
                    Action.DOWN -> getProgressSegment(0, 2, false).take(limitTo).toMutableList()
                    else -> throw Exception("Unexpected action")
                }
            }
            Hemisphere.SECOND -> {
                when (action) {
                    Action.UP -> getProgressSegment(2, 4, false).take(limitTo).toMutableList()
                    Action.LEFT -> {
                        getProgressSegment(1, 2, false)
                            .apply { addAll(getProgressSegment(2, 3, false)) }
                            .take(limitTo).toMutableList()
                    }
                    Action.RIGHT -> {
                        getProgressSegment(2, 3, true)
                            .apply { addAll(getProgressSegment(1, 2, true)) }
                            .take(limitTo).toMutableList()
                    }
                    Action.DOWN -> getProgressSegment(2, 4, true).take(limitTo).toMutableList()
                    else -> throw Exception("Unexpected action")
                }
            }
        }
        return HemisphereData(hemisphere, list)
    }

    /**
     * Runs once from prepareOutline after layout, because it divides the view's width and height
     * by path measurements.
     */
    private fun computeScaleFactors() {
        outlineWidth = measurePathCenter(OUTLINE_PATH).x
        outlineHeight = measurePathCenter(OUTLINE_PATH).y
        outlineOffsetX = measurePathCenter(ENCIRCLED_PATH).x
        outlineOffsetY = measurePathCenter(ENCIRCLED_PATH).y
        scaleX = (width / outlineWidth)
        scaleY = (height / outlineHeight)
        defaultScaleX = ((max(height / outlineOffsetY, width / outlineOffsetY)) / 3)
        defaultScaleY = defaultScaleX
    }

    /**
     * PathMeasure works on the path's current contour, so this is the point halfway along the
     * first contour only, not a bounding-box centre.
     */
    private fun measurePathCenter(pathData: String): PointF {
        val path = PathParser.createPathFromPathData(pathData)
        val measure = PathMeasure(path, false)
        val coords = FloatArray(2) { 0f }
        measure.getPosTan(0.5f * measure.length, coords, null)
        return PointF(coords[0], coords[1])
    }

    /**
     * Sized to the view, so it needs a laid-out view; Bitmap.createBitmap rejects a zero width or
     * height.
     */
    private fun createBuffer() {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
    }

    /**
     * Grows a value by a percentage of itself. For example, 0.85.addPercent(5f) gives 0.8925.
     */
    private fun Float.addPercent(percent: Float) = this + (this / 100f * percent)

    /**
     * The defaults centre the path in the view at the default scale. When existingPath is given,
     * pathData and all transform arguments are ignored.
     */
    private fun drawPathString(
        canvas: Canvas,
        pathData: String,
        paint: Paint,
        scaleXFactor: Float = defaultScaleX,
        scaleYFactor: Float = defaultScaleY,
        additionalHorizontal: Float = (width - outlineWidth) / 2f,
        additionalVerticalConst: Float = (height - outlineHeight) / 2f,
        existingPath: Path? = null,
        centered: Boolean = false
    ) {
        val path = existingPath ?: PathParser.createPathFromPathData(pathData).apply {
            this.transformPath(scaleXFactor, scaleYFactor, additionalHorizontal, additionalVerticalConst, centered)
        }
        canvas.drawPath(path, paint)
    }

    /**
     * The order matters. The mask is drawn centered first so bounds holds its centre, and the
     * outline is then scaled about that same centre. The buffer must be complete before the scan
     * task is submitted, and any pending target is submitted after the scan, so it runs once the
     * list exists.
     */
    private fun prepareOutline() {
        if (outlineDrawn) return
        computeScaleFactors()
        createBuffer()
        val canvas = Canvas(bitmap)
        drawPathString(canvas, OUTLINE_PATH, fillPaint, scaleX, scaleY, centered = true)
        drawPathString(canvas, ENCIRCLED_PATH, outlinePaint, scaleX, scaleY, centered = false)
        outlineDrawn = true
        ensureProgressExecutor()
        progressExecutor.submit {
            progressPointsData = buildFacePoints()
        }
        pendingProgress?.let { setProgress(it) }
    }

    /**
     * Quarter indices refer to the list by count, not by screen height. from equal to to gives an
     * empty list, and reverse flips the walking direction within the quarter.
     */
    private fun getProgressSegment(from: Int, to: Int, reverse: Boolean): MutableList<Point> {
        if (from !in (0..4) || to !in (0..4) || to < from) throw Exception("fractions must be between 0 and 4")
        // The quarters split the whole list, so each half of the outline holds half of its points.
        // With 402 points segment (0, 2) covers indices 0 until 201 and (2, 4) the other 201.
        val segment = progressPointsData.subList(
            progressPointsData.size * from / 4, progressPointsData.size * to / 4
        ).toMutableList()
        return if (reverse) segment.reversed().toMutableList() else segment
    }

    /**
     * A filled dot with a stroked halo 8 px wider; the radius follows the pulse loop.
     */
    private fun drawPointMarker(canvas: Canvas, point: Point) {
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), markerRadius.toFloat(), dotPaint)
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), (markerRadius + 8).toFloat(), dotHaloPaint)
    }

    // Collects outline pixels on the right half of the buffer, then appends them mirrored onto the left half
    private fun buildFacePoints(): MutableList<Point> {
        val extractedPoints = mutableListOf<Point>()
        // Only every second row and column is sampled. Scanning rows top to bottom makes the
        // right-hand points run downward.
        for (yPoint in 0 until height step 2) {
            for (xPoint in (width / 2) until width step 2) {
                findOutlinePixel(xPoint.toFloat(), yPoint.toFloat())?.let { extractedPoints.add(it) }
            }
        }
        // Mirroring x to width − x after reversing makes the left side run bottom to top, so the
        // list forms one loop and always has an even size.
        val currentPoints = mutableListOf<Point>().apply { addAll(extractedPoints) }.apply { reverse() }
        currentPoints.forEach { point ->
            extractedPoints.add(Point(width - point.x, point.y))
        }
        return extractedPoints
    }

    /**
     * A pixel counts only on an exact colour match with the outline colour resource.
     */
    private fun findOutlinePixel(xStart: Float, yStart: Float): Point? {
        val xv = xStart.toInt()
        val yv = yStart.toInt()
        val color = bitmap.getPixel(xv, yv)
        return if (color == ContextCompat.getColor(context, faceOutlineColour)) {
            Point().apply { set(xv, yv) }
        } else null
    }

    // Pulses the marker radius up and down until the executor is shut down
    private fun startAnimationLoop() {
        // Any previous pulse loop is stopped first. shutdownNow interrupts Thread.sleep, and the
        // InterruptedException ends the task.
        animationExecutor.shutdownNow()
        ensureMovementExecutor()
        animationExecutor.submit {
            while (true) {
                if (markerRadius < 25) {
                    for (i in markerRadius until 25) {
                        markerRadius++
                        postInvalidate()
                        Thread.sleep(100)
                    }
                    continue
                }
                for (i in markerRadius downTo 18) {
                    markerRadius--
                    postInvalidate()
                    Thread.sleep(100)
                }
            }
        }
    }

    private fun ensureProgressExecutor() {
        // The executors are replaced only after shutdown; a live executor keeps its queued tasks.
        if (progressExecutor.isShutdown) progressExecutor = Executors.newFixedThreadPool(1)
    }

    private fun ensureMovementExecutor() {
        if (animationExecutor.isShutdown) animationExecutor = Executors.newSingleThreadExecutor()
    }

    private fun Path.transformPath(
        scaleXFactor: Float,
        scaleYFactor: Float,
        additionalHorizontal: Float,
        additionalVerticalConst: Float,
        centered: Boolean
    ): Path {
        // The offset is applied before the bounds are taken, so the scale pivots around the
        // shifted path's centre.
        offset(additionalHorizontal, additionalVerticalConst)
        if (centered) this.computeBounds(bounds, true)
        return apply {
            transform(Matrix().apply {
                setScale(scaleXFactor, scaleYFactor, bounds.centerX(), bounds.centerY())
            })
        }
    }

    /**
     * Directional targets below a floor are raised: LEFT and RIGHT start at 35 %, UP and DOWN at
     * 20 %. For RIGHT with 402 points, setProgress(10) becomes 35 and limitTo = 70.
     */
    private fun animateToPercentage(percent: Int) {
        var correctedPercent = percent
        if (action == Action.LEFT || action == Action.RIGHT) {
            correctedPercent = 35.takeIf { percent < 35 } ?: percent
        } else if (action == Action.UP || action == Action.DOWN) {
            correctedPercent = 20.takeIf { percent < 20 } ?: percent
        }
        if (currentPercentage == correctedPercent) {
            onProgressCompleted.invoke()
            return
        }
        // A lower target than the current one means the trace shrinks back; the lists are then cut
        // at the current step instead of the target.
        val failed = currentPercentage > correctedPercent
        val limitTo = (if (failed) currentPercentage else correctedPercent).toStepIndex()
        when (action) {
            Action.EXPRESSION -> {
                val allHemispheres = buildHemisphereData(Hemisphere.ALL, Action.EXPRESSION, limitTo)
                animateHemispheres(failed, correctedPercent, allHemispheres)
            }
            Action.UP -> {
                val firstHemisphere = buildHemisphereData(Hemisphere.FIRST, Action.UP, limitTo)
                val secondHemisphere = buildHemisphereData(Hemisphere.SECOND, Action.UP, limitTo)
                animateHemispheres(failed, correctedPercent, firstHemisphere, secondHemisphere)
            }
            Action.LEFT -> {
                val firstHemisphere = buildHemisphereData(Hemisphere.FIRST, Action.LEFT, limitTo)
                val secondHemisphere = buildHemisphereData(Hemisphere.SECOND, Action.LEFT, limitTo)
                animateHemispheres(failed, correctedPercent, firstHemisphere, secondHemisphere)
            }
            Action.RIGHT -> {
                val firstHemisphere = buildHemisphereData(Hemisphere.FIRST, Action.RIGHT, limitTo)
                val secondHemisphere = buildHemisphereData(Hemisphere.SECOND, Action.RIGHT, limitTo)
                animateHemispheres(failed, correctedPercent, firstHemisphere, secondHemisphere)
            }
            Action.DOWN -> {
                val firstHemisphere = buildHemisphereData(Hemisphere.FIRST, Action.DOWN, limitTo)
                val secondHemisphere = buildHemisphereData(Hemisphere.SECOND, Action.DOWN, limitTo)
                animateHemispheres(failed, correctedPercent, firstHemisphere, secondHemisphere)
            }
        }
    }

    private fun addPathPoint(point: Int, path: Path, pathPoint: Point) {
        if (point == 0) path.moveTo(pathPoint.x.toFloat(), pathPoint.y.toFloat())
        else path.lineTo(pathPoint.x.toFloat(), pathPoint.y.toFloat())
    }

    /**
     * Accepts either one ALL item or a FIRST and SECOND pair and throws on anything else. Blocks
     * the executor thread until currentPercentage equals the target.
     */
    private fun animateHemispheres(failed: Boolean, percentage: Int, vararg items: HemisphereData) {
        var first: HemisphereData? = null
        var second: HemisphereData? = null
        var other: HemisphereData? = null
        items.forEach {
            when (it.hemisphere) {
                Hemisphere.ALL -> other = it
                Hemisphere.FIRST -> first = it
                Hemisphere.SECOND -> second = it
            }
        }
        if (items.isEmpty() || (other != null && first != null) || (other != null && second != null) ||
            (first != null && second == null) || (second != null && first == null)) {
            throw RuntimeException("Must pass either ALL or FIRST and SECOND hemisphere as arguments")
        }
        // Shared across frames so the delay keeps growing near the target percentage
        val extraDelay = Ref.FloatRef().apply { element = 0.85f }
        animating = true
        var stepIndex: Int
        // Each failed frame draws the whole remaining list, drops its last point, and moves the
        // marker to the new last point.
        if (failed) {
            while (currentPercentage != percentage) {
                items.forEach { item ->
                    val path = Path()
                    for (point in 0 until item.hemisphereList.size) {
                        addPathPoint(point, path, item.hemisphereList[point])
                    }
                    if (item.hemisphereList.size > 0) item.hemisphereList.removeAt(item.hemisphereList.size - 1)
                    item.hemisphereList.lastOrNull()?.let { setHemispherePoint(it, item.hemisphere) }
                    setHemispherePath(path, item.hemisphere)
                    // The percentage and the sleep advance only after ALL or SECOND, so FIRST and
                    // SECOND move together in one frame.
                    if (item.hemisphere == Hemisphere.ALL || item.hemisphere == Hemisphere.SECOND) {
                        if (item.hemisphere == Hemisphere.SECOND) updateGuidePath(failed)
                        postInvalidate()
                        val sleep = computeFrameDelay(percentage, extraDelay, currentPercentage.toFloat(), item.hemisphere)
                        Thread.sleep(sleep)
                        currentPercentage = item.hemisphereList.size.toPercentage()
                    }
                }
            }
        } else {
            // Forward frames draw points 0..stepIndex. stepIndex starts from the current
            // percentage's step, so the trace resumes where it stood.
            stepIndex = 0
            while (currentPercentage != percentage) {
                items.forEach { item ->
                    val path = Path()
                    if (stepIndex == 0) stepIndex = currentPercentage.toStepIndex()
                    if (stepIndex >= 0) {
                        for (cp in 0..stepIndex) {
                            addPathPoint(cp, path, item.hemisphereList[cp])
                        }
                    }
                    setHemispherePoint(item.hemisphereList[stepIndex], item.hemisphere)
                    setHemispherePath(path, item.hemisphere)
                    if (item.hemisphere == Hemisphere.ALL || item.hemisphere == Hemisphere.SECOND) {
                        if (item.hemisphere == Hemisphere.SECOND) updateGuidePath(failed)
                        postInvalidate()
                        val sleep = computeFrameDelay(percentage, extraDelay, currentPercentage.toFloat(), item.hemisphere)
                        Thread.sleep(sleep)
                        // Points 0..stepIndex are drawn, so the last point of a list is 100%.
                        currentPercentage = (stepIndex + 1).toPercentage()
                    }
                }
                stepIndex++
            }
        }
    }

    /**
     * Every frame within 10 percentage points of the target grows the delay by 2.5 % (ALL) or 5 %
     * (pairs), compounding. Starting at 0.85, toLong gives 0 ms until four pair frames raise it to
     * about 1.03, which gives 1 ms.
     */
    private fun computeFrameDelay(newPercentage: Int, extraDelay: Ref.FloatRef, percentage: Float, targetHemisphere: Hemisphere): Long {
        if (abs(percentage - newPercentage) <= 10) {
            extraDelay.element = extraDelay.element.addPercent(if (targetHemisphere == Hemisphere.ALL) 2.5f else 5f)
        }
        return extraDelay.element.toLong()
    }

    /**
     * prepareOutline runs here because the view's size is known only at draw time; it returns at
     * once after the first call.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        prepareOutline()
        if (canvas != null) {
            drawPathString(canvas, OUTLINE_PATH, fillPaint, centered = true)
            allPath?.let { drawPathString(canvas, "", shadowPaint, existingPath = it) }
            firstPath?.let { drawPathString(canvas, "", shadowPaint, existingPath = it) }
            secondPath?.let { drawPathString(canvas, "", shadowPaint, existingPath = it) }
            allPoint?.let { drawPointMarker(canvas, it) }
            firstPoint?.let { drawPointMarker(canvas, it) }
            secondPoint?.let { drawPointMarker(canvas, it) }
            guidePath?.let { canvas.drawPath(it, guidePaint) }
            // Arrows need both markers. UP/DOWN pass the view's horizontal centre and the first
            // marker's y. LEFT/RIGHT pass the first marker's x and the midpoint of the two y
            // values: 300 and 500 give 400.
            firstPoint?.let { startPoint ->
                secondPoint?.let { endPoint ->
                    when (action) {
                        Action.UP, Action.DOWN -> onArrowChanged.invoke(width / 2f, startPoint.y.toFloat(), action)
                        Action.LEFT, Action.RIGHT -> {
                            val difference = endPoint.y - startPoint.y
                            onArrowChanged.invoke(startPoint.x.toFloat(), endPoint.y - (difference / 2f), action)
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    fun setProgress(progress: Int) {
        // The point list is built after the first draw, so until then the target is kept for
        // prepareOutline to replay.
        if (!outlineDrawn) {
            pendingProgress = progress
            return
        }
        // Stops the pulse loop. A running animation is interrupted and reported complete before
        // the new target is queued behind it.
        if (!animationExecutor.isShutdown) animationExecutor.shutdownNow()
        if (animating) {
            if (!progressExecutor.isShutdown) shutdownExecutor(progressExecutor)
        }
        ensureProgressExecutor()
        progressExecutor.submit({
            try {
                animateToPercentage(progress)
            } catch (e: InterruptedException) {
                // Stopped by a newer setProgress, which has reported completion, or by detaching.
                return@submit
            } catch (e: Exception) {
                // A failed animation still ends, so the caller hears completion.
                Logger.error(TAG, "setProgress($progress) failed: $e")
            }
            // Reached after a normal finish or a logged failure; an interrupted run returns above
            // instead.
            animating = false
            onProgressCompleted.invoke()
        })
        startAnimationLoop()
    }

    override fun onDetachedFromWindow() {
        // Ends the pulse loop and any running animation; setProgress starts fresh executors.
        animationExecutor.shutdownNow()
        progressExecutor.shutdownNow()
        super.onDetachedFromWindow()
    }

    /**
     * ALL is the single list for EXPRESSION; FIRST and SECOND are the two traces of a directional
     * action.
     */
    private enum class Hemisphere { ALL, FIRST, SECOND }

    /**
     * hemisphereList is mutated in place by failed frames.
     */
    private data class HemisphereData(val hemisphere: Hemisphere, val hemisphereList: MutableList<Point>)

    /**
     * Reports only real changes, with true when the percentage rose. It runs on whichever thread
     * sets the property, normally the progress executor.
     */
    internal class CurrentPercentageObserver(initialValue: Int, private val view: LivenessFaceOutlineView) : ObservableProperty<Int>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            if (newValue != oldValue) view.onCurrentProgress.invoke(newValue, newValue > oldValue)
        }
    }

    internal object ProgressChangedNoOp : (Int, Boolean) -> Unit {
        override fun invoke(p1: Int, p2: Boolean) {}
    }

    internal object ArrowChangedNoOp : (Float, Float, Action) -> Unit {
        override fun invoke(p1: Float, p2: Float, p3: Action) {}
    }

    internal object CompletedNoOp : () -> Unit {
        override fun invoke() {}
    }

    /**
     * Path data read by PathParser. OUTLINE_PATH is filled as the mask on screen and in the
     * buffer, and ENCIRCLED_PATH is stroked only into the buffer, where its pixels become the
     * point list.
     */
    companion object {
        private const val TAG = "LivenessFaceOutlineView"
        const val ENCIRCLED_PATH = "M374.22,922.11c150.74,0,274-147.11,283.46-333h0.6V386.48H658C651.89,235,527.19,114.11,374.22,114.11S96.55,235,90.41,386.48h-0.25V589.13h0.6C100.18,775,223.47,922.11,374.22,922.11Z"
        const val OUTLINE_PATH = "M0,0V1334.11H749.5V0ZM658.28,589.13h-0.6c-9.42,185.87-132.72,333-283.46,333s-274-147.11-283.46-333h-0.6V386.48h0.25C96.55,235,221.25,114.11,374.22,114.11S651.89,235,658,386.48h0.26Z"
    }
}
