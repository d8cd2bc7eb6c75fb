/*
 * Mirrors PrayerCalendarAdapter, but inflates item_rows_next_sehro_iftar_time and shifts Fajr and
 * Maghrib before display, using Global.addMinute with non-zero offsets. Rows carry their adapter
 * position as a tag on llNextPrayerTime. A tap on that container forwards the position to the
 * IItemClickedPosition callback. The other times and both dates are shown exactly as the
 * NextPrayerTime getters return them.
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

public class RamadanCalendarAdapter extends RecyclerView.Adapter<RamadanCalendarAdapter.ViewHolder> {

    private Context context;
    private IItemClickedPosition iItemClickedPosition;
    private List<NextPrayerTime> itemList;

    public RamadanCalendarAdapter(Context con, List<NextPrayerTime> itemList, IItemClickedPosition iItemClickedPosition) {
        this.context = con;
        this.itemList = itemList;
        this.iItemClickedPosition = iItemClickedPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rows_next_sehro_iftar_time, parent, false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        NextPrayerTime item = itemList.get(position);

        // Tagged again on every bind so a recycled holder reports the row it now shows, not the
        // one it was created for.
        holder.llNextPrayerTime.setTag(position);
        holder.tvDate.setText(item.getDate());

        holder.tvDateIslam.setText(item.getDateIslam());
        // Fajr is shown 3 minutes earlier, Maghrib 2 minutes later
        holder.tvFajar.setText(Global.addMinute(item.getFajarTime(), -3));
        holder.tvSunrise.setText(item.getSunriseTime());

        holder.tvDohar.setText(item.getZoharTime());
        holder.tvAsr.setText(item.getAsarTime());
        // The expression 3 - 1 is a constant offset of 2 minutes, set against -3 for Fajr above;
        // PrayerCalendarAdapter passes 0 for both.
        holder.tvMagrib.setText(Global.addMinute(item.getMagribTime(), 3 - 1));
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

            // Only the llNextPrayerTime container gets the listener, so taps on the individual
            // time views reach it only if the layout lets them pass through to the container.
            llNextPrayerTime.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // view is the container the listener was registered on, so its tag is the Integer
            // position written during the latest bind.
            int position = (Integer)view.getTag();
            iItemClickedPosition.performAction(position);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
