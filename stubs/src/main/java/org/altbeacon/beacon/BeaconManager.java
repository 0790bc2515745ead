// Stand-in for the AltBeacon class BeaconManager. Bluetooth is a device that is not here: it ranges only the beacons
// it is handed (handBeacons), none by default. Each hand-over runs one ranging cycle: every ranged region gets the
// handed beacons it matches, and monitored regions report entering and leaving.
package org.altbeacon.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconManager {

    private static BeaconManager instance;

    private final List<BeaconParser> parsers = new CopyOnWriteArrayList<>();
    private final List<BeaconConsumer> consumers = new CopyOnWriteArrayList<>();
    private final Set<MonitorNotifier> monitorNotifiers = new LinkedHashSet<>();
    private final Set<RangeNotifier> rangeNotifiers = new LinkedHashSet<>();
    private final Set<Region> rangedRegions = new LinkedHashSet<>();
    private final Set<Region> monitoredRegions = new LinkedHashSet<>();
    private final Set<Region> regionsInside = new LinkedHashSet<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private BeaconManager() {
    }

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null) instance = new BeaconManager();
        return instance;
    }

    /**
     * Starts empty and is never read, so handed beacons reach regions whatever layouts are added;
     * AltBeacon's list holds its AltBeacon parser by default and decodes only advertisements
     * matching a listed layout.
     */
    public List<BeaconParser> getBeaconParsers() {
        return parsers;
    }

    public void bind(BeaconConsumer consumer) {
        if (consumers.contains(consumer)) return;
        consumers.add(consumer);
        main.post(() -> {
            if (consumers.contains(consumer)) consumer.onBeaconServiceConnect();
        });
    }

    public void unbind(BeaconConsumer consumer) {
        consumers.remove(consumer);
    }

    public synchronized void addMonitorNotifier(MonitorNotifier notifier) {
        monitorNotifiers.add(notifier);
    }

    public synchronized void addRangeNotifier(RangeNotifier notifier) {
        rangeNotifiers.add(notifier);
    }

    public synchronized void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        monitoredRegions.add(region);
    }

    public synchronized void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
        monitoredRegions.remove(region);
        regionsInside.remove(region);
    }

    /**
     * Never throws here, bound or not, whereas AltBeacon throws RemoteException while the manager
     * is not bound to its service.
     */
    public synchronized void startRangingBeaconsInRegion(Region region) throws RemoteException {
        rangedRegions.add(region);
    }

    public synchronized void stopRangingBeaconsInRegion(Region region) throws RemoteException {
        rangedRegions.remove(region);
    }

    /** The stand-in's input: the beacons in range now. Runs one ranging cycle on the calling thread. */
    public void handBeacons(Collection<Beacon> beacons) {
        List<Runnable> calls = new ArrayList<>();
        synchronized (this) {
            for (Region region : monitoredRegions) {
                boolean inside = matching(beacons, region).size() > 0;
                if (inside == regionsInside.contains(region)) continue;
                if (inside) regionsInside.add(region); else regionsInside.remove(region);
                for (MonitorNotifier notifier : monitorNotifiers) {
                    calls.add(() -> {
                        if (inside) notifier.didEnterRegion(region); else notifier.didExitRegion(region);
                        notifier.didDetermineStateForRegion(inside ? MonitorNotifier.INSIDE : MonitorNotifier.OUTSIDE, region);
                    });
                }
            }
            for (Region region : rangedRegions) {
                for (RangeNotifier notifier : rangeNotifiers) {
                    List<Beacon> seen = matching(beacons, region);
                    calls.add(() -> notifier.didRangeBeaconsInRegion(seen, region));
                }
            }
        }
        for (Runnable call : calls) call.run();
    }

    private static List<Beacon> matching(Collection<Beacon> beacons, Region region) {
        List<Beacon> seen = new ArrayList<>();
        for (Beacon beacon : beacons) if (region.matchesBeacon(beacon)) seen.add(beacon);
        return seen;
    }
}
