/* Stand-in (stubs/) for the SimpleLocationGetter library, which no registry serves: the device's last known location. */
package pugman.com.simplelocationgetter;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;

import com.google.android.gms.location.LocationServices;

/**
 * Hands the fused provider's last known location to the listener once, or an error string when
 * neither location permission is granted or no fix is cached.
 */
public class SimpleLocationGetter {
    public interface OnLocationGetListener {
        void onLocationReady(Location location);

        void onError(String message);
    }

    private final Activity activity;
    private final OnLocationGetListener listener;

    public SimpleLocationGetter(Activity activity, OnLocationGetListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void getLastLocation() {
        if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.onError("Location permission is not granted");
            return;
        }
        LocationServices.getFusedLocationProviderClient(activity).getLastLocation()
                .addOnSuccessListener(activity, location -> {
                    if (location == null) {
                        listener.onError("No location found, please turn on location");
                    } else {
                        listener.onLocationReady(location);
                    }
                });
    }
}
