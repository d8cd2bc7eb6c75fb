/*
 * Lets the user pick which adhan sound is used and preview the recorded sounds. Six checkboxes act
 * as a single-choice group: checking one clears the rest and writes its code, from 0 for silent up
 * to 5 for beep, under the KEY_AZAN_SOUND setting through Global. Five image buttons each own one
 * MediaPlayer. A tap either stops that player, or stops whatever other preview is playing and
 * starts a fresh player for its own sound, swapping the play and pause icons. When the view is
 * built, the stored code is read back to check the matching box, and onDetach stops and releases
 * the players.
 */
package com.dravitia.prayertimes.fragments;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.utils.Global;

public class SettingAdhanFragment extends Fragment{
    Activity activity;
    /**
     * Six boxes used as a single-choice group; their declaration order matches the stored codes 0
     * to 5.
     */
    CheckBox ctvSilent, ctvMadina, ctvMakkah,ctvFaizanMadina,ctvShort,ctvBeep;
    /**
     * Numbered 2 to 6 like the players they control; the silent choice has no preview button.
     */
    ImageView ivAzan2, ivAzan3, ivAzan4, ivAzan5, ivAzan6;

    /**
     * One player per preview button, mPlayer2 with ivAzan2 up to mPlayer6 with ivAzan6; each field
     * holds the latest instance, and older ones are released when a tap replaces them.
     */
    MediaPlayer mPlayer2,mPlayer3,mPlayer4,mPlayer5,mPlayer6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the framework adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.activity_adhan_setting, container, false);

        // Kept for toasts, string lookups, settings access and MediaPlayer creation, and taken
        // before setReferenceControls, which uses it throughout.
        activity = getActivity();

        setReferenceControls(rootView);
        return rootView;
    }

    /**
     * Runs in a fixed order: views are found, checkbox listeners set, players created, button
     * listeners set, and only then the saved choice restored.
     */
    private void setReferenceControls(View rootView) {
        ctvSilent = rootView.findViewById(R.id.ctvSilent);
        ctvMadina = rootView.findViewById(R.id.ctvMadina);
        ctvMakkah = rootView.findViewById(R.id.ctvMakkah);
        ctvFaizanMadina = rootView.findViewById(R.id.ctvFaizanMadina);
        ctvShort = rootView.findViewById(R.id.ctvShort);
        ctvBeep = rootView.findViewById(R.id.ctvBeep);

        // Each checkbox listener acts only when its box becomes checked; unchecks, including those
        // done by setUncheckedAll, are ignored, so clearing the group never overwrites the stored
        // code.
        ctvSilent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // Clearing all six also clears this box, so the next line checks it again; the
                    // other boxes' listeners get isChecked false and return without storing
                    // anything.
                    setUncheckedAll();
                    ctvSilent.setChecked(true);
                    Toast.makeText(activity, activity.getString(R.string.saved),Toast.LENGTH_SHORT).show();

                    // 0 is the silent code; the restore at the end of this method reads the same
                    // key and maps 0 back to this box.
                    Global.storeIntegerValue(activity, activity.getString(R.string.KEY_AZAN_SOUND),0);
                }
            }
        });

        ctvMadina.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    setUncheckedAll();
                    ctvMadina.setChecked(true);
                    Toast.makeText(activity, activity.getString(R.string.saved),Toast.LENGTH_SHORT).show();

                    // Codes follow the box order: ctvMadina 1, ctvMakkah 2, ctvFaizanMadina 3,
                    // ctvShort 4, ctvBeep 5.
                    Global.storeIntegerValue(activity, activity.getString(R.string.KEY_AZAN_SOUND),1);

                }
            }
        });

        ctvMakkah.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    setUncheckedAll();
                    ctvMakkah.setChecked(true);
                    Toast.makeText(activity, activity.getString(R.string.saved),Toast.LENGTH_SHORT).show();

                    Global.storeIntegerValue(activity, activity.getString(R.string.KEY_AZAN_SOUND),2);

                }
            }
        });

        ctvFaizanMadina.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    setUncheckedAll();
                    ctvFaizanMadina.setChecked(true);
                    Toast.makeText(activity, activity.getString(R.string.saved),Toast.LENGTH_SHORT).show();

                    Global.storeIntegerValue(activity, activity.getString(R.string.KEY_AZAN_SOUND),3);

                }
            }
        });

        ctvShort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    setUncheckedAll();
                    ctvShort.setChecked(true);
                    Toast.makeText(activity, activity.getString(R.string.saved),Toast.LENGTH_SHORT).show();

                    Global.storeIntegerValue(activity, activity.getString(R.string.KEY_AZAN_SOUND),4);
                }
            }
        });

        ctvBeep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    setUncheckedAll();
                    ctvBeep.setChecked(true);
                    Toast.makeText(activity, activity.getString(R.string.saved),Toast.LENGTH_SHORT).show();

                    Global.storeIntegerValue(activity, activity.getString(R.string.KEY_AZAN_SOUND),5);

                }
            }
        });

        ivAzan2 = rootView.findViewById(R.id.ivAzan2);
        ivAzan3 = rootView.findViewById(R.id.ivAzan3);
        ivAzan4 = rootView.findViewById(R.id.ivAzan4);
        ivAzan5 = rootView.findViewById(R.id.ivAzan5);
        ivAzan6 = rootView.findViewById(R.id.ivAzan6);

        // These give the isPlaying checks a player before the first tap. Each tap to play releases
        // the instance and replaces it.
        mPlayer2 = MediaPlayer.create(activity, R.raw.azan_madina);
        mPlayer3 = MediaPlayer.create(activity, R.raw.azan_makkah);
        mPlayer4 = MediaPlayer.create(activity, R.raw.azan_faizan_madina);
        mPlayer5 = MediaPlayer.create(activity, R.raw.azan_short);
        mPlayer6 = MediaPlayer.create(activity, R.raw.beap);

        // Toggle: if this player is playing, stop it and show the play icon; otherwise stop any
        // other preview, show pause and start this sound from the beginning.
        ivAzan2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer2 != null && mPlayer2.isPlaying()) {
                    mPlayer2.stop();
                    ivAzan2.setImageResource(R.mipmap.icon_play);
                } else {
                    // Stops whichever other preview is playing and resets its icon, so at most one
                    // sound plays at a time.
                    closePlayer();
                    ivAzan2.setImageResource(R.mipmap.icon_pause);
                    // A stopped MediaPlayer cannot be started again without being prepared, so the
                    // old instance is released and a new one created, which also restarts the
                    // sound from its start.
                    release(mPlayer2);
                    mPlayer2 = MediaPlayer.create(activity, R.raw.azan_madina);
                    mPlayer2.start();
                }
            }
        });

        ivAzan3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick (View v){
                if (mPlayer3 != null && mPlayer3.isPlaying()) {
                    mPlayer3.stop();
                    ivAzan3.setImageResource(R.mipmap.icon_play);
                } else {
                    closePlayer();
                    ivAzan3.setImageResource(R.mipmap.icon_pause);
                    release(mPlayer3);
                    mPlayer3 = MediaPlayer.create(activity, R.raw.azan_makkah);
                    mPlayer3.start();
                }
            }
        });

        ivAzan4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick (View v){
                if (mPlayer4 != null && mPlayer4.isPlaying()) {
                    mPlayer4.stop();
                    ivAzan4.setImageResource(R.mipmap.icon_play);
                } else {
                    closePlayer();
                    ivAzan4.setImageResource(R.mipmap.icon_pause);
                    release(mPlayer4);
                    mPlayer4 = MediaPlayer.create(activity, R.raw.azan_faizan_madina);
                    mPlayer4.start();
                }
            }
        });

        ivAzan5.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick (View v){
                if (mPlayer5 != null && mPlayer5.isPlaying()) {
                    mPlayer5.stop();
                    ivAzan5.setImageResource(R.mipmap.icon_play);
                } else {
                    closePlayer();
                    ivAzan5.setImageResource(R.mipmap.icon_pause);
                    release(mPlayer5);
                    mPlayer5 = MediaPlayer.create(activity, R.raw.azan_short);
                    mPlayer5.start();
                }
            }
        });

        ivAzan6.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick (View v){
                if (mPlayer6 != null && mPlayer6.isPlaying()) {
                    mPlayer6.stop();
                    ivAzan6.setImageResource(R.mipmap.icon_play);
                } else {
                    closePlayer();
                    ivAzan6.setImageResource(R.mipmap.icon_pause);
                    release(mPlayer6);
                    mPlayer6 = MediaPlayer.create(activity, R.raw.beap);
                    // Only the beep preview puts its play icon back by itself when the sound ends.
                    mPlayer6.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            ivAzan6.setImageResource(R.mipmap.icon_play);

                        }
                    });
                    mPlayer6.start();
                }
            }
        });

        // Reads back the code written by the checkbox listeners; a value outside 0 to 5 matches no
        // branch below and leaves every box unchecked.
        int nAdhanSound = Global.getStoredIntegerValue(activity, activity.getString(R.string.KEY_AZAN_SOUND));
        // Clears the group so only the box for the stored code ends up checked. The listeners are
        // already attached, so checking that box runs its listener, which stores the same code
        // again and shows the saved toast.
        setUncheckedAll();
        if(nAdhanSound == 0) {
            ctvSilent.setChecked(true);
        }
        else if(nAdhanSound == 1) {
            ctvMadina.setChecked(true);
        }
        else if(nAdhanSound == 2) {
            ctvMakkah.setChecked(true);
        }
        else if(nAdhanSound == 3) {
            ctvFaizanMadina.setChecked(true);
        }
        else if(nAdhanSound == 4) {
            ctvShort.setChecked(true);
        }
        else if(nAdhanSound == 5) {
            ctvBeep.setChecked(true);
        }

    }

    /**
     * Each setChecked call fires that box's listener, but those listeners return at once for
     * false, so this changes only what is shown and never the stored code.
     */
    private void setUncheckedAll() {
        ctvSilent.setChecked(false);
        ctvMadina.setChecked(false);
        ctvMakkah.setChecked(false);
        ctvFaizanMadina.setChecked(false);
        ctvShort.setChecked(false);
        ctvBeep.setChecked(false);
    }

    /**
     * Checks the players in order 2 to 6 and stops just the first one found playing. Every play
     * path calls this before starting its own player, which leaves at most one playing. The icon
     * is set back to play before the stop.
     */
    private void closePlayer() {

        if(mPlayer2 != null  && mPlayer2.isPlaying()){
            ivAzan2.setImageResource(R.mipmap.icon_play);
            mPlayer2.stop();
        }
        else if (mPlayer3 != null && mPlayer3.isPlaying()) {
            ivAzan3.setImageResource(R.mipmap.icon_play);
            mPlayer3.stop();
        }
        else if (mPlayer4 != null && mPlayer4.isPlaying()) {
            ivAzan4.setImageResource(R.mipmap.icon_play);
            mPlayer4.stop();
        }
        else if (mPlayer5 != null && mPlayer5.isPlaying()) {
            ivAzan5.setImageResource(R.mipmap.icon_play);
            mPlayer5.stop();
        }
        else if (mPlayer6 != null && mPlayer6.isPlaying()) {
            ivAzan6.setImageResource(R.mipmap.icon_play);
            mPlayer6.stop();
        }
    }

    @Override
    public void onDetach() {
        // Stops any preview so the sound does not keep playing after the fragment leaves its
        // activity, then frees every player.
        closePlayer();
        // Earlier instances were already released by the tap that replaced them, so only the five
        // current fields need freeing here; release skips any that are null.
        for (MediaPlayer player : new MediaPlayer[]{mPlayer2, mPlayer3, mPlayer4, mPlayer5, mPlayer6}) {
            release(player);
        }
        super.onDetach();
    }

    /**
     * Frees a player's native resources; MediaPlayer.create may have given null.
     */
    private static void release(MediaPlayer player) {
        if (player != null) {
            player.release();
        }
    }
}
