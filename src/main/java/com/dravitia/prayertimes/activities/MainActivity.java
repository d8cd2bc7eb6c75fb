/*
 * Hosts a navigation drawer and swaps screens into one content frame. Drawer items, the settings
 * action and an int "id" extra on the launching Intent all lead to selectItem. selectItem maps an
 * int code either to a fragment, committed onto the back stack, or, for three codes, to
 * VideoActivity started through Global's interstitial helper. Static TAG holds the label set by
 * the latest fragment selection, and onBackPressed reads it. onCreate first applies stored
 * defaults and shows Home. Only then, and only while no "startup_permission" value is stored, it
 * prompts for auto-start permission.
 */
package com.dravitia.prayertimes.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.judemanutd.autostarter.AutoStartPermissionHelper;
import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.fragments.HomeFragment;
import com.dravitia.prayertimes.fragments.NotificationImage;
import com.dravitia.prayertimes.fragments.PrayerCalendarFragment;
import com.dravitia.prayertimes.fragments.PrayerTimeFragment;
import com.dravitia.prayertimes.fragments.QiblaDirectionFragment;
import com.dravitia.prayertimes.fragments.RamadanCalendarFragment;
import com.dravitia.prayertimes.fragments.RamadanRecipesListFragment;
import com.dravitia.prayertimes.fragments.RamadanSmsCategoryFragment;
import com.dravitia.prayertimes.fragments.RamadanTimeFragment;
import com.dravitia.prayertimes.fragments.SettingFragment;
import com.dravitia.prayertimes.interfaces.IClickable;
import com.dravitia.prayertimes.utils.Global;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so it is shared by every instance of this activity. It is set only when selectItem
     * picks a fragment code, so the three video codes leave the previous label in place.
     */
    public static String TAG = "";
    /**
     * May be null when the layout has no drawer_layout view; onCreate, onBackPressed and
     * selectItem check for that before using it.
     */
    DrawerLayout drawer;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Catching RuntimeException keeps a messaging or analytics setup failure from stopping the
        // rest of onCreate.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("madani");
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        } catch (RuntimeException e) {
            // ignored
        }

        Toolbar  toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

         drawer = findViewById(R.id.drawer_layout);

        if (drawer != null) {
            // The toggle ties the toolbar's navigation icon to the drawer, and syncState makes the
            // icon match the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
        }

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Ads are requested only when the stored "advertisement" value is exactly "1"; any other
        // value leaves the AdView without a request.
        if (Global.getStoredStringValue(getApplicationContext(), "advertisement").equals("1")) {
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        // First-run defaults (sounds, ads off, Hijri offset); also re-arms the one alarm
        // scheduling that Home does per start.
        Global.byDefault(getApplicationContext());
        Global.clearNotifications(getApplicationContext());

        // A null bundle means a fresh start; on recreation the fragment manager restores the
        // previous screen itself.
        if (savedInstanceState == null) {
            // Home is always committed first, so a screen chosen by the extra sits above it on the
            // back stack. For example, an extra of 201 gives Home and then Ramadan Calendar.
            selectItem(0);
            Intent intent = getIntent();
            if(intent.hasExtra("id"))
            {
                int id=intent.getIntExtra("id",0);
                // Zero is skipped because Home is already shown. A code missing from selectItem's
                // switch produces no fragment and changes nothing.
                if(id!=0)
                {
                    selectItem(id);
                }
            }
        }

       String isPermissionGranted= Global.getStoredStringValue(getApplicationContext(), "startup_permission");
        // Every callback branch in enableDialogStartUp stores "1", so the prompt returns on later
        // starts only until one of those branches runs.
        if (isPermissionGranted.isEmpty()) {
            enableDialogStartUp();
        }
    }

    @Override
    public void onBackPressed() {
        // With no drawer, the press does nothing, not even the default back handling.
        if (drawer != null) {
            try {
                // An open drawer is only closed; the screen stays.
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                    return;
                }
                // On Home the process ends instead of popping the stack. Home's own transaction is
                // on the back stack, so a pop would leave the content frame empty.
                if (TAG.equals("Home")) {
                    System.exit(0);
                    return;
                }
            } catch (Exception ex) {
                // ignored - best-effort close
            }
            // Every fragment is added to the back stack, so the default handling pops back to the
            // previous screen.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // 74 is the code selectItem maps to SettingFragment.
            selectItem(74);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        try {
            // closeDrawer throws IllegalArgumentException when there is no drawer view with START
            // gravity; that case is ignored.
            drawer.closeDrawer(GravityCompat.START);
        } catch (IllegalArgumentException ex) {
            // ignored - best-effort close
        }

        if (menuItem != null) {

            int id = menuItem.getItemId();
            // Each video item opens VideoActivity with one of Global's URL constants under
            // "video_url". vdMC sends MD, vdMK sends MC and vdMD sends MK, matching selectItem
            // codes 205, 206 and 207.
            if (id == R.id.vdMC) {
                Intent intent = new Intent(getApplicationContext(), VideoActivity.class);
                intent.putExtra("video_url", Global.MD);
                Global.showInterstitialAdsVideo(this, intent, this);

            } else if (id == R.id.vdMK) {
                Intent intent = new Intent(getApplicationContext(), VideoActivity.class);
                intent.putExtra("video_url", Global.MC);
                Global.showInterstitialAdsVideo(this, intent, this);
            } else if (id == R.id.vdMD) {
                Intent intent = new Intent(getApplicationContext(), VideoActivity.class);
                intent.putExtra("video_url", Global.MK);
                Global.showInterstitialAdsVideo(this, intent, this);
            } else if (id == R.id.nav_Qibla) {
                selectItem(2);
            } else if (id == R.id.nav_PrayerTimes) {
                selectItem(1);
            } else if (id == R.id.nav_Home) {
                selectItem(0);
            } else if (id == R.id.nav_Ramadan) {
                selectItem(3);
            }
        }
        // True is returned for any item, including unmatched ids.
        return true;
    }

    /**
     * Codes 0 to 3 come from the drawer, 74 from the settings action, and 201 to 208 only from the
     * launching Intent's "id" extra. Each fragment case sets TAG before the commit uses it as the
     * fragment's tag.
     */
    private void selectItem(int id) {
        Fragment fragment = null;
        switch (id) {
            case 0:
                TAG = "Home";
                fragment = new HomeFragment();
                break;
            case 1:
                TAG = "PRAYER TIMES";
                fragment = new PrayerTimeFragment();
                break;
            case 2:
                TAG = "QIBLA DIRECTION";
                fragment = new QiblaDirectionFragment();
                break;
            case 3:
                TAG = "Sehro Iftar";
                fragment = new RamadanTimeFragment();
                break;
            case 201:
                TAG = "Ramadan Calendar";
                fragment = new RamadanCalendarFragment();
                break;
            case 204:
                TAG = "Islamic Calendar";
                fragment = new PrayerCalendarFragment();
                break;
            case 203:
                TAG = "Ramadan Wishes";
                fragment = new RamadanSmsCategoryFragment();
                break;
            case 202:
                TAG = "Ramadan Recipes";
                fragment = new RamadanRecipesListFragment();
                break;
            case 74:
                TAG = "Setting";
                fragment = new SettingFragment();
                break;
            case 205:
                Intent intent = new Intent(getApplicationContext(), VideoActivity.class);
                intent.putExtra("video_url", Global.MD);
                Global.showInterstitialAdsVideo(this, intent, this);
                break;
            case 206:
                Intent intent1 = new Intent(getApplicationContext(), VideoActivity.class);
                intent1.putExtra("video_url", Global.MC);
                Global.showInterstitialAdsVideo(this, intent1, this);
                break;
            case 207:
                Intent intent2 = new Intent(getApplicationContext(), VideoActivity.class);
                intent2.putExtra("video_url", Global.MK);
                Global.showInterstitialAdsVideo(this, intent2, this);
                break;
            case 208:
                TAG = "Notification Image";
                fragment = new NotificationImage();
                break;
        }
        // The video codes leave fragment null, so no transaction or screen report happens for
        // them.
        if (fragment != null) {
            // Replace plus addToBackStack makes each screen one back-stack entry that a back press
            // can pop; commit only schedules the transaction.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment, TAG)
                    .addToBackStack("Tag")
                    .commit();

            mFirebaseAnalytics.setCurrentScreen(this, fragment.getClass().getSimpleName(),
                    fragment.getClass().getSimpleName() /* class override */);

            // Closing here also covers the paths that do not come through
            // onNavigationItemSelected, such as the Intent extra and the settings action.
            if (drawer != null) {
                try {
                    drawer.closeDrawer(GravityCompat.START);
                } catch (IllegalArgumentException ex) {
                    // ignored - best-effort close
                }
            }
        }
    }

    private void enableDialogStartUp() {
        // Position 1 leads to the Global Infinix helper and 2 to AutoStartPermissionHelper, both
        // after a confirmation dialog. Any other position only stores the flag.
        Global.startUpPermission(MainActivity.this, new IClickable() {
            @Override
            public void getPosition(final int position) {
                if (position == 1 || position == 2) {
                    Global.showDialog(MainActivity.this, "Auto Startup Permission", "Please allow StartUp Permission to enable prayer notifications.", "Enable Now", new IClickable() {
                        @Override
                        public void getPosition(int pos) {
                            if (pos == 1) {
                                // The flag is stored before the permission screen opens, so
                                // leaving that screen without granting anything still counts as
                                // answered.
                                if (position == 1) {
                                    Global.storeStringValue(getApplicationContext(), "startup_permission", "1");
                                    Global.startupPermissionForInfinix(MainActivity.this);
                                } else {
                                    Global.storeStringValue(getApplicationContext(), "startup_permission", "1");
                                    AutoStartPermissionHelper.getInstance().getAutoStartPermission(MainActivity.this);
                                }
                            } else {
                                Global.storeStringValue(getApplicationContext(), "startup_permission", "1");
                            }
                        }
                    });
                } else {
                    Global.storeStringValue(getApplicationContext(), "startup_permission", "1");
                }
            }
        });
    }
}
