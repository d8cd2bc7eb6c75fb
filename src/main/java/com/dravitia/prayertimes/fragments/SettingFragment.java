/*
 * Settings screen that shows the saved prayer-time options and writes each change back to stored
 * values through Global. On creation it reads the stored location mode, daylight-saving choice,
 * fiqah and calculation method and checks the matching radio buttons before attaching the group
 * listeners, so restoring the screen does not re-save or reschedule anything. A location comes
 * from one of two paths: the device position arrives in onLocationReady after an automatic
 * request, or a place picked in the Places autocomplete screen arrives in onActivityResult. Both
 * paths store coordinates and the city, then choose fiqah and calculation method by country. The
 * picked-place path then queries the Google time zone service for the offset and daylight hours.
 */
package com.dravitia.prayertimes.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.Gson;
import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.activities.MainActivity;
import com.dravitia.prayertimes.interfaces.IResponse;
import com.dravitia.prayertimes.models.TimeZoneGoogleApi;
import com.dravitia.prayertimes.utils.DataStorePrayer;
import com.dravitia.prayertimes.utils.Global;
import com.dravitia.prayertimes.utils.NamazTimeLibrary;
import com.dravitia.prayertimes.utils.PrayerTimeConstant;
import com.dravitia.prayertimes.webservices.PostRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pugman.com.simplelocationgetter.SimpleLocationGetter;

