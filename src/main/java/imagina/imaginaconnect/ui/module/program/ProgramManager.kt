package imagina.imaginaconnect.ui.module.program

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.FileProvider
import imagina.imaginaconnect.R
import java.io.File
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProgramManager {
    companion object {
        /**
         * Must match a FileProvider authority declared by the app. Otherwise getUriForFile throws.
         */
        private const val AUTHORITY_PROVIDER = "img.imaginaconnect.provider"
    }

    // Generate the uri of a (new) file into the directory "Cache" of the given context
    fun generateInternalCacheDirUri(context: Context, fileName: String) = Uri.fromFile(File(context.cacheDir, fileName))

    // Generate the uri of a (new) file into the directory "Downloads" of the device
    // /!\ Can return null
    fun generatePublicDownloadDirUri(context: Context, fileName: String): Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val contentValues = ContentValues().apply {
            // put the content of the file in parameters
            put(MediaStore.Downloads.DISPLAY_NAME, fileName)
            put(MediaStore.Downloads.MIME_TYPE, "text/calendar")
            put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }

        // Creates an empty entry. downloadIcs writes the content.
        context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
    } else {
        Uri.fromFile(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName))
    }

    /**
     * ICS download task
     * Async operation! May take time
     * @param context The current context (can't be application context)
     * @param link The ics download link
     * @param destinationUri The destination uri of the created file (called by a generateUri function)
     * @return The destination uri if ics has been downloaded successfully, otherwise null
     */
    suspend fun downloadIcs(context: Context, link: String, destinationUri: Uri?): Uri? {
        return try {
            // Download task
            withContext(Dispatchers.IO) {
                val url = URL(link)

                // Write the downloaded file at destinationUri location
                url.openStream().use { input ->
                    context.contentResolver.openOutputStream(destinationUri!!)!!.use { fileOS ->
                        input.copyTo(fileOS)
                    }
                }

                destinationUri
            }
        } catch (e: Exception) {
            e.printStackTrace()
            handleErrors(context, Errors.NETWORK_ERROR)
            null
        }
    }

    /**
     * Open the given ics file
     * @param context The current context (can't be application context)
     * @param file The ics file (Must not be null -> If fail to create an ics file)
     */
    fun openIcs(context: Context, file: File) {
        // A content uri is handed to the viewer because passing a file uri to another app throws
        // from API 24.
        FileProvider.getUriForFile(
            context,
            AUTHORITY_PROVIDER,
            file
        ).also { fileUri ->
            Intent(Intent.ACTION_VIEW, fileUri).let {
                it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Try to open the file (launch a chooser activity)
                if (it.resolveActivity(context.packageManager) != null) context.startActivity(it)
                else handleErrors(context, Errors.NO_ACTIVITY_FOUND)
            }
        }
    }

    /**
     * Share the given String
     * @param context The current context (can't be application context)
     * @param content The text to share
     */
    fun share(context: Context, content: String) {
        // Empty content is not shared and shows the same message as a missing handler.
        if (content.isNotEmpty()) {
            Intent()
                .also {
                    it.action = Intent.ACTION_SEND
                    it.putExtra(Intent.EXTRA_TEXT, content)
                    it.type = "text/plain"
                    context.startActivity(Intent.createChooser(it, null))
                }
        } else handleErrors(context, Errors.NO_ACTIVITY_FOUND)
    }

    // Handle errors identified in this class
    private fun handleErrors(context: Context, error: Errors) {
        val errorMsgId = when(error) {
            Errors.NO_ACTIVITY_FOUND -> {
                R.string.unsupported_action
            }

            Errors.NETWORK_ERROR -> {
                R.string.ics_download_error_occurred
            }
        }

        Toast.makeText(context, errorMsgId, Toast.LENGTH_SHORT).show()
    }

    // All errors identified in this class
    private enum class Errors {
        NO_ACTIVITY_FOUND,
        NETWORK_ERROR,
    }
}
