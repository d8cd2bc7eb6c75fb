/*
 * Builds the home screen. It inflates the layout and wires each tile either to a new fragment or
 * to a video screen, both routed through Global's interstitial helpers. It also shows today's
 * Gregorian and Hijri dates, plus the next prayer with its time. A remote JSON response stores an
 * "advertisement" status and an "islam_date" day offset, and the offset shifts the Hijri date when
 * the stored calculation method is Islamic_University_Karachi. If a latitude and a city other than
 * "Not Found" are already stored, the next prayer is computed straight away. Otherwise a last
 * location is requested, and onLocationReady writes the coordinates, city, time zone, method and
 * fiqh to preferences before computing the prayer and scheduling alarms.
 */
package com.dravitia.prayertimes.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.activities.MainActivity;
import com.dravitia.prayertimes.activities.VideoActivity;
import com.dravitia.prayertimes.interfaces.IResponse;
import com.dravitia.prayertimes.models.Advertisment;
import com.dravitia.prayertimes.utils.DataStorePrayer;
import com.dravitia.prayertimes.utils.Global;
import com.dravitia.prayertimes.utils.HijriCalendar;
import com.dravitia.prayertimes.utils.NamazTimeLibrary;
import com.dravitia.prayertimes.utils.PrayerTimeConstant;
import com.dravitia.prayertimes.webservices.PostRequest;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pugman.com.simplelocationgetter.SimpleLocationGetter;

/**
 * Implements the SimpleLocationGetter listener so the lookup started in onCreateView can report
 * back through onLocationReady or onError on this fragment.
 */
public class HomeFragment extends Fragment implements SimpleLocationGetter.OnLocationGetListener {

