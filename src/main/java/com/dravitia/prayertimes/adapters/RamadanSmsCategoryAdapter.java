/*
 * Lists RamadanSmsCategory entries by category name in item_rows_ramadan_sms_category rows, with
 * the caller's typeface on the name text. A tap on the row container sends that row's adapter
 * position to the IItemClickedPosition callback, which maps it back into its own list.
 */
package com.dravitia.prayertimes.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.interfaces.IItemClickedPosition;
import com.dravitia.prayertimes.models.RamadanSmsCategory;

import java.util.List;

public class RamadanSmsCategoryAdapter extends RecyclerView.Adapter<RamadanSmsCategoryAdapter.ViewHolder> {

    private Context context;
    private List<RamadanSmsCategory> itemList;
    private IItemClickedPosition iItemClickedPosition;
    private Typeface typeface;

    public RamadanSmsCategoryAdapter(Context con, List<RamadanSmsCategory> itemList, IItemClickedPosition iItemClickedPosition, Typeface typeface) {
        this.context = con;
        this.itemList = itemList;
        this.iItemClickedPosition = iItemClickedPosition;
        this.typeface = typeface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rows_ramadan_sms_category, parent, false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        RamadanSmsCategory item = itemList.get(position);

        // onClick reads the container's tag, so it is reset on each bind because holders are
        // recycled across positions.
        holder.llRamadanSmsCategory.setTag(position);
        holder.tvName.setTag(position);

        holder.tvName.setText(item.getCategory());
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvName;

        RelativeLayout llRamadanSmsCategory;

        ViewHolder(View itemView) {

            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            // The typeface is the same for every row, so it is applied once when the holder is
            // created instead of on each bind.
            tvName.setTypeface(typeface);

            llRamadanSmsCategory = itemView.findViewById(R.id.llRamadanSmsCategory);

            // Only the container is wired to the holder's onClick, which makes the whole row the
            // tap target.
            llRamadanSmsCategory.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // view is always the container registered above, so the cast reads the Integer
            // position stored during the latest bind.
            int position = (Integer) view.getTag();
            iItemClickedPosition.performAction(position);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
