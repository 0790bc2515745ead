package imagina.imaginaconnect.controllers.offline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import imagina.imaginaconnect.controllers.database.MediaDao
import imagina.imaginaconnect.models.entities.Media
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.Util

import java.io.DataInputStream
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps one Media row per link, shared by every location listed in its locationIds, and stores
 * each file in app-private storage.
 */
class MediaManager private constructor(
    private val dao: MediaDao,
    private val context: Context
) : Manager() {

    companion object {
        private const val MAXIMUM_PDF_IMAGE_SIZE = 500
        private const val DEFAULT_TIMEOUT = 30000 // 30 secondes
        private const val TAG = "MediaManager"

        @Volatile
        private var INSTANCE: MediaManager? = null

        /**
         * The first caller's dao and context are kept, and later arguments are ignored.
         */
        fun getInstance(dao: MediaDao, context: Context) =
            INSTANCE ?: MediaManager(dao, context).also { INSTANCE = it }

        /**
         * Image saving runs on this single thread, so saves and counter updates after Glide
         * callbacks run one at a time, in the order they were submitted.
         */
        private val executors: ExecutorService by lazy { Executors.newSingleThreadExecutor() }
        private fun executeAsync(r: Runnable) {
            executors.submit(r)
        }
    }

    private enum class MediaType {
        IMAGE, VIDEO, AUDIO, PDF
    }

    /**
     * Adds a new media entity to the database from a JSONObject.
     * @param jsonObject The JSON object containing media data.
     * @param locationId The ID of the location.
     */
    fun addFromJson(jsonObject: JSONObject, locationId: Int) {
        // Reset the download counter
        resetDownload()

        // getJSONArray throws JSONException when a key is absent. All four keys are required, and
        // a missing one stops the types after it from being added.
        val imageElements = jsonObject.getJSONArray("images")
        addFromJson(imageElements, locationId, MediaType.IMAGE)

        val pdfElements = jsonObject.getJSONArray("pdf")
        addFromJson(pdfElements, locationId, MediaType.PDF)

        val audioElements = jsonObject.getJSONArray("audios")
        addFromJson(audioElements, locationId, MediaType.AUDIO)

        val videoElements = jsonObject.getJSONArray("videos")
        addFromJson(videoElements, locationId, MediaType.VIDEO)
    }

    /**
     * Adds a new media entity to the database from a JSONArray.
     * @param jsonArray  The JSON array containing media data.
     * @param locationId The ID of the location.
     * @param type The type of media (image, video, audio, pdf).
     */
    private fun addFromJson(jsonArray: JSONArray, locationId: Int, type: MediaType) {
        val length = jsonArray.length()

        for (i in 0 until length) {
            val link = jsonArray.getString(i);
            val media = createMedia(locationId, link)

            media.locationId = locationId

            add(media, type)
        }

    }

    /**
     * Adds a new media to the database.
     * The media file is then downloaded from its link.
     * @param media The Media entity to add.
     */
    private fun add(media: Media, type: MediaType) {
        // Records this location in locationIds. delete() later removes one id at a time and keeps
        // the row until the list is empty.
        val stored = dao.getMediaByLink(media.link ?: "")
        media.locationIds = Util.safeAddToString(
            media.locationId.toString(),
            stored?.locationIds ?: media.locationIds
        )

        dao.insertOrUpdate(media)

        // Download the media file from the link
        download(media, type)
    }

    /**
     * Deletes all media entities from the database associated with the specified location ID.
     * @param locationId The ID of the location.
     */
    fun deleteAllByLocation(locationId: Int) {
        val mediaList = dao.getMediaByLocationId(locationId)

        mediaList.forEach {
            it.locationId = locationId // Make sure the media is deleted from the right location
            delete(it)
        }
    }

    /**
     * Deletes a media entity from the database for a corresponding locationId.
     * If locationIds received is not found on the media, the media is not deleted.
     * If the media is still in use by other locations, it is not deleted.
     */
    fun delete(media: Media) {
        val link = media.link

        val mediaUpdated = dao.getMediaByLink(link ?: "")
        var stillInUse = false

        // When no stored row matches the link, the database is left as is, but the file is still
        // removed and the delete is still counted.
        if (mediaUpdated != null) {
            val updatedLocationIds =
                Util.removeFromString(media.locationId.toString(), mediaUpdated.locationIds)

            // The row is reread by link, so the ids removed are those stored in the database
            // rather than those on the passed entity.
            if (updatedLocationIds.isNullOrEmpty()) {
                dao.delete(media)
            } else {
                mediaUpdated.locationIds = updatedLocationIds
                dao.update(mediaUpdated)
                stillInUse = true
            }
        }
        if (!stillInUse) {
            deleteFromDisk(media)
        }

        incrementDeleteBy(1)
        dispatchDeleteListener()
    }

    /**
     * Retrieves the total count of media by location ID.
     * @return The total count of media.
     */
    fun getTotalByLocation(locationId: Int): Int {
        return dao.count(locationId)
    }

    /**
     * Deletes a media entity from the disk.
     * @param media The Media entity to delete.
     */
    private fun deleteFromDisk(media: Media) {
       context.deleteFile(Tools.guessFileName(media.link))
    }

    /**
     * Creates a new media entity with the specified location ID and link.
     * @param locationId The ID of the location.
     * @param link The link to the media.
     * @return The created Media entity.
     */
    private fun createMedia(locationId: Int, link: String): Media {
        val media = Media()
        media.link = link
        media.locationId = locationId

        return media
    }

    /**
     * Downloads the media file from the specified link.
     * @param media The Media entity to download.
     * @param type The type of media (image, video, audio, pdf).
     */
    private fun download(media: Media, type: MediaType) {
        // Images are decoded by Glide and re-encoded as PNG. Other types are streamed byte for
        // byte.
        when (type) {
            MediaType.IMAGE -> downloadImage(media)
            MediaType.VIDEO, MediaType.AUDIO, MediaType.PDF -> downloadFile(media)
        }
    }

    /**
     * Downloads the media image from the specified link.
     * @param media The Media entity to download.
     */
    private fun downloadImage(media: Media) {
        // Memory and disk caching are off, so the file written by saveImage is the only stored
        // copy. Loads give up after DEFAULT_TIMEOUT ms.
        Glide.with(context)
            .asBitmap()
            .load(media.link)
            .apply(RequestOptions().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .timeout(DEFAULT_TIMEOUT)
            )
            .into(object : CustomTarget<Bitmap>() {

                // Glide calls this on the main thread, so the file write is moved to the executor.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    executeAsync {
                        saveImage(media, resource)

                        Log.w(
                            TAG, "Item successfully downloaded=$itemsDownloaded, " +
                                    "error download=$errorDownloadedItems"
                        )
                    }
                }

                // A failed load counts as an error, and download listeners are not called.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    Log.w(TAG, "Failed to get bitmap")
                    incrementErrorDownload()

                    Log.w(
                        TAG, "Item successfully downloaded=$itemsDownloaded, " +
                                "error download=$errorDownloadedItems"
                    )
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }

    /**
     * Downloads the media file from the specified link.
     * @param media The Media entity to download.
     */
    private fun downloadFile(media: Media) {
        // The stream is read on the calling thread. On Android this must not be the main thread.
        try {
            val url = URL(media.link)
            DataInputStream(url.openStream()).use { inputStream ->
                val buffer = ByteArray(1024) //1KB Buffer

                // deleteFromDisk derives the same name from the link, so both must keep using
                // Tools.guessFileName.
                context.openFileOutput(Tools.guessFileName(media.link), Context.MODE_PRIVATE)
                    .use { fileOutputStream ->
                        // read returns -1 at end of stream, which ends the loop.
                        var bytesRead = inputStream.read(buffer)

                        while (bytesRead > 0) {
                            fileOutputStream.write(buffer, 0, bytesRead)

                            bytesRead = inputStream.read(buffer)
                        }
                    }
            }

            incrementDownloadBy(1)
            callDownloadListeners()

        } catch (e: Exception) {
            Log.w(TAG, "Failed to get file data -> ${e.message}")
            incrementErrorDownload()
        }
    }

    /**
     * Saves the downloaded image to the device's storage.
     * @param media The Media entity to save.
     * @param bitmap The Bitmap image to save.
     */
    private fun saveImage(media: Media, bitmap: Bitmap) {
        try {
            val fileOutputStream =
                context.openFileOutput(Tools.guessFileName(media.link), Context.MODE_PRIVATE)

            // Only ".pdf.png" links are scaled down. Other images are saved at their decoded size.
            if (media.link != null && media.link!!.endsWith(".pdf.png")) {
                val width = bitmap.width
                val height = bitmap.height

                // Check if the dimension is bigger than 500px
                if (width > MAXIMUM_PDF_IMAGE_SIZE || height > MAXIMUM_PDF_IMAGE_SIZE) {
                    // For example, 1000x800 gives 80, which becomes 500x400. A portrait 800x1000
                    // becomes 400x500, and a square 1000x1000 becomes 500x500.
                    val percentage = (100.0f * height) / width // Percentage of height relative to width

                    val finalWidth: Int
                    val finalHeight: Int

                    if (width > height) {
                        finalHeight =
                            (MAXIMUM_PDF_IMAGE_SIZE * percentage / 100).toInt()
                        finalWidth = MAXIMUM_PDF_IMAGE_SIZE
                    } else if (width < height) {
                        finalWidth =
                            (MAXIMUM_PDF_IMAGE_SIZE * (100.0f * width / height) / 100).toInt()
                        finalHeight = MAXIMUM_PDF_IMAGE_SIZE
                    } else {
                        finalWidth = MAXIMUM_PDF_IMAGE_SIZE
                        finalHeight = MAXIMUM_PDF_IMAGE_SIZE
                    }

                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    Tools.resizeBitmap(bitmap, finalWidth, finalHeight)
                        .compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                }
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
            }

            fileOutputStream.close()

            Log.w(TAG, "Image has been successfully saved -> ${Tools.guessFileName(media.link)}")
            incrementDownloadBy(1)
            callDownloadListeners()
        } catch (e: Exception) {
            Log.e(TAG, "An error occurred while saving the image -> ${e.message}")
            incrementErrorDownload()
        }
    }

}
