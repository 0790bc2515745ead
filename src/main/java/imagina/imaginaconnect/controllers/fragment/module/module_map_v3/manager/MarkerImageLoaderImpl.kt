/*
 * Loads three bitmaps for each marker with Glide: the normal, selected and search-disabled images.
 * It scales each bitmap to a square one sixth of the screen width and passes it to the listener
 * together with the image id it belongs to. The three requests run independently and
 * asynchronously, so their callbacks can arrive in any order. Only the normal image is flagged as
 * primary.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Build

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UIMarker
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.interfaces.MarkerImageLoader
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.interfaces.OnMarkerImageLoadedListener
import imagina.imaginaconnect.ressources.Tools

import java.io.FileNotFoundException

class MarkerImageLoaderImpl(
    private val activity: Activity,
    var onMarkerImageLoadedListener: OnMarkerImageLoadedListener
) : MarkerImageLoader {

    /**
     * A request manager bound to the activity, so Glide ties these requests to that activity's
     * lifecycle.
     */
    private val requestManager = Glide.with(activity)

    override fun loadMarkerImage(uiMarker: UIMarker) {
        val marker = uiMarker.point

        // Only this first request marks its result as the primary image.
        fetchMarkerImage(uiMarker, marker.markerImage, uiMarker.imageId, true)
        fetchMarkerImage(uiMarker, marker.markerImageChecked, uiMarker.selectedImageId)
        fetchMarkerImage(uiMarker, marker.markerImageSearch, uiMarker.searchDisabledImageId)
    }

    private fun fetchMarkerImage(
        uiMarker: UIMarker,
        url: String,
        id: String,
        isPrimaryImage: Boolean = false
    ) {
        requestManager.asBitmap()
            .load(url)
            .error(R.drawable.mapbox_marker_icon_default)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    onMarkerImageLoadedListener.onMarkerImageLoaded(uiMarker, resizeImage(resource), id, isPrimaryImage)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }

                // When the network load fails, this tries an offline copy looked up by the same
                // url. If that copy throws FileNotFoundException, the listener receives a
                // load-failed call for this id instead.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)

                    try {
                        val bitmap = Tools.getBitmapOffline(activity, url)
                        onMarkerImageLoadedListener.onMarkerImageLoaded(uiMarker, resizeImage(bitmap), id, isPrimaryImage)
                    } catch (e: FileNotFoundException) {
                        onMarkerImageLoadedListener.onMarkerImageLoadFailed(uiMarker, id, isPrimaryImage)
                    }
                }
            })
    }

    private fun resizeImage(bitmap: Bitmap): Bitmap {
        // API 30 and later read the width from the current window metrics; older versions fall
        // back to the deprecated Display.getSize.
        val screenWidth = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.windowManager.currentWindowMetrics.bounds.width()
        } else {
            val displaySize = Point()
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getSize(displaySize)
            displaySize.x
        }

        // Uses integer division: a 1080 px wide screen gives 180, so Tools.resizeBitmap is asked
        // for 180 by 180. A 1081 px screen also gives 180.
        val size = screenWidth / 6

        return Tools.resizeBitmap(bitmap, size, size)
    }
}
