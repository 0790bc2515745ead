package imagina.imaginaconnect.ressources.utils.beacon_detection;

import imagina.imaginaconnect.models.entities.ImaginaBeacon;

/**
 * Receives the ImaginaBeacon for each detection.
 */
public interface OnBeaconDetectedListener {
    /**
     * Called when a beacon is detected
     *
     * @param imaginaBeaconSend : ImaginaBeacon detected
     */
    void onBeaconDetected(ImaginaBeacon imaginaBeaconSend);
}
