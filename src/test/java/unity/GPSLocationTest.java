/*
 * Checks under Robolectric that GPSLocation passes Android location callbacks on to its
 * GPSLocationListener. A null location is dropped, and a real one arrives with its latitude. A
 * status change arrives with its provider and code. Enabling or disabling the GPS provider arrives
 * as GPS status 1 or 0, and disabling the network provider arrives as nothing.
 */
package unity;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPSLocationTest {
    @Test
    public void forwardsChangesAndDropsANullLocation() {
        // Each listener callback appends one entry, so the final assertion checks which calls
        // arrived and in what order.
        final List<String> told = new ArrayList<>();
        GPSLocation location = new GPSLocation(new GPSLocationListener() {
            @Override
            public void UpdateLocation(Location l) {
                told.add("location " + l.getLatitude());
            }

            @Override
            public void UpdateStatus(String provider, int status, Bundle extras) {
                told.add("status " + provider + " " + status);
            }

            @Override
            public void UpdateGPSProviderStatus(int gpsStatus) {
                told.add("gps " + gpsStatus);
            }
        });
        // The cast makes the null call the single-Location overload; this call should add no
        // entry.
        location.onLocationChanged((Location) null);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.5);
        location.onLocationChanged(here);
        location.onStatusChanged(LocationManager.NETWORK_PROVIDER, 2, null);
        location.onProviderEnabled(LocationManager.GPS_PROVIDER);
        location.onProviderDisabled(LocationManager.GPS_PROVIDER);
        // This call should add no entry, since only GPS provider changes are expected through.
        location.onProviderDisabled(LocationManager.NETWORK_PROVIDER);

        // Six calls give four entries: the null location and the network disable are the two left
        // out.
        assertEquals(Arrays.asList("location 12.5", "status network 2", "gps 1", "gps 0"), told);
    }
}
