/*
 * Exposes an element's beacons so elements can be looked up by beacon.
 */
package imagina.imaginaconnect.ressources.utils.beacon_detection;

import imagina.imaginaconnect.models.entities.ImaginaBeacon;

import java.util.List;

public interface BeaconDetectable {
    List<ImaginaBeacon> getImaginaBeacons();
}
