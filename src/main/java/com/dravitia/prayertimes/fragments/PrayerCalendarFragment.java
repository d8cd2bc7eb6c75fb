/*
 * Builds a prayer calendar screen. onCreateView inflates the layout, sets the static
 * MainActivity.TAG to "Q", caches the host activity, then calls setReferenceControls. That method
 * fills in today's Gregorian and Hijri dates and a vertical RecyclerView of entries from
 * Global.getPrayerCalendar with a count of 30. Item clicks go to a listener that does nothing.
 */
package com.dravitia.prayertimes.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.activities.MainActivity;
import com.dravitia.prayertimes.adapters.PrayerCalendarAdapter;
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

public class PrayerCalendarFragment extends Fragment {
	Activity activity;
	RecyclerView rvNextPrayer;
	List<NextPrayerTime> nextPrayerTimeList;
	PrayerCalendarAdapter nextPrayerTimeAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getArguments();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_prayer_calendar, container, false);
		MainActivity.TAG = "Q";
		// This must be set before setReferenceControls, which reads stored settings through it; if
		// it were null, activity.getString there would throw.
		activity = getActivity();
		setReferenceControls(view);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	private void setReferenceControls(View view){
		// Locale.US keeps the day and month names in English whatever the device locale is.
		String timeStamp = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(Calendar.getInstance().getTime());
		TextView tvIslamicDate = view.findViewById(R.id.tvIslamicDate);
		TextView tvDate = view.findViewById(R.id.tvDate);
		tvDate.setText(timeStamp);
		tvIslamicDate.setText(HijriCalendar.getSimpleDate(Calendar.getInstance()));
		// Calculation method 6 applies the user's stored day offset to the Hijri date
		if(Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_CALC_METHOD)) == PrayerTimeConstant.Islamic_University_Karachi){
			Calendar calender = Calendar.getInstance();
			// The stored value is added in days before conversion: a stored 1 converts tomorrow's
			// Gregorian day, so the Hijri date shown is one day later.
			calender.add(Calendar.DAY_OF_YEAR,Global.getStoredIntegerValue(activity, "islam_date"));
			tvIslamicDate.setText(HijriCalendar.getSimpleDate(calender));
		}

		rvNextPrayer = view.findViewById(R.id.rvNextPrayer);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		rvNextPrayer.setLayoutManager(llm);
		nextPrayerTimeList = new ArrayList<>();
		// The results are copied into a new ArrayList, so the adapter works on its own list rather
		// than the one the call returned.
		nextPrayerTimeList.addAll(Global.getPrayerCalendar(30, getActivity(), ""));
		nextPrayerTimeAdapter =  new PrayerCalendarAdapter(getActivity(), nextPrayerTimeList, iItemClickedPosition);
		rvNextPrayer.setAdapter(nextPrayerTimeAdapter);
	}

	/**
	 * This is passed to the adapter as its click callback; performAction ignores the position, so
	 * any position the adapter reports has no effect.
	 */
	IItemClickedPosition iItemClickedPosition = new IItemClickedPosition() {
		@Override
		public void performAction(int position) {
		}
	};

}
