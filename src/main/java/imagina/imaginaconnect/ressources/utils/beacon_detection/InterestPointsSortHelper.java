package imagina.imaginaconnect.ressources.utils.beacon_detection;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.models.entities.ImaginaBeacon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.altbeacon.beacon.Beacon;

/**
 * Orders interest points in place by geolocation, by position or by nearest beacon, depending on
 * the configuration. It records the last sort type applied.
 */
public class InterestPointsSortHelper {

    private static final String TAG = "IPSortHelper";
    private static final int ERROR_DISTANCE = -2;
    /**
     * This stays UNKNOWN until one of the sort branches runs; the default case in sort() leaves it
     * unchanged.
     */
    private SortType currentSortType = SortType.UNKNOWN;
    private Configurations configurations;
    private Activity activity;

    public InterestPointsSortHelper(Activity activity, Configurations configurations) {
        this.activity = activity;
        this.configurations = configurations;
    }

    public SortType getCurrentSortType() {
        return currentSortType;
    }

    /**
     * Beacon sorting wins whenever detection is enabled and a beacon is given, whatever type is
     * configured. A configured BEACON with a null beacon returns the input list unsorted.
     */
    public <T extends SortBeaconDetectable> List<T> sort(List<T> list, Beacon closestBeacon) {
        // Only an UNKNOWN type leaves this new empty list as the result, in place of the input.
        List<T> sortedPoints = new ArrayList<>();
        Log.w(TAG, "Sort: type: " + currentSortType.toString() + ", enable: " + configurations.isBeaconDetection() + ", near beacon: " + (closestBeacon != null));
        SortType typeToSort = (configurations.isBeaconDetection() && closestBeacon != null) ? SortType.BEACON : configurations.getInterestSortingType();
        switch (typeToSort) {
            case GEOLOCATION:
                sortedPoints = sortByGeolocalization(list);
                break;
            case POSITION:
                sortedPoints = sortByPosition(list);
                break;
            case BEACON:
                sortedPoints = sortByBeacon(list, closestBeacon);
                break;
            default:
                break;
        }

        return sortedPoints;
    }

    /**
     * Sort list by position
     *
     * @param interestPoints : List InterestPoint to sort
     * @param <T>            Must extends SortBeaconDetectable
     * @return sorted list
     */
    private <T extends SortBeaconDetectable> List<T> sortByPosition(List<T> interestPoints) {
        currentSortType = SortType.POSITION;
        // Ascending by position: both branches give the same result as Integer.compare. The
        // returned list is the input list.
        Collections.sort(interestPoints, (left, right) -> left.getPosition() < right.getPosition() ? -1 : Integer.compare(left.getPosition(), right.getPosition()));
        return interestPoints;
    }

    /**
     * Sort list by closest interest point from current position
     *
     * @param interestPoints : List InterestPoint to sort
     * @param <T>            Must extends SortBeaconDetectable
     * @return sorted list
     */
    private <T extends SortBeaconDetectable> List<T> sortByGeolocalization(List<T> interestPoints) {
        currentSortType = SortType.GEOLOCATION;
        // The activity must be a MainActivity, or this cast throws ClassCastException.
        MainActivity mainActivity = (MainActivity) activity;
        for (T pointT : interestPoints) {
            // Distance in metres, truncated to int. ERROR_DISTANCE (-2) sorts before every
            // real distance within the same zone.
            setDistanceTo(pointT, mainActivity.getLocation());
        }

        // The anchor is picked from the distances just refreshed above. The first point within
        // the radius becomes the candidate, and later points replace it only with a strictly
        // smaller distance.
        T smallestDistanceBetweenIP = null;
        for (T pointT : interestPoints) {
            //Search the shorter distance to the current position
            if ((smallestDistanceBetweenIP == null && pointT.getDistance() <= configurations.getRadius()) || (smallestDistanceBetweenIP != null && pointT.getDistance() < smallestDistanceBetweenIP.getDistance()))
                smallestDistanceBetweenIP = pointT;
        }

        if (smallestDistanceBetweenIP != null) {// if no closest point was found, the list is left unsorted
            T finalSmallestDistanceBetweenIP = smallestDistanceBetweenIP;
            // Anchor-zone points come first, ordered by distance. Other zones follow by their
            // zone-id gap to the anchor: with anchor zone 3 and zones 5, 1, 4, zone 4 (gap 1)
            // comes before 5 and 1 (gap 2 each, tied).
            Collections.sort(interestPoints, (leftTarget, rightTarget) -> {
                //If same id zone, sort by distance, less to most
                if (leftTarget.getZoneId() == finalSmallestDistanceBetweenIP.getZoneId() && rightTarget.getZoneId() == finalSmallestDistanceBetweenIP.getZoneId()) {
                    return Integer.compare(leftTarget.getDistance(), rightTarget.getDistance());
                    // else sort by difference between current IPSortable ID_zone and target IPSortable ID_zone
                } else
                    return leftTarget.getZoneId() == finalSmallestDistanceBetweenIP.getZoneId() ? -1 : rightTarget.getZoneId() == finalSmallestDistanceBetweenIP.getZoneId() ? 1 : Double.compare(Math.abs(leftTarget.getZoneId() - finalSmallestDistanceBetweenIP.getZoneId()), Math.abs(rightTarget.getZoneId() - finalSmallestDistanceBetweenIP.getZoneId()));
            });
        }
        return interestPoints;
    }

