package unity;

import android.location.Location;
import android.os.Bundle;

/**
 * Told location changes and provider state.
 */
public interface GPSLocationListener {
    void UpdateLocation(Location location);

    void UpdateStatus(String provider, int status, Bundle extras);

    /**
     * 1 when the GPS provider turns on, 0 when it turns off.
     */
    void UpdateGPSProviderStatus(int gpsStatus);
}
