/*
 * Adapts Android LocationListener callbacks to a GPSLocationListener. Locations and status changes
 * pass straight through. Enable and disable events are reduced to 1 or 0, and only for the GPS
 * provider.
 */
package unity;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Forwards the location manager's callbacks to a GPSLocationListener; a null location is not
 * passed on.
 */
public class GPSLocation implements LocationListener {
    private final GPSLocationListener mListener;

    public GPSLocation(GPSLocationListener listener) {
        mListener = listener;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null listener turns every callback into a no-op, and a null fix is dropped so the
        // listener never receives one.
        if (location != null && mListener != null) {
            mListener.UpdateLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (mListener != null) {
            mListener.UpdateStatus(provider, status, extras);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Events for other providers, such as the network provider, are ignored here.
        if (mListener != null && LocationManager.GPS_PROVIDER.equals(provider)) {
            mListener.UpdateGPSProviderStatus(1);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (mListener != null && LocationManager.GPS_PROVIDER.equals(provider)) {
            mListener.UpdateGPSProviderStatus(0);
        }
    }
}
