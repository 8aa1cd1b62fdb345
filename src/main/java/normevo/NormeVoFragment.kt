package normevo

import android.app.ProgressDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.liveness.logging.LogLevel
import app.liveness.support.LivenessLogger as Logger
import sdk.R

import java.io.IOException

import kotlin.coroutines.CoroutineContext
import kotlin.math.max

/**
 * Shows the image to be extracted and hands it back, rotated and scaled, once submitted.
 *
 * The image is loaded from the file path argument, else from the uri argument,
 * else from the cached bitmap.
 */
class NormeVoFragment : Fragment() {

    companion object {
        private val logTag = NormeVoFragment::class.java.simpleName
        /**
         * Held in the companion, so it is shared by every instance and outlives this fragment. A
         * load with neither path nor uri shows whatever an earlier instance or caller left here.
         */
        private var cachedBitmap: Bitmap? = null

        /**
         * The arguments are copied, so later changes to the caller's bundle do not reach this
         * fragment.
         */
        fun newInstance(args: Bundle) = NormeVoFragment().apply { arguments = Bundle(args) }
    }

    interface ImageReadyListener {
        fun onImageReady(fragment: NormeVoFragment, bitmap: Bitmap?, rotation: Int)
    }

    /**
     * The image view for displaying image to be extracted.
     */
    private var inputImageView: ImageDisplay? = null

    /**
     * A progress dialog displayed on top of this when images are being processed to bitmaps
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * This listener will be notified with the bitmap when the image extraction is completed.
     * The bitmap is null when no image could be loaded.
     */
    private var listener: ImageReadyListener? = null

    /**
     * Handle the clicking action for the submit button. Typically begins to extract the image
     */
    private fun onSubmitClicked(v: View) {
        submit()
    }

    /**
     * Handle the back button
     */
    private fun onBackClicked(v: View) {
        activity?.onBackPressed()
    }

    /**
     * Bind the handlers to the UI
     */
    private fun bindViews(view: View) {
        view.findViewById<TextView>(R.id.submitButton).setOnClickListener(::onSubmitClicked)
        view.findViewById<TextView>(R.id.backButton).setOnClickListener(::onBackClicked)
        // Logo
        val logoImage: ImageView = view.findViewById(R.id.logoImage)
        // The logo is shown only when verbose logging is on.
        if (Logger.logLevel == LogLevel.Debug) {
            logoImage.visibility = View.VISIBLE
        } else {
            logoImage.visibility = View.GONE
        }

        // Add the image view into the box
        val imageBox: FrameLayout = view.findViewById(R.id.previewFrame)
        val imagePreview = ImagePreviewView(requireContext()).apply {
            // The preview is marked as not important for accessibility.
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
            setContainer(imageBox)
        }
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        lp.gravity = Gravity.CENTER
        imageBox.addView(imagePreview, lp)
        inputImageView = imagePreview
    }

    /**
     * Sends the bitmap to this listener when the preview has done the image adjusting
     */
    private fun notifyListener(bitmap: Bitmap?) {
        // The rotation comes from the view, or 0 once the view has been released.
        this.listener?.onImageReady(this, bitmap, this.inputImageView?.imageRotation ?: 0)
    }

    /**
     * Loads the image from either a path, a uri or the cached bitmap
     */
    private suspend fun loadImage(path: String?, uri: Uri?, crop: Boolean): Bitmap? {
        return withContext(Dispatchers.IO) {
            System.gc()
            val bitmap = if (path != null) {
                    BitmapFactory.decodeFile(path)
            } else if (uri != null) {
                // For URI loading
                activity?.contentResolver?.let { resolver ->
                    val fd = resolver.openFileDescriptor(uri, "r")
                    fd?.let {
                        BitmapFactory.decodeFileDescriptor(it.fileDescriptor)
                            .also { fd.close() }
                    }
                }
            } else {
                // Load from cached bitmap
                cachedBitmap
            }

            // The crop flag only controls this log line; the bitmap is returned unchanged either
            // way.
            if (!crop) {
                Logger.warning(
                    logTag,
                    "Currently Smart Capture does not support cropping functionality"
                )
            }
            bitmap
        }
    }

