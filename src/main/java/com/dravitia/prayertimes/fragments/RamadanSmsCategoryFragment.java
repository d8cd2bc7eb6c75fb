/*
 * Shows Ramadan SMS categories in a vertical list and opens the message list for the tapped
 * category. On each view creation it first checks the stored fetch time with Global.checkTiming.
 * If the check passes, it parses the cached JSON from preferences. Otherwise it posts a network
 * request, shows a progress dialog, and on success replaces the list, caches the raw JSON with the
 * current time, and refreshes the adapter. One list instance is shared by the adapter and both
 * load paths and is only mutated in place, so setReferenceControls must run before any load.
 */
package com.dravitia.prayertimes.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.activities.MainActivity;
import com.dravitia.prayertimes.adapters.RamadanSmsCategoryAdapter;
import com.dravitia.prayertimes.interfaces.IItemClickedPosition;
import com.dravitia.prayertimes.interfaces.IResponseJArray;
import com.dravitia.prayertimes.models.RamadanSmsCategory;
import com.dravitia.prayertimes.utils.Constants;
import com.dravitia.prayertimes.utils.Global;
import com.dravitia.prayertimes.webservices.PostRequestJArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RamadanSmsCategoryFragment extends Fragment {

    /**
     * Built in setReferenceControls, shown only on the network path after the request is posted,
     * and cancelled by either response callback.
     */
    ProgressDialog pd;
    Activity activity;
    TextView tvHeading;
    RecyclerView rvCategory;
    /**
     * Created once and never reassigned, so the adapter keeps seeing the same list that both
     * loaders clear and refill.
     */
    List<RamadanSmsCategory> ramadanSmsCategoryList;
    RamadanSmsCategoryAdapter ramadanSmsCategoryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_ramadan_category, container, false);
        // Stores the screen marker "P" in the static MainActivity.TAG each time the view is built;
        // the click handler overwrites it with KEY_BACK_ALLOW before navigating.
        MainActivity.TAG = "P";
        activity = getActivity();
        setReferenceControls(view);

        // Must follow setReferenceControls, because both load paths use the list, adapter and
        // dialog created there.
        offlineWebCallGetRamadanSmsCategory();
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

    private void setReferenceControls(View view) {

        // The list is created before the adapter so the adapter receives the same instance the
        // loaders fill.
        ramadanSmsCategoryList= new ArrayList<>();
        pd = Global.getProgessDialog(activity, getString(R.string.loading));
        tvHeading = view.findViewById(R.id.heading2);
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/droid_sans.ttf");
        tvHeading.setTypeface(tf);

        rvCategory = view.findViewById(R.id.rvCategory);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvCategory.setLayoutManager(linearLayoutManager);

        ramadanSmsCategoryAdapter = new RamadanSmsCategoryAdapter(activity,  ramadanSmsCategoryList, iItemClickedPosition, tf);
        rvCategory.setAdapter(ramadanSmsCategoryAdapter);
    }

    /**
     * Ignores taps while detached or while the list is empty. The tapped position indexes the
     * shared list, and its category id is passed under the key "catId", which
     * RamadanSmsListFragment reads in onCreate.
     */
    IItemClickedPosition iItemClickedPosition=new IItemClickedPosition() {
        @Override
        public void performAction(int position) {
            if (getActivity() != null && ramadanSmsCategoryList != null && ramadanSmsCategoryList.size() > 0) {
                MainActivity.TAG = getString(R.string.KEY_BACK_ALLOW);
                RamadanSmsListFragment ramadanSmsListFragment = new RamadanSmsListFragment();
                Bundle args = new Bundle();
                args.putInt("catId", ramadanSmsCategoryList.get(position).getCatID());
                Global.moveFromOneFragmentToAnother(getActivity(), ramadanSmsListFragment, args);
            }
        }
    };

    private void webCallGetRamadanSmsCategory() {
        IResponseJArray iResponse = new IResponseJArray() {
            @Override
            public void jsonResponse(JSONArray jsonArray) throws JSONException {
                // Clearing first means a response replaces the current rows instead of appending
                // to them.
                if (ramadanSmsCategoryList.size() > 0) {
                    ramadanSmsCategoryList.clear();
                }
                try {

                    // Gson maps the whole array onto RamadanSmsCategory objects; the cache keys
                    // are written only when parsing yields a non-null array.
                    RamadanSmsCategory[] responseResult = new Gson().fromJson(jsonArray.toString(), RamadanSmsCategory[].class);
                    if (responseResult != null) {
                        ramadanSmsCategoryList.addAll(Arrays.asList(responseResult));

                        // These two keys are exactly what offlineWebCallGetRamadanSmsCategory
                        // reads: the raw JSON and the time it was fetched.
                        Global.storeStringValue(activity, activity.getString(R.string.PREF_RAMADAN_SMS_CAT), jsonArray.toString());
                        Global.storeStringValue(activity, activity.getString(R.string.PREF_RAMADAN_SMS_CAT_TIME), Global.currentDateTimeOnly());
                    }

                    // The dialog is cancelled and the adapter notified only while the activity is
                    // not finishing.
                    if (activity.isFinishing() == false && pd != null) {
                        pd.cancel();
                        if (ramadanSmsCategoryList != null && ramadanSmsCategoryList.size() > 0) {
                            ramadanSmsCategoryAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void errorResponse(int errorCode, String errorString) {
                try {
                    if (activity.isFinishing() == false && pd != null) {
                        pd.cancel();
                    }
                } catch (Exception ignored) {
                }
            }
        };
        // The request body is the literal "[]"; the dialog is shown after posting, and the
        // isShowing check keeps repeated calls from showing it twice.
        PostRequestJArray postRequest = new PostRequestJArray(getActivity(), iResponse, Constants.GET_RAMADAN_SMS_CATEGORY, "[]");
        postRequest.postDataWithoutParameters(false);
        if (pd != null && !pd.isShowing()) {
            pd.show();
        }
    }

    private void offlineWebCallGetRamadanSmsCategory() {
        if(activity != null) {
            String timeToCheck = Global.getStoredStringValue(activity, activity.getString(R.string.PREF_RAMADAN_SMS_CAT_TIME));
            // When checkTiming accepts the stored fetch time with Global.TV_MINUTE, the cached
            // copy is used; otherwise the list comes from the network.
            if (Global.checkTiming(timeToCheck, Global.TV_MINUTE)) {
                if (ramadanSmsCategoryList.size() > 0) {
                    ramadanSmsCategoryList.clear();
                }
                try {

                    // Parses the stored string with the same model as the network path. If parsing
                    // throws, the stack trace is printed, the list stays cleared, and no request
                    // is sent.
                    RamadanSmsCategory[] responseResult = new Gson().fromJson(Global.getStoredStringValue(activity, activity.getString(R.string.PREF_RAMADAN_SMS_CAT)), RamadanSmsCategory[].class);

                    if (responseResult != null) {
                        ramadanSmsCategoryList.addAll(Arrays.asList(responseResult));

                        // No progress dialog is shown on this path, so there is nothing to cancel
                        // here.
                        if (activity.isFinishing() == false && ramadanSmsCategoryList != null && ramadanSmsCategoryList.size() > 0) {
                            ramadanSmsCategoryAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else{
                webCallGetRamadanSmsCategory();
            }
        }
    }
}
