/*
 * Creates an empty image file in an upload_images folder under the app's private files directory.
 * It exposes that file as a content URI through a FileProvider with a fixed authority. provideUri
 * returns null if an IOException stops the file from being created.
 */
package imagina.imaginaconnect.manager.picker.image

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

interface ImageUriProvider {

    fun provideUri(context: Context): Uri? {
        return try {
            FileProvider.getUriForFile(
                context,
                PROVIDER_AUTHORITY,
                createImageFile(context)
            )
        } catch (exception: IOException) {
            null
        }
    }

    companion object : ImageUriProvider {
        private const val PROVIDER_AUTHORITY = "img.imaginaconnect.provider"

        fun createImageFile(
            context: Context,
            extension: String = ".jpg",
            fileName: String = generateRandomFileName()
        ): File {
            val imagesDirectory = File("${context.filesDir.path}/upload_images/")

            Log.w("FileDebug", "imagesDirectory -> ${imagesDirectory.path}")

            // Replace a plain file that occupies the directory's path
            imagesDirectory.apply {
                if (!exists()) {
                    mkdir()
                } else if (!isDirectory) {
                    delete()
                    mkdir()
                }
            }

            return File.createTempFile(fileName, extension, imagesDirectory)
        }

        private fun generateRandomFileName(): String {
            // Locale.ROOT keeps the formatted digits ASCII whatever the device locale is.
            return SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(Date())
        }

    }

}