    /**
     * Rebuilds the image from the cache taking into consideration the rotation defined and sizing.
     * The sizing helps prevent memory overuse.
     */
    private suspend fun rotateAndScale(rotation: Int, size: Int): Bitmap? {
        return withContext(Dispatchers.IO) {
            // Null when loading failed or nothing was cached.
            var bitmap = cachedBitmap ?: return@withContext null
            // Is bitmap size too large?
            val currentSize = max(bitmap.width, bitmap.height)
            var matrix: Matrix? = null
            // Scaling keeps the aspect ratio by bounding the longer side. For example, 4000x3000
            // with size 2000 gives scale 0.5 and 2000x1500.
            if (currentSize > size
            // If not so large - don't bother scaling it
            ) {
                val scale: Float = size.toFloat() / currentSize
                matrix = Matrix()
                matrix.setScale(scale, scale)
            }

            // New matrix request for setting rotation?
            if (rotation != 0) {
                if (matrix == null) {
                    matrix = Matrix()
                    matrix.setRotate(rotation.toFloat())
                } else {
                    // Rotation is applied after the scale. In the example, 90 degrees turns
                    // 2000x1500 into 1500x2000.
                    matrix.postRotate(rotation.toFloat())
                }
            }

            // Build out the image based on the matrix
            if (matrix != null) {
                System.gc()
                // Create the new bitmap (replace)
                bitmap = Bitmap.createBitmap(
                    bitmap, 0, 0,
                    bitmap.width, bitmap.height, matrix, true
                )
            }
            // With no scale and no rotation, this is the cached bitmap object itself, not a copy.
            bitmap
        }
    }

    private fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Build the progress dialog and display it with a progress bar.
     *
     * @param message The message shown in the dialog
     */
    private fun showProgressDialog(message: String) {
        // Only one dialog is kept. An earlier one is dismissed before a new one replaces it.
        dismissProgressDialog()
        if (activity != null && !activity!!.isFinishing) {
            progressDialog = ProgressDialog(activity).apply {
                setCancelable(false)
                setMessage(message)
                setTitle("")
                isIndeterminate = true
            }
        }
        // No dialog is built while the activity is gone or finishing, so this call does nothing
        // then.
        progressDialog?.show()
    }

    /**
     * Sets the URI for loading, starts the loading process and handle orientation (after loaded)
     */
    private fun setImage(
        path: String?, uri: Uri?, crop: Boolean
    ): Job = CoroutineScope(mainScope).launch {
        // First notify the user that the image is being read in to the system now
        showProgressDialog(getString(R.string.manual_extraction_loading_message))
        try {
            // If loading throws, the cache is emptied, so no earlier bitmap is shown below.
            setCachedBitmap(
                loadImage(path, uri, crop)
            ) // Note that we default the crop to true
        } catch (e: Exception) {
            when (e) {
                is CancellationException -> throw e
                is IOException -> {
                    Logger.error(logTag, "loadImage() -> IOException")
                }
                is NullPointerException -> {
                    Logger.error(logTag, "loadImage() -> NullPointerException")
                }
            }
            setCachedBitmap(null)
        }
        cachedBitmap?.run {
            inputImageView?.setImage(this)
            // Apply the rotation once the image view is laid out
            inputImageView?.addOnLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Load the rotation
                    arguments?.let {
                        val rotation = it.getInt(ArgumentKeys.IMAGE_ROTATION, 0)
                        inputImageView?.imageRotation = rotation
                        // The listener removes itself only when arguments exist, so the stored
                        // rotation is applied on the first layout only.
                        inputImageView?.removeOnLayoutListener(this)
                    }
                }
            })
        } ?: notifyListener(null)
        // Hide progress
        dismissProgressDialog()
    }

    /**
     * Submit and send the bitmap with the correct rotation. Also resizes the bitmap to prevent
     * keeping too high quality images in memory.
     * NOTE: Images not saved to file system.
     */
    private fun submit(): Job = CoroutineScope(mainScope).launch {
        val targetSizeMax = 2000
        // First notify the user that the image is being processed now
        showProgressDialog(getString(R.string.manual_extraction_processing_message))
        // Retrieve the rotation and sizing of the image
        val rotation = inputImageView?.imageRotation ?: 0
        // Falls back to 2000 when MAX_SIZE is absent or there are no arguments.
        val size = arguments?.getInt(ArgumentKeys.MAX_SIZE, targetSizeMax) ?: targetSizeMax
        // Rebuild the image based on the original when loaded and apply rotation.
        val bitmap = rotateAndScale(rotation, size)
        dismissProgressDialog()
        notifyListener(bitmap)

    }

    fun setListener(listener: ImageReadyListener) {
        this.listener = listener
    }

    fun setCachedBitmap(bitmap: Bitmap?) {
        cachedBitmap = bitmap
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both must be set before setImage below, which launches on mainScope.
        job = Job()
        mainScope = Dispatchers.Main + job

        // No arguments or no job returned - error processing arguments
        arguments?.run {
            setImage(
                getString(ArgumentKeys.IMAGE_PATH),
                getParcelable(ArgumentKeys.IMAGE_URI),
                getBoolean(ArgumentKeys.CROP, true)
            )
        } ?: throw RuntimeException("Required arguments not passed")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_manual_extraction, container, false)
        bindViews(view)
        return view
    }

    private lateinit var job: Job
    private lateinit var mainScope: CoroutineContext

    override fun onDestroy() {
        // Cancelling the context's job also cancels any load or submit still running.
        mainScope.cancel()
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Only the view's reference is dropped; the bitmap stays cached in the companion.
        inputImageView?.setImage(null)
        inputImageView = null
        super.onDestroyView()
    }
}
