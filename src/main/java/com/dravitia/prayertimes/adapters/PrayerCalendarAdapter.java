/*
 * Shows one NextPrayerTime per row from item_rows_prayer_calendar: the Gregorian and Islamic dates
 * and six prayer and sunrise times. Each bind tags the row container with its adapter position.
 * The holder listens for taps on that container and forwards the tagged position to the
 * IItemClickedPosition callback. Fajr and Maghrib pass through Global.addMinute with an offset of
 * zero, while the other times are shown as stored.
 */
package com.dravitia.prayertimes.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.interfaces.IItemClickedPosition;
import com.dravitia.prayertimes.models.NextPrayerTime;
import com.dravitia.prayertimes.utils.Global;

import java.util.List;

public class PrayerCalendarAdapter extends RecyclerView.Adapter<PrayerCalendarAdapter.ViewHolder> {


    private List<NextPrayerTime> itemList;
    private Context context;
    private IItemClickedPosition iItemClickedPosition;

    public PrayerCalendarAdapter(Context con, List<NextPrayerTime> itemList, IItemClickedPosition iItemClickedPosition) {
        this.context = con;
        this.itemList = itemList;
        this.iItemClickedPosition = iItemClickedPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rows_prayer_calendar, parent, false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        NextPrayerTime item = itemList.get(position);

        // The tag is set here, not in the holder constructor, so the reported position stays
        // correct after a recycled holder is rebound to another row.
        holder.llNextPrayerTime.setTag(position);
        holder.tvDate.setText(item.getDate());
        holder.tvDateIslam.setText(item.getDateIslam());
        // Fajr and Maghrib use an offset of 0 here, whereas RamadanCalendarAdapter passes -3 and 2
        // for the same two times from the same NextPrayerTime model.
        holder.tvFajar.setText(Global.addMinute(item.getFajarTime(), 0));
        holder.tvSunrise.setText(item.getSunriseTime());
        holder.tvDohar.setText(item.getZoharTime());
        holder.tvAsr.setText(item.getAsarTime());
        holder.tvMagrib.setText(Global.addMinute(item.getMagribTime(), 0));
        holder.tvIsha.setText(item.getIshaTime());

    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvFajar, tvDate,
                tvDohar, tvDateIslam,
                tvMagrib, tvSunrise,
                tvIsha, tvAsr;

        LinearLayout llNextPrayerTime;

        ViewHolder(View itemView) {

            super(itemView);

            tvDate = itemView.findViewById(R.id.tvDate);
            tvDateIslam = itemView.findViewById(R.id.tvDateIslam);
            tvFajar = itemView.findViewById(R.id.tvFajar);
            tvSunrise = itemView.findViewById(R.id.tvSunrise);
            tvDohar = itemView.findViewById(R.id.tvDohar);
            tvAsr = itemView.findViewById(R.id.tvAsr);
            tvMagrib = itemView.findViewById(R.id.tvMagrib);
            tvIsha = itemView.findViewById(R.id.tvIsha);

            llNextPrayerTime = itemView.findViewById(R.id.llNextPrayerTime);

            // The holder is its own listener and is registered once. It relies on the tag that
            // onBindViewHolder refreshes on each bind.
            llNextPrayerTime.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The tag is an Integer boxed from the bound position. The cast unboxes it, and the
            // callback receives an index into the itemList the caller supplied.
            int position = (Integer)view.getTag();
            iItemClickedPosition.performAction(position);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
