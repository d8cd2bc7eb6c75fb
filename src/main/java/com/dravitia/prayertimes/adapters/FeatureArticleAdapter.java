/*
 * Binds a list of GetLatestNews items into recycled rows built from a layout the caller chooses,
 * filling the heading, description, a time token, a source label and a thumbnail loaded with
 * Glide. Each bind stores the row's adapter position as the tag of rlNews and the item's link as
 * the tag of Link. A tap on rlNews reads that position back and passes it to the
 * IItemClickedPosition callback, which decides what to open. The typeface given to the constructor
 * is applied once per holder, and only to the heading.
 */
package com.dravitia.prayertimes.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.interfaces.IItemClickedPosition;
import com.dravitia.prayertimes.models.GetLatestNews;

import java.util.List;

public class FeatureArticleAdapter extends RecyclerView.Adapter<FeatureArticleAdapter.ViewHolder>  {

    private List<GetLatestNews> itemList;
    private Context context;
    private IItemClickedPosition iItemClickedPosition;
    private Typeface font;
    private int resource;

    public FeatureArticleAdapter(Context con, int resource, List<GetLatestNews> itemList,Typeface font, IItemClickedPosition iItemClickedPosition) {
        this.context = con;
        this.itemList = itemList;
        this.iItemClickedPosition = iItemClickedPosition;
        this.resource=resource;
        this.font = font;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout id comes from the caller, so any layout passed in must contain every view id
        // the ViewHolder looks up; the heading's setTypeface call fails on a missing view.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(this.resource, parent, false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        GetLatestNews item = itemList.get(position);

        // Starts empty, so a null or blank time, or any exception while reading it, ends up in the
        // branch below that clears the time text.
        String[] food = {};

        try {
            String meal = item.getTime();
            // Only the first space-separated token is shown; for example "10:30 AM" splits into
            // ["10:30", "AM"] and the row shows "10:30".
            if (meal != null && !meal.isEmpty())
                food = meal.split(" ");
        } catch (Exception ex) {}

        holder.Desc.setText(item.getDesc());

        // Whether a time is present also decides the thumbnail style: with a time the image gets
        // Glide's RoundedCorners at radius 14 pixels, without one it loads unrounded. Exceptions
        // while starting either load are swallowed, so one bad item does not stop binding.
        if (food.length > 0) {
            holder.Time.setText(food[0]);

            try {
                Glide.with(context)
                        .load(item.getImage())
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(14)))
                        .into(holder.thumbnail);
            } catch (Exception e) {
            }
        } else {
            holder.Time.setText("");

            try {
                Glide.with(context)
                        .load(item.getImage())
                        .into(holder.thumbnail);
            } catch (Exception e) {
            }
        }

        holder.Link.setTag(item.getLink());
        // Holders are recycled, so the position is tagged again on every bind. The listener reads
        // this tag through fHolder instead of the captured parameter, so it reports the row the
        // holder shows now.
        holder.rlNews.setTag(position);

        // getSource is dereferenced with no null check, so each item needs a non-null source. An
        // empty source clears the label so a recycled row does not keep the previous row's text.
        if (!item.getSource().isEmpty()) {
            holder.tvSource.setText(item.getSource() + " | ");
            holder.tvSource.setTextSize(12);
        } else
            holder.tvSource.setText("");

        final ViewHolder fHolder = holder;
        holder.rlNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) fHolder.rlNews.getTag();
                iItemClickedPosition.performAction(position);
            }
        });

        holder.Heading.setText(item.getString());
        holder.Desc.setText(item.getDesc());

    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView Heading,Desc,Link,SubTime,Time,tvSource;
        ImageView thumbnail;
        RelativeLayout rlNews;

        ViewHolder(View itemView) {

            super(itemView);

            Heading = itemView.findViewById(R.id.NewsHead);
            Heading.setTypeface(font);
            Link = itemView.findViewById(R.id.link);
            Desc = itemView.findViewById(R.id.NewsDesc);
            Time = itemView.findViewById(R.id.time);
            SubTime = itemView.findViewById(R.id.sub_time);
            thumbnail = itemView.findViewById(R.id.newsthumb);
            rlNews = itemView.findViewById(R.id.rlNews);
            tvSource = itemView.findViewById(R.id.tvSource);
        }

        @Override
        public void onClick(View view) {
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
