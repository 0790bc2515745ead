// Stand-in for the AltBeacon interface BeaconConsumer: told when the beacon service is ready.
package org.altbeacon.beacon;

import android.content.Context;

public interface BeaconConsumer {
    void onBeaconServiceConnect();

    Context getApplicationContext();
}
