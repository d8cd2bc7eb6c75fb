/*
 * Static helpers used across the app: default SharedPreferences access, geocoding, locale
 * switching, fragment navigation, notifications, interstitial ads, and prayer-time calculation and
 * scheduling. For scheduling, changePrayerTime and changePrayerTimeAddOneDay produce today's and
 * tomorrow's 12-hour time strings. Each time is joined to a date prefix from currentDateOnly or
 * currentDateAddOneDayOnly and parsed by convertStringTimeToDate. startAlarmNew then arms one
 * exact alarm for the first enabled event still in the future. Coordinates, timezone, calculation
 * method and per-prayer sound flags all come from preferences written by the store methods. The ad
 * helpers share the static interstitial, the seconds flag and countDownTimer, which together limit
 * how often an ad is attempted.
 */
package com.dravitia.prayertimes.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.judemanutd.autostarter.AutoStartPermissionHelper;
import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.activities.MainActivity;
import com.dravitia.prayertimes.interfaces.IClickable;
import com.dravitia.prayertimes.models.NextPrayerTime;
import com.dravitia.prayertimes.system_notification.AlarmReceiver;
import com.dravitia.prayertimes.system_notification.NotificationDismissedReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Has only static members; its mutable static fields (mPlayer, mInterstitialAd, seconds) are
 * process-wide state seen by every caller.
 */