public class SettingFragment extends Fragment implements SimpleLocationGetter.OnLocationGetListener {
    Activity activity;
    /**
     * Progress dialog shown while the time zone request runs; both response callbacks in
     * webCallGetTimeZone cancel it.
     */
    ProgressDialog pd;
    /**
     * Location source; it reports back through onLocationReady or onError, which this fragment
     * implements.
     */
    SimpleLocationGetter getter;
    EditText etAutomaticLocation;
    RadioButton rbAutomaticPrayerTimeConv;
    RadioButton rbManualPrayerTimeConv;
    RadioButton rbOffHour;
    RadioButton rbAddHour;
    RadioButton rbMinusHour;
    RadioGroup rgCalMethod;
    RadioGroup rgLocation;
    RadioGroup rgFiqah;
    RadioGroup rgDST;
    /**
     * Coordinates of the place last picked in the autocomplete screen; onActivityResult sets them
     * and webCallGetTimeZone reads them, so they must be assigned before that call.
     */
    double lat, lng;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_setting, container, false);
        activity = getActivity();
        MainActivity.TAG = "S";
        // Places is set up only once per process; a recreated view finds it already initialized
        // and skips the call.
        if (!Places.isInitialized()) {
            Places.initialize(activity, getString(R.string.api_key), Locale.US);
        }
        Places.createClient(activity);
        setReferenceControls(view);
        return view;
    }

    private void setReferenceControls(View view) {
        // The dialog and location getter are created per view, so a recreated view replaces the
        // earlier instances.
        pd = Global.getProgessDialog(activity, getString(R.string.loading));
        getter = new SimpleLocationGetter(activity, this);
        etAutomaticLocation = view.findViewById(R.id.etAutomaticLocation);
        rbManualPrayerTimeConv = view.findViewById(R.id.rbManualPrayerTimeConv);
        rbAutomaticPrayerTimeConv = view.findViewById(R.id.rbAutomaticPrayerTimeConv);
        rgCalMethod = view.findViewById(R.id.rgCalMethod);
        rgLocation = view.findViewById(R.id.rgLocation);
        rgFiqah = view.findViewById(R.id.rgAsrMethod);
        rgDST = view.findViewById(R.id.rgtvDayLight);
        rbOffHour = view.findViewById(R.id.rbOffHour);
        rbAddHour = view.findViewById(R.id.rbAddHour);
        rbMinusHour = view.findViewById(R.id.rbMinusHour);


        // This listener and the next are mirror images, so the calculation method group is shown
        // only while manual conversion is checked, whichever button changes.
        rbManualPrayerTimeConv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rgCalMethod.setVisibility(View.VISIBLE);
                } else {
                    rgCalMethod.setVisibility(View.GONE);
                }
            }
        });

        rbAutomaticPrayerTimeConv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rgCalMethod.setVisibility(View.GONE);
                } else {
                    rgCalMethod.setVisibility(View.VISIBLE);
                }
            }
        });
        RelativeLayout rlAdhanNotification = view.findViewById(R.id.rlAdhanNotification);
        rlAdhanNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click can arrive after the fragment is detached, when getActivity returns
                // null; the switch is skipped then.
                if (getActivity() != null) {
                    SettingAdhanFragment fragment = new SettingAdhanFragment();
                    Bundle bundle = new Bundle();
                    Global.moveFromOneFragmentToAnother(getActivity(), fragment, bundle);
                }
            }
        });
        // Index of the checked child in the location group; the location listener below writes it
        // with the same indexing, and the automatic path writes 0. Only 0 leaves the three
        // daylight-saving buttons enabled.
        int location = Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_LOCATION_POSITION));

        if (location == 0) {
            rbOffHour.setEnabled(true);
            rbAddHour.setEnabled(true);
            rbMinusHour.setEnabled(true);
        } else {
            rbOffHour.setEnabled(false);
            rbAddHour.setEnabled(false);
            rbMinusHour.setEnabled(false);
        }

        ((RadioButton) (rgLocation.getChildAt(location))).setChecked(true);

   /*Day light*/
        int dayLight = Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_DAY_LIGHT));
        // A stored -1 maps to the third daylight-saving button; the group's listener turns any
        // index above 1 back into -1, so picking the third button stores -1 and the next load
        // checks index 2 again.
        if (dayLight == -1) dayLight = 2;
        ((RadioButton) (rgDST.getChildAt(dayLight))).setChecked(true);


        int fiqah = Global.getStoredIntegerValue(activity, getString(R.string.KEY_FIQAH));
        ((RadioButton) (rgFiqah.getChildAt(fiqah))).setChecked(true);

        int calcMethod = Global.getStoredIntegerValue(activity, getString(R.string.KEY_CALC_METHOD));
        ((RadioButton) (rgCalMethod.getChildAt(calcMethod))).setChecked(true);
        // The field shows the stored city name, whichever location path last wrote it.
        etAutomaticLocation.setText(Global.getStoredStringValue(activity, activity.getString(R.string.KEY_CITY)));
        // Each group listener saves the child index of the checked button, so the order of buttons
        // in the layout defines the stored values.
        rgLocation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // findViewById with the checked id gives the button, and indexOfChild turns it
                // into its position, e.g. the second button gives 1.
                int selectedLocation = radioGroup.indexOfChild(radioGroup.findViewById(i));
                Global.storeIntegerValue(activity, activity.getString(R.string.KEY_LOCATION_POSITION), selectedLocation);
            }
        });
        rgCalMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int selectedCalcMethod = radioGroup.indexOfChild(radioGroup.findViewById(i));
                Global.storeIntegerValue(activity, activity.getString(R.string.KEY_CALC_METHOD), selectedCalcMethod);
                // A new calculation method changes the prayer times, so the alarms are scheduled
                // again from the stored settings.
                Global.setPrayerTimesAlarmNew(activity);
                Toast.makeText(activity, "Setting Saved", Toast.LENGTH_LONG).show();
            }
        });

        rgFiqah.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Same index scheme as the calculation method; the alarms are rescheduled because
                // the fiqah choice affects the times.
                int selectedFiqah = radioGroup.indexOfChild(radioGroup.findViewById(i));
                Global.storeIntegerValue(activity, activity.getString(R.string.KEY_FIQAH), selectedFiqah);
                Global.setPrayerTimesAlarmNew(activity);
                Toast.makeText(activity, "Setting Saved", Toast.LENGTH_LONG).show();
            }
        });

        rgDST.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int selectedDayLight = radioGroup.indexOfChild(radioGroup.findViewById(i));
                // Indices 0 and 1 are stored as they are; any later button is stored as -1, which
                // the loading code above maps back to index 2.
                if (selectedDayLight > 1) selectedDayLight = -1;

                Global.storeIntegerValue(activity, activity.getString(R.string.KEY_DAY_LIGHT), selectedDayLight);
                Toast.makeText(activity, "Setting Saved", Toast.LENGTH_LONG).show();
            }

        });

        RadioButton rbAutomatic = view.findViewById(R.id.rbAutomatic);
        // Selecting automatic mode needs location services on; otherwise only a toast appears and
        // nothing is stored or requested.
        rbAutomatic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (Global.isLocationEnabled(activity)) {
                        rbOffHour.setEnabled(true);
                        rbAddHour.setEnabled(true);
                        rbOffHour.setChecked(true);
                        rbMinusHour.setEnabled(true);

                        // Checking automatic conversion also fires that button's listener, which
                        // hides the calculation method group.
                        rbAutomaticPrayerTimeConv.setChecked(true);
                        Global.storeIntegerValue(activity, getString(R.string.KEY_LOCATION_POSITION), 0);
                        // The result arrives asynchronously in onLocationReady.
                        getter.getLastLocation();
                    } else {
                        Toast.makeText(activity, "Please turn on location", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        RadioButton rbManual = view.findViewById(R.id.rbManual);
        rbManual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    try {
                        // Only the name and coordinates are requested, and those are the only
                        // fields onActivityResult reads from the place.
                        List<Place.Field> placeFields = Arrays.asList(Place.Field.NAME,
                                Place.Field.LAT_LNG);
                        if (getActivity() != null) {
                            Intent autoComplete = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, placeFields).build(getActivity());
                            // Request code 92 is the value onActivityResult checks to recognise
                            // the autocomplete result.
                            startActivityForResult(autoComplete, 92);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onLocationReady(Location location) {
        try {
            // The callback can arrive after the activity has started finishing or with no fix;
            // then nothing is stored. Any exception inside ends the update silently, keeping
            // whatever keys were already written.
            if (activity != null && !activity.isFinishing() && location != null) {
                NamazTimeLibrary library = new NamazTimeLibrary();
                // The same coordinates go under both the prayer keys and the qibla keys, so both
                // features follow the automatic location.
                Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_LATITUDE), String.valueOf(location.getLatitude()));
                Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_LONGITUDE), String.valueOf(location.getLongitude()));
                Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_TIMEZONE), String.valueOf(library.getTimeZone1()));
                Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_QIBLA_LATITUDE), String.valueOf(location.getLatitude()));
                Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_QIBLA_LONGITUDE), String.valueOf(location.getLongitude()));
                // The looked-up city name is both shown and stored under the city and qibla city
                // keys.
                String addr = Global.getCityName(location.getLatitude(), location.getLongitude(), activity);
                etAutomaticLocation.setText(addr);
                Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_CITY), addr);
                Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_QIBLA_CITY), addr);


                String country = Global.getCountryName(location.getLatitude(), location.getLongitude(), activity);


                // A country that cannot be resolved, or one with no stored data, falls back to the
                // Egyptian_General_Authority_Bis method and Shafi fiqah.
                if (country == null) {

                    Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_CALC_METHOD), PrayerTimeConstant.Egyptian_General_Authority_Bis);
                    Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_FIQAH), PrayerTimeConstant.Shafi);

                } else if (DataStorePrayer.getMaslakData(country).isEmpty()) {
                    Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_CALC_METHOD), PrayerTimeConstant.Egyptian_General_Authority_Bis);
                    Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_FIQAH), PrayerTimeConstant.Shafi);
                } else {

                    // maslak data is "fiqah@@@calcMethod"
                    int fiqah = Integer.parseInt(DataStorePrayer.getMaslakData(country).split("@@@")[0]);
                    // For example, "1@@@3" gives fiqah 1 and calcMethod 3; the string is fetched
                    // and split again for each part.
                    int calcMethod = Integer.parseInt(DataStorePrayer.getMaslakData(country).split("@@@")[1]);

                    Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_CALC_METHOD), calcMethod);
                    Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_FIQAH), fiqah);
                }
                // Reading the stored values back and checking those children fires the group
                // listeners when the selection changes; they store the same indices and reschedule
                // alarms again.
                int fiqah = Global.getStoredIntegerValue(activity, activity.getResources().getString(R.string.KEY_FIQAH));
                ((RadioButton) (rgFiqah.getChildAt(fiqah))).setChecked(true);

                int calcMethod = Global.getStoredIntegerValue(activity, activity.getResources().getString(R.string.KEY_CALC_METHOD));
                ((RadioButton) (rgCalMethod.getChildAt(calcMethod))).setChecked(true);

                // Alarms are rescheduled with the new coordinates even if the radio selection did
                // not change.
                Global.setPrayerTimesAlarmNew(activity);
                Toast.makeText(activity, "Setting Saved", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Location errors are ignored, with no message and no stored change.
     */
    @Override
    public void onError(String error) {

    }

    /**
     * Fetches the time zone for the fields lat and lng at the current time, then stores the
     * standard offset and daylight hours and reschedules alarms. The progress dialog stays up
     * until a response or an error arrives.
     */
    private void webCallGetTimeZone() {
        IResponse iRes = new IResponse() {
            @Override
            public void jsonResponse(JSONObject jsonObject) throws JSONException {
                try {
                    TimeZoneGoogleApi timeZone = new Gson().fromJson(jsonObject.toString(), TimeZoneGoogleApi.class);
                    // With no parsed object nothing is stored, but the dialog is still cancelled
                    // below.
                    if (timeZone != null) {
                        // The place's standard offset in hours; its summer time is stored on its own
                        // below as the DST hours.
                        double timeZoneOffset = timeZone.rawOffset / (double) 3600;
                        try {
                            // dstOffset in whole seconds divided by 3600 gives the daylight-saving
                            // button index, e.g. 3600 gives 1 and 1800 gives 0. An index with no
                            // child gives a null view, the call throws, and the catch stores 0 and
                            // checks the off button.
                            Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_DAY_LIGHT), timeZone.dstOffset / 3600);
                            ((RadioButton) rgDST.getChildAt(timeZone.dstOffset / 3600)).setChecked(true);
                        } catch (Exception e) {
                            Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_DAY_LIGHT), 0);
                            rbOffHour.setChecked(true);
                        }
                        Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_TIMEZONE), String.valueOf(timeZoneOffset));
                        Global.setPrayerTimesAlarmNew(activity);
                    }
                    try {
                        // The dialog is cancelled only while the activity is running; failures
                        // here are swallowed so the response handling finishes.
                        if (!activity.isFinishing() && pd != null)
                            pd.cancel();
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void errorResponse(int errorCode, String errorMessage) {
                try {
                    if (!activity.isFinishing() && pd != null) {
                        pd.cancel();
                    }
                } catch (Exception e) {

                }
            }
        };
        // Showing only when not already visible avoids a second show call if the request is
        // repeated while one is pending.
        if (pd != null && !pd.isShowing()) pd.show();
        // Whole seconds since the epoch, as the service expects; integer division drops the
        // milliseconds, e.g. 1234 ms becomes 1.
        Long timeStamp = System.currentTimeMillis() / 1000;
        PostRequest postRequest = new PostRequest(activity, iRes, "https://maps.googleapis.com/maps/api/timezone/json?location=" + lat + "," + lng + "&timestamp=" + timeStamp + "&key=YOUR_API_KEY", "[]");
        // The reply reaches iRes, through jsonResponse on success or errorResponse on failure.
        postRequest.postDataWithoutParameters1();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the autocomplete request started from the manual location button is handled; other
        // request codes are ignored.
        if (requestCode == 92) {
            try {
                // A cancelled picker leaves the stored location unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    try {
                        Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_LATITUDE), String.valueOf(place.getLatLng().latitude));
                        Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_LONGITUDE), String.valueOf(place.getLatLng().longitude));
                        Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_CITY), place.getName());
                        etAutomaticLocation.setText(place.getName());

                        // The fields are set before webCallGetTimeZone runs below, because that
                        // request builds its URL from them.
                        lat = (place.getLatLng().latitude);
                        lng = (place.getLatLng().longitude);

                        String country = Global.getCountryName(lat, lng, activity);
                        // Same country fallback as the automatic path: an unknown country or one
                        // with no data uses the Egyptian_General_Authority_Bis method and Shafi
                        // fiqah.
                        if (country == null) {
                            Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_CALC_METHOD), PrayerTimeConstant.Egyptian_General_Authority_Bis);
                            Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_FIQAH), PrayerTimeConstant.Shafi);
                        } else if (DataStorePrayer.getMaslakData(country).isEmpty()) {
                            Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_CALC_METHOD), PrayerTimeConstant.Egyptian_General_Authority_Bis);
                            Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_FIQAH), PrayerTimeConstant.Shafi);
                        } else {
                            int fiqah = Integer.parseInt(DataStorePrayer.getMaslakData(country).split("@@@")[0]);
                            int calcMethod = Integer.parseInt(DataStorePrayer.getMaslakData(country).split("@@@")[1]);
                            Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_CALC_METHOD), calcMethod);
                            Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_FIQAH), fiqah);
                        }

                        // Checking the stored children may fire the fiqah and method listeners,
                        // which save the same values and reschedule alarms.
                        int fiqah = Global.getStoredIntegerValue(activity, activity.getResources().getString(R.string.KEY_FIQAH));
                        ((RadioButton) (rgFiqah.getChildAt(fiqah))).setChecked(true);

                        int calcMethod = Global.getStoredIntegerValue(activity, activity.getResources().getString(R.string.KEY_CALC_METHOD));
                        ((RadioButton) (rgCalMethod.getChildAt(calcMethod))).setChecked(true);
                        Toast.makeText(activity, "Setting Saved", Toast.LENGTH_LONG).show();
                        // Unlike the automatic path, the time zone is not stored here but comes
                        // from the web response, which also sets the daylight-saving choice.
                        webCallGetTimeZone();
                    } catch (Exception e) {
                    }
                } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                    Autocomplete.getStatusFromIntent(data);
                }
            } catch (IllegalArgumentException e) {

            }
        }
    }

}
