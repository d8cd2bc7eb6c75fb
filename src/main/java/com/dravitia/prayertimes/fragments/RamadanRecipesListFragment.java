/*
 * Shows iftar and sehri tiles with asset fonts and remote images loaded by Glide. Tapping a tile
 * opens a language chooser that cannot be cancelled. Picking English opens RecipesFragment and
 * picking Urdu opens RecipesUrduFragment, each with an id and title bundle for that meal, through
 * Global.moveFromOneFragmentToAnother. The tap handlers, dialog callbacks and onDetach share the
 * isDialogShowing flag and the alertDialog field.
 */
package com.dravitia.prayertimes.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.activities.MainActivity;
import com.dravitia.prayertimes.utils.Global;

public class RamadanRecipesListFragment extends Fragment {
    Activity activity;
    /**
     * Holds the last dialog created. Cancel, item picks and onDetach close it through this field.
     */
    Dialog alertDialog = null;
    boolean isDialogShowing = false;
    TextView tvHeading;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_recipe_list, container, false);
        // Sets the shared static MainActivity.TAG to "P".
        MainActivity.TAG = "P";
        // activity must be set first, because setReferenceControls uses it for the fonts and
        // Glide.
        setDeclarationCollection();
        setReferenceControls(view);
        return view;
    }

   private void setDeclarationCollection() {
         activity = getActivity();
    }

    private void setReferenceControls(View view) {
        Typeface droid_sans = Typeface.createFromAsset(activity.getAssets(), "fonts/droid_sans.ttf");
        Typeface droid_sans_bold = Typeface.createFromAsset(activity.getAssets(), "fonts/droid_sans_bold.ttf");

        TextView tv = view.findViewById(R.id.tvHeading);
        tv.setTypeface(droid_sans_bold);

        TextView tvIftar = view.findViewById(R.id.tvIftar);
        tvIftar.setTypeface(droid_sans);
        TextView tvSehri = view.findViewById(R.id.tvSehri);
        tvSehri.setTypeface(droid_sans);

        ImageView ivIftar = view.findViewById(R.id.ivIftar);
        ImageView ivSehri = view.findViewById(R.id.ivSehri);
        LinearLayout llIftar = view.findViewById(R.id.llIftar);

        // Any exception from building the dialog is swallowed, so a failed tap just does nothing.
        llIftar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    // Index 0 is English and 1 is Urdu. This order must match the switch cases in
                    // showDialogSelectLanguage.
                    final CharSequence[] names = {"Ramadan Recipes", "رمضان ریسیپی (اردو)"};
                    // true means the iftar tile; the sehri tile below passes false.
                    showDialogSelectLanguage(names, true);


                }catch (Exception ex){

                }
            }
        });


        LinearLayout llSehri = view.findViewById(R.id.llSehri);

        llSehri.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try{
                    final CharSequence[] names = {"Ramadan Recipes", "رمضان ریسیپی (اردو)"};
                    showDialogSelectLanguage(names, false);

                }catch (Exception ex){

                }


            }
        });



        // Glide.with(activity) ties both loads to the activity's lifecycle.
        Glide.with(activity).load("http://app.recipes.example/Images/sehri.jpg")
                .into(ivSehri);

        Glide.with(activity).load("http://app.recipes.example/Images/iftar.jpg")
                .into(ivIftar);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes a dialog that is still open when the fragment leaves its activity.
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }

    /**
     * isDialogShowing blocks a second dialog while one is open. It is cleared by Cancel or by
     * picking a language.
     */
    private void showDialogSelectLanguage(final CharSequence[] names, final boolean isIftari) {

        // A tap while a dialog is open is ignored.
        if (!isDialogShowing) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            isDialogShowing = true;
            alertBuilder.setTitle("Please select your language");
            // The dialog is not cancelable, so back or an outside tap cannot close it. Closing it
            // that way would leave isDialogShowing true and block every later tap.
            alertBuilder.setCancelable(false);
            alertBuilder.setNeutralButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int position) {
                            isDialogShowing = false;
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }
                        }
                    });
            // -1 leaves no item checked. Tapping an item acts at once, because the dialog has no
            // OK button.
            int selectedItem = -1;
            alertBuilder.setSingleChoiceItems(names, selectedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index into names. Any other index skips both cases and only
                    // dismisses the dialog.
                    switch (which) {
                        case 0:
                            // English
                            if (getActivity() != null) {
                                isDialogShowing = false;
                                try{
                                    if(isIftari){
                                        // TAG is set to the KEY_BACK_ALLOW string before the
                                        // recipes screen is pushed.
                                        MainActivity.TAG = getString(R.string.KEY_BACK_ALLOW);
                                        RecipesFragment recipesFragment = new RecipesFragment();
                                        Bundle bundle = new Bundle();
                                        // The iftar tile sends id 14 and the sehri tile sends 49,
                                        // with the same ids and titles in both languages.
                                        bundle.putInt("id", 14);
                                        bundle.putString("title", "IFTAR ITEMS - افطار آئٹم");
                                        Global.moveFromOneFragmentToAnother(getActivity(), recipesFragment, bundle);
                                    }else{
                                        MainActivity.TAG = getString(R.string.KEY_BACK_ALLOW);
                                        RecipesFragment recipesFragment = new RecipesFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("id", 49);
                                        bundle.putString("title", "SEHR ITEMS - سحر آئٹم");
                                        Global.moveFromOneFragmentToAnother(getActivity(), recipesFragment, bundle);
                                    }
                                }catch (Exception ex){

                                }
                            }
                            break;
                        case 1:
                            // Urdu
                            if (getActivity() != null) {
                                isDialogShowing = false;
                                try{
                                    if(isIftari){
                                        // Mirrors the English case, but with RecipesUrduFragment.
                                        MainActivity.TAG = getString(R.string.KEY_BACK_ALLOW);
                                        RecipesUrduFragment recipesUrduFragment = new RecipesUrduFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("id", 14);
                                        bundle.putString("title", "IFTAR ITEMS - افطار آئٹم");
                                        Global.moveFromOneFragmentToAnother(getActivity(), recipesUrduFragment, bundle);
                                    }else{
                                        MainActivity.TAG = getString(R.string.KEY_BACK_ALLOW);
                                        RecipesUrduFragment recipesUrduFragment = new RecipesUrduFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("id", 49);
                                        bundle.putString("title", "SEHR ITEMS - سحر آئٹم");
                                        Global.moveFromOneFragmentToAnother(getActivity(), recipesUrduFragment, bundle);
                                    }

                                }catch (Exception ex){

                                }
                            }
                            break;

                    }
                    // The dialog is dismissed after every pick, including when no navigation
                    // happened.
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
            });
            alertDialog = alertBuilder.create();
            alertDialog.show();

        }
    }

}
