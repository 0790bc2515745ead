/*
 * Turns AltBeacon ranging results into steady reports of which configured beacon is nearest.
 * startScanning monitors and ranges every declared region, optionally after toggling Bluetooth off
 * and on. Each ranging sorts beacons by distance, records the nearest configured one in a sliding
 * window, and reports a new nearest beacon only once it has won enough recent rangings. When no
 * configured beacon is seen, a null report follows a run of empty rangings, or comes at once if
 * Bluetooth is off.
 */
package imagina.imaginaconnect.ressources.utils.beacon_detection;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.util.Log;

import imagina.imaginaconnect.controllers.MainActivity;
import imagina.imaginaconnect.models.entities.ImaginaBeacon;
import imagina.imaginaconnect.models.entities.RegionBeacons;
import imagina.imaginaconnect.ressources.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;

public class BeaconTools implements MainActivity.LocationDelegate {
    private static final String TAG = "BeaconTools";

    private BeaconManager beaconManager;
    private Configurations configurations;

    private OnBeaconDetectedListener onBeaconDetectedListener;
    private Collection<Beacon> beaconDetected;

    /**
     * Sliding window of the nearest configured beacon from recent rangings, capped at
     * getCountBeaconsSaved entries by dropping the oldest.
     */
    private ArrayList<Beacon> listBeaconsSaved = new ArrayList<>();
    /**
     * Consecutive rangings without a configured beacon while Bluetooth was on; reset by any hit.
     */
    private int countNotBeaconDetected = 0;
    /**
     * Beacon currently accepted as nearest; a different one replaces it only after enough votes in
     * the window.
     */
    private Beacon previousBeacon;
    private boolean bluetoothEnabled = false;
    private boolean inProgress = false;
    private List<Beacon> beaconsBattery = new ArrayList<>();
    private Context context;

    public BeaconTools(Context context, Configurations configurations) {
        this.configurations = configurations;
        beaconManager = BeaconManager.getInstanceForApplication(context);
        this.context = context;
    }

    public BeaconTools(Context context, Configurations configurations, OnBeaconDetectedListener onBeaconDetectedListener) {
        this.configurations = configurations;
        this.onBeaconDetectedListener = onBeaconDetectedListener;
        this.beaconManager = BeaconManager.getInstanceForApplication(context);
        this.context = context;
        Log.w(TAG, "Declared regions -> " + Config.listRegions);
    }

    public void setOnBeaconDetectedListener(OnBeaconDetectedListener onBeaconDetectedListener) {
        this.onBeaconDetectedListener = onBeaconDetectedListener;
    }