    /**
     * Sort list by nearest interest point from the detected beacon
     *
     * @param interestPoints : List InterestPoint to sort
     * @param <T>            Must extends SortBeaconDetectable
     * @param closestBeacon  closest beacon detected
     * @return sorted list
     */
    private <T extends SortBeaconDetectable> List<T> sortByBeacon(List<T> interestPoints, Beacon closestBeacon) {
        currentSortType = SortType.BEACON;
        // An empty list or a missing beacon returns the input unchanged, yet currentSortType is
        // already BEACON.
        if (interestPoints.isEmpty())
            return interestPoints;
        if (closestBeacon == null)
            return interestPoints;

        //Search the InterestPoint having the detected beacon
        T firstInternalPoint = null;
        Location coordinateNearBeacon = new Location("");
        // Beacons match on major (id2) and minor (id3). The last matching point in iteration order
        // wins. The reference coordinates come from the beacon, not the point; without them,
        // coordinateNearBeacon keeps its initial coordinates.
        for (T interestPoint : interestPoints) {
            for (ImaginaBeacon imaginaBeacon : interestPoint.getImaginaBeacons()) {
                if (imaginaBeacon.major == closestBeacon.getId2().toInt() && imaginaBeacon.minor == closestBeacon.getId3().toInt()) {
                    if (checkLatitudeAndLongitude(imaginaBeacon.latitude, imaginaBeacon.longitude)) {
                        coordinateNearBeacon.setLatitude(Double.parseDouble(imaginaBeacon.latitude));
                        coordinateNearBeacon.setLongitude(Double.parseDouble(imaginaBeacon.longitude));
                    } else
                        interestPoint.setDistance(ERROR_DISTANCE);
                    firstInternalPoint = interestPoint;
                }
            }
        }

        for (T interestPoint : interestPoints) {
            // The matched point gets -1 so it ranks nearest. Matching is by getId, so any point
            // sharing that id also gets -1.
            if (firstInternalPoint != null && interestPoint.getId() == firstInternalPoint.getId()) {
                interestPoint.setDistance(-1);
            } else {
                setDistanceTo(interestPoint, coordinateNearBeacon);
            }
        }
        //sort interest points according to usage of the same beacon as the first internal point, then by zone and distance
        if (firstInternalPoint != null)
            Collections.sort(interestPoints, new InternalSortByBeacon(firstInternalPoint, coordinateNearBeacon));
        return interestPoints;
    }

    /**
     * Only null or the exact string "0" counts as missing; "0.0" does not.
     */
    private static boolean latitudeIsNull(String latitude) {
        return latitude == null || latitude.equals("0");
    }

    private static boolean longitudeIsNull(String longitude) {
        return longitude == null || longitude.equals("0");
    }

