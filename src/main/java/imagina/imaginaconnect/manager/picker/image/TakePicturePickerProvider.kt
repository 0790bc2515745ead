package imagina.imaginaconnect.manager.picker.image

import android.net.Uri
import androidx.activity.result.ActivityResultLauncher

/**
 * Implemented by the Fragment or activity so the takePicture() extension can reach its registered
 * launcher.
 */
interface TakePicturePickerProvider {

    /**
     * Needed to know the launcher to use to call [TakePicturePicker.takePicture]
     */
    val takePictureLauncher: ActivityResultLauncher<Uri>
}