    public void startScanning() {

        if (configurations.isRestartBluetooth()) {
            // This only starts the toggle and returns, so scanning below begins without waiting
            // for Bluetooth to come back.
            restartBluetooth();
        }

        for (RegionBeacons region : Config.listRegions) {
            // A Region with null identifiers matches every beacon; region.value serves only as its
            // unique id.
            Region r = new Region(region.value, null, null, null);
            try {
                beaconManager.startMonitoringBeaconsInRegion(r);
                beaconManager.startRangingBeaconsInRegion(r);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopScanning() {
        for (RegionBeacons region : Config.listRegions) {
            // Rebuilt with the same unique id and null identifiers as in startScanning.
            Region r = new Region(region.value, null, null, null);
            try {
                beaconManager.stopMonitoringBeaconsInRegion(r);
                beaconManager.stopRangingBeaconsInRegion(r);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static long getBeaconBattery(Beacon beacon) {
        // Takes the first extra data field truncated to a signed byte, e.g. 90 gives 90 and 300
        // gives 44; a beacon without data fields gives -1.
        return beacon.getDataFields() != null && beacon.getDataFields().size() > 0 ?
                beacon.getDataFields().get(0).byteValue() : -1;
    }

    @Override
    public void didRangeBeacon(Collection<Beacon> beacons, Region region) {
        if (configurations.isBeaconDetection()) {
            ArrayList<Beacon> arrayListBeacons = new ArrayList<>(beacons);
            // Ascending distance, so the first configured beacon getNearestBeacon finds in this
            // list is the closest one.
            Collections.sort(arrayListBeacons, (b1, b2) -> Double.compare(b1.getDistance(), b2.getDistance()));
            beaconDetected = arrayListBeacons;

            if (!arrayListBeacons.isEmpty() && hasNearBeacon(beacons, configurations.getImaginaBeacons())) {
                // With getCountBeaconsSaved 5, a sixth hit drops the oldest entry before
                // appending.
                if (listBeaconsSaved.size() == configurations.getCountBeaconsSaved()) {
                    listBeaconsSaved.remove(0);
                }

                listBeaconsSaved.add(getNearestBeacon(arrayListBeacons, configurations.getImaginaBeacons()));
            }

            // Runs even when nothing configured is in range, so the miss counter and the null
            // report can advance.
            updateInternalPoints(arrayListBeacons);
        }
    }

    private void updateInternalPoints(Collection<Beacon> beacons) {
        checkBluetooth();

        boolean detected = false;
        if (hasNearBeacon(beacons, configurations.getImaginaBeacons())) {
            countNotBeaconDetected = 0;

            Beacon nearestBeacon = getNearestBeacon(beacons, configurations.getImaginaBeacons());

            int count = 0;
            for (int i = 0; i < listBeaconsSaved.size(); i++) {
                Beacon beacon = listBeaconsSaved.get(i);
                // Votes are matched by major (id2) and minor (id3); the current hit was already
                // appended by didRangeBeacon, so it counts too.
                if (beacon.getId2().equals(nearestBeacon.getId2()) && beacon.getId3().equals(nearestBeacon.getId3())) {
                    count++;
                }
            }

            // E.g. window A,A,B,B,B with minimum 3 and nearest B gives count 3, so B is accepted.
            if (count >= configurations.getCountBeaconsMinimum()) {
                detected = true;
            }

            if (previousBeacon == null) {
                previousBeacon = nearestBeacon;
                detected = true;
            } else if (!nearestBeacon.getId2().equals(previousBeacon.getId2()) || !nearestBeacon.getId3().equals(previousBeacon.getId3())) {
                if (detected) {
                    previousBeacon = nearestBeacon;
                }
            } else {
                // Same beacon as before: reported again on each ranging whatever the vote count.
                detected = true;
            }
        } else {
            if (bluetoothEnabled) {
                countNotBeaconDetected++;
                // With getCountBeaconsSaved 5, fifteen consecutive empty rangings trigger one
                // report, then the counter restarts.
                if (countNotBeaconDetected >= (configurations.getCountBeaconsSaved() * 3)) {
                    countNotBeaconDetected = 0;
                    detected = true;
                }
            } else {
                detected = true;
            }
        }

        if (detected && onBeaconDetectedListener != null) {
            // With no configured beacon in range this passes null, which is how the no-beacon
            // reports reach the listener.
            onBeaconDetectedListener.onBeaconDetected(getImaginaBeacon(beacons, configurations.getImaginaBeacons()));
        }
    }

    private void checkBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            bluetoothEnabled = false;
        } else {
            bluetoothEnabled = bluetoothAdapter.isEnabled();
        }
    }

    /**
     * Returns the first beacon, in the given order, whose major and minor equal a configured pair;
     * it is the nearest only when the list is sorted by distance. Null for null inputs or no
     * match.
     */
    public static Beacon getNearestBeacon(Collection<Beacon> beacons, List<ImaginaBeacon> imaginaBeacons) {
        if (beacons != null && imaginaBeacons != null) {
            for (Beacon beacon : beacons) {
                for (ImaginaBeacon imaginaBeacon : imaginaBeacons) {
                    if (imaginaBeacon.major == beacon.getId2().toInt() && imaginaBeacon.minor == beacon.getId3().toInt()) {
                        return beacon;
                    }
                }
            }
        }

        return null;
    }

    private static boolean hasNearBeacon(Collection<Beacon> beacons, List<ImaginaBeacon> imaginaBeacons) {
        return getNearestBeacon(beacons, imaginaBeacons) != null;
    }

    private static ImaginaBeacon getImaginaBeacon(Collection<Beacon> beacons, List<ImaginaBeacon> imaginaBeacons) {
        for (Beacon beacon : beacons) {
            for (ImaginaBeacon imaginaBeacon : imaginaBeacons) {
                if (imaginaBeacon.major == beacon.getId2().toInt() && imaginaBeacon.minor == beacon.getId3().toInt()) {
                    return imaginaBeacon;
                }
            }
        }
        return null;
    }

    /**
     * An element is added once per matching entry in its own list, so one listing the same major
     * and minor twice appears twice; a null beacon yields an empty list.
     */
    public static <T extends BeaconDetectable> List<T> getElementsByBeacon(List<T> elementsWithBeacons, ImaginaBeacon beacon) {
        List<T> elements = new ArrayList<>();

        if (beacon != null) {
            for (T e : elementsWithBeacons) {
                for (ImaginaBeacon b : e.getImaginaBeacons()) {
                    if (b.major == beacon.major && b.minor == beacon.minor) {
                        elements.add(e);
                    }
                }
            }
        }
        return elements;
    }

    public Collection<Beacon> getBeaconsDetected() {
        return beaconDetected;
    }

    public Configurations getConfigurations() {
        return configurations;
    }

    private boolean disableBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.disable();
    }

    private boolean enableBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.enable();
    }

    private boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    private boolean isBluetoothSupported() {
        return context != null && context.getPackageManager() != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    private void restartBluetooth() {
        // Turns Bluetooth back on once it is off, then stops listening once it is on again
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null && intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        case BluetoothAdapter.STATE_OFF:
                            // If re-enabling is refused, STATE_ON never arrives, so the receiver
                            // is removed here instead.
                            if (!enableBluetooth()) {
                                context.unregisterReceiver(this);
                            }
                            break;
                        case BluetoothAdapter.STATE_ON:
                            context.unregisterReceiver(this);
                            break;
                    }
                }
            }
        };

        // Registering before disabling keeps the STATE_OFF broadcast from being missed; if
        // disable() is refused no state change comes, so the receiver is removed at once.
        if (isBluetoothEnabled() && isBluetoothSupported()) {
            context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            if (!disableBluetooth()) {
                context.unregisterReceiver(receiver);
            }
        }
    }
}
