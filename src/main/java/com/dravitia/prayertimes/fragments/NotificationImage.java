/*
 * Shows one remote notification image inside a fragment. onCreateView inflates the layout and sets
 * the static MainActivity.TAG to "P". Only while the fragment is attached to an activity, it shows
 * ads and has Glide load the image into the ImageView, with a loader placeholder until the image
 * arrives.
 */
package com.dravitia.prayertimes.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.activities.MainActivity;
import com.dravitia.prayertimes.utils.Global;

public class NotificationImage extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getArguments();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_notification_image, container, false);
        // The static TAG is overwritten each time a view is created, so it holds the letter of
        // whichever fragment built its view last.
        MainActivity.TAG = "P";

        ImageView imageView = view.findViewById(R.id.ivNotification);
        // getActivity() is null when the fragment is not attached; the ads and the image load are
        // then both skipped and the view is returned with an empty ImageView.
        if(getActivity()!=null) {
            Global.showAds(getActivity());
            // A time-based signature bypasses Glide's cache so the latest image is always fetched
            Glide.with(getActivity()).load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/c%2Fnotification_image.jpg?alt=media")
                    .apply(new RequestOptions()
                        .placeholder(R.mipmap.icon_loader)
                            .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))).into(imageView);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
