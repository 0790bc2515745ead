// Stand-in for the AltBeacon class BeaconParser: keeps the layout it is given; with no radio here nothing is parsed.
package org.altbeacon.beacon;

public class BeaconParser {

    private String layout;

    public BeaconParser setBeaconLayout(String beaconLayout) {
        layout = beaconLayout;
        return this;
    }

    @Override
    public String toString() {
        return "BeaconParser " + layout;
    }
}
