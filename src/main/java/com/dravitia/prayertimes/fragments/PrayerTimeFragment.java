/*
 * Shows today's prayer times, the Gregorian and Hijri dates, the chosen fiqah and the calculation
 * method, and gives each prayer a bell icon that switches its sound on or off. onCreateView builds
 * the view and calls setReferenceControls, which binds the views, sets every click listener and
 * draws the bell icons from stored flags. If a latitude is already stored and the stored city is
 * not "Not Found", populateChangeInPrayerTime fills the times from storage straight away.
 * Otherwise a SimpleLocationGetter is started, and onLocationReady stores the location, city,
 * timezone, fiqah and method before filling the times. The activity field is shared by all of
 * these and must be set before any of them run.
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
import android.widget.LinearLayout;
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

/**
 * Implements the location listener so the same instance both asks for a fix and receives the
 * result.
 */
public class PrayerTimeFragment extends Fragment implements SimpleLocationGetter.OnLocationGetListener {

    /**
     * Set in onCreateView before setReferenceControls runs, because that method and the click
     * listeners call activity.getString and the stored-value helpers through it.
     */
    Activity activity;
    TextView tvFajarTime, tvDoharTime, tvAsrTime, tvMagribTime, tvIshaTime, tvSunRiseTime, tvCity, tvFiqah, tvIslamicDate, tvDate, tvCalcMethodHeading;
    ImageView ivSoundFajar, ivSoundSunrise, ivSoundDohar, ivSoundAsr, ivSoundMagrib, ivSoundIsha;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, so no
     * state is passed in here.
     */
    public PrayerTimeFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Always returns the inflated view, even when the stored-data check or the location request
     * throws, since both failures are swallowed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_prayer_time, container, false);
        // Assigns "P" to the static TAG on MainActivity each time this view is built; anything
        // reading TAG sees "P" until it is reassigned.
        MainActivity.TAG = "P";
        // Must come before setReferenceControls, which dereferences activity on its first
        // stored-value read.
        activity = getActivity();
        setReferenceControls(view);
        try {
            // Stored times are trusted only when a latitude exists and the stored city is not "Not
            // Found" in any letter case. If the city lookup returns null, equalsIgnoreCase throws,
            // the outer catch swallows it, and the time fields stay as inflated.
            if (Global.storeKeyExist(getActivity(), getString(R.string.KEY_LATITUDE)) && !Global.getStoredStringValue(activity, activity.getString(R.string.KEY_CITY)).equalsIgnoreCase("Not Found")) {
                populateChangeInPrayerTime();
            } else {
                try {
                    // Results come back asynchronously through onLocationReady or onError on this
                    // fragment. An IllegalStateException from starting the getter is dropped, so
                    // the view is still returned with empty times.
                    SimpleLocationGetter simpleLocationGetter = new SimpleLocationGetter(activity, this);
                    simpleLocationGetter.getLastLocation();
                } catch (IllegalStateException e) { }
            }
        } catch (Exception e) { }

        return view;
    }

    private void setReferenceControls(View view) {
        // The pattern gives an abbreviated weekday, a two-digit day, an abbreviated month and a
        // four-digit year. Locale.US keeps the weekday and month names in English whatever the
        // device language is.
        String date = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(Calendar.getInstance().getTime());
        tvFajarTime = view.findViewById(R.id.tvFajarTime);
        tvSunRiseTime = view.findViewById(R.id.tvSunRiseTime);
        tvDoharTime = view.findViewById(R.id.tvDoharTime);
        tvAsrTime = view.findViewById(R.id.tvAsrTime);
        tvMagribTime = view.findViewById(R.id.tvMagribTime);
        tvIshaTime = view.findViewById(R.id.tvIshaTime);
        tvCity = view.findViewById(R.id.tvCity);
        tvFiqah = view.findViewById(R.id.tvFiqah);
        tvIslamicDate = view.findViewById(R.id.tvIslamicDate);
        tvDate = view.findViewById(R.id.tvDate);
        tvDate.setText(date);
        Calendar calendar = Calendar.getInstance();
        tvIslamicDate.setText(HijriCalendar.getSimpleDate(calendar));
        // The unshifted Hijri date set just above stays in place for every other method. For
        // example, if "islam_date" holds -1, c moves back one day and yesterday's Hijri date
        // replaces it. Calendar.add carries across year boundaries, so a shift on the first day of
        // the year still gives a valid date.
        if (Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_CALC_METHOD)) == PrayerTimeConstant.Islamic_University_Karachi) {
            // Shift the Hijri date by the stored day adjustment
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, Global.getStoredIntegerValue(activity, "islam_date"));
            tvIslamicDate.setText(HijriCalendar.getSimpleDate(c));
        }
        tvCalcMethodHeading = view.findViewById(R.id.tvCalcMethodHeading);
        ivSoundFajar = view.findViewById(R.id.ivSoundFajar);
        ivSoundSunrise = view.findViewById(R.id.ivSoundSunrise);
        ivSoundDohar = view.findViewById(R.id.ivSoundDohar);
        ivSoundAsr = view.findViewById(R.id.ivSoundAsr);
        ivSoundMagrib = view.findViewById(R.id.ivSoundMagrib);
        ivSoundIsha = view.findViewById(R.id.ivSoundIsha);

        // Each bell flag uses 0 for sound on, shown as icon_bell_on, and 1 for sound off. A tap
        // reads the flag, writes the opposite value and swaps the icon to match. The same pattern
        // repeats for the other five prayers below.
        ivSoundFajar.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                int playSoundFajar = Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_FAJAR_SOUND));
                                                if (playSoundFajar == 0) {
                                                    Global.storeIntegerValue(activity, activity.getString(R.string.KEY_FAJAR_SOUND), 1);
                                                    ivSoundFajar.setImageResource(R.mipmap.icon_bell_off);
                                                } else {
                                                    Global.storeIntegerValue(activity, activity.getString(R.string.KEY_FAJAR_SOUND), 0);
                                                    ivSoundFajar.setImageResource(R.mipmap.icon_bell_on);
                                                }
                                                // Runs after the new flag is stored, so alarms are
                                                // rebuilt with the changed setting rather than the
                                                // old one.
                                                Global.setPrayerTimesAlarmNew(getActivity());

                                            }
                                        }
        );


        // The sunrise bell has its own flag under KEY_SUNRISE_SOUND and follows the same toggle
        // rule.
        ivSoundSunrise.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  int playSoundSunrise = Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_SUNRISE_SOUND));
                                                  if (playSoundSunrise == 0) {
                                                      Global.storeIntegerValue(activity, activity.getString(R.string.KEY_SUNRISE_SOUND), 1);
                                                      ivSoundSunrise.setImageResource(R.mipmap.icon_bell_off);
                                                  } else {
                                                      Global.storeIntegerValue(activity, activity.getString(R.string.KEY_SUNRISE_SOUND), 0);
                                                      ivSoundSunrise.setImageResource(R.mipmap.icon_bell_on);
                                                  }
                                                  Global.setPrayerTimesAlarmNew(getActivity());

                                              }
                                          }
        );

        // Reads the Dhuhr flag through activity.getString but writes it through the fragment's
        // getString. Both resolve the same resource while the fragment is attached.
        ivSoundDohar.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                int playSoundDohar = Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_DOHAR_SOUND));
                                                if (playSoundDohar == 0) {
                                                    Global.storeIntegerValue(activity, getString(R.string.KEY_DOHAR_SOUND), 1);
                                                    ivSoundDohar.setImageResource(R.mipmap.icon_bell_off);
                                                } else {
                                                    Global.storeIntegerValue(activity, activity.getString(R.string.KEY_DOHAR_SOUND), 0);
                                                    ivSoundDohar.setImageResource(R.mipmap.icon_bell_on);
                                                }
                                                Global.setPrayerTimesAlarmNew(getActivity());

                                            }
                                        }
        );

        // The Asr flag key is KEY_ASAR_SOUND, which is spelled differently from the view name. Any
        // code reading this flag must use the same key.
        ivSoundAsr.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              int playSoundAsr = Global.getStoredIntegerValue(activity, getString(R.string.KEY_ASAR_SOUND));
                                              if (playSoundAsr == 0) {
                                                  Global.storeIntegerValue(activity, activity.getString(R.string.KEY_ASAR_SOUND), 1);
                                                  ivSoundAsr.setImageResource(R.mipmap.icon_bell_off);
                                              } else {
                                                  Global.storeIntegerValue(activity, activity.getString(R.string.KEY_ASAR_SOUND), 0);
                                                  ivSoundAsr.setImageResource(R.mipmap.icon_bell_on);
                                              }
                                              Global.setPrayerTimesAlarmNew(getActivity());

                                          }
                                      }
        );

        // This key is KEY_SOUND_MAGRIB, whose word order differs from the other sound keys. A
        // rename must keep every reader and writer on the same key.
        ivSoundMagrib.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 int playSoundMagrib = Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_SOUND_MAGRIB));
                                                 if (playSoundMagrib == 0) {
                                                     Global.storeIntegerValue(activity, activity.getString(R.string.KEY_SOUND_MAGRIB), 1);
                                                     ivSoundMagrib.setImageResource(R.mipmap.icon_bell_off);
                                                 }else {
                                                     Global.storeIntegerValue(activity, activity.getString(R.string.KEY_SOUND_MAGRIB), 0);
                                                     ivSoundMagrib.setImageResource(R.mipmap.icon_bell_on);
                                                 }
                                                 Global.setPrayerTimesAlarmNew(getActivity());

                                             }
                                         }
        );

        // The Isha toggle works like the others, with alarms rebuilt after each change.
        ivSoundIsha.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               int playSoundIsha = Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_ISHA_SOUND));
                                               if (playSoundIsha == 0) {
                                                   Global.storeIntegerValue(activity, getString(R.string.KEY_ISHA_SOUND), 1);
                                                   ivSoundIsha.setImageResource(R.mipmap.icon_bell_off);
                                               } else {
                                                   Global.storeIntegerValue(activity, activity.getString(R.string.KEY_ISHA_SOUND), 0);
                                                   ivSoundIsha.setImageResource(R.mipmap.icon_bell_on);
                                               }
                                               Global.setPrayerTimesAlarmNew(getActivity());
                                           }
                                       }
        );


        // These checks run once when the view is built, before any tap. They use the same
        // 0-means-on mapping as the listeners, so the opening icons match the stored flags.
        if (Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_FAJAR_SOUND)) == 0) {
            ivSoundFajar.setImageResource(R.mipmap.icon_bell_on);
        } else {
            ivSoundFajar.setImageResource(R.mipmap.icon_bell_off);
        }

        if (Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_SUNRISE_SOUND)) == 0) {
            ivSoundSunrise.setImageResource(R.mipmap.icon_bell_on);
        } else {
            ivSoundSunrise.setImageResource(R.mipmap.icon_bell_off);
        }

        if (Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_DOHAR_SOUND)) == 0) {
            ivSoundDohar.setImageResource(R.mipmap.icon_bell_on);
        } else {
            ivSoundDohar.setImageResource(R.mipmap.icon_bell_off);
        }

        if (Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_ASAR_SOUND)) == 0) {
            ivSoundAsr.setImageResource(R.mipmap.icon_bell_on);
        } else {
            ivSoundAsr.setImageResource(R.mipmap.icon_bell_off);
        }

        if (Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_SOUND_MAGRIB)) == 0) {
            ivSoundMagrib.setImageResource(R.mipmap.icon_bell_on);
        } else {
            ivSoundMagrib.setImageResource(R.mipmap.icon_bell_off);
        }

        if (Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_ISHA_SOUND)) == 0) {
            ivSoundIsha.setImageResource(R.mipmap.icon_bell_on);
        } else {
            ivSoundIsha.setImageResource(R.mipmap.icon_bell_off);
        }


        // Tapping the header image opens the general settings screen with an empty Bundle. The
        // getActivity check stops the switch if the fragment has been detached before the click is
        // handled.
        ImageView ivHeaderImage = view.findViewById(R.id.ivHeaderImage);
        ivHeaderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    SettingFragment settings = new SettingFragment();
                    Bundle b = new Bundle();
                    Global.moveFromOneFragmentToAnother(getActivity(), settings, b);

                }
            }
        });


        // All six prayer rows open the same SettingAdhanFragment with an empty Bundle, so the row
        // that was tapped is not passed on.
        LinearLayout llFajar = view.findViewById(R.id.llFajar);
        llFajar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    SettingAdhanFragment settings = new SettingAdhanFragment();
                    Bundle b = new Bundle();
                    Global.moveFromOneFragmentToAnother(getActivity(), settings, b);

                }
            }
        });


        LinearLayout llSunrise = view.findViewById(R.id.llSunrise);
        llSunrise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    SettingAdhanFragment settings = new SettingAdhanFragment();
                    Bundle b = new Bundle();
                    Global.moveFromOneFragmentToAnother(getActivity(), settings, b);

                }
            }
        });


        LinearLayout llDhuhr = view.findViewById(R.id.llDhuhr);
        llDhuhr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    SettingAdhanFragment settings = new SettingAdhanFragment();
                    Bundle b = new Bundle();
                    Global.moveFromOneFragmentToAnother(getActivity(), settings, b);

                }
            }
        });


        LinearLayout llAsr = view.findViewById(R.id.llAsr);
        llAsr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    SettingAdhanFragment settings = new SettingAdhanFragment();
                    Bundle b = new Bundle();
                    Global.moveFromOneFragmentToAnother(getActivity(), settings, b);

                }
            }
        });


        LinearLayout llMaghrib = view.findViewById(R.id.llMaghrib);
        llMaghrib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    SettingAdhanFragment settings = new SettingAdhanFragment();
                    Bundle b = new Bundle();
                    Global.moveFromOneFragmentToAnother(getActivity(), settings, b);

                }
            }
        });


        LinearLayout llIsha = view.findViewById(R.id.llIsha);
        llIsha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    SettingAdhanFragment settings = new SettingAdhanFragment();
                    Bundle b = new Bundle();
                    Global.moveFromOneFragmentToAnother(getActivity(), settings, b);
                }
            }
        });


        // The settings label leads to the same SettingFragment as the header image.
        TextView tvSettings = view.findViewById(R.id.tvSettings);
        tvSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    SettingFragment settings = new SettingFragment();
                    Bundle b = new Bundle();
                    Global.moveFromOneFragmentToAnother(getActivity(), settings, b);

                }
            }
        });
    }



    /**
     * Saves the new location and the values derived from it, then redraws the times. Only an
     * IllegalStateException is caught around this work.
     */
    @Override
    public void onLocationReady(Location location) {
        try {
            // The fix can arrive after the activity has gone or is closing. Writing to storage or
            // touching views then is skipped.
            if ((activity != null) && (!activity.isFinishing())) {
                // A null location writes nothing, so the latitude key stays absent and the next
                // onCreateView asks for a location again.
                if (location != null) {
                    NamazTimeLibrary prayers = new NamazTimeLibrary();
                    Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_LATITUDE), String.valueOf(location.getLatitude()));
                    Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_LONGITUDE), String.valueOf(location.getLongitude()));
                    // The timezone stored here comes from a fresh NamazTimeLibrary's getTimeZone1,
                    // not from the location itself.
                    Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_TIMEZONE), String.valueOf(prayers.getTimeZone1()));
                    Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_CITY), Global.getCityName(location.getLatitude(), location.getLongitude(), activity));
                    String country = Global.getCountryName(location.getLatitude(), location.getLongitude(), activity);

                    // A country with no maslak entry falls back to the
                    // Egyptian_General_Authority_Bis method and the Shafi fiqah. Otherwise the
                    // entry is split on "@@@" into fiqah first and method second, so "2@@@5"
                    // stores fiqah 2 and calcMethod 5.
                    if (DataStorePrayer.getMaslakData(country).isEmpty()) {
                        Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_CALC_METHOD), PrayerTimeConstant.Egyptian_General_Authority_Bis);
                        Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_FIQAH), PrayerTimeConstant.Shafi);
                    } else {
                        int fiqah = Integer.parseInt(DataStorePrayer.getMaslakData(country).split("@@@")[0]);
                        int calcMethod = Integer.parseInt(DataStorePrayer.getMaslakData(country).split("@@@")[1]);
                        Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_CALC_METHOD), calcMethod);
                        Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_FIQAH), fiqah);
                    }
                    // The same coordinates and city are also stored under the qibla keys, so both
                    // sets of keys hold equal values right after a fix.
                    Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_QIBLA_LATITUDE), String.valueOf(location.getLatitude()));
                    Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_QIBLA_LONGITUDE), String.valueOf(location.getLongitude()));
                    Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_QIBLA_CITY), Global.getCityName(location.getLatitude(), location.getLongitude(), activity));
                    // Called only after the method, fiqah and city are stored, because
                    // populateChangeInPrayerTime reads all three from storage.
                    populateChangeInPrayerTime();

                    // Alarms are scheduled automatically only while this flag is 0. The flag is
                    // set to 1 only after setPrayerTimesAlarmNew returns, so if scheduling throws,
                    // the flag stays 0 and the next fix tries again.
                    if (Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_FIRST_TIME_ALERT)) == 0) {
                        try {
                            Global.setPrayerTimesAlarmNew(activity);
                            Global.storeIntegerValue(activity, activity.getString(R.string.KEY_FIRST_TIME_ALERT), 1);
                        } catch (Exception e) { }
                    }
                }

            }
        } catch (IllegalStateException e) { }

    }

    /**
     * Errors from the location getter are only shown as a short toast, and dropped once the
     * fragment has left its activity. No location keys are written, so the next view creation
     * tries again.
     */
    @Override
    public void onError(String error) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Everything is read from storage, not from fields, so this gives the same result whether it
     * is called from onCreateView or after a location fix.
     */
    private void populateChangeInPrayerTime() {
        try {
            if (activity != null) {
                int calculationMethod = Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_CALC_METHOD));
                int fiqah = Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_FIQAH));
                String city = Global.getStoredStringValue(activity, activity.getString(R.string.KEY_CITY));
                // The city is joined into the label without a check, so a null value shows as
                // "Location: null".
                tvCity.setText("Location: " +city);
                ArrayList<String> prayerTimes = Global.changePrayerTime(activity);
                // The list must have at least seven entries. Index 4 is skipped because this
                // screen has no field for it. A shorter but non-empty list throws part-way
                // through, leaving the earlier fields updated and the rest unchanged, because the
                // outer catch swallows the error.
                if (prayerTimes != null && prayerTimes.size() > 0) {
                    tvFajarTime.setText(prayerTimes.get(0));
                    tvSunRiseTime.setText(prayerTimes.get(1));
                    tvDoharTime.setText(prayerTimes.get(2));
                    tvAsrTime.setText(prayerTimes.get(3));

                    tvMagribTime.setText(prayerTimes.get(5));
                    tvIshaTime.setText(prayerTimes.get(6));
                }
                try {
                    // Any stored fiqah other than Hanfi, including an unset value, is shown as
                    // Shafi.
                    if (fiqah == PrayerTimeConstant.Hanfi) {
                        // getString throws if the fragment is no longer attached. The inner catch
                        // keeps that from also skipping the method heading below.
                        tvFiqah.setText(getString(R.string.hanfi));
                    } else {
                        tvFiqah.setText(getString(R.string.shafi));
                    }
                } catch (Exception ignored) { }

                // The heading text comes from Global.getCalculationMethod for the stored method
                // number, and any failure here is swallowed by the outer catch.
                tvCalcMethodHeading.setText(Global.getCalculationMethod(calculationMethod));
            }
        }catch (Exception ex) { }
    }


}
