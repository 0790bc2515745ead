/*
 * Shows a list of map points, markers or polygons, as cards that display each point's data and its
 * straight-line distance from the user. onBindViewHolder first applies the adapter's width and
 * margin settings for the position, then the holder binds the point. Taps on a card or on its
 * distance badge become MapPointAction values and go to the one callback passed to the
 * constructor. Distance runs from the MainActivity location, or a fixed fallback, to the marker
 * position or to the polygon's averaged vertex.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3

import android.content.Context
import android.location.Location
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.mapbox.geojson.Point

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UIMapPoint
import imagina.imaginaconnect.databinding.ItemMapPointBinding
import imagina.imaginaconnect.models.entities.module.map.MapPoint
import imagina.imaginaconnect.models.entities.module.map.Marker
import imagina.imaginaconnect.models.entities.module.map.Polygon
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter

class MapPointAdapterV3(
    private val onActionPerformed: (MapPointAction) -> Unit
) : MultipleHeaderAdapter<UIMapPoint<*>, MapPointAdapterV3.MapPointViewHolder>() {

    /**
     * Each card reports one of these two actions, and both carry the bound point so the receiver
     * knows which card was tapped.
     */
    sealed class MapPointAction {
        data class MapPointSelectedAction(val point: UIMapPoint<*>): MapPointAction()
        data class MapPointItineraryAction(val point: UIMapPoint<*>): MapPointAction()
    }

    /**
     * Applied to every item on each bind. MATCH_PARENT is the default, and the snap helper's
     * scroll arithmetic reads this value as a pixel width.
     */
    var itemWidth: Int = ViewGroup.LayoutParams.MATCH_PARENT
    /**
     * Outer margin, used only before the first item and after the last one.
     */
    var startEndMargin: Int = 0
    /**
     * Split in half on each side of an inner item, so neighbours end up a full defaultMargin
     * apart. For example, 16 gives 8 + 8.
     */
    var defaultMargin: Int = 0

    // EVENEMENTS ---------------------------------------------------------------------------------

    // manage select action and bind view
    class MapPointViewHolder(
        private val binding: ItemMapPointBinding,
        private val onActionPerformed: (MapPointAction) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {
        // bind view holder
        fun bind(
            point: UIMapPoint<*>,
        ) {
            // select point
            binding.root.setOnClickListener {
                // The listener is set again on every bind, so a recycled holder reports the point
                // it now shows and not an earlier one.
                onActionPerformed(
                    MapPointAction.MapPointSelectedAction(
                        point = point
                    )
                )
            }

            // request itinerary to point
            binding.fragmentMapPointContainerDistance.setOnClickListener {
                onActionPerformed(
                    MapPointAction.MapPointItineraryAction(
                        point = point
                    )
                )
            }

            // load point
            binding.point = point.point

            // calcul distance
            val distance = getDistance(context = itemView.context, point = point.point)
            // The distance is computed again on every bind, so it reflects the location at bind
            // time.
            binding.fragmentMapPointDistance.text = Tools.convertDistanceToString(itemView.context, distance)
            // A zero distance, such as a point at the current location, hides the distance text.
            binding.fragmentMapPointDistance.setVisibility(distance > 0)
            // The badge background is rebuilt as a rounded shape in code, with a 40f corner value.
            Tools.roundBackgroundCorner(
                binding.fragmentMapPointContainerDistance,
                ResourcesCompat.getColor(itemView.resources, R.color.colorBlueMedium, null),
                40f
            )

            // update bindings
            binding.executePendingBindings()
        }

        /**
         * Holds only stateless helpers, so the distance logic needs no holder instance.
         */
        companion object {
            // calculate distance between current location and point
            @JvmStatic
            private fun getDistance(context: Context, point: MapPoint): Float {
                // When the context is not a MainActivity, or it has no location yet, a fixed
                // coordinate is used. A distance is therefore always produced.
                val location = (context as? MainActivity)?.location ?: Location("default").apply {
                    latitude = 48.853410
                    longitude = 2.348800
                }
                val pointLocation = getPointLocation(point)
                return location.distanceTo(pointLocation)
            }

            // get point location
            private fun getPointLocation(point: MapPoint): Location {
                // The point id is only the provider label of the Location. Only latitude and
                // longitude affect distanceTo.
                val location = Location(point.id.toString())
                when (point) {
                    is Marker -> {
                        location.latitude = point.latitude
                        location.longitude = point.longitude
                    }
                    else -> {
                        // A polygon's position is the mean of its vertices, not a true area
                        // centroid.
                        getAveragePolygonCoordinate(polygon = point as Polygon).run {
                            location.latitude = latitude()
                            location.longitude = longitude()
                        }
                    }
                }
                return location
            }

            // calculate point average coordinates to get polygon central location
            private fun getAveragePolygonCoordinate(polygon: Polygon): Point {
                var totalLatitude = 0.0
                var totalLongitude = 0.0
                // Each pair is stored longitude first. For example, (2.0, 48.0) and (4.0, 50.0)
                // average to longitude 3.0 and latitude 49.0.
                polygon.polygonCoordinates.forEach { pair ->
                    totalLatitude += pair.second
                    totalLongitude += pair.first
                }
                // The guard skips division for an empty vertex list, so the result stays at (0.0,
                // 0.0) and is not NaN.
                if (polygon.polygonCoordinates.isNotEmpty()) {
                    totalLatitude /= polygon.polygonCoordinates.size
                    totalLongitude /= polygon.polygonCoordinates.size
                }
                return Point.fromLngLat(totalLongitude, totalLatitude)
            }
        }
    }

    // HELPERS ------------------------------------------------------------------------------------

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): MapPointViewHolder =
        MapPointViewHolder(
            binding = ItemMapPointBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            ),
            onActionPerformed = onActionPerformed
        )

    /**
     * Layout params are set before bind, and on every bind, because recycled views keep the values
     * from their previous position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // set size and margin
        (holder.itemView.layoutParams as RecyclerView.LayoutParams).run {
            this.width = itemWidth
            this.marginStart = if (position == 0) startEndMargin else (defaultMargin / 2)
            // With a single item, both sides get startEndMargin.
            this.marginEnd = if (position == itemCount - 1) startEndMargin else (defaultMargin / 2)
        }

        // bind data
        if (holder is MapPointViewHolder)
            holder.bind(point = getItem(position))
    }
}
