package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity

import com.mapbox.geojson.Feature

import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.PointManager
import imagina.imaginaconnect.models.entities.module.map.Marker

/**
 * Marker's UI
 *
 * @param marker : Marker
 * @param feature : Feature
 * @param state : State
 * @param previousState : State
 * @property imageId String
 * @property selectedImageId String
 */
class UIMarker constructor(
        marker: Marker,
        feature: Feature,
        state : PointManager.State,
        previousState: PointManager.State = state,
        val imageId: String,
        val selectedImageId: String,
        val searchDisabledImageId: String,
) : UIMapPoint<Marker>(marker, feature, state, previousState)
