/*
 * Stand-in (stubs/) for the device's geocoder service, as a Robolectric shadow of
 * android.location.Geocoder registered in robolectric.properties. It answers from gazetteer.csv
 * (city, country as DataStorePrayer spells it, latitude, longitude): reverse lookups give the
 * nearest city, forward lookups the cities whose name contains the query.
 */
package stub;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocoderShadow {
    private static List<Address> cities;

    @Implementation
    protected static boolean isPresent() {
        // Fixed true in this stub, while the platform Geocoder reports whether a geocoding backend
        // is present.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        Address nearest = null;
        double best = Double.MAX_VALUE;
        for (Address city : cities()) {
            double dLat = city.getLatitude() - latitude;
            double dLng = (city.getLongitude() - longitude) * Math.cos(Math.toRadians(latitude));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < best) {
                best = distance;
                nearest = city;
            }
        }
        List<Address> result = new ArrayList<>();
        // At most one address, the nearest, is returned whatever maxResults is above zero, unlike
        // the platform Geocoder, which may return up to maxResults.
        if (nearest != null && maxResults > 0) {
            result.add(nearest);
        }
        return result;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
        List<Address> result = new ArrayList<>();
        String query = name.trim().toLowerCase(Locale.US);
        for (Address city : cities()) {
            if (result.size() < maxResults && !query.isEmpty()
                    && city.getLocality().toLowerCase(Locale.US).contains(query)) {
                result.add(city);
            }
        }
        return result;
    }

    private static synchronized List<Address> cities() throws IOException {
        if (cities == null) {
            List<Address> list = new ArrayList<>();
            for (String line : Files.readAllLines(Paths.get("stubs/device/gazetteer.csv"), StandardCharsets.UTF_8)) {
                String[] field = line.split(",");
                Address address = new Address(Locale.US);
                address.setLocality(field[0]);
                address.setCountryName(field[1]);
                address.setLatitude(Double.parseDouble(field[2]));
                address.setLongitude(Double.parseDouble(field[3]));
                list.add(address);
            }
            cities = list;
        }
        return cities;
    }
}
