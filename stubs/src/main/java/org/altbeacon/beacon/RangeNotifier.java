// Stand-in for the AltBeacon interface RangeNotifier: the beacons seen in a ranged region.
package org.altbeacon.beacon;

import java.util.Collection;

public interface RangeNotifier {
    void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
