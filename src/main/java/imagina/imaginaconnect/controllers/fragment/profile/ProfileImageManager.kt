/*
 * Runs a pick, crop and deliver flow for profile or cover images. A caller starts the gallery or
 * camera from a fragment and forwards that fragment's onActivityResult here. The first result goes
 * on to a crop screen, and the cropped file is loaded as a Bitmap for the listener. The isCover
 * flag is set when a flow starts, shapes the crop and the file name, and is cleared when an
 * outcome is reported. Most paths end in one Success, Failure or Canceled report; an unhandled
 * result or request code, or a missing context when the crop starts, reports nothing.
 */
package imagina.imaginaconnect.controllers.fragment.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcelable
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import java.io.File

class ProfileImageManager
{
    companion object
    {
        private const val FILE_EXTENSION = ".png"
        private const val COVER_FILE_NAME = "cover-image-cropped_"
        private const val PROFILE_FILE_NAME = "profile-image-cropped_"

        // These two public codes are only defaults; a start call can pass its own code, which is
        // stored and later matched in onActivityResult.
        const val GALLERY_REQUEST_CODE = 0
        const val CAMERA_REQUEST_CODE = 1
        // The crop step always uses this fixed code, and its branch is checked after the gallery
        // and camera branches.
        private const val CROP_REQUEST_CODE = 2
    }

    var onProfileImageResultListener: OnProfileImageResultListener? = null

    // Shared across the asynchronous steps: the value set by a start call must last until the crop
    // result, so that Success reports the right kind of image.
    private var isCover = false
    // Hold the codes from the latest start calls, because onActivityResult compares against these
    // fields, not the constants.
    private var cameraRequestCode = CAMERA_REQUEST_CODE
    private var galleryRequestCode = GALLERY_REQUEST_CODE

    // ACTION_PICK on external images, limited to image types and to content already on the device
    // via EXTRA_LOCAL_ONLY.
    private val imageFromGallery: Intent
        get()
        {
            val intent = Intent(
                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
            return intent
        }

    // With no output Uri, the camera app returns only a small thumbnail Bitmap in the "data"
    // extra, which onCameraResult reads.
    private val imageFromCamera: Intent
        get() = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

    @JvmOverloads
    fun startGalleryActivity(fragment: Fragment, isCover: Boolean = false, requestCode: Int = GALLERY_REQUEST_CODE)
    {
        galleryRequestCode = requestCode
        this.isCover = isCover

        val intent = imageFromGallery
        // If no app handles the intent, or the fragment has no activity, the flow ends with a
        // Failure carrying no error.
        if (isResolvable(intent, fragment.activity))
        {
            fragment.startActivityForResult(intent, requestCode)
        }
        else
        {
            abort()
        }
    }

    @JvmOverloads
    fun startCameraActivity(fragment: Fragment, isCover: Boolean = false, requestCode: Int = CAMERA_REQUEST_CODE)
    {
        cameraRequestCode = requestCode
        this.isCover = isCover

        val intent = imageFromCamera
        if (isResolvable(intent, fragment.activity))
        {
            fragment.startActivityForResult(intent, requestCode)
        }
        else
        {
            abort()
        }
    }

    private fun startCropActivity(fragment: Fragment, path: Uri)
    {
        val options = UCrop.Options()
        options.setCompressionQuality(100)
        // Only the first gesture slot allows scaling; the other two allow no gestures.
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.NONE, UCropActivity.NONE)
        options.setCompressionFormat(Bitmap.CompressFormat.PNG)
        options.setCircleDimmedLayer(!isCover)
        // Cover crops are 4:1 with a rectangular dim layer; profile crops are 1:1 with a circular
        // one.
        options.withAspectRatio(if (isCover) 4f else 1f, 1f)

        val context = fragment.context
        // Without a context the crop never starts, and the listener hears nothing.
        if(context != null)
        {
            UCrop.of(path, Uri.fromFile(getFileDir(context)))
                .withOptions(options)
                .start(context, fragment, CROP_REQUEST_CODE)
        }
    }

