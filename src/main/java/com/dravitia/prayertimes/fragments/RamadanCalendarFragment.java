/*
 * Builds the Ramadan timetable screen. It shows today's Gregorian and Hijri dates, then picks a
 * start date and day offset from the stored calculation method. With those it fills a vertical
 * list of 30 entries from Global.getRamadanCalendar through RamadanCalendarAdapter. Row clicks
 * reach a listener with an empty body, so they do nothing.
 */
package com.dravitia.prayertimes.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.activities.MainActivity;
import com.dravitia.prayertimes.adapters.RamadanCalendarAdapter;
import com.dravitia.prayertimes.interfaces.IItemClickedPosition;
import com.dravitia.prayertimes.models.NextPrayerTime;
import com.dravitia.prayertimes.utils.Global;
import com.dravitia.prayertimes.utils.HijriCalendar;
import com.dravitia.prayertimes.utils.PrayerTimeConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RamadanCalendarFragment extends Fragment {
    Activity activity;
    List<NextPrayerTime> nextPrayerTimeList;

    RecyclerView rvNextPrayer;
    RamadanCalendarAdapter nextPrayerTimeAdapter;

    /**
     * Passed to the adapter. With its empty body, tapping a row has no effect.
     */
    IItemClickedPosition iItemClickedPosition = new IItemClickedPosition() {
        @Override
        public void performAction(int pos) {

        }

    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_ramadan_calendar, container, false);
        // Sets the static MainActivity.TAG, which the other fragments here also overwrite.
        MainActivity.TAG = "Q";
        activity = getActivity();
        setReferenceControls(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void setReferenceControls(View view) {
        // Locale.US keeps day and month names in English whatever the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
        String formattedDate = dateFormat.format(Calendar.getInstance().getTime());
        TextView tvIslamicDate = view.findViewById(R.id.tvIslamicDate);
        TextView tvDate = view.findViewById(R.id.tvDate);
        tvDate.setText(formattedDate);

        tvIslamicDate.setText(HijriCalendar.getSimpleDate(Calendar.getInstance()));

        String ramadanStartDate = "13 April 2021";
        int day = 0;
        // Only for the Islamic_University_Karachi method: the start moves one day later, the
        // offset passed on is -1, and the Hijri label is recomputed.
        if(Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_CALC_METHOD)) == PrayerTimeConstant.Islamic_University_Karachi){
            day = -1;
            ramadanStartDate = "14 April 2021";
            Calendar calendar = Calendar.getInstance();
            int delta = Global.getStoredIntegerValue(activity, "islam_date");
            // The stored "islam_date" value is added in days, so a negative value moves the Hijri
            // label back.
            calendar.add(Calendar.DAY_OF_YEAR, delta);
            tvIslamicDate.setText(HijriCalendar.getSimpleDate(calendar));
        }



        rvNextPrayer = view.findViewById(R.id.rvNextPrayer);
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        rvNextPrayer.setLayoutManager(mLayoutManager);
        nextPrayerTimeList = new ArrayList<>();
        // 30 entries starting at ramadanStartDate, shifted by day; they are copied into the list
        // the adapter shows.
        nextPrayerTimeList.addAll(Global.getRamadanCalendar(30, getActivity(),"", ramadanStartDate, day));

        nextPrayerTimeAdapter = new RamadanCalendarAdapter(getActivity(), nextPrayerTimeList, iItemClickedPosition);
        rvNextPrayer.setAdapter(nextPrayerTimeAdapter);


    }


}
