package imagina.imaginaconnect.manager.picker.image

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

interface TakePicturePicker {

    /**
     * Provide a new Registered for Result Callback linked to the TakePicture activity call
     * @param resultCallback callback to parse the result
     */
    fun provideTakePictureResult(resultCallback: (ImageResult) -> Unit): ActivityResultCallback<Boolean>

    /**
     * Method to use to launch the camera to take a picture
     * @param imageFileManager will provide a new [Uri] to save the origin file
     * @param launcher will launch the camera to take a picture
     */
    fun takePicture(context: Context, imageFileManager: ImageUriProvider, launcher: ActivityResultLauncher<Uri>)

    companion object : TakePicturePicker {

        // One slot shared by every caller of this companion. The result callback reports whichever
        // Uri the most recent takePicture call stored.
        private var uri: Uri? = null

        // ImageResult carries the stored uri when the TakePicture contract returns true, and a
        // null uri when the camera returned false.
        override fun provideTakePictureResult(resultCallback: (ImageResult) -> Unit): ActivityResultCallback<Boolean> =
            ActivityResultCallback<Boolean> { success -> resultCallback(ImageResult(uri = if (success == true) uri else null)) }

        override fun takePicture(
            context: Context,
            imageFileManager: ImageUriProvider,
            launcher: ActivityResultLauncher<Uri>
        ) {
            // The Uri must be stored before launching so the callback can read it back. If
            // provideUri returns null, the camera is not launched and no callback follows.
            uri = imageFileManager.provideUri(context)
            uri?.let { launcher.launch(it) }
        }

        @JvmStatic
        fun Fragment.registerTakePictureLauncher(resultCallback: (ImageResult) -> Unit): ActivityResultLauncher<Uri> {
            // AndroidX requires this registration before the Fragment is started, so call it
            // during creation.
            return registerForActivityResult(ActivityResultContracts.TakePicture(), provideTakePictureResult(resultCallback))
        }

        @JvmStatic
        fun <T> T.takePicture()
                where T : Fragment, T : TakePicturePickerProvider {
            // A Fragment with no context does nothing here.
            context?.let { takePicture(it, ImageUriProvider, takePictureLauncher) }
        }

        @JvmStatic
        fun AppCompatActivity.registerTakePictureLauncher(resultCallback: (ImageResult) -> Unit): ActivityResultLauncher<Uri> {
            return registerForActivityResult(ActivityResultContracts.TakePicture(), provideTakePictureResult(resultCallback))
        }

        @JvmStatic
        fun <T> T.takePicture()
                where T : AppCompatActivity, T : TakePicturePickerProvider {
            takePicture(this, ImageUriProvider, takePictureLauncher)
        }

        @JvmStatic
        fun getBitmap(contentResolver: ContentResolver, uri: Uri): Bitmap =
            MediaStore.Images.Media.getBitmap(contentResolver, uri)
    }
}
