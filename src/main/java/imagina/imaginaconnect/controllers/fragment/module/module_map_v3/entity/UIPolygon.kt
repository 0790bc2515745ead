package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity

import com.mapbox.geojson.Feature

import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.PointManager
import imagina.imaginaconnect.models.entities.module.map.Polygon

/**
 * Polygon UI
 *
 * @param polygon Polygon
 * @param feature Feature
 * @param state State
 */
class UIPolygon constructor(
        polygon: Polygon,
        feature: Feature,
        state : PointManager.State = PointManager.State.VISIBLE)
    : UIMapPoint<Polygon>(polygon, feature, state)
