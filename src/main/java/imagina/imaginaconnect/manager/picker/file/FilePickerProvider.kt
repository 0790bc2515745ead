/*
 * Lets a fragment expose its registered launcher to the startFilePicker extension helper.
 */
package imagina.imaginaconnect.manager.picker.file

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

interface FilePickerProvider {
    val filePickerLauncher: ActivityResultLauncher<Intent>
}
