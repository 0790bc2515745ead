/*
 * Starts image and video pick or capture activities from the given activity and hands their
 * results to optional listeners. Each launch method first checks that some installed activity can
 * handle its intent, and calls the optional onFailure callback otherwise. The host activity must
 * forward its own onActivityResult calls here, where results are routed by request code. Nothing
 * is delivered when the result isn't RESULT_OK, the returned intent lacks its payload, or the
 * matching listener is null.
 */
package imagina.imaginaconnect.ressources.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import java.io.IOException

/** camera and gallery intent launcher */
class IntentPickerHelper(
    private val activity: Activity
) {
    /**
     * Results with these codes are claimed by onActivityResult below, so other requests from the
     * same activity need different codes.
     */
    companion object {
        const val REQUEST_CODE_GALLERY = 0
        const val REQUEST_CODE_CAMERA = 1
        const val REQUEST_CODE_VIDEO_GALLERY = 2
        const val REQUEST_CODE_VIDEO_CAPTURE = 3
    }

    /**
     * Listeners are read only when a result arrives, so they may be set after launching.
     */
    var onBitmapSelectedListener: OnBitmapSelectedListener? = null
    var onVideoSelectedListener: OnVideoSelectedListener? = null

    @JvmOverloads
    fun launchGallery(onFailure: (() -> Unit)? = null) {
        val galleryIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        if (isActivityResolvable(galleryIntent)) {
            activity.startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY)
        } else {
            onFailure?.invoke()
        }
    }

    @JvmOverloads
    fun launchCamera(onFailure: (() -> Unit)? = null) {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (isActivityResolvable(cameraIntent)) {
            activity.startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA)
        } else {
            onFailure?.invoke()
        }
    }

    @JvmOverloads
    fun launchVideoGallery(onFailure: (() -> Unit)? = null) {
        val intent = Intent(Intent.ACTION_PICK).apply {
            type = "video/*"
            action = Intent.ACTION_GET_CONTENT
        }
        if (isActivityResolvable(intent)) {
            activity.startActivityForResult(intent, REQUEST_CODE_VIDEO_GALLERY)
        } else {
            onFailure?.invoke()
        }
    }

    @JvmOverloads
    fun launchVideoCapture(onFailure: (() -> Unit)? = null) {
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        if (isActivityResolvable(intent)) {
            activity.startActivityForResult(intent, REQUEST_CODE_VIDEO_GALLERY)
        } else {
            onFailure?.invoke()
        }
    }

    private fun isActivityResolvable(intent: Intent): Boolean {
        // A null result means no installed activity matches, and the launch methods then call
        // onFailure instead of starting anything.
        return intent.resolveActivity(activity.packageManager) != null
    }

    @Throws(IOException::class)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled picks or captures end here without any listener call.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            REQUEST_CODE_GALLERY -> {
                onGalleryResult(data)
            }
            REQUEST_CODE_CAMERA -> {
                onCameraResult(data)
            }
            // Both video codes share one handler, which reads a content Uri from the returned
            // intent.
            REQUEST_CODE_VIDEO_GALLERY, REQUEST_CODE_VIDEO_CAPTURE -> {
                onVideoResult(data)
            }
        }
    }

    @Throws(IOException::class)
    private fun onGalleryResult(data: Intent?) {
        if (data != null && data.data != null) {
            onBitmapSelectedListener?.let {
                // The Uri is decoded synchronously on the calling thread, and any IOException from
                // the resolver propagates to the caller of onActivityResult.
                val bm = MediaStore.Images.Media.getBitmap(
                    activity.contentResolver,
                    data.data
                )
                it.onBitmapSelected(bm!!)
            }
        }
    }

    private fun onCameraResult(data: Intent?) {
        // Without an output Uri, ACTION_IMAGE_CAPTURE returns only a small thumbnail Bitmap under
        // the "data" extra.
        if (data != null && data.extras != null && data.hasExtra("data")) {
            onBitmapSelectedListener?.let {
                val bm = data.extras!!["data"] as Bitmap
                it.onBitmapSelected(bm)
            }
        }
    }

    private fun onVideoResult(data: Intent?) {
        if (data != null && data.data != null) {
            onVideoSelectedListener?.let {
                val uri = data.data!!
                it.onVideoSelected(uri)
            }
        }
    }


    interface OnBitmapSelectedListener {
        fun onBitmapSelected(bitmap: Bitmap)
    }

    interface OnVideoSelectedListener {
        fun onVideoSelected(uri: Uri)
    }
}
