/*
 * Reads a content URI's display name and size through a ContentResolver query. Default serves both
 * through one reified helper that reads a single column from the first row.
 */
package imagina.imaginaconnect.ui.module.registration.form.action_handler

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns

interface FilePropertyReader {
    fun readName(contentResolver: ContentResolver, uri: Uri): String?
    fun readSize(contentResolver: ContentResolver, uri: Uri): Long

    companion object {
        val Default = object : FilePropertyReader {
            override fun readName(contentResolver: ContentResolver, uri: Uri): String? =
                contentResolver.readColumn(uri, OpenableColumns.DISPLAY_NAME)

            override fun readSize(contentResolver: ContentResolver, uri: Uri): Long =
                contentResolver.readColumn(uri, OpenableColumns.SIZE) ?: Long.MAX_VALUE

            private inline fun <reified T> ContentResolver.readColumn(uri: Uri, column: String): T? =
                query(uri, null, null, null, null)?.use { it.run {
                    val index = getColumnIndex(column)
                    moveToFirst()
                    // Only String and Long columns are supported, and any other T yields null.
                    when (T::class) {
                        String::class -> getString(index)
                        Long::class -> getLong(index)
                        else -> null
                    } as T?
                } }
        }
    }
}
