package imagina.imaginaconnect.ressources;

import java.util.ArrayList;

import imagina.imaginaconnect.models.entities.RegionBeacons;

/**
 * State shared by the map and the beacon detection.
 */
public class Config {

    /** The beacon regions of the map last opened. */
    public static ArrayList<RegionBeacons> listRegions = new ArrayList<>();
}