    /**
     * Sets the point's distance in metres to the reference, or ERROR_DISTANCE when the point has
     * no coordinates.
     */
    private static void setDistanceTo(SortBeaconDetectable point, Location reference) {
        if (checkLatitudeAndLongitude(point.getLatitude(), point.getLongitude())) {
            Location pointCoordinate = new Location("");
            pointCoordinate.setLatitude(Double.parseDouble(point.getLatitude()));
            pointCoordinate.setLongitude(Double.parseDouble(point.getLongitude()));
            point.setDistance((int) pointCoordinate.distanceTo(reference));
        } else
            point.setDistance(ERROR_DISTANCE);
    }

    /**
     * True when both coordinates are present, neither being null nor "0".
     */
    private static boolean checkLatitudeAndLongitude(String latitude, String longitude) {
        return !latitudeIsNull(latitude) && !longitudeIsNull(longitude);
    }

    /**
     * Order: matched point first, then points sharing a beacon with it, then same-zone points by
     * distance to the beacon, then other zones by zone-id gap. Comparing writes distances onto the
     * points.
     */
    private static class InternalSortByBeacon implements Comparator<SortBeaconDetectable> {
        SortBeaconDetectable firstInternalPoint;
        Location coordinateNearBeacon;

        InternalSortByBeacon(SortBeaconDetectable firstInternalPoint, Location coordinateNearBeacon) {
            this.firstInternalPoint = firstInternalPoint;
            this.coordinateNearBeacon = coordinateNearBeacon;
        }

        public int compare(SortBeaconDetectable pointTLeft, SortBeaconDetectable pointTRight) {
            if (pointTLeft.getId() == firstInternalPoint.getId())
                return pointTRight.getId() == firstInternalPoint.getId() ? 0 : -1;
            if (pointTRight.getId() == firstInternalPoint.getId())
                return 1;
            // Points sharing a beacon with the matched point are marked -1 during the sort itself.
            if (hasSameBeacon(pointTLeft, firstInternalPoint)) {
                pointTLeft.setDistance(-1);
                if (hasSameBeacon(pointTRight, firstInternalPoint)) {
                    pointTRight.setDistance(-1);
                    return 0;
                }
                return -1;
            }
            if (hasSameBeacon(pointTRight, firstInternalPoint)) {
                pointTRight.setDistance(-1);
                return 1;
            }
            if (pointTLeft.getZoneId() == firstInternalPoint.getZoneId() && pointTRight.getZoneId() == firstInternalPoint.getZoneId()) {
                // Points without coordinates take ERROR_DISTANCE, as in sortByBeacon.
                // Recomputed on every comparison, overwriting the distances set in sortByBeacon.
                setDistanceTo(pointTLeft, coordinateNearBeacon);
                setDistanceTo(pointTRight, coordinateNearBeacon);

                return Integer.compare(pointTLeft.getDistance(), pointTRight.getDistance());
            } else
                return pointTLeft.getZoneId() == firstInternalPoint.getZoneId() ? -1 : pointTRight.getZoneId() == firstInternalPoint.getZoneId() ? 1 : Double.compare(Math.abs(pointTLeft.getZoneId() - firstInternalPoint.getZoneId()), Math.abs(pointTRight.getZoneId() - firstInternalPoint.getZoneId()));
        }

        /**
         * Return a boolean if we have same ImaginaBeacon between InterestPoints
         *
         * @param pointTLeft  left InterestPoint to compare
         * @param pointTRight right InterestPoint to compare
         * @param <T>         Must extends SortBeaconDetectable
         * @return true, if they have same ImaginaBeacon
         */
        <T extends SortBeaconDetectable> boolean hasSameBeacon(T pointTLeft, T pointTRight) {
            // True if any major/minor pair appears on both points. The break only leaves the inner
            // loop, which does not change the result.
            boolean hasSame = false;
            for (ImaginaBeacon imaginaBeaconRight : pointTRight.getImaginaBeacons()) {
                for (ImaginaBeacon imaginaBeaconLeft : pointTLeft.getImaginaBeacons()) {
                    //compare each beacon
                    if (imaginaBeaconLeft.major == imaginaBeaconRight.major && imaginaBeaconLeft.minor == imaginaBeaconRight.minor) {
                        hasSame = true;
                        break;
                    }
                }
            }
            return hasSame;
        }
    }

}
