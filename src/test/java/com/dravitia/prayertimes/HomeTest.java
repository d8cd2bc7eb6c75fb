/*
 * Launches the main activity under Robolectric and checks first-run setup, the Home screen,
 * navigation, sharing and video launches. Each test starts from a fresh device. The first-run test
 * lets launch find Karachi and store the city, method, fiqah and Qibla data itself, while most
 * other tests store Karachi settings before launch. Activities the app starts are taken from the
 * shadow activity's queue and dialogs from ShadowDialog, so neither really runs.
 */
package com.dravitia.prayertimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.dravitia.prayertimes.activities.MainActivity;
import com.dravitia.prayertimes.activities.VideoActivity;
import com.dravitia.prayertimes.fragments.HomeFragment;
import com.dravitia.prayertimes.fragments.PrayerTimeFragment;
import com.dravitia.prayertimes.fragments.QiblaDirectionFragment;
import com.dravitia.prayertimes.fragments.SettingFragment;
import com.dravitia.prayertimes.utils.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch, first run, Home, navigation and videos. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Application app;

    @Before
    public void setUp() {
        app = App.device();
    }

    /**
     * Reads a stored string setting through the resource string that names its key.
     */
    private String stored(int key) {
        return Global.getStoredStringValue(app, app.getString(key));
    }

    @Test
    public void firstRunFindsThePlaceAndShowsTheNextPrayer() {
        // Hour 3 makes Fajr the next prayer, which Home shows with today's Fajr time.
        App.localHour(3);
        MainActivity activity = App.launch().get();
        assertEquals("Home", MainActivity.TAG);
        assertTrue(App.screen(activity) instanceof HomeFragment);
        assertEquals("Karachi", stored(R.string.KEY_CITY));
        assertEquals(6, Global.getStoredIntegerValue(app, app.getString(R.string.KEY_CALC_METHOD)));
        assertEquals(1, Global.getStoredIntegerValue(app, app.getString(R.string.KEY_FIQAH)));
        assertEquals("24.8607", stored(R.string.KEY_QIBLA_LATITUDE));
        assertEquals("Karachi", stored(R.string.KEY_QIBLA_CITY));
        assertEquals("LOCATION : Karachi", App.text(activity, R.id.tvCity));
        assertEquals("Islamic University, Karachi", App.text(activity, R.id.tvCalcMethodHeading));
        assertEquals("Fajar", App.text(activity, R.id.tvPrayer));
        assertEquals(Global.changePrayerTime(app).get(0), App.text(activity, R.id.tvTime));
        // The Islamic date must be a day, then a month name of letters, spaces or hyphens, then a
        // four-digit year.
        assertTrue(App.text(activity, R.id.tvIslamicDate).matches("\\d+ [A-Za-z -]+ \\d{4}"));
        // Launch alone is enough to schedule an alarm.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertEquals("Madani Channel", drawer.getMenu().findItem(R.id.vdMC).getTitle().toString());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));
    }

    @Test
    public void aCountryWithoutDataFallsBackToMethod3AndFiqah0() {
        // Uses the bare Robolectric application instead of App.device() and places the device at
        // Reykjavik. For that place, launch stores method 3 and fiqah 0.
        app = org.robolectric.RuntimeEnvironment.getApplication();
        stub.Device.setUp(app, 64.1466, -21.9426, "Atlantic/Reykjavik");
        App.launch();
        assertEquals("Reykjavik", stored(R.string.KEY_CITY));
        assertEquals(3, Global.getStoredIntegerValue(app, app.getString(R.string.KEY_CALC_METHOD)));
        assertEquals(0, Global.getStoredIntegerValue(app, app.getString(R.string.KEY_FIQAH)));
    }

    @Test
    public void aPhoneWithAnAutoStartScreenIsAskedOnceAndEnableNowOpensIt() {
        // Registering this activity makes the auto-start screen resolvable, so launch shows a
        // dialog. Its positive button starts that screen and stores "1" under startup_permission
        // as the record that the user was asked.
        android.content.ComponentName screen = new android.content.ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
        MainActivity activity = App.launch().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(screen, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals("1", Global.getStoredStringValue(app, "startup_permission"));
    }

    @Test
    public void withoutLocationPermissionThePrayerScreenSaysSo() {
        // With both location permissions denied, the prayer screen still opens and reports the
        // denial in a toast.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = App.launch().get();
        activity.findViewById(R.id.ivPrayerTimes).performClick();
        App.idle();
        assertTrue(App.screen(activity) instanceof PrayerTimeFragment);
        assertEquals("Location permission is not granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLocationErrorAfterThePrayerScreenIsLeftIsDropped() {
        stub.Device.locationOff(app);
        MainActivity activity = App.launch().get();
        activity.findViewById(R.id.ivPrayerTimes).performClick();
        // Running the pending transaction attaches the prayer screen before back detaches it, so
        // the later location error reaches a screen that is already gone. Home must remain.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        App.idle();
        assertTrue(App.screen(activity) instanceof HomeFragment);
    }

    @Test
    public void drawerAndOptionsMenuNavigate() {
        App.karachiStored(app, 6, 1);
        MainActivity activity = App.launch().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_Qibla, 0);
        App.idle();
        assertTrue(App.screen(activity) instanceof QiblaDirectionFragment);
        // Back with the drawer open only closes the drawer.
        ((android.support.v4.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(android.support.v4.view.GravityCompat.START, false);
        // Back with the drawer open must leave the Qibla screen in place.
        activity.onBackPressed();
        App.idle();
        assertTrue(App.screen(activity) instanceof QiblaDirectionFragment);
        drawer.getMenu().performIdentifierAction(R.id.nav_Home, 0);
        App.idle();
        assertTrue(App.screen(activity) instanceof HomeFragment);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        App.idle();
        assertTrue(App.screen(activity) instanceof SettingFragment);
    }

    @Test
    public void shareTileOffersTheAppText() {
        App.karachiStored(app, 6, 1);
        MainActivity activity = App.launch().get();
        activity.findViewById(R.id.ivShare).performClick();
        // The share tile starts a chooser wrapping a text intent. The text must contain the store
        // details link with the app's package.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.dravitia.prayertimes"));
    }

    /**
     * Pops the next started activity, asserts that it is VideoActivity and returns its video_url
     * extra. Each call consumes one start, so calls must follow the clicks in order.
     */
    private String videoStartedBy(MainActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("video_url");
    }

    @Test
    public void videoTilesChannelsAndDrawerOpenVideoActivity() {
        App.karachiStored(app, 6, 1);
        MainActivity activity = App.launch().get();
        activity.findViewById(R.id.ivWadu).performClick();
        assertEquals(Global.WADU_URL, videoStartedBy(activity));
        activity.findViewById(R.id.ivPrayerTimesFemale).performClick();
        assertEquals(Global.PRAYER_WOMEN_URL, videoStartedBy(activity));
        activity.findViewById(R.id.ivIslamicChannels).performClick();
        AlertDialog channels = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking item 1 of the channels dialog must start the video with Global.MC.
        shadowOf(channels).clickOnItem(1);
        assertEquals(Global.MC, videoStartedBy(activity));
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.vdMD, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Global.MK, started.getStringExtra("video_url"));

        // Launching VideoActivity with the drawer's intent must load that same URL into its
        // WebView.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        WebView web = video.findViewById(R.id.wbLive);
        assertEquals(Global.MK, shadowOf(web).getLastLoadedUrl());
    }
}
