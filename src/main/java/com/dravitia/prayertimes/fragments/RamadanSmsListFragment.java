/*
 * Shows the SMS texts of one category and lets the user share a tapped text through the system
 * share chooser. The category id comes from the fragment arguments in onCreate and is appended to
 * the request URL together with a fixed lang=0. The list is fetched from the network every time
 * the view is created, with no cache. The response replaces the shared list in place, and the
 * adapter is refreshed only when rows arrived.
 */
package com.dravitia.prayertimes.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.dravitia.prayertimes.adapters.RamadanSmsListAdapter;
import com.dravitia.prayertimes.interfaces.IItemClickedPosition;
import com.dravitia.prayertimes.interfaces.IResponseJArray;
import com.dravitia.prayertimes.models.RamadanSmsList;
import com.dravitia.prayertimes.utils.Constants;
import com.dravitia.prayertimes.utils.Global;
import com.dravitia.prayertimes.webservices.PostRequestJArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RamadanSmsListFragment extends Fragment {

    ProgressDialog pd;
    Activity activity;
    TextView tvHeading;
    RecyclerView rvCategory;
    List<RamadanSmsList> ramadanSmsListList;
    RamadanSmsListAdapter ramadanSmsListAdapter;
    /**
     * Stays 0 when no "catId" argument is present, in which case the request is sent with catid=0.
     */
    int catId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("catId")) {
                catId = getArguments().getInt("catId");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the category screen's layout, so the heading2 and rvCategory ids are the same
        // views.
        View view = inflater.inflate(R.layout.activity_ramadan_category, container, false);
        activity = getActivity();
        setReferenceControls(view);
        // Runs after setReferenceControls, which creates the list, dialog and adapter this call
        // uses.
        webCallGetRamadanSmsList();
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

        // Created before the adapter so the adapter and the response handler share one instance.
        ramadanSmsListList= new ArrayList<>();
        pd = Global.getProgessDialog(activity, getString(R.string.loading));
        tvHeading = view.findViewById(R.id.heading2);
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/droid_sans.ttf");
        tvHeading.setTypeface(tf);

        rvCategory = view.findViewById(R.id.rvCategory);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvCategory.setLayoutManager(linearLayoutManager);

        ramadanSmsListAdapter = new RamadanSmsListAdapter(activity, ramadanSmsListList,  iItemClickedPosition, tf);
        rvCategory.setAdapter(ramadanSmsListAdapter);
    }

    IItemClickedPosition iItemClickedPosition=new IItemClickedPosition() {
        @Override
        public void performAction(int position) {
            // Taps are ignored while detached or while the list is empty; the position indexes the
            // shared list.
            if (getActivity() != null && ramadanSmsListList != null && ramadanSmsListList.size() > 0) {
                String SMSText = ramadanSmsListList.get(position).getSMSText();

                // Builds a plain-text ACTION_SEND with the fixed subject "Ramadan Sms" and the
                // text passed through Global.ShareInAll, wrapped in a chooser so the user picks
                // the target app.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Ramadan Sms");
                intent.putExtra(Intent.EXTRA_TEXT,  Global.ShareInAll(SMSText));
                startActivity(Intent.createChooser(intent, "Share Via"));
            }
        }
    };

    private void webCallGetRamadanSmsList() {
        IResponseJArray iResponse = new IResponseJArray() {
            @Override
            public void jsonResponse(JSONArray jsonArray) throws JSONException {
                // Clearing first makes each response replace the rows instead of appending to
                // them.
                if (ramadanSmsListList.size() > 0) {
                    ramadanSmsListList.clear();
                }
                try {

                    RamadanSmsList[] responseResult = new Gson().fromJson(jsonArray.toString(), RamadanSmsList[].class);

                    if (responseResult != null) {
                        ramadanSmsListList.addAll(Arrays.asList(responseResult));
                    }

                    // The adapter is notified only while the activity is alive and only if parsing
                    // produced rows.
                    if (activity.isFinishing() == false && pd != null) {
                        pd.cancel();
                        if (ramadanSmsListList != null && ramadanSmsListList.size() > 0) {
                            ramadanSmsListAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    // Parse failures are sent to errorResponse with code 0, so the progress dialog
                    // is still cancelled.
                    errorResponse(0, e.getMessage());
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
        // For example, catId 5 gives the URL GET_RAMADAN_SMS_List followed by "?lang=0&catid=5",
        // with the body "[]".
        PostRequestJArray postRequest = new PostRequestJArray(getActivity(), iResponse, Constants.GET_RAMADAN_SMS_List+ "?lang=0&catid=" + catId, "[]");
        postRequest.postDataWithoutParameters(false);
        // The dialog is shown after the request is posted, and only if it is not already visible.
        if (pd != null && !pd.isShowing()) {
            pd.show();
        }
    }
}
