/*
 * Downloads an image by URL through Glide as a bitmap and saves it as a PNG in the shared
 * MediaStore images collection, reporting the outcome with a toast. The load runs asynchronously.
 * On success, insertIntoGallery creates the gallery entry and writes the compressed bitmap into
 * it. On Android Q and later, it also clears the pending flag set at insert time. A failed load
 * only shows the error toast.
 */
package imagina.imaginaconnect.ressources.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.Tools

import java.io.FileOutputStream

class ImageDownloader {

    companion object {
        private const val MAXIMUM_IMAGE_SIZE = 500
    }

    /**
     * The file name defaults to the current time in milliseconds with a .png suffix; a caller may
     * also pass a name without the suffix.
     */
    fun download(context: Context, url:String, name:String = "${System.currentTimeMillis()}.png") {
        Glide.with(context)
            .asBitmap()
            .load(url)
            .into(object : CustomTarget<Bitmap?>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    insertIntoGallery(context, resource, addFileExtensionWhenRequired(name))
                }

                override fun onLoadCleared(placeholder: Drawable?) { /* Currently not used. */ }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    notify(context, false)
                }
            })
    }

    /**
     * Appends the extension only when the name lacks it: "photo" becomes "photo.png", while
     * "photo.jpg" becomes "photo.jpg.png".
     */
    private fun addFileExtensionWhenRequired(name: String, extension: String = ".png") : String {
        return if(!hasExtension(name, extension)) {
            name+extension
        }else {
            name
        }
    }

    private fun hasExtension(name : String, extension: String = ".png") : Boolean {
        return name.endsWith(extension)
    }

    fun download(context:Context, url:String) {
        download(context, url, "${System.currentTimeMillis()}.png")
    }

    fun insertIntoGallery(context: Context, bitmap: Bitmap, name : String) {
        val resolver = context.contentResolver
        val contentUri: Uri =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            else
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val contentValues = ContentValues()
        contentValues.apply {
            put(MediaStore.Images.Media.TITLE, name )
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.DESCRIPTION, "")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            // DATE_ADDED is in seconds, while DATE_TAKEN below is in milliseconds.
            put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
                // Setting IS_PENDING to 1 keeps other apps from seeing the entry until the write
                // finishes and the flag is reset below.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
        }

        val uri = resolver.insert(contentUri, contentValues)

        // If the insert returns null or no descriptor opens, nothing is written and no toast
        // appears.
        if (uri != null) {
            resolver.openFileDescriptor(uri, "w").use { image ->
                if (image != null) {
                    val fos = FileOutputStream(image.fileDescriptor)
                    compress(fos, bitmap)
                    fos.close()
                    notify(context, true)
                }
            }
        }

        // Values are cleared so the update sends only IS_PENDING = 0, which publishes the finished
        // image.
        contentValues.clear()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri != null) {
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(uri, contentValues, null, null)
        }
    }

    fun getOutputStream(context: Context, name:String) : FileOutputStream {
        return context.openFileOutput(name, Context.MODE_PRIVATE)
    }

    fun resize(bitmap: Bitmap) :Bitmap {
        return resize(bitmap, MAXIMUM_IMAGE_SIZE)
    }

    /**
     * Scales the longer side down to the bound and the other side by the same ratio: 1000x500 with
     * bound 500 gives 500x250 (500 * 50 / 100). Bitmaps already within the bound are returned
     * unchanged.
     */
    fun resize(bitmap: Bitmap, maximumImageSize : Int) : Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        var selectedBitmap = bitmap
        if(width > maximumImageSize || height > maximumImageSize) {
            selectedBitmap = when {
                width > height -> {
                    val scaleWidth = maximumImageSize
                    val scaleHeight = (maximumImageSize * (height * 100F / width) / 100).toInt()
                    Tools.resizeBitmap(bitmap, scaleWidth, scaleHeight)
                }
                width < height -> {
                    val scaleWidth = (maximumImageSize * (width * 100F / height) / 100).toInt()
                    val scaleHeight = maximumImageSize
                    Tools.resizeBitmap(bitmap, scaleWidth, scaleHeight)
                }
                else -> {
                    Tools.resizeBitmap(bitmap, maximumImageSize, maximumImageSize)
                }
            }
        }
        return selectedBitmap
    }

    fun compress(outputStream: FileOutputStream, bitmap:Bitmap) : Boolean {
        return bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
    }

    fun notify(context:Context, success:Boolean) {
        val message = if(success){
            R.string.successfully_download_image
        }else {
            R.string.error_try_later
        }

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

}
