/*
 * Holds the settings that steer interest point sorting and beacon detection, fixed at construction
 * and read through getters. Builder collects values with chainable setters, starting from
 * defaults, and build() hands them to the constructor in one call. The sort helper reads the
 * detection flag, the sort type and the radius to choose and run a sort.
 */
package imagina.imaginaconnect.ressources.utils.beacon_detection;

import imagina.imaginaconnect.models.entities.ImaginaBeacon;

import java.util.ArrayList;
import java.util.List;

public class Configurations {
    /**
     * Used by the sort helper only when beacon detection is off or no closest beacon is given;
     * with UNKNOWN the helper returns an empty list.
     */
    private final SortType interestSortingType;
    /**
     * When true and a closest beacon is given, BEACON sorting overrides the configured sort type.
     */
    private final boolean beaconDetection;
    private final int countBeaconsSaved;
    private final int countBeaconsMinimum;
    /**
     * Distance limit in metres for the first anchor candidate in geolocation sorting; later
     * candidates only need to be strictly closer. A point without coordinates gets -2, so it can
     * pass this limit even at the default 0.
     */
    private final int radius;
    /**
     * Stored as the caller's reference, so later changes to that list show through
     * getImaginaBeacons.
     */
    private final List<ImaginaBeacon> imaginaBeacons;
    private final boolean restartBluetooth;

    public Configurations(SortType interestSortingType, boolean beaconDetection, int countBeaconsSaved, int countBeaconsMinimum, int radius, List<ImaginaBeacon> imaginaBeacons, boolean restartBluetooth) {
        this.interestSortingType = interestSortingType;
        this.beaconDetection = beaconDetection;
        this.countBeaconsSaved = countBeaconsSaved;
        this.countBeaconsMinimum = countBeaconsMinimum;
        this.radius = radius;
        this.imaginaBeacons = imaginaBeacons;
        this.restartBluetooth = restartBluetooth;
    }

    boolean isBeaconDetection() {
        return beaconDetection;
    }

    int getCountBeaconsSaved() {
        return countBeaconsSaved;
    }

    int getCountBeaconsMinimum() {
        return countBeaconsMinimum;
    }

    SortType getInterestSortingType() {
        return interestSortingType;
    }

    public int getRadius() {
        return radius;
    }

    public List<ImaginaBeacon> getImaginaBeacons() {
        return imaginaBeacons;
    }

    public boolean isRestartBluetooth() {
        return restartBluetooth;
    }

    public static class Builder {
        /**
         * These defaults apply when a setter is never called: UNKNOWN sort, detection off, zero
         * counts and radius, and an empty beacon list.
         */
        private SortType sortType = SortType.UNKNOWN;
        private boolean beaconDetection = false;
        private int countBeaconsSaved = 0;
        private int countBeaconsMinimum = 0;
        private int radius = 0;
        private List<ImaginaBeacon> imaginaBeacons = new ArrayList<>();
        private boolean restartBluetooth = false;

        public Builder setSortType(SortType sortType) {
            this.sortType = sortType;
            return this;
        }

        public Builder setBeaconDetection(boolean beaconDetection) {
            this.beaconDetection = beaconDetection;
            return this;
        }

        public Builder setCountBeaconsSaved(int countBeaconsSaved) {
            this.countBeaconsSaved = countBeaconsSaved;
            return this;
        }

        public Builder setCountBeaconsMinimum(int countBeaconsMinimum) {
            this.countBeaconsMinimum = countBeaconsMinimum;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        /**
         * Passing null replaces the default empty list with null.
         */
        public Builder setImaginaBeacons(List<ImaginaBeacon> imaginaBeacons) {
            this.imaginaBeacons = imaginaBeacons;
            return this;
        }

        public Builder setRestartBluetooth(boolean restartBluetooth) {
            this.restartBluetooth = restartBluetooth;
            return this;
        }

        /**
         * Each call makes a new Configurations, and every instance built from this builder shares
         * the same beacon list reference.
         */
        public Configurations build() {
            return new Configurations(sortType, beaconDetection, countBeaconsSaved, countBeaconsMinimum, radius, imaginaBeacons, restartBluetooth);
        }
    }
}