    /**
     * These views are bound in setReferenceControls and written later by remainingTimeNextPrayer,
     * onLocationReady and the advertisement callback, so those writers rely on onCreateView having
     * bound them first.
     */
    TextView tvTime, tvCity, tvPrayer, tvDate, tvIslamicDate, tvCalcMethodHeading;
    /**
     * Holds the channel dialog so the Cancel button, the item handler and onDetach can close it;
     * it stays null until the first channel dialog is created.
     */
    Dialog alertDialog = null;
    /**
     * Cached once in onCreateView and used by listeners and callbacks in place of getActivity();
     * onDetach does not clear it, which is why onLocationReady checks isFinishing before using it.
     */
    Activity activity;
    boolean isDialogShowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned Bundle is discarded, so no argument is read here.
        getArguments();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_home, container, false);
        // Writes the static tag on MainActivity every time this view is built; what reads it lives
        // in MainActivity.
        MainActivity.TAG = "Home";
        // Must be assigned before setReferenceControls runs, because that method reads preferences
        // through this field.
        activity = getActivity();
        setReferenceControls(rootView);
        // The request starts before any location handling, and its callback can arrive later; it
        // writes tvIslamicDate, which setReferenceControls has already bound.
        webCallAdvertisement();
        // Both a stored latitude key and a stored city other than "Not Found" are needed to reuse
        // saved data; if either check fails, a fresh location lookup starts instead.
        if (Global.storeKeyExist(getActivity(), getString(R.string.KEY_LATITUDE)) && !Global.getStoredStringValue(activity, activity.getString(R.string.KEY_CITY)).equalsIgnoreCase("Not Found")) {
            remainingTimeNextPrayer();
            // The "reset_time" flag makes this alarm scheduling run once: the first pass stores
            // true, and every later build of the view skips the block.
            if (!Global.getStoredBooleanValue(activity, "reset_time")) {
                Global.storeBooleanValue(activity, "reset_time", true);
                Global.setPrayerTimesAlarmNew(activity);
            }
        } else {
            try {
                // getLastLocation answers through onLocationReady or onError; an
                // IllegalStateException thrown while starting it is swallowed, and the labels keep
                // their layout defaults.
                new SimpleLocationGetter(activity, this).getLastLocation();
            } catch (IllegalStateException ex) {

            }
        }
        return rootView;
    }

    /**
     * Binds every view and click handler. The fragment tiles each build a new fragment with an
     * empty Bundle and hand both to Global.showInterstitialAds, which handles the ad step and the
     * navigation. The video tiles instead build a VideoActivity intent carrying a "video_url"
     * extra and pass it to Global.showInterstitialAdsVideo.
     */
    private void setReferenceControls(View rootView) {

        // Locale.US keeps the weekday and month abbreviations in English whatever the device
        // language, giving text such as a three-letter weekday, a two-digit day, a three-letter
        // month and a four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
        String currentDate = sdf.format(Calendar.getInstance().getTime());

        ImageView ivPrayerTimes = rootView.findViewById(R.id.ivPrayerTimes);
        ivPrayerTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This null check, repeated in each fragment tile, skips the click when the
                // fragment is no longer attached to an activity.
                if (getActivity() != null) {
                    Fragment fragmentClass = new PrayerTimeFragment();
                    Bundle bundle = new Bundle();
                    Global.showInterstitialAds(getActivity(), fragmentClass, bundle);
                }
            }
        });

        ImageView ivRamadan = rootView.findViewById(R.id.ivRamadanTimes);
        ivRamadan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Fragment fragmentClass = new RamadanTimeFragment();
                    Bundle bundle = new Bundle();
                    Global.showInterstitialAds(getActivity(), fragmentClass, bundle);
                }
            }
        });

        ImageView ivRamadanCalendar = rootView.findViewById(R.id.ivRamadanCalendar);
        ivRamadanCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Fragment fragmentClass = new RamadanCalendarFragment();
                    Bundle bundle = new Bundle();
                    Global.showInterstitialAds(getActivity(), fragmentClass, bundle);
                }
            }
        });

        ImageView ivPrayerCalendar = rootView.findViewById(R.id.ivPrayerCalendar);
        ivPrayerCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Fragment fragmentClass = new PrayerCalendarFragment();
                    Bundle bundle = new Bundle();
                    Global.showInterstitialAds(getActivity(), fragmentClass, bundle);
                }
            }
        });

        ImageView ivQibla = rootView.findViewById(R.id.ivQibla);
        ivQibla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Fragment fragmentClass = new QiblaDirectionFragment();
                    Bundle bundle = new Bundle();
                    Global.showInterstitialAds(getActivity(), fragmentClass, bundle);
                }
            }
        });

        ImageView ivRecipe = rootView.findViewById(R.id.ivRamadanRecipes);
        ivRecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Fragment fragmentClass = new RamadanRecipesListFragment();
                    Bundle bundle = new Bundle();
                    Global.showInterstitialAds(getActivity(), fragmentClass, bundle);
                }
            }
        });

        ImageView ivSms = rootView.findViewById(R.id.ivRamadanWishes);
        ivSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Fragment fragmentClass = new RamadanSmsCategoryFragment();
                    Bundle bundle = new Bundle();
                    Global.showInterstitialAds(getActivity(), fragmentClass, bundle);
                }
            }
        });

        ImageView ivWadu = rootView.findViewById(R.id.ivWadu);
        ivWadu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three video tiles build the intent from the cached activity and pass both
                // getActivity() and that cached activity to Global.showInterstitialAdsVideo, which
                // decides when to start the intent.
                Intent intentVideo = new Intent(activity, VideoActivity.class);
                intentVideo.putExtra("video_url", Global.WADU_URL);
                Global.showInterstitialAdsVideo(getActivity(), intentVideo, activity);
            }
        });

        ImageView ivMenPrayer = rootView.findViewById(R.id.ivPrayerTimesMale);
        ivMenPrayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentVideo = new Intent(activity, VideoActivity.class);
                intentVideo.putExtra("video_url", Global.PRAYER_MEN_URL);
                Global.showInterstitialAdsVideo(getActivity(), intentVideo, activity);
            }
        });

        ImageView ivFemalePrayer = rootView.findViewById(R.id.ivPrayerTimesFemale);
        ivFemalePrayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentVideo = new Intent(activity, VideoActivity.class);
                intentVideo.putExtra("video_url", Global.PRAYER_WOMEN_URL);
                Global.showInterstitialAdsVideo(getActivity(), intentVideo, activity);
            }
        });

        ImageView ivChannels = rootView.findViewById(R.id.ivIslamicChannels);
        ivChannels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three labels map by position to Global.MD, Global.MC and Global.MK inside
                // showDialogSelectIslamicChannels, so reordering this array changes which stream
                // each row opens.
                CharSequence[] items = {"Madani Channel ", "Makkah Channel", "Madina Channel"};
                showDialogSelectIslamicChannels(items);
            }
        });

        ImageView ivShare = rootView.findViewById(R.id.ivShare);
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A chooser is used so the user picks which app receives the plain-text subject
                // and message.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Madani Prayer Time Android App");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Download one of the most popular Prayer Times app contains Prayer Times, Qibla, Ramadan Times, Practical Prayer and much more. Download Link: \n https://play.google.com/store/apps/details?id=com.dravitia.prayertimes");
                startActivity(Intent.createChooser(sharingIntent, "Share Via"));
            }
        });

        RelativeLayout rlHomeMain = rootView.findViewById(R.id.rlHomeMain);
        // A tap on the rlHomeMain container opens settings directly through
        // moveFromOneFragmentToAnother, skipping the interstitial step that the other fragment
        // tiles use.
        rlHomeMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Fragment fragmentClass = new SettingFragment();
                    Bundle bundle = new Bundle();
                    Global.moveFromOneFragmentToAnother(getActivity(), fragmentClass, bundle);
                }
            }
        });

        tvTime = rootView.findViewById(R.id.tvTime);
        tvCity = rootView.findViewById(R.id.tvCity);
        tvPrayer = rootView.findViewById(R.id.tvPrayer);
        tvDate = rootView.findViewById(R.id.tvDate);
        tvIslamicDate = rootView.findViewById(R.id.tvIslamicDate);
        // In this class the Gregorian date is written only here, so it reflects the moment the
        // view was built.
        tvDate.setText(currentDate);
        Calendar cal = Calendar.getInstance();
        // This default Hijri date uses today's calendar; the block below overwrites it only when
        // the stored method is Islamic_University_Karachi.
        tvIslamicDate.setText(HijriCalendar.getSimpleDate(cal));

        if (Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_CALC_METHOD)) == PrayerTimeConstant.Islamic_University_Karachi) {
            Calendar calendar = Calendar.getInstance();
            // "islam_date" is the day offset stored by the advertisement callback; for example, a
            // stored 1 shows tomorrow's Hijri date and -1 shows yesterday's.
            calendar.add(Calendar.DAY_OF_YEAR, Global.getStoredIntegerValue(activity, "islam_date"));
            tvIslamicDate.setText(HijriCalendar.getSimpleDate(calendar));
        }

        tvCalcMethodHeading = rootView.findViewById(R.id.tvCalcMethodHeading);

        ImageView ivSetting = rootView.findViewById(R.id.ivSettings);
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Fragment fragmentClass = new SettingFragment();
                    Bundle bundle = new Bundle();
                    Global.moveFromOneFragmentToAnother(getActivity(), fragmentClass, bundle);
                }
            }
        });

    }

    /**
     * Called by SimpleLocationGetter with a location. It stores the coordinates, time zone and
     * city, chooses a calculation method and fiqh from the country, then refreshes the display and
     * the alarms.
     */
    @Override
    public void onLocationReady(Location location) {
        try {
            // All work is skipped once the host activity is gone or finishing, because every step
            // writes preferences or views through it.
            if (activity != null && !activity.isFinishing()) {
                // A null location stores nothing and leaves the home labels unchanged.
                if (location != null) {
                    NamazTimeLibrary lib = new NamazTimeLibrary();
                    Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_LATITUDE), String.valueOf(location.getLatitude()));
                    Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_LONGITUDE), String.valueOf(location.getLongitude()));
                    // The time zone comes from NamazTimeLibrary.getTimeZone1(), not from the
                    // location object.
                    Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_TIMEZONE), String.valueOf(lib.getTimeZone1()));
                    Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_CITY), Global.getCityName(location.getLatitude(), location.getLongitude(), activity));
                    String country = Global.getCountryName(location.getLatitude(), location.getLongitude(), activity);
                    // When no country is resolved, the Egyptian_General_Authority_Bis method and
                    // Shafi fiqh are stored; the same pair is used when the country has no
                    // DataStorePrayer entry.
                    if (country == null) {
                        Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_CALC_METHOD), PrayerTimeConstant.Egyptian_General_Authority_Bis);
                        Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_FIQAH), PrayerTimeConstant.Shafi);
                    } else {
                        // The entry is split on "@@@": part 0 is parsed as the fiqh id and part 1
                        // as the method id, so "1@@@4" stores fiqh 1 and method 4. A part that is
                        // not an integer raises NumberFormatException, which the
                        // IllegalStateException catch does not handle.
                        if (!DataStorePrayer.getMaslakData(country).isEmpty()) {
                            int maslakId = Integer.parseInt(DataStorePrayer.getMaslakData(country).split("@@@")[0]);
                            int calcId = Integer.parseInt(DataStorePrayer.getMaslakData(country).split("@@@")[1]);
                            Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_CALC_METHOD), calcId);
                            Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_FIQAH), maslakId);
                        } else {
                            Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_CALC_METHOD), PrayerTimeConstant.Egyptian_General_Authority_Bis);
                            Global.storeIntegerValue(activity, activity.getResources().getString(R.string.KEY_FIQAH), PrayerTimeConstant.Shafi);
                        }
                    }

                    // The Karachi offset is checked again because the method may have just been
                    // written above, after setReferenceControls had already drawn the Hijri date.
                    if (Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_CALC_METHOD)) == PrayerTimeConstant.Islamic_University_Karachi) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_YEAR, Global.getStoredIntegerValue(activity, "islam_date"));
                        tvIslamicDate.setText(HijriCalendar.getSimpleDate(calendar));
                    }
                    // The same coordinates and city are also written under the three Qibla keys.
                    Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_QIBLA_LATITUDE), String.valueOf(location.getLatitude()));
                    Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_QIBLA_LONGITUDE), String.valueOf(location.getLongitude()));
                    Global.storeStringValue(activity, activity.getResources().getString(R.string.KEY_QIBLA_CITY), Global.getCityName(location.getLatitude(), location.getLongitude(), activity));
                    // The next prayer is computed only after all preferences are written, because
                    // remainingTimeNextPrayer reads them back through Global.
                    remainingTimeNextPrayer();
                    // Alarms are rescheduled every time a location arrives here, unlike the
                    // one-time "reset_time" path in onCreateView.
                    Global.setPrayerTimesAlarmNew(activity);
                }
            }
        } catch (IllegalStateException ex) {

        }
    }

    /**
     * Finds the first prayer still ahead of now and shows its name and time, then the stored city
     * and the name of the calculation method.
     */
    private void remainingTimeNextPrayer() {
        // Any exception thrown in the block, such as a list with fewer than seven entries or a
        // time string that does not parse, is caught below and ends the update silently, leaving
        // the views with whatever was set before the failure.
        try {
            // Both lists are read by position: 0 Fajar, 1 Sunrise, 2 Duhur, 3 Asr, 5 Maghrib and 6
            // Ishaa; index 4 is never read here.
            ArrayList<String> strings = Global.changePrayerTime(activity);
            ArrayList<String> addOneDay = Global.changePrayerTimeAddOneDay(activity);

            if (strings != null) {
                // An empty list skips the whole update, so the labels keep their earlier text.
                if (strings.size() > 0) {
                    // Each difference is the prayer's timestamp, built from a date prefix plus the
                    // time string, minus now in milliseconds; a positive value means the prayer is
                    // still ahead. For example, at 13:00 with Asr at 15:30, diffAsr is 9,000,000
                    // ms.
                    long diffFajar = Global.convertStringTimeToDate(Global.currentDateOnly() + strings.get(0)).getTime() - Global.currentDate().getTime();
                    long diffSunrise = Global.convertStringTimeToDate(Global.currentDateOnly() + strings.get(1)).getTime() - Global.currentDate().getTime();
                    long diffDuhur = Global.convertStringTimeToDate(Global.currentDateOnly() + strings.get(2)).getTime() - Global.currentDate().getTime();
                    long diffAsr = Global.convertStringTimeToDate(Global.currentDateOnly() + strings.get(3)).getTime() - Global.currentDate().getTime();
                    long diffMaghrib = Global.convertStringTimeToDate(Global.currentDateOnly() + strings.get(5)).getTime() - Global.currentDate().getTime();
                    long diffIsha = Global.convertStringTimeToDate(Global.currentDateOnly() + strings.get(6)).getTime() - Global.currentDate().getTime();
                    // Tomorrow's times use the next day's date prefix, so once tonight's Ishaa has
                    // passed, tomorrow's Fajar gives a positive difference and is chosen.
                    long diffTomFajar = Global.convertStringTimeToDate(Global.currentDateAddOneDayOnly() + addOneDay.get(0)).getTime() - Global.currentDate().getTime();
                    long diffTomSunrise = Global.convertStringTimeToDate(Global.currentDateAddOneDayOnly() + addOneDay.get(1)).getTime() - Global.currentDate().getTime();
                    long diffTomDuhur = Global.convertStringTimeToDate(Global.currentDateAddOneDayOnly() + addOneDay.get(2)).getTime() - Global.currentDate().getTime();
                    long diffTomAsr = Global.convertStringTimeToDate(Global.currentDateAddOneDayOnly() + addOneDay.get(3)).getTime() - Global.currentDate().getTime();
                    long diffTomMaghrib = Global.convertStringTimeToDate(Global.currentDateAddOneDayOnly() + addOneDay.get(5)).getTime() - Global.currentDate().getTime();
                    long diffTomIsha = Global.convertStringTimeToDate(Global.currentDateAddOneDayOnly() + addOneDay.get(6)).getTime() - Global.currentDate().getTime();
                    String nextPrayer = "";
                    String timeNext = "";
                    // The checks run in day order and stop at the first positive difference, so
                    // the earliest upcoming event wins. At 13:00, with Duhur at 12:30 already
                    // past, the first three differences are negative and Asr is shown.
                    if (diffFajar > 0) {
                        nextPrayer = "Fajar";
                        timeNext = strings.get(0);
                    } else if (diffSunrise > 0) {
                        nextPrayer = "Sunrise";
                        timeNext = strings.get(1);
                    } else if (diffDuhur > 0) {
                        nextPrayer = "Duhur";
                        timeNext = strings.get(2);
                    } else if (diffAsr > 0) {
                        nextPrayer = "Asr";
                        timeNext = strings.get(3);
                    } else if (diffMaghrib > 0) {
                        nextPrayer = "Maghrib";
                        timeNext = strings.get(5);
                    } else if (diffIsha > 0) {
                        nextPrayer = "Ishaa";
                        timeNext = strings.get(6);
                    } else if (diffTomFajar > 0) {
                        nextPrayer = "Fajar (tomorrow)";
                        timeNext = addOneDay.get(0);
                    } else if (diffTomSunrise > 0) {
                        nextPrayer = "Sunrise";
                        timeNext = addOneDay.get(1);
                    } else if (diffTomDuhur > 0) {
                        nextPrayer = "Duhur";
                        timeNext = addOneDay.get(2);
                    } else if (diffTomAsr > 0) {
                        nextPrayer = "Asr";
                        timeNext = addOneDay.get(3);
                    } else if (diffTomMaghrib > 0) {
                        nextPrayer = "Maghrib";
                        timeNext = addOneDay.get(5);
                    } else if (diffTomIsha > 0) {
                        nextPrayer = "Ishaa";
                        timeNext = addOneDay.get(6);
                    }
                    // If no difference is positive, both labels are set to empty strings.
                    tvTime.setText(timeNext);
                    tvPrayer.setText(nextPrayer);
                    // The "NOT FOUND" placeholder is written first and replaced only when a
                    // non-empty city is stored; the method heading is updated only in that same
                    // case.
                    tvCity.setText("LOCATION : " + "NOT FOUND");
                    if (activity != null) {
                        if (!Global.getStoredStringValue(activity, activity.getResources().getString(R.string.KEY_CITY)).isEmpty()) {
                            tvCity.setText("LOCATION : " + Global.getStoredStringValue(activity, activity.getString(R.string.KEY_CITY)));
                            int calcId = Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_CALC_METHOD));
                            tvCalcMethodHeading.setText(Global.getCalculationMethod(calcId));
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Sends a request through PostRequest, parses the JSON response into Advertisment with Gson,
     * and stores its status under "advertisement" and its dateRange under "islam_date".
     */
    private void webCallAdvertisement() {
        IResponse response = new IResponse() {
            @Override
            public void jsonResponse(JSONObject response) throws JSONException {
                final Gson gson = new Gson();
                try {
                    // Gson maps the response fields onto Advertisment; any parse or storage
                    // failure is caught below and ignored, so earlier stored values stay in place.
                    Advertisment model = gson.fromJson(response.toString(), Advertisment.class);
                    if (model != null) {
                        Global.storeStringValue(activity, "advertisement", model.status);
                        // The offset is stored before the Karachi check so that the redraw below
                        // reads the fresh value.
                        Global.storeIntegerValue(activity, "islam_date", model.dateRange);
                        if (Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_CALC_METHOD)) == PrayerTimeConstant.Islamic_University_Karachi) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.add(Calendar.DAY_OF_YEAR, Global.getStoredIntegerValue(activity, "islam_date"));
                            tvIslamicDate.setText(HijriCalendar.getSimpleDate(calendar));
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void errorResponse(int errorCode, String errorMessage) {

            }
        };

        // The body is "[]" and the reply arrives through the IResponse defined above.
        PostRequest postRequest = new PostRequest(activity, response, "http://prayer-ads.example/ads_show_date_range.txt", "[]");
        postRequest.postDataWithoutParameters1();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }

    private void showDialogSelectIslamicChannels(CharSequence[] items) {
        // isDialogShowing stops a second channel dialog from opening on repeated taps until the
        // first one is closed.
        if (!isDialogShowing) {
            // The dialog is built on getActivity(), the host at the time of the tap.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            isDialogShowing = true;
            builder.setTitle("Please select channel");
            // The dialog cannot be cancelled, so the only ways out are Cancel or picking an item.
            // Both of these reset isDialogShowing.
            builder.setCancelable(false);
            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int position) {
                    isDialogShowing = false;
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
            });
            // Passing -1 pre-selects no row; a tap on a row runs the handler at once, with no
            // confirm button.
            builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int position) {
                    // Positions 0, 1 and 2 follow the order of the caller's array. The flag is
                    // reset only while the fragment is still attached, but the dialog is dismissed
                    // for any position.
                    switch (position) {
                        case 0:
                            if (getActivity() != null) {
                                isDialogShowing = false;
                                Intent intentVideo = new Intent(getActivity(), VideoActivity.class);
                                intentVideo.putExtra("video_url", Global.MD);
                                Global.showInterstitialAdsVideo(getActivity(), intentVideo, activity);
                            }
                            break;
                        case 1:
                            if (getActivity() != null) {
                                isDialogShowing = false;
                                Intent intentVideo = new Intent(getActivity(), VideoActivity.class);
                                intentVideo.putExtra("video_url", Global.MC);
                                Global.showInterstitialAdsVideo(getActivity(), intentVideo, activity);
                            }
                            break;
                        case 2:
                            if (getActivity() != null) {
                                isDialogShowing = false;
                                Intent intentVideo = new Intent(getActivity(), VideoActivity.class);
                                intentVideo.putExtra("video_url", Global.MK);
                                Global.showInterstitialAdsVideo(getActivity(), intentVideo, activity);
                            }
                            break;
                    }
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }

                }
            });
            // Stored in the field before show() so the Cancel button, the item handler and
            // onDetach can all reach this dialog.
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Shows a dialog pointing to the Huawei protected-apps screen when that activity resolves on
     * the device. The dialog keeps appearing until the user opts out; the opt-out is kept in the
     * "ProtectedApps" preferences under "skipProtectedAppsMessage".
     */
    private void ifHuaweiAlert() {
        if (getActivity() != null) {
            final SharedPreferences settings = getActivity().getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE);
            final String saveIfSkip = "skipProtectedAppsMessage";
            boolean skipMessage = settings.getBoolean(saveIfSkip, false);
            if (!skipMessage) {
                final SharedPreferences.Editor editor = settings.edit();
                Intent intent = new Intent();
                intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
                // If the activity cannot be resolved, the skip flag is stored as true, so later
                // calls return early without querying the package manager again.
                if (isCallable(intent)) {
                    final AppCompatCheckBox dontShowAgain = new AppCompatCheckBox(getActivity());
                    dontShowAgain.setText("Do not show again");
                    // Every change to the box writes its state, so unchecking it turns the dialog
                    // back on; a toast appears on each change.
                    dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            editor.putBoolean(saveIfSkip, isChecked);
                            editor.apply();
                            Toast.makeText(getActivity(), "Welcome to Islamic App", Toast.LENGTH_SHORT).show();
                        }
                    });
                    new AlertDialog.Builder(getActivity())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Huawei Protected Apps")
                            .setMessage(String.format("%s requires to be enabled in 'Protected Apps' to function properly.%n", getString(R.string.app_name)))
                            .setView(dontShowAgain)
                            .setPositiveButton("Protected Apps", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    huaweiProtectedApps();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                } else {
                    editor.putBoolean(saveIfSkip, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Returns true when at least one activity matches with MATCH_DEFAULT_ONLY; the fragment must
     * be attached, since getActivity() is used without a null check.
     */
    private boolean isCallable(Intent intent) {
        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Launches the protected-apps activity through an "am start" shell command run by Runtime.exec
     * rather than startActivity; an IOException from exec is ignored.
     */
    private void huaweiProtectedApps() {
        try {
            String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
            // From API 17 on, a "--user" argument is appended with the value from getUserSerial;
            // when that value is empty, the command ends with "--user " and no number.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                cmd += " --user " + getUserSerial();
            }
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ignored) {
        }
    }

    /**
     * Gets the current user's serial by reflection, calling Process.myUserHandle() and then
     * getSerialNumberForUser on the user service. It returns an empty string when the service is
     * missing, a reflective call fails, or the result is null.
     */
    private String getUserSerial() {
        Object userManager = getActivity().getSystemService(Context.USER_SERVICE);
        if (null == userManager) return "";

        try {
            java.lang.reflect.Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", new Class[0]);
            // myUserHandle is static, so the object passed as the invoke target is ignored.
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class);
            java.lang.reflect.Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
            Long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
            if (userSerial != null) {
                return String.valueOf(userSerial);
            } else {
                return "";
            }
        } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException ignored) {
        }
        return "";
    }


    /**
     * Location errors are ignored; the home labels stay as they were and no retry is made.
     */
    @Override
    public void onError(String message) {

    }
}