public class Global {
    /**
     * PERMISSION_ALL and PERMISSION_LOC share the value 1, so a permission-result callback keyed
     * on request code cannot tell these two requests apart.
     */
    public static int PERMISSION_ALL = 1;
    public static int PERMISSION_LOC = 1;
    public static int PERMISSION_MD = 2;
    public static int PERMISSION_MD_ADAPTER = 3;
    /**
     * Shared player that clearNotifications stops; it is assigned outside this class, and null
     * means there is nothing to stop.
     */
    public static MediaPlayer mPlayer;
    public static int TV_MINUTE = 1430;
    /**
     * Combined request: both location permissions plus storage read and write;
     * PERMISSIONS_LOCATION and PERMISSIONS_MEDIA split the same four permissions into two groups.
     */
    public static String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,

    };
    public static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,

    };
    public static String[] PERMISSIONS_MEDIA = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static String WADU_URL = "https://storage.example/o/c%2Fwadu.html?alt=media";
    public static String PRAYER_MEN_URL = "https://storage.example/o/c%2Fpm.html?alt=media";
    public static String PRAYER_WOMEN_URL = "https://storage.example/o/c%2Fpf.html?alt=media";
    public static String MK = "https://storage.example/o/c%2Fmk.html?alt=media";
    public static String MD = "https://storage.example/o/c%2Fmd.html?alt=media";
    public static String MC = "https://storage.example/o/c%2Fmc.html?alt=media";
    public static String ADVERTISEMENT = "https://storage.example/o/c%2Fads_show.txt?alt=media";
    public static boolean adsFailed = false;
    /**
     * Interstitial used by showInterstitialAds and showInterstitialAdsVideo; loadAds replaces it
     * with a freshly loading instance after each show, and it stays null until loadAds is first
     * called.
     */
    public static PublisherInterstitialAd mInterstitialAd;
    /**
     * Ad throttle flag: 40 means an ad may be tried; countDownTimer sets it to 1 while ticking and
     * back to 40 when it finishes.
     */
    public static int seconds = 40;
    public static int timer = 120;
    /**
     * Runs for timer seconds, read once when the class initializes, so later changes to timer
     * don't change its length. The ad methods only proceed when seconds is 40 and then start this
     * timer, so after one attempt further ads are skipped for roughly 120000 ms.
     */
    public static CountDownTimer countDownTimer = new CountDownTimer(timer * 1000, 1000) {
        public void onTick(long millisUntilFinished) {
            seconds = 1;
        }

        public void onFinish() {
            seconds = 40;
        }
    };

    /**
     * Builds a cancelable dialog but doesn't show it; the caller must call show() and later
     * dismiss it. The title argument becomes the dialog's message, not its title.
     */
    public static ProgressDialog getProgessDialog(Activity activity, String title) {
        ProgressDialog progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(true);
        progressDialog.setMessage(title);
        return progressDialog;
    }

    /**
     * Reverse-geocodes up to 10 addresses with US-English names. The loop overwrites cityName on
     * each non-empty locality, so the last such address wins: localities [A, null, B] give B.
     * Returns "Not found" when no locality matches or when the geocoder throws, because every
     * exception is swallowed.
     */
    public static String getCityName(double lat, double lng, Activity activity) {
        String cityName = "Not found";
        List<Address> addresses;
        try {
            Geocoder gcd = new Geocoder(activity, Locale.US);
            addresses = gcd.getFromLocation(lat, lng, 10);
            if (addresses != null && addresses.size() > 0) {
                for (Address adrs : addresses) {
                    String city = adrs.getLocality();
                    if (city != null && city.length() > 0) {
                        cityName = city;
                    }
                }
            }
        } catch (Exception e) {
            // getFromLocation() may sometimes fail
        }
        return cityName;
    }

    //Store the string data
    public static void storeStringValue(Context context, String key,
                                        String value) {
        // Writes to the app's default preferences file, the same one every getter here reads.
        // apply() writes to disk asynchronously, but it updates the in-memory map at once, so a
        // getter called right afterwards already sees the new value.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    //Store the Boolean data
    public static void storeBooleanValue(Context context, String key,
                                         Boolean value) {
        // The Boolean parameter is unboxed by putBoolean, so passing null throws a
        // NullPointerException.
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    //Delete any stored value
    public static void deleteStoreStringValue(Context context, String key) {
        // Removes the key whatever type it holds, not only strings; afterwards storeKeyExist
        // returns false and the getters fall back to their defaults.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.apply();
    }

    //Store the integer data
    public static void storeIntegerValue(Context context,
                                         String key, int value) {
        // Integer flags written here are read by setPrayerTimesAlarmNew, where 0 means the sound
        // for that event is on; byDefault writes 1 to switch some of them off on first run.
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    //check if the any pref containes key or not
    public static boolean storeKeyExist(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Tests presence only: a key stored as an empty string, false or 0 still counts as
        // existing, which is how byDefault tells a first run apart.
        return preferences.contains(key);
    }

    //get the previously stored string data
    public static String getStoredStringValue(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key yields "", which the prayer-time methods replace with fixed defaults and
        // the ad helpers treat as ads off. A key holding a non-string value makes getString throw
        // a ClassCastException.
        return pref.getString(key, "");
    }

    //get the previously stored boolean data
    public static Boolean getStoredBooleanValue(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key yields false.
        return pref.getBoolean(key, false);
    }

    //get the previously stored integer data
    public static int getStoredIntegerValue(Context context,
                                            String mPref_key) {
        // Falls back to 0 both when the key is missing and when reading it throws, for example
        // because a value of another type is stored under the key. Callers therefore can't tell an
        // unset key from a stored 0, and setPrayerTimesAlarmNew treats both as sound on.
        int value = 0;
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            value = prefs.getInt(mPref_key, 0);
        } catch (Exception ex) {
        }
        return value;
    }

    //check Gps Running or not
    public static boolean isLocationEnabled(Context context) {
        // From API 19 the single LOCATION_MODE setting is read; any mode other than off, including
        // battery-saving and device-only, counts as enabled, and a missing setting is reported as
        // disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This is new method provided in API 19
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // This is Deprecated in API 19
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Before API 19 the allowed-providers setting is a comma-separated list; any non-empty
            // value, even a single provider, counts as enabled.
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    //Get Country location from latitude and longitude
    public static String getCountryName(double latitude, double longitude, Activity activity) {
        // Uses only the first geocoder result. Returns "" when there are no results or on any
        // exception, including a null address list, because the size() call on it fails inside the
        // try.
        String countryName = "";
        try {
            Geocoder geocoder = new Geocoder(activity, Locale.US);
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
                countryName = addresses.get(0).getCountryName();
            }
        } catch (Exception e) {
            // getFromLocation() may sometimes fail
        }

        return countryName;
    }

    /**
     * Arms a single alarm for the next enabled event. It checks today's times in the order Sehr,
     * Fajr, Sunrise, Dhuhr, Asr, Maghrib/Iftar, Isha, then tomorrow's in the same order, and
     * returns at the first one with a positive delay. Each match stores a label such as "FAJAR
     * TIME: 04:30 AM (city)" under KEY_PRAYER_NOTIFICATION. A sound flag of 0 enables an event.
     * Exceptions, such as a list that is too short, are swallowed, and then nothing is scheduled.
     */
    public static void setPrayerTimesAlarmNew(Context context) {
        try {
            // List indexes follow the order Fajr 0, Sunrise 1, Dhuhr 2, Asr 3, Sunset 4, Maghrib
            // 5, Isha 6, as in the offsets comments; index 4 is never scheduled. Tomorrow's list
            // is computed up front even when one of today's times will be used.
            ArrayList<String> list = changePrayerTime(context);
            ArrayList<String> listNew = changePrayerTimeAddOneDay(context);
            // An empty today list, which changePrayerTime returns on failure, skips all
            // scheduling, including tomorrow's checks and the cancel branch.
            if (list != null && list.size() > 0) {
                if (getStoredIntegerValue(context, context.getString(R.string.KEY_SEHAR_SOUND)) == 0) {
                    // Sehr is Fajr minus 3 minutes. Both times are cut to whole minutes: at
                    // 04:20:45 with Fajr at 04:30 AM, "dd MMM yyyy 04:27 AM" minus "dd MMM yyyy
                    // 04:20 AM" gives 420000 ms. The alarm is set from the real clock, so it fires
                    // at 04:27:45, inside the target minute. A difference of 0, meaning the event
                    // falls in the current minute, is skipped.
                    long difference = convertStringTimeToDate(Global.currentDateOnly() + addMinute(list.get(0), -3)).getTime() - Global.currentDate().getTime();
                    if (difference > 0) {
                        Global.startAlarmNew(context, difference);
                        // Today's Sehr label reads "SEHR ENDED" and tomorrow's reads "SEHR TIME";
                        // both show the shifted Sehr time, not Fajr.
                        storeStringValue(context, context.getString(R.string.KEY_PRAYER_NOTIFICATION), "SEHR ENDED: " + addMinute(list.get(0), -3) + " (" + getStoredStringValue(context, context.getString(R.string.KEY_CITY)) + ")");
                        return;
                    }
                }
                // Fajr is only reached when the Sehr sound is off or Sehr's minute is no longer in
                // the future, so with both on the earlier Sehr alarm is armed first.
                if (getStoredIntegerValue(context, context.getString(R.string.KEY_FAJAR_SOUND)) == 0) {
                    long difference = convertStringTimeToDate(Global.currentDateOnly() + addMinute(list.get(0), 0)).getTime() - Global.currentDate().getTime();
                    if (difference > 0) {
                        Global.startAlarmNew(context, difference);
                        storeStringValue(context, context.getString(R.string.KEY_PRAYER_NOTIFICATION), "FAJAR TIME: " + list.get(0) + " (" + getStoredStringValue(context, context.getString(R.string.KEY_CITY)) + ")");
                        return;
                    }

                }

                if (getStoredIntegerValue(context, context.getString(R.string.KEY_SUNRISE_SOUND)) == 0) {
                    // Sunrise uses index 1 with no minute shift; byDefault turns its sound off on
                    // first run.
                    long difference = convertStringTimeToDate(Global.currentDateOnly() + addMinute(list.get(1), 0)).getTime() - Global.currentDate().getTime();
                    if (difference > 0) {
                        Global.startAlarmNew(context, difference);
                        storeStringValue(context, context.getString(R.string.KEY_PRAYER_NOTIFICATION), "SUNRISE TIME: " + list.get(1) + " (" + getStoredStringValue(context, context.getString(R.string.KEY_CITY)) + ")");
                        return;
                    }
                }


                if (getStoredIntegerValue(context, context.getString(R.string.KEY_DOHAR_SOUND)) == 0) {
                    long difference = convertStringTimeToDate(Global.currentDateOnly() + addMinute(list.get(2), 0)).getTime() - Global.currentDate().getTime();
                    if (difference > 0) {
                        Global.startAlarmNew(context, difference);
                        storeStringValue(context, context.getString(R.string.KEY_PRAYER_NOTIFICATION), "DHUHR TIME: " + list.get(2) + " (" + getStoredStringValue(context, context.getString(R.string.KEY_CITY)) + ")");
                        return;
                    }
                }


                if (getStoredIntegerValue(context, context.getString(R.string.KEY_ASAR_SOUND)) == 0) {
                    long difference = convertStringTimeToDate(Global.currentDateOnly() + addMinute(list.get(3), 0)).getTime() - Global.currentDate().getTime();
                    if (difference > 0) {
                        Global.startAlarmNew(context, difference);
                        storeStringValue(context, context.getString(R.string.KEY_PRAYER_NOTIFICATION), "ASR TIME: " + list.get(3) + " (" + getStoredStringValue(context, context.getString(R.string.KEY_CITY)) + ")");
                        return;
                    }
                }


                // Maghrib and Iftar share index 5 and one alarm. Either flag at 0 arms it, and the
                // label says IFTAR whenever the Iftar flag is 0, otherwise MAGHRIB.
                if (getStoredIntegerValue(context, context.getString(R.string.KEY_SOUND_MAGRIB)) == 0 || getStoredIntegerValue(context, context.getString(R.string.KEY_IFTAR_SOUND)) == 0) {
                    long difference = convertStringTimeToDate(Global.currentDateOnly() + addMinute(list.get(5), 0)).getTime() - Global.currentDate().getTime();
                    if (difference > 0) {
                        Global.startAlarmNew(context, difference);
                        if (getStoredIntegerValue(context, context.getString(R.string.KEY_IFTAR_SOUND)) == 0) {
                            storeStringValue(context, context.getString(R.string.KEY_PRAYER_NOTIFICATION), "IFTAR TIME: " + list.get(5) + " (" + getStoredStringValue(context, context.getString(R.string.KEY_CITY)) + ")");
                        } else {
                            storeStringValue(context, context.getString(R.string.KEY_PRAYER_NOTIFICATION), "MAGHRIB TIME: " + list.get(5) + " (" + getStoredStringValue(context, context.getString(R.string.KEY_CITY)) + ")");
                        }

                        return;
                    }

                }


                // Isha is today's last candidate; once it has passed, or its sound is off, control
                // falls through to tomorrow's list.
                if (getStoredIntegerValue(context, context.getString(R.string.KEY_ISHA_SOUND)) == 0) {
                    long difference = convertStringTimeToDate(Global.currentDateOnly() + addMinute(list.get(6), 0)).getTime() - Global.currentDate().getTime();
                    if (difference > 0) {
                        Global.startAlarmNew(context, difference);
                        storeStringValue(context, context.getString(R.string.KEY_PRAYER_NOTIFICATION), "ISHA TIME: " + list.get(6) + " (" + getStoredStringValue(context, context.getString(R.string.KEY_CITY)) + ")");
                        return;
                    }
                }

                //go to tomorrow

                if (getStoredIntegerValue(context, context.getString(R.string.KEY_SEHAR_SOUND)) == 0) {
                    // Tomorrow's pass uses tomorrow's date prefix with tomorrow's computed times,
                    // so after today's Isha the delay runs past midnight: from 22:00 to tomorrow's
                    // 04:27 AM is 387 minutes.
                    long difference = convertStringTimeToDate(Global.currentDateAddOneDayOnly() + addMinute(listNew.get(0), -3)).getTime() - Global.currentDate().getTime();
                    if (difference > 0) {
                        Global.startAlarmNew(context, difference);
                        storeStringValue(context, context.getString(R.string.KEY_PRAYER_NOTIFICATION), "SEHR TIME: " + addMinute(listNew.get(0), -3) + " (" + getStoredStringValue(context, context.getString(R.string.KEY_CITY)) + ")");
                        return;
                    }
                }
                if (getStoredIntegerValue(context, context.getString(R.string.KEY_FAJAR_SOUND)) == 0) {
                    long difference = convertStringTimeToDate(Global.currentDateAddOneDayOnly() + addMinute(listNew.get(0), 0)).getTime() - Global.currentDate().getTime();
                    if (difference > 0) {
                        Global.startAlarmNew(context, difference);
                        storeStringValue(context, context.getString(R.string.KEY_PRAYER_NOTIFICATION), "FAJAR TIME: " + listNew.get(0) + " (" + getStoredStringValue(context, context.getString(R.string.KEY_CITY)) + ")");
                        return;
                    }
                }
                if (getStoredIntegerValue(context, context.getString(R.string.KEY_SUNRISE_SOUND)) == 0) {
                    long difference = convertStringTimeToDate(Global.currentDateAddOneDayOnly() + addMinute(listNew.get(1), 0)).getTime() - Global.currentDate().getTime();
                    if (difference > 0) {
                        Global.startAlarmNew(context, difference);
                        storeStringValue(context, context.getString(R.string.KEY_PRAYER_NOTIFICATION), "SUNRISE TIME: " + listNew.get(1) + " (" + getStoredStringValue(context, context.getString(R.string.KEY_CITY)) + ")");
                        return;
                    }
                }


                if (getStoredIntegerValue(context, context.getString(R.string.KEY_DOHAR_SOUND)) == 0) {
                    long difference = convertStringTimeToDate(Global.currentDateAddOneDayOnly() + addMinute(listNew.get(2), 0)).getTime() - Global.currentDate().getTime();
                    if (difference > 0) {
                        Global.startAlarmNew(context, difference);
                        storeStringValue(context, context.getString(R.string.KEY_PRAYER_NOTIFICATION), "DHUHR TIME: " + listNew.get(2) + " (" + getStoredStringValue(context, context.getString(R.string.KEY_CITY)) + ")");
                        return;
                    }
                }


                if (getStoredIntegerValue(context, context.getString(R.string.KEY_ASAR_SOUND)) == 0) {
                    long difference = convertStringTimeToDate(Global.currentDateAddOneDayOnly() + addMinute(listNew.get(3), 0)).getTime() - Global.currentDate().getTime();
                    if (difference > 0) {
                        Global.startAlarmNew(context, difference);
                        storeStringValue(context, context.getString(R.string.KEY_PRAYER_NOTIFICATION), "ASR TIME: " + listNew.get(3) + " (" + getStoredStringValue(context, context.getString(R.string.KEY_CITY)) + ")");
                        return;
                    }
                }


                if (getStoredIntegerValue(context, context.getString(R.string.KEY_SOUND_MAGRIB)) == 0 || getStoredIntegerValue(context, context.getString(R.string.KEY_IFTAR_SOUND)) == 0) {
                    long difference = convertStringTimeToDate(Global.currentDateAddOneDayOnly() + addMinute(listNew.get(5), 0)).getTime() - Global.currentDate().getTime();
                    if (difference > 0) {
                        Global.startAlarmNew(context, difference);
                        if (getStoredIntegerValue(context, context.getString(R.string.KEY_IFTAR_SOUND)) == 0) {
                            storeStringValue(context, context.getString(R.string.KEY_PRAYER_NOTIFICATION), "IFTAR TIME: " + listNew.get(5) + " (" + getStoredStringValue(context, context.getString(R.string.KEY_CITY)) + ")");
                        } else {
                            storeStringValue(context, context.getString(R.string.KEY_PRAYER_NOTIFICATION), "MAGHRIB TIME: " + listNew.get(5) + " (" + getStoredStringValue(context, context.getString(R.string.KEY_CITY)) + ")");
                        }

                        return;
                    }

                }


                if (getStoredIntegerValue(context, context.getString(R.string.KEY_ISHA_SOUND)) == 0) {
                    long difference = convertStringTimeToDate(Global.currentDateAddOneDayOnly() + addMinute(listNew.get(6), 0)).getTime() - Global.currentDate().getTime();
                    if (difference > 0) {
                        Global.startAlarmNew(context, difference);
                        storeStringValue(context, context.getString(R.string.KEY_PRAYER_NOTIFICATION), "ISHA TIME: " + listNew.get(6) + " (" + getStoredStringValue(context, context.getString(R.string.KEY_CITY)) + ")");
                        return;
                    }

                } else {
                    // Only reached when tomorrow's Isha sound is off and no earlier event matched.
                    // If tomorrow's Isha is on but not in the future, the method ends without
                    // cancelling, and any alarm set earlier stays armed.
                    cancelAlarmNew(context);
                }

            }
        } catch (Exception e) {
        }
    }


    /**
     * Computes today's seven prayer times as "hh:mm a" strings. The result depends on the stored
     * KEY_CALC_METHOD, KEY_FIQAH, latitude, longitude, timezone and KEY_DAY_LIGHT. Any exception
     * yields an empty list, because addHour never throws and so the shifting loop can't leave a
     * partial list.
     */
    public static ArrayList<String> changePrayerTime(final Context context) {
        List<String> list_children = new ArrayList<>();
        ArrayList<String> arrayList = new ArrayList<>();
        try {
            NamazTimeLibrary library = new NamazTimeLibrary();
            // The 12-hour form is required, because addMinute, addHour and convertStringTimeToDate
            // all parse times as "hh:mm a".
            library.setTimeFormat(library.Time12);//12 hour format

            int calcMethod = getStoredIntegerValue(context, context.getString(R.string.KEY_CALC_METHOD));
            int fiqah = getStoredIntegerValue(context, context.getString(R.string.KEY_FIQAH));
            library.setCalcMethod(calcMethod);
            library.setAsrJuristic(fiqah);
            library.setAdjustHighLats(library.AngleBased);
            // Per-prayer tune adjustments, in the order given by the trailing comments. The
            // initial value equals the MUSLIM_WORLD_LEAGUE branch and is always replaced by one of
            // the branches; any method not listed gets all zeros.
            int[] offsets = {2, -2, 3, 2, 2, 2, 2};
            if (calcMethod == PrayerTimeConstant.MUSLIM_WORLD_LEAGUE) {
                offsets = new int[]{2, -2, 3, 2, 2, 2, 2};// {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}
            } else if (calcMethod == PrayerTimeConstant.FRANCE_ANGLE_12) {
                offsets = new int[]{-2, -6, 7, 4, 7, 7, 1};// {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}
            } else if (calcMethod == PrayerTimeConstant.SIHAT_KEMENAG) {
                offsets = new int[]{2, -1, 5, 0, 2, 2, -1};// {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}
            } else if (calcMethod == PrayerTimeConstant.SHIA_ITHNA) {
                offsets = new int[]{-5, 1, 5, 0, 1, 1, 4};// {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}
            } else {
                offsets = new int[]{0, 0, 0, 0, 0, 0, 0};// {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}
            }
            library.tune(offsets);
            Date now = new Date();

            Calendar cal = Calendar.getInstance();
            cal.setTime(now);

            // Coordinates and timezone are stored as strings and parsed with Double.parseDouble.
            // Empty values fall back to the fixed defaults below; a non-numeric stored value
            // throws and ends in an empty result.
            String latitude = getStoredStringValue(context, context.getString(R.string.KEY_LATITUDE));
            if (latitude.isEmpty()) {
                latitude = "23.8859";
            }
            String longitude = getStoredStringValue(context, context.getString(R.string.KEY_LONGITUDE));
            if (longitude.isEmpty()) {
                longitude = "45.0792";
            }

            String utimezone = getStoredStringValue(context, context.getString(R.string.KEY_TIMEZONE));
            if (utimezone.isEmpty()) {
                utimezone = "3";
            }
            // KEY_DAY_LIGHT is a whole-hour shift. With 0 the library list is returned as is;
            // otherwise each time goes through addHour, so 1 turns "11:30 PM" into "12:30 AM" with
            // no change of day.
            int listingDayLight = getStoredIntegerValue(context, context.getString(R.string.KEY_DAY_LIGHT));
            list_children = library.getPrayerTimes(cal, Double.parseDouble(latitude), Double.parseDouble(longitude), Double.parseDouble(utimezone));
            if (listingDayLight == 0) {
                return (ArrayList<String>) list_children;
            }
            if (list_children != null && list_children.size() > 0) {
                for (int i = 0; i < list_children.size(); i++) {
                    arrayList.add(addHour(list_children.get(i), listingDayLight));
                }
            }

        } catch (Exception e) {
        }

        return arrayList;
    }

    /**
     * Same computation as changePrayerTime, but for tomorrow; the two must be kept in step,
     * because setPrayerTimesAlarmNew reads the same indexes from both lists.
     */
    public static ArrayList<String> changePrayerTimeAddOneDay(final Context context) {
        List<String> list_children = new ArrayList<>();
        ArrayList<String> arrayList = new ArrayList<>();
        try {
            NamazTimeLibrary library = new NamazTimeLibrary();
            library.setTimeFormat(library.Time12);//12 hour format

            int calcMethod = getStoredIntegerValue(context, context.getString(R.string.KEY_CALC_METHOD));
            int fiqah = getStoredIntegerValue(context, context.getString(R.string.KEY_FIQAH));
            library.setCalcMethod(calcMethod);
            library.setAsrJuristic(fiqah);
            library.setAdjustHighLats(library.AngleBased);
            int[] offsets = {2, -2, 3, 2, 2, 2, 2};
            if (calcMethod == PrayerTimeConstant.MUSLIM_WORLD_LEAGUE) {
                offsets = new int[]{2, -2, 3, 2, 2, 2, 2};// {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}
            } else if (calcMethod == PrayerTimeConstant.FRANCE_ANGLE_12) {
                offsets = new int[]{-2, -6, 7, 4, 7, 7, 1};// {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}
            } else if (calcMethod == PrayerTimeConstant.SIHAT_KEMENAG) {
                offsets = new int[]{2, -1, 5, 0, 2, 2, -1};// {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}
            } else if (calcMethod == PrayerTimeConstant.SHIA_ITHNA) {
                offsets = new int[]{-5, 1, 5, 0, 1, 1, 4};// {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}
            } else {
                offsets = new int[]{0, 0, 0, 0, 0, 0, 0};// {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}
            }
            library.tune(offsets);
            Date now = new Date();

            Calendar cal = Calendar.getInstance();
            cal.setTime(now);
            // Moving the calendar one day ahead before getPrayerTimes is the only difference from
            // changePrayerTime.
            cal.add(Calendar.DATE, 1);

            String latitude = getStoredStringValue(context, context.getString(R.string.KEY_LATITUDE));
            if (latitude.isEmpty()) {
                latitude = "23.8859";
            }
            String longitude = getStoredStringValue(context, context.getString(R.string.KEY_LONGITUDE));
            if (longitude.isEmpty()) {
                longitude = "45.0792";
            }

            String utimezone = getStoredStringValue(context, context.getString(R.string.KEY_TIMEZONE));
            if (utimezone.isEmpty()) {
                utimezone = "3";
            }
            int listingDayLight = getStoredIntegerValue(context, context.getString(R.string.KEY_DAY_LIGHT));
            list_children = library.getPrayerTimes(cal, Double.parseDouble(latitude), Double.parseDouble(longitude), Double.parseDouble(utimezone));
            if (listingDayLight == 0) {
                return (ArrayList<String>) list_children;
            }
            if (list_children != null && list_children.size() > 0) {
                for (int i = 0; i < list_children.size(); i++) {
                    arrayList.add(addHour(list_children.get(i), listingDayLight));
                }
            }

        } catch (Exception e) {

        }

        return arrayList;
    }

    /**
     * Expects a date prefix from currentDateOnly or currentDateAddOneDayOnly followed by an "hh:mm
     * a" time, as in "dd MMM yyyy 04:27 AM". The text is read in the device's default timezone,
     * and the Calendar round trip returns the same instant.
     */
    public static Date convertStringTimeToDate(String time) {
        Calendar cal = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US);
            Date date = formatter.parse(time);
            cal = Calendar.getInstance();
            cal.setTime(date);

        } catch (Exception e) {
        }
        return cal.getTime();
    }

    public static String currentDateAddOneDayOnly() {
        String date = "";
        try {
            // The pattern ends with a space so the result can be joined directly to an "hh:mm a"
            // time in the form convertStringTimeToDate parses.
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy ", Locale.US);
            Calendar cal = Calendar.getInstance();
            // Adds one calendar day in the default timezone, so month and year roll over as
            // needed.
            cal.add(Calendar.DATE, 1);
            date = formatter.format(cal.getTime());

        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Shifts a 12-hour time by number minutes; a negative number subtracts. Only the time of day
     * is formatted back from the parsed value, so results wrap around midnight: "12:01 AM" with -3
     * gives "11:58 PM". A string that doesn't parse returns "".
     */
    public static String addMinute(String stringTime, int number) {
        String date = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.US);
            Date d = formatter.parse(stringTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.add(Calendar.MINUTE, number); // number of minutes to add
            date = formatter.format(cal.getTime());

        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Today's date prefix with a trailing space, matching currentDateAddOneDayOnly.
     */
    public static String currentDateOnly() {
        String date = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy ", Locale.US);
            Calendar cal = Calendar.getInstance();
            date = formatter.format(cal.getTime());

        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Returns now cut down to the minute by formatting and re-parsing, so it subtracts evenly from
     * event times built from "hh:mm a" strings: at 04:20:45 it yields 04:20:00.
     */
    public static Date currentDate() {
        String date = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US);
            Calendar cal = Calendar.getInstance();
            date = formatter.format(cal.getTime());

        } catch (Exception e) {
        }
        return convertStringTimeToDate(date);
    }

    /**
     * Works like addMinute but with hours, and also wraps at midnight without changing any date:
     * "11:30 PM" plus 1 gives "12:30 AM". Unparseable input returns "".
     */
    public static String addHour(String stringTime, int number) {
        String date = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.US);
            Date d = formatter.parse(stringTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.add(Calendar.HOUR, number); // number of hours to add
            date = formatter.format(cal.getTime());

        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Attaches bundle to the fragment, swaps the fragment into R.id.content_frame and puts the
     * transaction on the back stack. commitAllowingStateLoss lets this run from callbacks such as
     * an ad closing after the activity has saved its state, though such a transaction can be lost
     * if the activity is recreated. An IllegalStateException is swallowed, and then no navigation
     * happens.
     */
    public static void moveFromOneFragmentToAnother(FragmentActivity mContext, Fragment mFragment, Bundle bundle) {
        try {
            mFragment.setArguments(bundle);
            FragmentTransaction transaction = mContext.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, mFragment);
            transaction.addToBackStack(null);//for back button
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * time is a delay in milliseconds added to the wall clock, not an absolute time. The
     * PendingIntent uses request code 0 and an equal Intent on every call, so each new alarm
     * replaces the previous one, and cancelAlarmNew can match it.
     */
    public static void startAlarmNew(Context context, long time) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            if(alarmManager!=null)
            {
                // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze; API 19
                // to 22 use setExact, and older versions use set, which was exact on those
                // versions.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
                }else {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
                } }
        }
        else if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
        }
    }

    public static void cancelAlarmNew(Context context) {
        // Rebuilds a PendingIntent equal to the one startAlarmNew uses (same receiver, request
        // code 0), which is what lets cancel find the alarm; changing the Intent or request code
        // in only one of the two methods would stop the cancel from matching.
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }

    }

    /**
     * Posts a high-importance notification only on API 26 and above; on older versions the call
     * does nothing. The channel id and the notification id are both fixed, so each call replaces
     * the previous notification instead of adding one. Tapping opens MainActivity with
     * screen_move; dismissing sends a broadcast to NotificationDismissedReceiver.
     */
    public static void setOreoPlusNotification(Context context, String title, int screen_move) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.putExtra("screen_move", screen_move);

            // FLAG_UPDATE_CURRENT puts this call's screen_move into the PendingIntent already there.
            PendingIntent intent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String id = "1";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // Creating a channel whose id already exists doesn't make a second channel, so this
            // runs on every call.
            NotificationChannel mChannel = new NotificationChannel(id, "cn1", importance);

            Notification notification = new Notification.Builder(context, id)
                    .setContentTitle(title)
                    .setContentText("Click to open")
                    .setSmallIcon(R.mipmap.icon_logo)
                    .setDeleteIntent(createOnDismissedIntent(context, 1))
                    .setChannelId(id)
                    .setContentIntent(intent)
                    .build();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }

            if (notificationManager != null) {
                notificationManager.notify(1, notification);
            }
        }
    }

    /**
     * The request code equals notificationId, so dismiss intents for different ids stay distinct
     * PendingIntents; the id also travels as an extra for the receiver.
     */
    private static PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra("com.my.app.notificationId", notificationId);

        return PendingIntent.getBroadcast(context.getApplicationContext(),
                notificationId, intent, 0);
    }

    /**
     * "zh-rTW", written in Android's resource-qualifier form, is handled separately, because new
     * Locale would take the whole string as a language code. Every other value is used as a bare
     * language with no country. The Resources' Configuration is changed in place.
     */
    public static void setLocale(String lang, Resources resources) {

        Locale myLocale = null;
        if (lang.equalsIgnoreCase("zh-rTW")) {
            myLocale = Locale.TRADITIONAL_CHINESE;
        } else {
            myLocale = new Locale(lang);
        }
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.locale = myLocale;
        resources.updateConfiguration(conf, dm);

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void setResourceLocale(Locale locale, Context context) {
        // Both branches have the same effect; setLocale exists from API 17, and older versions
        // assign the public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration config = context.getResources().getConfiguration();
            config.setLocale(locale);
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
        } else {
            Configuration config = context.getResources().getConfiguration();
            config.locale = locale;
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
        }
    }

    /**
     * First-run defaults: while "by_default" is absent, the Iftar, Sehr and Sunrise sounds are set
     * to 1, which setPrayerTimesAlarmNew treats as off. KEY_AZAN_SOUND is set to 4 and ads stay
     * off with "0". islam_date is set to -1 only when missing, while reset_time is set to false on
     * every call.
     */
    public static void byDefault(Context context) {
        if (!storeKeyExist(context, "by_default")) {
            storeIntegerValue(context, context.getString(R.string.KEY_IFTAR_SOUND), 1);
            storeIntegerValue(context, context.getString(R.string.KEY_SEHAR_SOUND), 1);
            storeIntegerValue(context, context.getString(R.string.KEY_SUNRISE_SOUND), 1);
            storeIntegerValue(context, context.getString(R.string.KEY_AZAN_SOUND), 4);
            storeStringValue(context, "advertisement", "0");
            storeBooleanValue(context, "by_default", true);

        }
        if (!storeKeyExist(context, "islam_date")) {
            storeIntegerValue(context, "islam_date", -1);
        }

        storeBooleanValue(context, "reset_time", false);

    }

    /**
     * Cancels every notification this app has posted and stops the shared player if it is playing;
     * a NullPointerException in either step is ignored.
     */
    public static void clearNotifications(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancelAll();
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
            }
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Replaces the shared interstitial with a new one and starts loading it; isLoaded stays false
     * until loading completes, so a show attempt right after this navigates immediately instead.
     */
    public static void loadAds(FragmentActivity activity) {
        mInterstitialAd = new PublisherInterstitialAd(activity);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
    }

    /**
     * Shows the shared interstitial before navigating only when "advertisement" is "1", the
     * throttle allows it and an ad is loaded; navigation then waits for onAdClosed. In every other
     * case it navigates at once. The timer starts whenever the throttle passes, even with no ad
     * loaded, so ads are also skipped for the next 120 s. A null fragment means nothing to
     * navigate to.
     */
    public static void showInterstitialAds(FragmentActivity activity, Fragment mFragment, Bundle bundle) {
        if (getStoredStringValue(activity, "advertisement").equals("1")) {
            if (seconds == 40) {
                Global.countDownTimer.start();
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {

                        }

                        @Override
                        public void onAdClosed() {
                            if (mFragment != null) {
                                moveFromOneFragmentToAnother(activity, mFragment, bundle);
                            }
                        }
                    });
                    mInterstitialAd.show();
                    // Loads the next ad right after showing this one; the listener set above
                    // belongs to the old instance, which still handles this ad's close.
                    Global.loadAds(activity);
                } else {
                    if (mFragment != null) {
                        moveFromOneFragmentToAnother(activity, mFragment, bundle);
                    }
                }
            } else {
                if (mFragment != null) {
                    moveFromOneFragmentToAnother(activity, mFragment, bundle);
                }
            }
        } else {
            if (mFragment != null) {
                moveFromOneFragmentToAnother(activity, mFragment, bundle);
            }
        }

    }

    /**
     * Uses the same gating as showInterstitialAds but launches intent through context instead of
     * switching fragments. Any RuntimeException from startActivity, such as when no activity
     * matches, is ignored.
     */
    public static void showInterstitialAdsVideo(FragmentActivity activity, Intent intent, Context context) {
        if (getStoredStringValue(activity, "advertisement").equals("1")) {
            if (seconds == 40) {
                Global.countDownTimer.start();
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {

                        }

                        @Override
                        public void onAdClosed() {
                            if (activity != null) {
                                try {
                                    context.startActivity(intent);
                                } catch (RuntimeException ignored) {

                                }
                            }
                        }
                    });
                    mInterstitialAd.show();
                    Global.loadAds(activity);
                } else {
                    try {
                        context.startActivity(intent);
                    } catch (RuntimeException ignored) {

                    }
                }
            } else {
                try {
                    context.startActivity(intent);
                } catch (RuntimeException ignored) {

                }
            }
        } else {
            try {
                context.startActivity(intent);
            } catch (RuntimeException ignored) {

            }
        }

    }

    /**
     * Uses the same preference and throttle, but shows a separate one-off ad that displays itself
     * once loaded; the shared mInterstitialAd is left alone.
     */
    public static void showAds(Activity activity) {
        if (getStoredStringValue(activity, "advertisement").equals("1") && seconds == 40) {
            if (Global.countDownTimer != null) {
                Global.countDownTimer.start();
            }
            showInterstitialAds(activity);
        }
    }

    public static void showInterstitialAds(Activity activity) {
        // This local variable has the same name as the static field and hides it; the listener
        // captures this local instance.
        final InterstitialAd mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }
        });
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds up to 30 daily rows starting at startDate, which is parsed as day, month name and
     * year in US English. Compared with the library's times, Fajr ends up 2 minutes later (1 added
     * in changeNextPrayerTime and 1 here) and Maghrib unchanged (+1 there, -1 here). A day with an
     * empty list is left out. Any exception stops the loop and returns the rows built so far, so
     * an unparseable startDate gives an empty list.
     */
    public static List<NextPrayerTime> getRamadanCalendar(int totalDays, Activity activity, String cityName, String startDate, int islamicDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        List<NextPrayerTime> arrayList = new ArrayList<>();
        for (int i = 0; i <= 29; i++) {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMMM yyyy", Locale.US);
                Date dates = simpleDateFormat.parse(startDate);
                calendar.setTime(dates);
                calendar.add(Calendar.DATE, i);

                ArrayList<String> list = changeNextPrayerTime(activity, calendar);

                Calendar calendar_new = Calendar.getInstance();

                calendar_new.setTime(dates);
                calendar_new.add(Calendar.DATE, i);
                // Adding to DAY_OF_WEEK moves the date by whole days, just as DATE does, so an
                // islamicDate of -1 shows the Hijri date of the previous Gregorian day.
                calendar_new.add(Calendar.DAY_OF_WEEK, islamicDate);
                if (list != null && list.size() > 0) {
                    NextPrayerTime nextPrayerTime = new NextPrayerTime();
                    nextPrayerTime.setDate(sdf.format(calendar.getTime()));
                    // Removes a trailing run of digits from the Hijri text.
                    nextPrayerTime.setDateIslam(HijriCalendar.getSimpleDate(calendar_new).replaceAll("\\d+$", ""));
                    nextPrayerTime.setFajarTime(addMinute(list.get(0), 1));
                    nextPrayerTime.setSunriseTime(list.get(1));
                    nextPrayerTime.setZoharTime(list.get(2));
                    nextPrayerTime.setAsarTime(list.get(3));
                    nextPrayerTime.setMagribTime(addMinute(list.get(5), -1));
                    nextPrayerTime.setIshaTime(list.get(6));
                    arrayList.add(nextPrayerTime);
                }

            } catch (Exception e) {
                break;
            }
        }
        return arrayList;
    }

    /**
     * Builds 31 consecutive days starting on the first of the current month, with month and year
     * taken from the device clock. The Hijri column always uses the previous Gregorian day, and
     * the times are changeNextPrayerTime's, unchanged.
     */
    public static List<NextPrayerTime> getPrayerCalendar(int currentYear, Activity activity, String cityName) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.US);
        List<NextPrayerTime> arrayList = new ArrayList<>();
        for (int i = 0; i <= 30; i++) {
            try {
                Calendar calendar = Calendar.getInstance();
                // The day and month are written without padding, for example day 1 of month 7 as
                // "1 7" followed by the year; "dd MM yyyy" still parses these single digits.
                String date = "1" + " " + (calendar.get(Calendar.MONTH) + 1) + " " + calendar.get(Calendar.YEAR);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MM yyyy", Locale.US);
                Date dates = simpleDateFormat.parse(date);
                calendar.setTime(dates);
                calendar.add(Calendar.DATE, i);

                ArrayList<String> list = changeNextPrayerTime(activity, calendar);

                Calendar calendar_new = Calendar.getInstance();

                calendar_new.setTime(dates);
                calendar_new.add(Calendar.DATE, i);
                calendar_new.add(Calendar.DAY_OF_WEEK, -1);
                if (list != null && list.size() > 0) {
                    NextPrayerTime nextPrayerTime = new NextPrayerTime();
                    nextPrayerTime.setDate(sdf.format(calendar.getTime()));
                    nextPrayerTime.setDateIslam(HijriCalendar.getSimpleDate(calendar_new).replaceAll("\\d+$", ""));
                    nextPrayerTime.setFajarTime(list.get(0));
                    nextPrayerTime.setSunriseTime(list.get(1));
                    nextPrayerTime.setZoharTime(list.get(2));
                    nextPrayerTime.setAsarTime(list.get(3));
                    nextPrayerTime.setMagribTime(list.get(5));
                    nextPrayerTime.setIshaTime(list.get(6));
                    arrayList.add(nextPrayerTime);
                }

            } catch (Exception e) {
                break;
            }
        }
        return arrayList;
    }


    /**
     * Computes times for the given calendar day with zero tune adjustments. It then adds 1 minute
     * to every time except Sunrise (index 1), which is only reformatted, and finally applies the
     * KEY_DAY_LIGHT hour shift. For example, a library Fajr of "04:29 AM" becomes "04:30 AM", and
     * "05:30 AM" with a day-light value of 1. Any exception returns an empty list.
     */
    public static ArrayList<String> changeNextPrayerTime(final Context context, Calendar cal) {
        List<String> list_children = new ArrayList<>();
        ArrayList<String> arrayList = new ArrayList<>();
        ArrayList<String> newArrayList = new ArrayList<>();
        try {
            NamazTimeLibrary library = new NamazTimeLibrary();
            library.setTimeFormat(library.Time12);//12 hour format

            int calcMethod = getStoredIntegerValue(context, context.getString(R.string.KEY_CALC_METHOD));
            int fiqah = getStoredIntegerValue(context, context.getString(R.string.KEY_FIQAH));
            library.setCalcMethod(calcMethod);
            library.setAsrJuristic(fiqah);
            library.setAdjustHighLats(library.AngleBased);
            int[] offsets = {0, 0, 0, 0, 0, 0, 0};// {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}

            library.tune(offsets);


            String latitude = getStoredStringValue(context, context.getString(R.string.KEY_LATITUDE));
            if (latitude.isEmpty()) {
                latitude = "23.8859";
            }
            String longitude = getStoredStringValue(context, context.getString(R.string.KEY_LONGITUDE));
            if (longitude.isEmpty()) {
                longitude = "45.0792";
            }

            String tZone = getStoredStringValue(context, context.getString(R.string.KEY_TIMEZONE));
            if (tZone.isEmpty()) {
                tZone = "3";
            }
            int listingDayLight = getStoredIntegerValue(context, context.getString(R.string.KEY_DAY_LIGHT));
            list_children = library.getPrayerTimes(cal, Double.parseDouble(latitude), Double.parseDouble(longitude), Double.parseDouble(tZone));

            if (list_children != null && list_children.size() > 0) {
                for (int i = 0; i < list_children.size(); i++) {
                    if (i == 1) {
                        newArrayList.add(addMinute(list_children.get(i), 0));
                    } else {
                        newArrayList.add(addMinute(list_children.get(i), 1));
                    }
                }
            }

            if (listingDayLight == 0) {
                return newArrayList;
            }
            if (newArrayList != null && newArrayList.size() > 0) {
                for (int i = 0; i < newArrayList.size(); i++) {
                    arrayList.add(addHour(newArrayList.get(i), listingDayLight));
                }
            }

        } catch (Exception e) {
        }

        return arrayList;
    }

    /**
     * Uses the 24-hour "HH:mm" form, unlike the 12-hour helpers above; checkTiming parses with the
     * same pattern, so values stored for it must use this form.
     */
    public static String currentDateTimeOnly() {
        String date = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US);
            Calendar cal = Calendar.getInstance();
            date = formatter.format(cal.getTime());

        } catch (Exception e) {
        }
        return date;
    }

    /**
     * True when the whole minutes from startDate to now are at most minMinute. With a start at
     * 10:00, now 10:25 and minMinute 30, 25 ≤ 30 gives true; at 10:31 it gives 31 and false. A
     * startDate in the future gives a negative count and also returns true. Empty or unparseable
     * input returns false.
     */
    public static boolean checkTiming(String startDate, int minMinute) {
        if (startDate.isEmpty()) {
            return false;
        }
        boolean flag = false;
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US);

            Date d1 = format.parse(startDate);
            Date d2 = format.parse(currentDateTimeOnly());

            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            // Integer division drops partial minutes, so a gap of 89 seconds counts as 1 minute.
            long diffMinutes = diff / 1000 / 60;
            if (diffMinutes <= minMinute) {
                flag = true;
            }

        } catch (ParseException e) {

        }
        return flag;
    }

    /**
     * Appends a fixed download prompt and a line with the app's store page to the given text.
     */
    public static String ShareInAll(String link) {
        String newLink = link + "\n\nDownload Prayer Times App Now";
        newLink += ("\n\n Android : https://play.google.com/store/apps/details?id=com.dravitia.prayertimes");

        return newLink;
    }

    /**
     * Reports through getPosition which auto-start option exists: 1 when the device brand matches
     * the one checked here and its auto-start screen resolves, 2 when AutoStartPermissionHelper
     * can open the settings for this device, and 0 otherwise. For the matched brand, an
     * unresolvable screen or an exception produces no callback at all.
     */
    public static void startUpPermission(Activity activity, final IClickable mInterface) {
        Intent intent = new Intent();
        if (Build.BRAND.equalsIgnoreCase("infinix")) {
            //for infinix device
            try {
                intent.setComponent(new ComponentName("com.transsion.phonemaster", "com.cyin.himgr.autostart.AutoStartActivity"));
                List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list.size() > 0) {
                    mInterface.getPosition(1);
                }
            } catch (Exception e) {
            }

        } else {
            AutoStartPermissionHelper autoStartPermissionHelper = AutoStartPermissionHelper.getInstance();

            // If the library is able to open the AutoStart settings for a certain brand
            if (autoStartPermissionHelper.isAutoStartPermissionAvailable(activity)) {
                mInterface.getPosition(2);

            } else {
                mInterface.getPosition(0);

            }
        }
    }

    /**
     * Opens the same auto-start component that startUpPermission looks for; if it can't be
     * started, as on other brands, the failure is ignored.
     */
    public static void startupPermissionForInfinix(Activity activity) {
        Intent intent = new Intent();

        try {
            intent.setComponent(new ComponentName("com.transsion.phonemaster", "com.cyin.himgr.autostart.AutoStartActivity"));
            activity.startActivity(intent);

        } catch (Exception e) {

        }
    }


    /**
     * Both buttons carry the same label; the positive one reports 1 and the negative one 0 through
     * clickable. With a null activity no dialog appears and clickable is never called. Dismissing
     * with back or an outside tap calls neither.
     */
    public static void showDialog(Activity activity, String title, String message, String button, final IClickable clickable) {
        if (activity != null) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            clickable.getPosition(1);
                        }
                    })
                    .setNegativeButton(button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            clickable.getPosition(0);
                        }
                    }).show();
        }
    }

    /**
     * Maps 0 to 17 to display names, and any other value to ""; changing the order here changes
     * which name is shown for a stored number.
     */
    public static String getCalculationMethod(int calcMethod) {
        String method = "";
        switch (calcMethod) {
            case 0:
                method = "Algerian Minister of Religious Affair";
                break;
            case 1:
                method = "Diyanet Isleri Baskanligi";
                break;
            case 2:
                method = "Egyptian General Authority";
                break;
            case 3:
                method = "Egyptian General Authority Bis";
                break;
            case 4:
                method = "France - Angle 15";

                break;
            case 5:
                method = "France - Angle 18";

                break;
            case 6:
                method = "Islamic University, Karachi";

                break;
            case 7:
                method = "JAKIM (Jabatan Kemajuan Malaysia)";
                break;
            case 8:
                method = "MUIS (Majlis Ugama Singapura";

                break;
            case 9:
                method = "MUSLIM WORLD LEAGUE";

                break;
            case 10:
                method = "FRANCE - ANGLE 12";

                break;
            case 11:
                method = "North America (ISNA)";

                break;
            case 12:
                method = "SIHAT KEMENAG (Indonesia)";

                break;
            case 13:
                method = "Shia Ithna Ashari (Jafari)";

                break;
            case 14:
                method = "Tunisian Ministry of Religious";

                break;
            case 15:
                method = "UAE General Authority of Islamic";

                break;
            case 16:
                method = "Umm Al-Qura, Makkah";

                break;
            case 17:
                method = "University of Tehran";

                break;
            default:
                method = "";
                break;
        }
        return method;
    }
}
