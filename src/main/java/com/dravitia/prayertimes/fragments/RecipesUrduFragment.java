/*
 * Shows the Urdu list of recipes for one category, chosen by the "id" and "title" arguments. On
 * view creation it wires the list, then offlineWebCallLatestNew either loads the category's JSON
 * from stored preferences or calls webCallLatestNew to fetch and cache it with a timestamp. Both
 * paths parse into latestNewsList, and populateDataLatestNews turns those entries into the
 * GetLatestNews rows the adapter shows. A row tap opens RecipesDetailUrduFragment. Its cache and
 * time keys carry an "urdu" name, apart from the English recipe list.
 */
package com.dravitia.prayertimes.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.activities.MainActivity;
import com.dravitia.prayertimes.adapters.FeatureArticleAdapter;
import com.dravitia.prayertimes.interfaces.IItemClickedPosition;
import com.dravitia.prayertimes.interfaces.IResponseJArray;
import com.dravitia.prayertimes.models.GetLatestNews;
import com.dravitia.prayertimes.models.Home;
import com.dravitia.prayertimes.utils.Constants;
import com.dravitia.prayertimes.utils.Global;
import com.dravitia.prayertimes.webservices.PostRequestJArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RecipesUrduFragment extends Fragment implements android.view.View.OnClickListener {

	TextView refreshing,tv_error;
	ProgressBar pbar,smallpbar;
	Button retry_btn;
	/**
	 * Holds the parsed results; a row position is used directly as an index into it.
	 */
	List<Home.Result> latestNewsList;
	/**
	 * Shared with the adapter by reference, so its contents are changed in place and then
	 * announced.
	 */
	ArrayList<GetLatestNews> latestNewsItems = new ArrayList<GetLatestNews>();
	RecyclerView newsRecyclerView;
	FeatureArticleAdapter articleAdapter;
	Activity activity;
	float metric;
	ProgressDialog pd;
	Fragment fragment;
	ImageView refresh;
	String tag;
	String TAG;
	Bundle bundle;
	/**
	 * Missing arguments leave id at 0 and title empty, and those values still build the URL and
	 * keys.
	 */
	int id=0;String title="";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set here for the later methods, since onCreate precedes onCreateView.
		activity = getActivity();

		if (getArguments() != null) {
			if (getArguments().containsKey("id"))
				id = getArguments().getInt("id");
			if (getArguments().containsKey("title"))
				title = getArguments().getString("title");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}


	@Override
	public void onClick(View v) {

		// Does nothing until fragment is assigned; on a swap, Back leads back to this list.
		if (fragment != null) {
			FragmentManager manager = getFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.replace(R.id.content_frame, fragment, TAG)
					.addToBackStack("Tag").commit();
			refresh.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.recipes_list_fragment, container, false);
		// setReferenceControls touches only latestNewsItems, which exists from construction, so it
		// may run before latestNewsList is created; the load call must come after both.
		setReferenceControls(view);
		setDeclaredCollections();
		offlineWebCallLatestNew();
		return view;
	}

	private void setDeclaredCollections() {
		latestNewsList = new ArrayList<>();
	}

	private void setReferenceControls(View v) {

		MainActivity.TAG = getString(R.string.KEY_BACK_ALLOW);
		pd = Global.getProgessDialog(activity, getString(R.string.loading));
		newsRecyclerView = v.findViewById(R.id.latestnews);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		newsRecyclerView.setHasFixedSize(true);
		newsRecyclerView.setLayoutManager(layoutManager);

		Typeface tfBold = Typeface.createFromAsset(activity.getAssets(), "fonts/droid_sans_bold.ttf");

		// Uses the Urdu row layout with the same bold typeface as the English list.
		articleAdapter = new FeatureArticleAdapter(activity, R.layout.item_row_feature_article_urdu, latestNewsItems,tfBold,iItemClickedPositionLatestNewsClick);
		newsRecyclerView.setAdapter(articleAdapter);

		pbar = v.findViewById(R.id.pbar);
		smallpbar = v.findViewById(R.id.smallpbar);
		tv_error = v.findViewById(R.id.error_msg);
		refreshing = v.findViewById(R.id.refreshing);
		retry_btn = v.findViewById(R.id.retry_btn);
		TextView tvHeading = v.findViewById(R.id.tvHeading);
		tvHeading.setText(title);

	}

	IItemClickedPosition iItemClickedPositionLatestNewsClick = new IItemClickedPosition() {
		@Override
		public void performAction(int position) {
			// An empty or missing list ignores taps; any failure while opening the detail screen
			// is swallowed.
			if (getActivity() != null && latestNewsList != null && latestNewsList.size() > 0) {
				try {
					MainActivity.TAG = getString(R.string.KEY_BACK_ALLOW);
					Fragment detailFragment = new RecipesDetailUrduFragment();
					Bundle mBundle = new Bundle();
					// The category id goes as "catId", and the item's link is passed under "id".
					mBundle.putInt("catId",id);
					mBundle.putString("id", latestNewsList.get(position).link);
					mBundle.putString("title", title);
					Global.moveFromOneFragmentToAnother(getActivity(), detailFragment, mBundle);
				} catch (Exception e) {
				}
			}
		}
	};

	private void webCallLatestNew() {
		IResponseJArray iResponseJArray = new IResponseJArray() {
			@Override
			public void jsonResponse(JSONArray responseArray) throws JSONException {
				// Emptied before adding so results from a new response are not doubled.
				if (latestNewsList.size() > 0) latestNewsList.clear();
				try {
					Gson gson = new Gson();
					Home.Result[] response = gson.fromJson(responseArray.toString(), Home.Result[].class);

					if (response != null) {
						latestNewsList.addAll(Arrays.asList(response));

						// The cache key carries the id, e.g. id 5 is stored as
						// "recipes_category_urdu5", and so does the time key below.
						Global.storeStringValue(activity, "recipes_category_urdu"+id, responseArray.toString());
						// The timestamp goes under the Urdu time key with the id appended, which
						// is the key checked before the next load.
						Global.storeStringValue(activity, activity.getString(R.string.PREF_RECIPES_CAT_TIME_URDU)+id, Global.currentDateTimeOnly());


						// The response is already cached here, even if the screen is finishing and
						// the list is not drawn.
						if (!activity.isFinishing() && pd != null) {
							pd.cancel();
							populateDataLatestNews();
						}
					}
				} catch (Exception e) {
					errorResponse(0, e.getMessage());
				}
			}

			@Override
			public void errorResponse(int status, String response) {
				// Only closes the loading dialog; the list keeps whatever it held before.
				if (!activity.isFinishing() && pd != null) pd.cancel();
			}
		};
		// Avoids calling show on a dialog that is already on screen.
		if (pd != null && !pd.isShowing()) pd.show();

		// The request targets GET_RECIPES_URDU with the id appended, sending "[]" as the body.
		new PostRequestJArray(activity, iResponseJArray, Constants.GET_RECIPES_URDU+id, "[]").postDataWithoutParameters(true);
	}

	private void offlineWebCallLatestNew() {
		if (activity != null) {
			String timingFromPref = Global.getStoredStringValue(activity, activity.getString(R.string.PREF_RECIPES_CAT_TIME_URDU)+id);

			// The cached copy is used only if Global.checkTiming accepts the stored time and the
			// Urdu data key is present.
			if (Global.checkTiming(timingFromPref, Global.TV_MINUTE) && Global.storeKeyExist(activity, "recipes_category_urdu"+id)) {
				if (latestNewsList.size() > 0) latestNewsList.clear();
				try {
					Home.Result[] response = new Gson().fromJson(Global.getStoredStringValue(activity, "recipes_category_urdu"+id), Home.Result[].class);
					if (response != null) {
						latestNewsList.addAll(Arrays.asList(response));
						populateDataLatestNews();
					}
				} catch (Exception e) {
					// If the stored JSON cannot be read, the error is printed and the list stays
					// empty with no refetch.
					e.printStackTrace();
				}

			} else {
				webCallLatestNew();
			}
		}
	}

	private void populateDataLatestNews() {
		// No results means no change to the displayed rows.
		if (latestNewsList != null && latestNewsList.size() > 0) {
			// Emptied so the rows match the current results exactly.
			latestNewsItems.clear();
			for (int i = 0; i < latestNewsList.size(); i++) {

				String thumb = latestNewsList.get(i).image;
				String headline = latestNewsList.get(i).title;
				String description = "";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					// For 24 api version and more
					description = Html.fromHtml(latestNewsList.get(i).desc, Html.FROM_HTML_MODE_LEGACY).toString();
				} else {
					// For below 24 api
					description = Html.fromHtml(latestNewsList.get(i).desc).toString();
				}
				String link = latestNewsList.get(i).link;
				// Each row takes the title, plain-text description, image and link of one result,
				// in list order.
				latestNewsItems.add(new GetLatestNews(headline, description, thumb, "", link, ""));
			}
			// Needed because the adapter reads latestNewsItems directly and does not see the
			// change until told.
			articleAdapter.notifyDataSetChanged();
		}
	}
}
