/*
 * Shows one English recipe and a list of related recipes from the same category. onCreate reads
 * the optional arguments, and onCreateView builds the views and requests the recipe by id. When
 * the detail response arrives, populateDetails fills the title, text and image from its first
 * element. It then replaces catId with that recipe's category and loads the related list, either
 * from stored JSON through offlineWebCallLatestNew or from the network through webCallLatestNew.
 * Either path ends in populateDataLatestNews, which refills the adapter's list. Tapping a related
 * item opens a new instance of this fragment for that item's link.
 */
package com.dravitia.prayertimes.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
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

public class RecipesDetailFragment extends Fragment {

    Activity activity;
    /**
     * Holds the parsed detail response, of which only the first element is shown. This list and
     * recipeList are created in setReferenceControls, so both are null until onCreateView has run.
     */
    List<Home.Result> detailRecipeList;
    List<Home.Result> recipeList;
    /**
     * Used when no "id" argument is given, so the request then asks for CatRecipeDetail followed
     * by "0".
     */
    String id = "0";
    ImageView detailImg;
    TextView title, detailDesc;
    RecyclerView newsRecyclerView;
    ProgressDialog pd;
    String titleHeadingTop = "";
    /**
     * Starts as the "catId" argument but is overwritten in populateDetails by the category of the
     * loaded recipe.
     */
    int catId = 0;
    FeatureArticleAdapter latestNewsAdapter;
    /**
     * The adapter holds this same list instance, so it is only ever cleared and refilled, never
     * reassigned.
     */
    ArrayList<GetLatestNews> latestNewsItems = new ArrayList<>();
    boolean notify = false;
    TextView headingTop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each argument key is optional, and a missing key leaves the field at its default. For
        // "notify" only the key's presence counts, not its value.
        super.onCreate(savedInstanceState);

        notify = false;
        if (getArguments() != null) {
            if (getArguments().containsKey("id")) {
                id = getArguments().getString("id");
            }
            if (getArguments().containsKey("title")) {
                titleHeadingTop = getArguments().getString("title");
            }
            if (getArguments().containsKey("catId")) {
                catId = getArguments().getInt("catId");
            }
            if (getArguments().containsKey("notify")) {
                notify = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recipes_details, container, false);
        // activity must be set before setReferenceControls, which loads fonts from its assets.
        // setReferenceControls must run before the request because it creates pd and the lists
        // that the callback fills.
        activity = getActivity();
        setReferenceControls(view);
        webCallGetRecipeDetails();
        return view;
    }

    private void setReferenceControls(View view) {
        Typeface typefaceLight = Typeface.createFromAsset(activity.getAssets(), "fonts/droid_sans.ttf");
        Typeface typefaceBold = Typeface.createFromAsset(activity.getAssets(), "fonts/droid_sans_bold.ttf");
        MainActivity.TAG = getString(R.string.KEY_BACK_ALLOW);
        detailRecipeList = new ArrayList<>();
        recipeList = new ArrayList<>();
        // One dialog serves both requests. It is shown only before the detail request, and either
        // callback may cancel it.
        pd = Global.getProgessDialog(activity, getString(R.string.loading));
        PublisherAdView mPublisherAdView = view.findViewById(R.id.adView2);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mPublisherAdView.loadAd(adRequest);
        PublisherAdView mPublisherAdViewBottom = view.findViewById(R.id.adViewLargeBanner);
        PublisherAdRequest adRequestBottom = new PublisherAdRequest.Builder().build();
        mPublisherAdViewBottom.loadAd(adRequestBottom);
        detailImg = view.findViewById(R.id.detailImg);
        detailDesc = view.findViewById(R.id.detailDesc);
        detailDesc.setTypeface(typefaceLight);
        title = view.findViewById(R.id.newsheading);
        title.setTypeface(typefaceBold);
        newsRecyclerView = view.findViewById(R.id.latestnews);
        newsRecyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        newsRecyclerView.setHasFixedSize(true);
        newsRecyclerView.setLayoutManager(layoutManager);
        // The adapter keeps this same latestNewsItems list, so later updates must change it in place
        // and then notify the adapter, not assign a new list. The click listener is a field
        // initializer, so it is already set when the adapter is built here.
        latestNewsAdapter = new FeatureArticleAdapter(activity, R.layout.item_row_feature_article, latestNewsItems, typefaceBold, iItemClickedPositionLatestNewsClick);
        newsRecyclerView.setAdapter(latestNewsAdapter);
    }

