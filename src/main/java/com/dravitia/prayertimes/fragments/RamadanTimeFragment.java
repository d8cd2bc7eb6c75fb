/*
 * Shows today's Sehr and Iftar times, the Gregorian and Hijri dates, and a Fiqah Jafria variant of
 * the times. If no latitude is stored yet, it asks SimpleLocationGetter for the last location.
 * onLocationReady then stores the coordinates, time zone, city, fiqah and calculation method, plus
 * copies of the location for qibla, before filling the times and scheduling alarms the first time.
 * Otherwise the times are filled from the stored settings right away. Two bell icons toggle stored
 * Sehr and Iftar sound flags and reschedule the prayer alarms after every change.
 */
package com.dravitia.prayertimes.fragments;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.activities.MainActivity;
import com.dravitia.prayertimes.utils.DataStorePrayer;
import com.dravitia.prayertimes.utils.Global;
import com.dravitia.prayertimes.utils.HijriCalendar;
import com.dravitia.prayertimes.utils.NamazTimeLibrary;
import com.dravitia.prayertimes.utils.PrayerTimeConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import pugman.com.simplelocationgetter.SimpleLocationGetter;

public class RamadanTimeFragment extends Fragment implements SimpleLocationGetter.OnLocationGetListener {

    Activity activity;
    TextView tvCity, tvSehr, tvIftar, tvJafaria, tvDate, tvIslamicDate;
    ImageView ivSoundSehar, ivSoundIftar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_ramadan_time, container, false);
        // Stores the screen marker "R" in the static MainActivity.TAG each time the view is built.
        MainActivity.TAG = "R";
        activity = getActivity();

        setReferenceControls(view);

        try {
            // A location is requested only when no latitude is stored. In that case the times are
            // filled later by onLocationReady, and until then the time fields stay unset.
            if (!Global.storeKeyExist(getActivity(), getString(R.string.KEY_LATITUDE))) {
                new SimpleLocationGetter(activity, this).getLastLocation();
            } else {
                populateChangeInPrayerTime();
            }
        } catch (Exception ignored) {
        }
        return view;
    }

    private void setReferenceControls(View view) {
        // The US locale keeps day and month names in English whatever the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
        final String date = sdf.format(Calendar.getInstance().getTime());

        tvSehr = view.findViewById(R.id.tvSehr);
        tvIftar = view.findViewById(R.id.tvIftar);
        tvCity = view.findViewById(R.id.tvCity);

        tvJafaria = view.findViewById(R.id.tvJafaria);

        tvIslamicDate = view.findViewById(R.id.tvIslamicDate);
        tvDate = view.findViewById(R.id.tvDate);
        tvDate.setText(date);

        Calendar myCalendar = Calendar.getInstance();

        tvIslamicDate.setText(HijriCalendar.getSimpleDate(myCalendar));

        // With the Islamic_University_Karachi method, the Hijri date is recomputed from today
        // shifted by the stored "islam_date" day count. For example, 1 shows the Hijri date of
        // tomorrow, and -1 shows that of yesterday.
        if (Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_CALC_METHOD)) == PrayerTimeConstant.Islamic_University_Karachi) {
            myCalendar = Calendar.getInstance();

            int day = Global.getStoredIntegerValue(activity, "islam_date");
            myCalendar.add(Calendar.DAY_OF_YEAR, day);

            tvIslamicDate.setText(HijriCalendar.getSimpleDate(myCalendar));
        }

        ivSoundSehar = view.findViewById(R.id.ivSoundSehar);
        ivSoundSehar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A stored flag of 0 shows the bell on. Clicking flips it to 1 with the bell off,
                // and back again, and the alarms are rescheduled so the change takes effect.
                if (Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_SEHAR_SOUND)) == 0) {
                    Global.storeIntegerValue(activity, activity.getString(R.string.KEY_SEHAR_SOUND), 1);
                    ivSoundSehar.setImageResource(R.mipmap.icon_bell_off);
                } else {
                    Global.storeIntegerValue(activity, activity.getString(R.string.KEY_SEHAR_SOUND), 0);
                    ivSoundSehar.setImageResource(R.mipmap.icon_bell_on);
                }
                Global.setPrayerTimesAlarmNew(getActivity());
            }
        });
        ivSoundIftar = view.findViewById(R.id.ivSoundIftar);
        ivSoundIftar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_IFTAR_SOUND)) == 0) {
                    Global.storeIntegerValue(activity, activity.getString(R.string.KEY_IFTAR_SOUND), 1);
                    ivSoundIftar.setImageResource(R.mipmap.icon_bell_off);
                } else {
                    Global.storeIntegerValue(activity, getString(R.string.KEY_IFTAR_SOUND), 0);
                    ivSoundIftar.setImageResource(R.mipmap.icon_bell_on);
                }
                Global.setPrayerTimesAlarmNew(getActivity());
            }
        });

        // The header image and the settings text both open SettingFragment with an empty Bundle.
        ImageView ivMenuImage = view.findViewById(R.id.ivHeaderImage);
        ivMenuImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getActivity() != null) {
                    SettingFragment settingFragment = new SettingFragment();
                    Bundle args = new Bundle();

                    Global.moveFromOneFragmentToAnother(getActivity(), settingFragment, args);
                }
            }
        });

        TextView imgSetting = view.findViewById(R.id.tvSettings);
        imgSetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getActivity() != null) {
                    SettingFragment settingFragment = new SettingFragment();
                    Bundle args = new Bundle();

                    Global.moveFromOneFragmentToAnother(getActivity(), settingFragment, args);
                }
            }
        });
        // The initial icons follow the same mapping as the click handlers: a flag of 0 means bell
        // on, any other value means bell off.
        if (Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_SEHAR_SOUND)) == 0) {
            ivSoundSehar.setImageResource(R.mipmap.icon_bell_on);
        } else {
            ivSoundSehar.setImageResource(R.mipmap.icon_bell_off);
        }
        if (Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_IFTAR_SOUND)) == 0) {
            ivSoundIftar.setImageResource(R.mipmap.icon_bell_on);
        } else {
            ivSoundIftar.setImageResource(R.mipmap.icon_bell_off);
        }
    }

    @Override
    public void onLocationReady(Location location) {
        try {
            // Skips the whole update when the fragment's activity is gone or finishing, or when no
            // location was delivered.
            if (activity != null && !activity.isFinishing() && location != null) {
                NamazTimeLibrary namazTimeLibrary = new NamazTimeLibrary();

                Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_LATITUDE), String.valueOf(location.getLatitude()));
                Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_LONGITUDE), String.valueOf(location.getLongitude()));

                // The time zone comes from NamazTimeLibrary.getTimeZone1, not from the location
                // itself.
                Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_TIMEZONE), String.valueOf(namazTimeLibrary.getTimeZone1()));

                Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_CITY),
                        Global.getCityName(location.getLatitude(), location.getLongitude(), activity));


                String country = Global.getCountryName(location.getLatitude(), location.getLongitude(), activity);
                // Country data has the form "fiqah@@@calcMethod", so "1@@@2" stores fiqah 1 and
                // method 2. With no entry for the country, method 3 and fiqah 0 are stored
                // instead.
                if (DataStorePrayer.getMaslakData(country).isEmpty()) {
                    Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_CALC_METHOD), PrayerTimeConstant.Egyptian_General_Authority_Bis);
                    Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_FIQAH), PrayerTimeConstant.Shafi);
                } else {
                    // Part 0 of the country entry is parsed as the fiqah and part 1 as the
                    // calculation method.
                    int fiqah = Integer.parseInt(DataStorePrayer.getMaslakData(country).split("@@@")[0]);
                    int calcMethod = Integer.parseInt(DataStorePrayer.getMaslakData(country).split("@@@")[1]);
                    Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_CALC_METHOD), calcMethod);
                    Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_FIQAH), fiqah);
                }

                // The qibla keys get copies of the same coordinates and city name.
                Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_QIBLA_LATITUDE), String.valueOf(location.getLatitude()));
                Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_QIBLA_LONGITUDE), String.valueOf(location.getLongitude()));

                Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_QIBLA_CITY),
                        Global.getCityName(location.getLatitude(), location.getLongitude(), activity));
                // Runs after all the stores above, so it reads the city just written.
                populateChangeInPrayerTime();

                // Alarms are scheduled on the first location fix only. The flag is set to 1 only
                // if scheduling did not throw, so a failed attempt is retried on the next fix.
                if (Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_FIRST_TIME_ALERT)) == 0) {
                    try {
                        Global.setPrayerTimesAlarmNew(activity);
                        Global.storeIntegerValue(activity, activity.getString(R.string.KEY_FIRST_TIME_ALERT), 1);
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public void onError(String s) {
        try {
            // Shows the location error text as a short toast; a NullPointerException, for example
            // while detached, is ignored.
            Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
        } catch (NullPointerException ignored) {
        }
    }

    private void populateChangeInPrayerTime() {
        try {
            if (activity != null) {
                String cityName = Global.getStoredStringValue(activity, activity.getString(R.string.KEY_CITY));

                tvCity.setText("Location: " + cityName);

                // Entries 0 and 5 of this list are used below; an empty or null result leaves the
                // time fields unchanged.
                ArrayList<String> prayerTime = Global.changePrayerTime(activity);

                if (prayerTime != null && prayerTime.size() > 0) {

                    // Sehr is shown one minute before entry 0 and Iftar one minute after entry 5.
                    // For example, an entry 0 of 04:30 shows as 04:29.
                    tvSehr.setText(Global.addMinute(prayerTime.get(0),-1));
                    tvIftar.setText(Global.addMinute(prayerTime.get(5),1));

                    // The Jafria line widens the margin to 11 minutes on each side. With entry 0
                    // at 04:30, it shows Sehr as 04:19.
                    String strJafaria = "Fiqah Jafria: Sehr " + Global.addMinute(prayerTime.get(0),-11) + "  Iftar " + Global.addMinute(prayerTime.get(5), 11);
                    tvJafaria.setText(strJafaria);
                }
            }
        } catch (Exception ignored) {
        }
    }


}
