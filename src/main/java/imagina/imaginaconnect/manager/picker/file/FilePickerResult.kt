/*
 * The outcome of a file pick: cancelled, a chosen URI, or the exception raised while reading the
 * result.
 */
package imagina.imaginaconnect.manager.picker.file

import android.net.Uri

sealed class FilePickerResult {
    object Cancel: FilePickerResult()
    data class Success(val uri: Uri): FilePickerResult()
    data class Failure(val reason: Throwable?): FilePickerResult()
}
