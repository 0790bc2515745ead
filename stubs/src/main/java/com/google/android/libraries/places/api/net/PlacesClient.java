// Stand-in for the Google Places SDK interface PlacesClient. The place search service is not here: the stand-in knows
// the few places listed below, suggests those whose address contains the typed text, and fetches them by id.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public interface PlacesClient {

    /** The places the stand-in knows, by place id. */
    Map<String, Place> PLACES = new TreeMap<>(Map.of(
            "place-1", new Place("Hall B, 1 Rue de Rivoli, 75001 Paris", new LatLng(48.8556, 2.3601)),
            "place-2", new Place("Main entrance, 1 Rue de Rivoli, 75001 Paris", new LatLng(48.8559, 2.3597)),
            "place-3", new Place("Gare de Lyon, Place Louis-Armand, 75012 Paris", new LatLng(48.8443, 2.3744))));

    default Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        List<AutocompletePrediction> found = new ArrayList<>();
        String query = request.getQuery().toLowerCase(Locale.ROOT).trim();
        PLACES.forEach((id, place) -> {
            if (!query.isEmpty() && place.getAddress().toLowerCase(Locale.ROOT).contains(query)) found.add(new AutocompletePrediction(id));
        });
        return Tasks.forResult(new FindAutocompletePredictionsResponse(found));
    }

    default Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        Place place = PLACES.get(request.getPlaceId());
        if (place == null) return Tasks.forException(new IllegalArgumentException("Unknown place id: " + request.getPlaceId()));
        return Tasks.forResult(new FetchPlaceResponse(place));
    }
}
