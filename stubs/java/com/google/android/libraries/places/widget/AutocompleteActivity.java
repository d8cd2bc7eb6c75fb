/* Stand-in (stubs/) for Google Places, which needs Google's servers: a place search over android.location.Geocoder. */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/** Finds places by name through the device's Geocoder; the row tapped is the result. */
public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;
    private LinearLayout results;
    private EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setHint("Search a place");
        Button search = new Button(this);
        search.setText("Search");
        search.setOnClickListener(v -> search(query.getText().toString()));
        results = new LinearLayout(this);
        results.setOrientation(LinearLayout.VERTICAL);
        root.addView(query);
        root.addView(search);
        root.addView(results);
        setContentView(root);
    }

    private void search(String name) {
        results.removeAllViews();
        List<Address> found;
        try {
            // Answers come from the device Geocoder, at most five, not from Google's place
            // predictions.
            found = new Geocoder(this, Locale.US).getFromLocationName(name, 5);
        } catch (IOException e) {
            setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS, e.getMessage()));
            finish();
            return;
        }
        for (Address address : found) {
            TextView row = new TextView(this);
            row.setText(address.getLocality() + ", " + address.getCountryName());
            row.setPadding(16, 24, 16, 24);
            row.setOnClickListener(v -> pick(address));
            results.addView(row);
        }
    }

    /**
     * The result carries only the name and coordinates as extras, which
     * Autocomplete.getPlaceFromIntent reads back, not a full Place.
     */
    private void pick(Address address) {
        Intent data = new Intent()
                .putExtra(Autocomplete.EXTRA_NAME, address.getLocality())
                .putExtra(Autocomplete.EXTRA_LAT, address.getLatitude())
                .putExtra(Autocomplete.EXTRA_LNG, address.getLongitude());
        setResult(RESULT_OK, data);
        finish();
    }
}
