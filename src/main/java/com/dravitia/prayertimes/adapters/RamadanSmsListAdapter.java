/*
 * Shows RamadanSmsList messages as HTML-rendered text in item_rows_ramadan_sms_list rows. Unlike
 * the category adapter, only the share icon is clickable: a tap on it passes the row's position,
 * read from its tag, to the IItemClickedPosition callback. The caller's typeface is set on the
 * message view when each holder is created.
 */
package com.dravitia.prayertimes.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.interfaces.IItemClickedPosition;
import com.dravitia.prayertimes.models.RamadanSmsList;

import java.util.List;

public class RamadanSmsListAdapter extends RecyclerView.Adapter<RamadanSmsListAdapter.ViewHolder> {

    private Context context;
    private List<RamadanSmsList> itemList;
    private IItemClickedPosition iItemClickedPosition;
    private Typeface typeface;

    public RamadanSmsListAdapter(Context con, List<RamadanSmsList> itemList, IItemClickedPosition iItemClickedPosition, Typeface typeface) {
        this.context = con;
        this.itemList = itemList;
        this.iItemClickedPosition = iItemClickedPosition;
        this.typeface = typeface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rows_ramadan_sms_list, parent, false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        RamadanSmsList item = itemList.get(position);

        holder.llRamadanSmsCategory.setTag(position);
        // ivShare's tag is the one the click handler reads, so it must be refreshed on every bind
        // for recycled holders.
        holder.ivShare.setTag(position);
        holder.tvName.setTag(position);
        // CRLF pairs become <br/> before parsing because HTML collapses raw line breaks into
        // spaces; for example "Line1\r\nLine2" renders on two lines. API 24 and newer use the
        // overload with flags, and older releases use the one-argument fromHtml. getSMSText must
        // not be null, since replace is called on it directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            holder.tvName.setText(Html.fromHtml(item.getSMSText().replace("\r\n", "<br/>"), Html.FROM_HTML_MODE_COMPACT));
        else
            holder.tvName.setText(Html.fromHtml(item.getSMSText().replace("\r\n", "<br/>")));

    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvName;

        RelativeLayout llRamadanSmsCategory;

        ImageView ivShare;

        ViewHolder(View itemView) {

            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            tvName.setTypeface(typeface);

            llRamadanSmsCategory = itemView.findViewById(R.id.llRamadanSmsCategory);
            ivShare = itemView.findViewById(R.id.ivShare);

            // Only ivShare registers the holder as its listener, so taps elsewhere on the row do
            // not reach the callback.
            ivShare.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // view is ivShare, so its tag holds the Integer position of the message to share.
            int position = (Integer) view.getTag();
            iItemClickedPosition.performAction(position);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
