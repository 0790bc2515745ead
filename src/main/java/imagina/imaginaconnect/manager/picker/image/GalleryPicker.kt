package imagina.imaginaconnect.manager.picker.image

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import kotlin.jvm.JvmStatic

interface GalleryPicker {

    fun provideGalleryResultCallback(resultCallback: (ImageResult) -> Unit) =
        ActivityResultCallback<Uri> { uri ->
            resultCallback(ImageResult(uri))
        }

    fun startGalleryPicker(launcher: ActivityResultLauncher<String>) {
        launcher.launch("image/*")
    }

    companion object : GalleryPicker {

        /**
         * JvmStatic exposes these helpers as static methods to Java callers; the Fragment and
         * AppCompatActivity overloads differ only in their receiver.
         */
        @JvmStatic
        fun Fragment.registerGalleryLauncher(
            resultCallback: (ImageResult) -> Unit
        ): ActivityResultLauncher<String> {
            return registerForActivityResult(
                ActivityResultContracts.GetContent(),
                provideGalleryResultCallback(resultCallback)
            )
        }

        @JvmStatic
        fun <T> T.startGalleryPicker() where T : Fragment, T : GalleryPickerProvider {
            startGalleryPicker(galleryLauncher)
        }

        @JvmStatic
        fun AppCompatActivity.registerGalleryLauncher(
            resultCallback: (ImageResult) -> Unit
        ): ActivityResultLauncher<String> {
            return registerForActivityResult(
                ActivityResultContracts.GetContent(),
                provideGalleryResultCallback(resultCallback)
            )
        }

        @JvmStatic
        fun <T> T.startGalleryPicker() where T : AppCompatActivity, T : GalleryPickerProvider {
            startGalleryPicker(galleryLauncher)
        }

    }

}
