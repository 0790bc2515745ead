// Stand-in for the AltBeacon class Beacon: a beacon as ranged (ids, signal, distance estimated from the signal and
// the calibrated power at 1 m, data fields). Beacons are made with Beacon.Builder and handed to the BeaconManager.
package org.altbeacon.beacon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Beacon {

    private Identifier id1;
    private Identifier id2;
    private Identifier id3;
    private int rssi;
    private int txPower;
    private String bluetoothName;
    private List<Long> dataFields = Collections.emptyList();

    public Identifier getId1() { return id1; }
    public Identifier getId2() { return id2; }
    public Identifier getId3() { return id3; }
    public int getRssi() { return rssi; }
    public String getBluetoothName() { return bluetoothName; }
    public List<Long> getDataFields() { return dataFields; }

    /** Metres, from the log-distance path loss model; -1 when no calibrated power is known. */
    public double getDistance() {
        return txPower == 0 ? -1 : Math.pow(10d, (txPower - rssi) / 20d);
    }

    @Override
    public String toString() {
        return "id1: " + id1 + " id2: " + id2 + " id3: " + id3;
    }

    public static class Builder {

        private final Beacon beacon = new Beacon();

        public Builder setId1(String id) { beacon.id1 = Identifier.parse(id); return this; }
        public Builder setId2(String id) { beacon.id2 = Identifier.parse(id); return this; }
        public Builder setId3(String id) { beacon.id3 = Identifier.parse(id); return this; }
        public Builder setRssi(int rssi) { beacon.rssi = rssi; return this; }
        public Builder setTxPower(int txPower) { beacon.txPower = txPower; return this; }
        public Builder setBluetoothName(String name) { beacon.bluetoothName = name; return this; }
        public Builder setDataFields(List<Long> fields) { beacon.dataFields = new ArrayList<>(fields); return this; }

        public Beacon build() {
            return beacon;
        }
    }
}
