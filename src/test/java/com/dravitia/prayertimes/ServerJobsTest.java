/*
 * Drives MainActivity under Robolectric through screens whose data comes from the server
 * StubServer starts: English and Urdu recipe lists and details, the stored recipe copy, unknown
 * ids, Ramadan wish categories and sharing, the ads flag and Hijri offset, and a manual place with
 * its time zone. Before each test, setUp takes the device from App.device and stores Karachi
 * settings, and then each test launches its own activity. Replies arrive asynchronously, so tests
 * wait with App.until, usually until a list has items and no progress dialog shows. They then
 * measure and lay out the RecyclerView so its rows exist as children.
 */
package com.dravitia.prayertimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravitia.prayertimes.activities.MainActivity;
import com.dravitia.prayertimes.fragments.RamadanSmsListFragment;
import com.dravitia.prayertimes.fragments.RecipesDetailFragment;
import com.dravitia.prayertimes.fragments.RecipesDetailUrduFragment;
import com.dravitia.prayertimes.fragments.RecipesFragment;
import com.dravitia.prayertimes.fragments.RecipesUrduFragment;
import com.dravitia.prayertimes.utils.Global;
import com.dravitia.prayertimes.utils.HijriCalendar;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Calendar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/** Recipes, Ramadan wishes, the ads status and the time zone, through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Preferences store that tests preset and read back through Global; setUp replaces it before
     * each test.
     */
    private Application app;
    /**
     * Set by each test from App.launch; list, openRecipes and pickPlace read it, so they work only
     * after a launch.
     */
    private MainActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the class, before any setUp, so every test can reach the server.
        StubServer.ensureRunning();
    }

    @Before
    public void setUp() {
        app = App.device();
        // Written before any launch so that MainActivity reads these stored settings when it
        // starts.
        App.karachiStored(app, 6, 1);
    }

    /**
     * True only while the newest dialog is a ProgressDialog that is still showing; a dismissed
     * dialog, another kind of dialog or no dialog counts as not loading.
     */
    private static boolean loading() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof android.app.ProgressDialog && dialog.isShowing();
    }

    private RecyclerView list(int id) throws InterruptedException {
        RecyclerView list = activity.findViewById(id);
        // Both conditions are needed: a list that already has rows with the progress dialog still
        // up is not finished.
        App.until(() -> list.getAdapter().getItemCount() > 0 && !loading());
        // Robolectric does not lay views out here, and without measure and layout the RecyclerView
        // binds no rows, so getChildAt gives null; a height spec of 0 is UNSPECIFIED with size 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        // A 1000 by 3000 px frame leaves room for the first rows, so while the list is unscrolled
        // child index equals adapter position.
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private static String heading(RecyclerView list, int position) {
        // NewsHead is the title view in each row of every recipe list used here, including the
        // related list on the detail screens.
        return ((TextView) list.getChildAt(position).findViewById(R.id.NewsHead)).getText().toString();
    }

    /**
     * Taps the Ramadan recipes icon and then the Iftar tile, and picks a row of the language
     * AlertDialog: as the tests show, 0 opens the English list and 1 the Urdu one.
     */
    private void openRecipes(int language) {
        activity.findViewById(R.id.ivRamadanRecipes).performClick();
        // Runs the posted work so that the Iftar tile exists before it is clicked.
        App.idle();
        activity.findViewById(R.id.llIftar).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(language);
        App.idle();
    }

    @Test
    public void englishRecipesListDetailRelatedAndCache() throws Exception {
        activity = App.launch().get();
        openRecipes(0);
        assertTrue(App.screen(activity) instanceof RecipesFragment);
        RecyclerView recipes = list(R.id.latestnews);
        // The English list has three recipes, and Vegetable Pakoras is first.
        assertEquals(3, recipes.getAdapter().getItemCount());
        assertEquals("Vegetable Pakoras", heading(recipes, 0));

        recipes.getChildAt(0).performClick();
        // The detail text loads after the screen opens, so the test waits for a heading that is
        // not empty.
        App.until(() -> App.text(activity, R.id.newsheading).length() > 0);
        assertTrue(App.screen(activity) instanceof RecipesDetailFragment);
        assertEquals("Vegetable Pakoras", App.text(activity, R.id.newsheading));
        String detail = App.text(activity, R.id.detailDesc);
        // The detail joins an INGREDIENTS section, a blank line and a METHOD section, each with
        // its heading on its own line.
        assertTrue(detail.startsWith("INGREDIENTS\nGram flour 1 cup\n"));
        assertTrue(detail.contains("\n\nMETHOD\nMix the gram flour"));
        // The detail screen reuses R.id.latestnews for related recipes; row 1 opens Fruit Chaat in
        // place of Pakoras.
        RecyclerView related = list(R.id.latestnews);
        related.getChildAt(1).performClick();
        App.until(() -> App.text(activity, R.id.newsheading).equals("Fruit Chaat"));
        assertEquals("Fruit Chaat", App.text(activity, R.id.newsheading));

        // A second visit within the cache time reads the stored copy.
        Global.storeStringValue(app, "recipes_category14", "[{\"title\":\"Stored copy\",\"desc\":\"\",\"link\":\"1\"}]");
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        App.idle();
        // Id 14 matches the suffix of the recipes_category14 key written above, which is why this
        // list should read the stored copy.
        Global.moveFromOneFragmentToAnother(activity, new RecipesFragment(), args(14));
        App.idle();
        // Only the stored JSON has the title Stored copy, so seeing it proves the list did not
        // come from the server.
        assertEquals("Stored copy", heading(list(R.id.latestnews), 0));
    }

    /**
     * RecipesFragment takes its category as an int id, while the detail fragments take a String
     * id.
     */
    private static Bundle args(int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        return bundle;
    }

    @Test
    public void urduRecipesListAndDetail() throws Exception {
        activity = App.launch().get();
        openRecipes(1);
        assertTrue(App.screen(activity) instanceof RecipesUrduFragment);
        RecyclerView recipes = list(R.id.latestnews);
        // The Urdu list has two recipes; row 1 opens the Urdu detail of Fruit Chaat.
        assertEquals(2, recipes.getAdapter().getItemCount());
        assertEquals("سبزی کے پکوڑے", heading(recipes, 0));
        recipes.getChildAt(1).performClick();
        App.until(() -> App.text(activity, R.id.newsheading).length() > 0);
        assertTrue(App.screen(activity) instanceof RecipesDetailUrduFragment);
        assertEquals("فروٹ چاٹ", App.text(activity, R.id.newsheading));
        assertTrue(App.text(activity, R.id.detailDesc).startsWith("اجزاء\n"));
        // The related list on the Urdu detail starts with the Urdu Pakoras recipe.
        assertEquals("سبزی کے پکوڑے", heading(list(R.id.latestnews), 0));
    }

    @Test
    public void urduDetailAfterTheEnglishListShowsUrduRelatedRecipes() throws Exception {
        activity = App.launch().get();
        openRecipes(0);
        // Used here only to wait until the English list has loaded, so that the Urdu detail opens
        // after it.
        list(R.id.latestnews);
        Bundle recipe = new Bundle();
        recipe.putString("id", "2402");
        Global.moveFromOneFragmentToAnother(activity, new RecipesDetailUrduFragment(), recipe);
        App.until(() -> App.text(activity, R.id.newsheading).length() > 0);
        // The related list shows the Urdu title, not the English list loaded before.
        assertEquals("سبزی کے پکوڑے", heading(list(R.id.latestnews), 0));
    }

    @Test
    public void unknownCategoryAndRecipeCloseTheProgressAndStayUsable() throws Exception {
        activity = App.launch().get();
        // Category 999 is unknown; the list must end empty with the progress dialog closed.
        Global.moveFromOneFragmentToAnother(activity, new RecipesFragment(), args(999));
        App.idle();
        App.until(() -> !loading());
        // Asserts again after the wait so that a timeout in App.until cannot pass unnoticed.
        assertFalse(loading());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.latestnews)).getAdapter().getItemCount());
        Bundle unknown = new Bundle();
        unknown.putString("id", "no-such-recipe");
        Global.moveFromOneFragmentToAnother(activity, new RecipesDetailFragment(), unknown);
        App.idle();
        App.until(() -> !loading());
        assertFalse(loading());
        // An unknown recipe leaves the heading as an empty string instead of filling it.
        assertEquals("", App.text(activity, R.id.newsheading));
    }

    @Test
    public void ramadanWishesCategoriesTextsAndShare() throws Exception {
        activity = App.launch().get();
        activity.findViewById(R.id.ivRamadanWishes).performClick();
        App.idle();
        // Categories load into rvCategory; index 2 opens RamadanSmsListFragment, which reuses the
        // same id for its texts.
        RecyclerView categories = list(R.id.rvCategory);
        assertEquals("Ramadan Mubarak", ((TextView) categories.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        categories.getChildAt(2).performClick();
        App.idle();
        Fragment screen = App.screen(activity);
        assertTrue(screen instanceof RamadanSmsListFragment);
        RecyclerView texts = list(R.id.rvCategory);
        assertEquals(2, texts.getAdapter().getItemCount());
        texts.getChildAt(0).findViewById(R.id.ivShare).performClick();
        // The share button starts a chooser, and the shared text is in the Intent held in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Expected text is the message passed through Global.ShareInAll, so whatever that method
        // adds is matched too.
        assertEquals(Global.ShareInAll("Eid Mubarak to you and your family!"), shared);
    }

    @Test
    public void adsStatusAndHijriOffsetComeFromTheServer() throws Exception {
        Global.storeBooleanValue(app, "by_default", true);
        // The server reply must overwrite these presets: advertisement goes from unknown to 0, and
        // islam_date goes from 5 to -1.
        Global.storeStringValue(app, "advertisement", "unknown");
        Global.storeIntegerValue(app, "islam_date", 5);
        activity = App.launch().get();
        App.until(() -> Global.getStoredStringValue(app, "advertisement").equals("0"));
        assertEquals(-1, Global.getStoredIntegerValue(app, "islam_date"));
        // An offset of -1 shows the Hijri date of the day before; for example, with islam_date at
        // -1 the date for today's Gregorian date minus one day is expected.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals(HijriCalendar.getSimpleDate(yesterday), App.text(activity, R.id.tvIslamicDate));
    }

    /** Settings, Manual, the place search: the place's method and fiqah, then its time zone. */
    private void pickPlace(String query) throws Exception {
        // Launches its own activity, so callers must not launch one first.
        activity = App.launch().get();
        activity.findViewById(R.id.ivSettings).performClick();
        App.idle();
        ((RadioButton) activity.findViewById(R.id.rbManual)).setChecked(true);
        Intent search = shadowOf(activity).getNextStartedActivity();
        // Robolectric does not start activities itself, so the picker is built from the captured
        // intent.
        Activity picker = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        // The first child of android.R.id.content is the picker's root layout, with the query
        // field, search button and results list at children 0, 1 and 2.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) root.getChildAt(0)).setText(query);
        root.getChildAt(1).performClick();
        ((ViewGroup) root.getChildAt(2)).getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's result back to MainActivity, then waits for the time zone request's
        // progress dialog to close.
        shadowOf(activity).receiveResult(search, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        App.until(() -> !loading());
    }

    @Test
    public void manualPlaceStoresItsMethodAndStandardTimeZone() throws Exception {
        pickPlace("Makkah");
        assertEquals("Makkah", App.text(activity, R.id.etAutomaticLocation));
        assertEquals("21.4225", Global.getStoredStringValue(app, app.getString(R.string.KEY_LATITUDE)));
        // The server supplies the method, 16, and the fiqah, 0, for Makkah.
        assertEquals(16, Global.getStoredIntegerValue(app, app.getString(R.string.KEY_CALC_METHOD)));
        assertEquals(0, Global.getStoredIntegerValue(app, app.getString(R.string.KEY_FIQAH)));
        // The time zone is stored as the standard offset in hours as a string; Makkah gives 3.0,
        // and with no daylight hour rbOffHour is checked.
        assertEquals("3.0", Global.getStoredStringValue(app, app.getString(R.string.KEY_TIMEZONE)));
        assertTrue(((RadioButton) activity.findViewById(R.id.rbOffHour)).isChecked());
    }

    @Test
    public void aPlaceInSummerTimeGetsItsStandardOffsetAndDstHour() throws Exception {
        pickPlace("Sydney");
        // Sydney's daylight saving state is worked out from java.time rules at run time, so the
        // expected values follow the current date.
        boolean summer = ZoneId.of("Australia/Sydney").getRules().isDaylightSavings(Instant.now());
        // The stored offset stays the standard 10.0 in summer too; the extra hour goes to
        // KEY_DAY_LIGHT as 1 with rbAddHour, and otherwise it is 0 with rbOffHour.
        assertEquals("10.0", Global.getStoredStringValue(app, app.getString(R.string.KEY_TIMEZONE)));
        assertEquals(summer ? 1 : 0, Global.getStoredIntegerValue(app, app.getString(R.string.KEY_DAY_LIGHT)));
        assertTrue(((RadioButton) activity.findViewById(summer ? R.id.rbAddHour : R.id.rbOffHour)).isChecked());
    }
}
