package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity

import com.mapbox.geojson.Feature

import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.PointManager
import imagina.imaginaconnect.models.entities.module.map.MapPoint
import imagina.imaginaconnect.ressources.favorite.FavoriteItem

/**
 * UIMapPoint
 *
 * @param T : MapPoint
 * @property point T
 * @property feature Feature
 * @property state State
 * @property previousState State
 */
sealed class UIMapPoint <T: imagina.imaginaconnect.models.entities.module.map.MapPoint> constructor(
        val point: T,
        val feature: Feature,
        state : PointManager.State,
        previousState: PointManager.State = state
) : UIMapElement<MapPoint>(point, state, previousState), FavoriteItem by point