    private void webCallGetRecipeDetails() {
        // The callback clears the old details, parses the array with Gson, closes the dialog and
        // shows the first recipe. populateDetails is skipped while the activity is finishing or
        // when the array is empty, for example a "[]" response.
        IResponseJArray responseGet = new IResponseJArray() {
            @Override
            public void jsonResponse(JSONArray responseJArray) throws JSONException {
                if (detailRecipeList.size() > 0) {
                    detailRecipeList.clear();
                }
                try {
                    Home.Result[] recipesDetailsArray = new Gson().fromJson(responseJArray.toString(), Home.Result[].class);
                    if (recipesDetailsArray != null) {
                        detailRecipeList.addAll(Arrays.asList(recipesDetailsArray));
                        if (!activity.isFinishing() && pd != null) {
                            pd.cancel();
                            if (detailRecipeList != null && detailRecipeList.size() > 0) {
                                populateDetails(detailRecipeList);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse or display failures end up here, which only closes the dialog, so the
                    // views keep their inflated state and no related list is loaded.
                    errorResponse(0, e.getMessage());
                }
            }

            @Override
            public void errorResponse(int status, String message) {
                if (!activity.isFinishing() && pd != null) {
                    pd.cancel();
                }
            }
        };
        if (pd != null && !pd.isShowing()) {
            pd.show();
        }
        // For example, id "42" sends the request to CatRecipeDetail followed by "42".
        new PostRequestJArray(activity, responseGet, Constants.CatRecipeDetail + id, "[]").postDataWithoutParameters(true);
    }

    private void populateDetails(List<Home.Result> recipeList) {
        // The category comes from the response, not the argument. With argument catId 3 and
        // CategoryID 7, the related list, its cache keys and the catId passed on clicks all use 7.
        catId = recipeList.get(0).CategoryID;
        title.setText(recipeList.get(0).title);
        String descriptionHeadingIngredients = "INGREDIENTS";
        String descriptionHeadingMethod = "METHOD";
        // With Ingredients "salt<br>oil" and desc "Mix", and the "\n" separator that Android uses,
        // the text becomes "INGREDIENTS\nsalt\noil\n\nMETHOD\nMix", because the replace runs over
        // the whole string after it is joined.
        String desc = descriptionHeadingIngredients + System.getProperty("line.separator") + recipeList.get(0).Ingredients + System.getProperty("line.separator") + System.getProperty("line.separator") + descriptionHeadingMethod + System.getProperty("line.separator") + recipeList.get(0).desc;
        desc = desc.replace("<br>", "\n");
        detailDesc.setText(desc);
        Glide.with(activity).load(recipeList.get(0).image).into(detailImg);
        // Runs only after a successful detail response, so the related list always uses the
        // category that populateDetails just set.
        offlineWebCallLatestNew();
    }

    private void webCallLatestNew() {
        IResponseJArray responseLatestNews = new IResponseJArray() {
            @Override
            public void jsonResponse(JSONArray responseJArray) throws JSONException {
                // The same clear, parse, cancel and populate steps as the detail callback, but
                // applied to recipeList. The list is shown only if the activity is not finishing.
                if (recipeList.size() > 0) {
                    recipeList.clear();
                }
                try {
                    Home.Result[] recipesDetailsArray = new Gson().fromJson(responseJArray.toString(), Home.Result[].class);
                    if (recipesDetailsArray != null) {
                        recipeList.addAll(Arrays.asList(recipesDetailsArray));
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
            public void errorResponse(int status, String message) {
                if (!activity.isFinishing() && pd != null) {
                    pd.cancel();
                }
            }
        };
        // The URL is GET_RECIPES_ENGLISH with catId appended, for example catId 7 gives the
        // constant followed by "7".
        new PostRequestJArray(activity, responseLatestNews, Constants.GET_RECIPES_ENGLISH + catId, "[]").postDataWithoutParameters(true);
    }

    // Uses the cached category list while it is still fresh, otherwise fetches it
    private void offlineWebCallLatestNew() {
        if (activity != null) {
            String recipeStoredTimeOfEnglishNews = Global.getStoredStringValue(activity, activity.getString(R.string.PREF_RECIPES_CAT_TIME) + catId);
            // The cache is used only when the recipe-category timestamp passes checkTiming against
            // Global.TV_MINUTE and an entry exists for this category, e.g. catId 7 needs
            // "recipes_category7". Otherwise the list comes from the network. Each category
            // has its own timestamp key.
            if (Global.checkTiming(recipeStoredTimeOfEnglishNews, Global.TV_MINUTE)
                    && Global.storeKeyExist(activity, "recipes_category" + catId)) {
                // The cached path never touches pd, because the detail callback has already
                // cancelled it.
                if (recipeList.size() > 0) {
                    recipeList.clear();
                }
                try {
                    Home.Result[] recipeListArray = new Gson().fromJson(Global.getStoredStringValue(activity, "recipes_category" + catId), Home.Result[].class);
                    if (recipeListArray != null) {
                        recipeList.addAll(Arrays.asList(recipeListArray));
                        populateDataLatestNews();
                    }
                } catch (Exception e) {
                    // If the stored JSON fails to parse, recipeList stays empty, the adapter keeps
                    // its old items and no network request follows.
                    e.printStackTrace();
                }
            } else {
                webCallLatestNew();
            }
        }
    }

    private void populateDataLatestNews() {
        // An empty result leaves the previous items on screen instead of clearing them.
        if (recipeList != null && recipeList.size() > 0) {
            latestNewsItems.clear();
            for (int i = 0; i < recipeList.size(); i++) {
                String imgurl = recipeList.get(i).image;
                String newsHeading = recipeList.get(i).title;
                String link = recipeList.get(i).link;

                // Only title, image URL and link are carried over, and the other GetLatestNews
                // fields get empty strings.
                latestNewsItems.add(new GetLatestNews(newsHeading, "", imgurl, "", link, ""));
            }
            latestNewsAdapter.notifyDataSetChanged();
        }
    }

    IItemClickedPosition iItemClickedPositionLatestNewsClick = new IItemClickedPosition() {
        @Override
        public void performAction(int position) {
            // position indexes recipeList, which lines up with latestNewsItems because that list is
            // rebuilt from it in the same order.
            if (getActivity() != null) {
                // Any exception, such as a position past the end of recipeList, is dropped and no
                // navigation happens.
                if (recipeList != null && recipeList.size() > 0) {
                    try {
                        RecipesDetailFragment fragment = new RecipesDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("catId", catId);
                        // The tapped item's link becomes the next fragment's recipe id, and the
                        // current catId and heading are passed along unchanged.
                        bundle.putString("id", recipeList.get(position).link);
                        bundle.putString("title", titleHeadingTop);
                        Global.moveFromOneFragmentToAnother(getActivity(), fragment, bundle);
                    } catch (Exception e) {
                    }
                }
            }
        }
    };
}
