/*
 * Names the sort orders and maps them to and from lowercase strings. Both switches use the same
 * spellings, so each constant survives a round trip, UNKNOWN through the empty string.
 */
package imagina.imaginaconnect.ressources.utils.beacon_detection;

public enum SortType {
    GEOLOCATION,
    POSITION,
    BEACON,
    UNKNOWN;

    /**
     * Unmatched text gives UNKNOWN; a null argument throws when the switch runs.
     */
    public static SortType createFromString(String to) {
        switch (to) {
            case "geolocalization":
                return GEOLOCATION;
            case "beacon":
                return BEACON;
            case "position":
                return POSITION;
            default:
                return UNKNOWN;
        }
    }

    @Override
    public String toString() {
        switch (this) {
            case GEOLOCATION:
                return "geolocalization";
            case BEACON:
                return "beacon";
            case POSITION:
                return "position";
            default:
                return "";
        }
    }
}