    private fun getFileDir(context: Context): File
    {
        // The timestamp gives each crop its own cache file, for example
        // profile-image-cropped_12345.png.
        return File(context.cacheDir, (if (isCover) COVER_FILE_NAME else PROFILE_FILE_NAME) + System.currentTimeMillis() + FILE_EXTENSION)
    }

    private fun isResolvable(intent: Intent, activity: Activity?): Boolean
    {
        return if (activity != null)
        {
            val packageManager = activity.packageManager
            isResolvable(intent, packageManager)
        }
        else
        {
            false
        }
    }

    private fun isResolvable(intent: Intent, packageManager: PackageManager): Boolean
    {
        return intent.resolveActivity(packageManager) != null
    }

    fun onActivityResult(fragment: Fragment, requestCode: Int, resultCode: Int, intentData: Intent?)
    {
        when (resultCode)
        {
            Activity.RESULT_OK ->
            {
                // The branches are checked in order, so if two stored codes are equal the gallery
                // branch wins over camera, and both win over crop; unmatched codes are ignored.
                when (requestCode)
                {
                    galleryRequestCode ->
                    {
                        onGalleryResult(fragment, intentData)
                    }
                    cameraRequestCode ->
                    {
                        onCameraResult(fragment, intentData)
                    }
                    CROP_REQUEST_CODE ->
                    {
                        onCropResult(fragment.activity, intentData)
                    }
                }
            }
            UCrop.RESULT_ERROR ->
            {
                // UCrop reads its error from the result intent; with no intent, the Failure has no
                // cause.
                val error = if (intentData != null) UCrop.getError(intentData) else null
                abort(error)
            }
            Activity.RESULT_CANCELED ->
            {
                cancel()
            }
        }
    }

    private fun onGalleryResult(fragment: Fragment, intentData: Intent?)
    {
        val data = intentData?.data
        if (data != null)
        {
            startCropActivity(fragment, data)
        }
        else
        {
            abort()
        }
    }

    private fun onCameraResult(fragment: Fragment, intentData: Intent?)
    {
        if (intentData != null)
        {
            // The thumbnail is saved to the MediaStore so the crop screen gets a content Uri; an
            // extra that is not a Bitmap is passed as null.
            if (intentData.hasExtra("data"))
            {
                val resolver = fragment.activity?.contentResolver
                val parcelable = intentData.getParcelableExtra<Parcelable>("data")
                val path = MediaStore.Images.Media.insertImage(resolver, parcelable as? Bitmap, null, null)
                startCropActivity(fragment, Uri.parse(path))
                return
            }
        }

        abort()
    }

    private fun onCropResult(activity: Activity?, intentData: Intent?)
    {
        var succeeded = false
        if (activity != null && intentData != null)
        {
            val uri = UCrop.getOutput(intentData)
            if (uri != null)
            {
                // Loads the whole cropped PNG from the output Uri as a Bitmap on the calling
                // thread.
                val bitmap = MediaStore.Images.Media.getBitmap(activity.contentResolver, uri)
                success(bitmap)
                succeeded = true
            }
        }
        // A missing activity, intent or output Uri becomes a Failure without a cause.
        if (!succeeded) abort()
    }

    private fun success(bitmap: Bitmap)
    {
        // The listener gets isCover inside the result, so clearing the field afterwards doesn't
        // change what it sees.
        onProfileImageResultListener?.onProfileImageResult(ProfileImageResult.Success(bitmap, isCover))
        isCover = false
    }

    private fun cancel()
    {
        isCover = false // reset to false
        onProfileImageResultListener?.onProfileImageResult(ProfileImageResult.Canceled)
    }

    private fun abort(error: Throwable? = null)
    {
        isCover = false // reset to false
        onProfileImageResultListener?.onProfileImageResult(ProfileImageResult.Failure(error))
    }

    // Success carries the cropped image and which kind it is; Failure may have a null error, as
    // for unresolvable intents or missing data; Canceled has no payload.
    sealed class ProfileImageResult
    {
        class Success(val bitmap: Bitmap, val isCover: Boolean) : ProfileImageResult()
        class Failure(val error: Throwable? = null): ProfileImageResult()
        object Canceled : ProfileImageResult()
    }

    interface OnProfileImageResultListener
    {
        fun onProfileImageResult(result: ProfileImageResult)
    }
}
