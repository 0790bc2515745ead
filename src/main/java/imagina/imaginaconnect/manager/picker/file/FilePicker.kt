/*
 * Wraps the system document picker in the Activity Result API. A fragment registers a launcher
 * whose callback turns the activity result into a FilePickerResult. It then starts the picker with
 * options that narrow the allowed MIME types. The companion implements the interface, so its
 * extension helpers reuse the default methods. The launcher must be registered, and exposed
 * through FilePickerProvider, before the picker is started.
 */
package imagina.imaginaconnect.manager.picker.file

import android.app.Activity
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

interface FilePicker {

    fun provideFileResultCallback(resultCallback: (FilePickerResult) -> Unit) = ActivityResultCallback<ActivityResult> { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            try {
                // A missing result intent or missing URI makes the double-bang throw, and that is
                // reported as Failure.
                resultCallback(FilePickerResult.Success(result.data!!.data!!))
            } catch (exception: Exception) {
                resultCallback(FilePickerResult.Failure(exception))
            }
        } else {
            // Every result code other than RESULT_OK, not only RESULT_CANCELED, becomes Cancel.
            resultCallback(FilePickerResult.Cancel)
        }
    }

    fun startFilePicker(launcher: ActivityResultLauncher<Intent>, options: FilePickerOptions) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"

        val mimeTypes = options
            .extensions
            .mapNotNull {
                MimeTypeMap
                    .getSingleton()
                    .getMimeTypeFromExtension(it)
            }

        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())

        launcher.launch(Intent.createChooser(intent, options.chooserTitle))
    }

    companion object : FilePicker {

        fun Fragment.registerFilePickerLauncher(
            resultCallback: (FilePickerResult) -> Unit
        ): ActivityResultLauncher<Intent> {
            return registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
                provideFileResultCallback(resultCallback)
            )
        }

        fun <T> T.startFilePicker(options: FilePickerOptions = FilePickerOptions.default)
        where T : Fragment, T : FilePickerProvider = startFilePicker(filePickerLauncher, options)
    }

}
