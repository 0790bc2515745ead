/*
 * Represents a beacon, built either from live measurements, from JSON, or through a test factory.
 * Fields not supplied by the chosen path keep their declared defaults: zero ids, a "0" position
 * and level 0. Equality and hashing use only id, so beacons with the same id match in collections
 * whatever their other readings.
 */
package imagina.imaginaconnect.models.entities;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ImaginaBeacon {
    public int iBeaconId;
    public double radius;
    public int rssi;
    public double distance;
    /**
     * These defaults apply to any field not supplied by the constructor or factory in use.
     */
    public int id = 0;
    public int major = 0;
    public int minor = 0;
    public String latitude = "0";
    public String longitude = "0";
    public double level = 0;

    private ImaginaBeacon(){}

    /**
     * Sets only the measured values; id stays 0, so equals treats any two beacons built this way
     * as the same.
     */
    public ImaginaBeacon(int iBeaconId, double radius, int rssi, double distance){
        this.iBeaconId = iBeaconId;
        this.radius = radius;
        this.rssi = rssi;
        this.distance = distance;
    }

    public ImaginaBeacon(JSONObject json){
        try {
            // getInt accepts numeric strings but throws on other text; the catch then leaves this
            // and all later fields at their defaults.
            if(!json.isNull("ibeacon_id")) this.iBeaconId = json.getInt("ibeacon_id");
            if(!json.isNull("radius")) this.radius = json.getDouble("radius");
            if(!json.isNull("rssi")) this.rssi = json.getInt("rssi");
            if(!json.isNull("distance")) this.distance = json.getDouble("distance");
            if(!json.isNull("id")) this.id = json.getInt("id");
            if(!json.isNull("major")) this.major = json.getInt("major");
            if(!json.isNull("minor")) this.minor = json.getInt("minor");
            if(!json.isNull("latitude")) this.latitude = json.getString("latitude");
            if(!json.isNull("longitude")) this.longitude = json.getString("longitude");
            if(!json.isNull("level")) this.level = json.getDouble("level");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigns id, not iBeaconId, and leaves level at 0; the int radius and distance are widened to
     * double, so 5 becomes 5.0.
     */
    public static ImaginaBeacon createTestBeacon(int beaconId, int radius, int rssi, int distance, int major, int minor, String latitude, String longitude){
        ImaginaBeacon beacon = new ImaginaBeacon();
        beacon.id = beaconId;
        beacon.radius = radius;
        beacon.rssi = rssi;
        beacon.distance = distance;
        beacon.major = major;
        beacon.minor = minor;
        beacon.latitude = latitude;
        beacon.longitude = longitude;
        return beacon;
    }

    @Override
    public String toString() {
        return "ImaginaBeacon{" +
                "iBeaconId=" + iBeaconId +
                ", radius=" + radius +
                ", rssi=" + rssi +
                ", distance=" + distance +
                ", id=" + id +
                ", major=" + major +
                ", minor=" + minor +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", level=" + level +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImaginaBeacon)) return false;
        ImaginaBeacon beacon = (ImaginaBeacon) o;
        // Compares only id; hashCode hashes the same field, keeping the two consistent for
        // hash-based collections.
        return id == beacon.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
