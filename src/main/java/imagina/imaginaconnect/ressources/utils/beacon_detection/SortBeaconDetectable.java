/*
 * Adds the distance, position, coordinate, id and zone values that the sort helper reads and
 * overwrites.
 */
package imagina.imaginaconnect.ressources.utils.beacon_detection;

public interface SortBeaconDetectable extends BeaconDetectable {

    int getDistance();

    void setDistance(int distance);

    int getPosition();

    String getLatitude();

    String getLongitude();

    int getId();

    double getZoneId();
}
