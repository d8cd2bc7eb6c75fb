/*
 * Drives the app through a scripted session on Robolectric's simulated device. main packs the
 * command-line arguments into a system property and runs run through JUnit, and the JUnit result
 * becomes the process exit status. run reads the options and steps, sets up the device, launches
 * MainActivity, then for each step calls perform, settle, follow and print, in that order. The
 * screens stack, whose top is the activity every step acts on, and the events buffer are shared by
 * these methods: open and follow push and pop screens, and print drains events. Views are found by
 * resource id name, text, hint or content description, in a showing dialog before the screen
 * beneath it.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.activities.MainActivity;
import com.dravitia.prayertimes.push_notification.MyFirebaseMessagingService;
import com.dravitia.prayertimes.utils.Global;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.Device;
import stub.StubServer;

/**
 * The start: launches MainActivity on Robolectric's simulated device, plays the user's and the
 * device's part step by step and prints what the screen shows after each. Not a test.
 * Usage: ./start [--location=LAT,LNG|off] [--zone=ZONE] [--brand=NAME] [--autostart=PACKAGE/ACTIVITY] [step ...],
 * steps as in the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Start {
    /**
     * Bottom entry is MainActivity. follow never pops the last entry, so peek always has a screen
     * to return.
     */
    private final Deque<Activity> screens = new ArrayDeque<>();
    /**
     * Holds the intent that receiveResult needs when an activity opened for a result finishes.
     * Entries are never removed, which does not matter for a single run.
     */
    private final Map<Activity, Intent> startedFor = new HashMap<>();
    private Application app;
    /**
     * Number of the next screenshot file. print increments it each time, so step-0.png is the
     * "start" screen and step-N.png follows the N-th step.
     */
    private int shot;
    /**
     * Toast count already reported. print shows the latest toast only when the count has grown
     * since the last print.
     */
    private int toasts;
    /**
     * Lines written by open for share choosers and intents that leave the app. print appends them
     * under the screen text, then clears them.
     */
    private final StringBuilder events = new StringBuilder();
    /**
     * Target for the per-round draw in settle. Only the drawing pass matters, so one pixel is
     * enough.
     */
    private final Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

    public static void main(String[] args) {
        // A JUnit run takes no arguments, so they travel joined by newlines and run splits them
        // back. An argument that itself holds a newline would come back as two.
        System.setProperty("start.args", String.join("\n", args));
        // Runs the single test method in this class. Any exception thrown by run becomes a failure
        // whose trace is printed, and the exit code becomes 1.
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Karachi and its zone are the defaults unless --location or --zone overrides them.
        double latitude = 24.8607, longitude = 67.0011;
        String zone = "Asia/Karachi";
        boolean locationOff = false;
        List<String> steps = new ArrayList<>();
        // If the property is absent, "" splits into one empty string, which the isEmpty check
        // skips, so the session is just the start screen.
        for (String arg : System.getProperty("start.args", "").split("\n")) {
            // This must be checked before the general --location= prefix, or parseDouble("off")
            // would throw.
            if (arg.equals("--location=off")) {
                locationOff = true;
            } else if (arg.startsWith("--location=")) {
                // substring(11) drops "--location=". For example, "--location=51.5,-0.12" gives
                // latitude 51.5 and longitude -0.12. A value without a comma throws, and the run
                // fails.
                latitude = Double.parseDouble(arg.substring(11).split(",")[0]);
                longitude = Double.parseDouble(arg.substring(11).split(",")[1]);
            } else if (arg.startsWith("--zone=")) {
                zone = arg.substring(7);
            } else if (arg.startsWith("--brand=")) {
                // The brand is set before MainActivity is built, so the app sees it from its first
                // screen.
                ShadowBuild.setBrand(arg.substring(8));
            } else if (arg.startsWith("--autostart=")) {
                // The argument is PACKAGE/ACTIVITY as unflattenFromString expects; substring(12)
                // drops "--autostart=".
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(ComponentName.unflattenFromString(arg.substring(12)));
            } else if (!arg.isEmpty()) {
                steps.add(arg);
            }
        }
        // The stub server and the device are prepared before the first activity exists, so its
        // first network and location calls reach them.
        StubServer.ensureRunning();
        app = RuntimeEnvironment.getApplication();
        Device.setUp(app, latitude, longitude, zone);
        if (locationOff) Device.locationOff(app);
        // Screenshots are written here by print.
        new File("target/start").mkdirs();
        // setup() takes the activity through create, start, resume and becoming visible before it
        // is pushed as the bottom screen.
        screens.push(Robolectric.buildActivity(MainActivity.class).setup().get());
        settle();
        print("start");
        for (String step : steps) {
            // perform returns null on success or a short reason. Either way the step still
            // settles, follows and prints, with the reason shown in parentheses.
            String problem = perform(step);
            settle();
            // follow runs after settle so that screens finished or started by the step's delayed
            // work are caught too.
            follow();
            print(problem == null ? step : step + "  (" + problem + ")");
        }
    }

    private String perform(String step) throws Exception {
        Activity top = screens.peek();
        // The argument is everything after the first colon, so "type:city=a:b" gives "city=a:b". A
        // step without a colon gets "".
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("tap:")) {
            return tap(top, arg);
        } else if (step.startsWith("type:")) {
            // The part before the first '=' names the field and the rest is typed. For example,
            // "type:city=Lahore" sets "Lahore" in the view found as "city". With no '=', indexOf
            // gives -1 and substring throws.
            View field = find(roots(top), arg.substring(0, arg.indexOf('=')));
            if (!(field instanceof EditText)) return "no such field";
            ((EditText) field).setText(arg.substring(arg.indexOf('=') + 1));
        } else if (step.equals("back")) {
            // Back is refused on MainActivity's Home screen with the drawer closed. There it would
            // finish the bottom screen, which follow never pops.
            android.support.v4.widget.DrawerLayout drawer = top.findViewById(R.id.drawer_layout);
            boolean drawerOpen = drawer != null && drawer.isDrawerOpen(android.support.v4.view.GravityCompat.START);
            if (top instanceof MainActivity && "Home".equals(MainActivity.TAG) && !drawerOpen) return "back on Home ends the app";
            // A showing dialog takes back before the activity, as on a phone.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
            else top.onBackPressed();
        } else if (step.equals("alarm")) {
            // getNextScheduledAlarm removes the alarm from the shadow's list, so each "alarm" step
            // fires the next one in turn. print only peeks.
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
            if (alarm == null) return "no alarm scheduled";
            // Sends the alarm's PendingIntent as the system would when it goes off.
            alarm.operation.send();
        } else if (step.equals("boot")) {
            // setPackage limits the broadcast to this app's receivers.
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        } else if (step.startsWith("push:")) {
            Map<String, String> data = new HashMap<>();
            // Each comma-separated pair is split at its first '=' only. For example,
            // "push:title=Hi,body=x=y" gives title "Hi" and body "x=y". Values cannot hold commas,
            // and a pair without '=' throws.
            for (String pair : arg.split(",")) data.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
            // Calls onMessageReceived directly on a created service instance, with a message built
            // only from the data map.
            Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        } else if (step.startsWith("heading:")) {
            // The phone is held still for two seconds; its sensors report about 50 times a second.
            for (int i = 0; i < 100; i++) {
                // Each reading is followed by 20 ms of looper time, so listeners that smooth or
                // throttle readings see a steady stream. 100 readings make 2000 ms.
                Device.heading(app, Float.parseFloat(arg));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        } else if (step.equals("notification") || step.equals("dismiss")) {
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification newest = null;
            for (StatusBarNotification n : manager.getActiveNotifications()) {
                // The latest "when" wins. With >=, a tie goes to whichever comes later in the
                // array.
                if (newest == null || n.getNotification().when >= newest.getNotification().when) newest = n;
            }
            if (newest == null) return "no notification";
            if (step.equals("notification")) {
                // Opened as a plain screen, not for a result, from the intent saved in the content
                // PendingIntent.
                open(shadowOf(newest.getNotification().contentIntent).getSavedIntent(), null);
            } else {
                // Swiped away: the system removes it, then sends its delete intent, if it has one.
                manager.cancel(newest.getTag(), newest.getId());
                if (newest.getNotification().deleteIntent != null) newest.getNotification().deleteIntent.send();
            }
        } else {
            return "unknown step";
        }
        return null;
    }

    /** Dialog first, then the screen's views (by id name, text or description), drawer and options menu. */
    private String tap(Activity top, String target) {
        // Text or names shown in a dialog win over the same text on the screen beneath, because
        // roots lists the dialog first.
        View view = find(roots(top), target);
        if (view != null) {
            ViewParent parent = view.getParent();
            // Climbs from the matched view, often a label, to the first ancestor that has a click
            // listener or is a CompoundButton. It stops early when the parent is a list or is not
            // a view, so a label inside a button taps the button.
            while (parent instanceof View && !(parent instanceof AdapterView) && !view.hasOnClickListeners() && !(view instanceof CompoundButton)) {
                view = (View) parent;
                parent = view.getParent();
            }
            // A list row usually has no click listener of its own. It is tapped through
            // performItemClick, so the list's OnItemClickListener receives its position and id.
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
            return null;
        }
        // The drawer menu is searched before the toolbar menu, and a missing one is skipped.
        // performIdentifierAction dispatches the item as if it were selected.
        NavigationView drawer = top.findViewById(R.id.nav_view);
        android.support.v7.widget.Toolbar toolbar = top.findViewById(R.id.toolbar);
        for (android.view.Menu menu : new android.view.Menu[]{drawer == null ? null : drawer.getMenu(), toolbar == null ? null : toolbar.getMenu()}) {
            MenuItem item = menu == null ? null : findItem(menu, target);
            if (item != null) {
                menu.performIdentifierAction(item.getItemId(), 0);
                return null;
            }
        }
        return "nothing to tap";
    }

    private MenuItem findItem(android.view.Menu menu, String target) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // An item with id 0 has no entry name and getResourceEntryName would throw, so
            // android.R.id.empty is looked up instead. Such items can still match by title.
            String name = app.getResources().getResourceEntryName(item.getItemId() == 0 ? android.R.id.empty : item.getItemId());
            if (target.equals(name) || target.equals(String.valueOf(item.getTitle()))) return item;
            // Submenus are searched depth-first, after the item itself.
            MenuItem inner = item.hasSubMenu() ? findItem(item.getSubMenu(), target) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private List<View> roots(Activity top) {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is considered, and only while it is showing.
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        roots.add(top.getWindow().getDecorView());
        return roots;
    }

    private View find(List<View> roots, String target) {
        for (View root : roots) {
            View found = find(root, target);
            if (found != null) return found;
        }
        return null;
    }

    private View find(View view, String target) {
        // A view that is not shown, or whose ancestor is hidden, is skipped with all its children,
        // so hidden copies of a label never match.
        if (!view.isShown()) return null;
        // Views without an id, or with generated ids that have no resource name, are matched by
        // text or description instead. The lookup's exception is swallowed.
        if (view.getId() > 0) {
            try {
                if (target.equals(view.getResources().getResourceEntryName(view.getId()))) return view;
            } catch (RuntimeException generatedId) {
                // no resource name
            }
        }
        // The match is exact and case-sensitive, against the trimmed text.
        if (view instanceof TextView && target.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof EditText && target.equals(String.valueOf(((EditText) view).getHint()))) return view;
        if (target.equals(String.valueOf(view.getContentDescription()))) return view;
        // Pre-order, depth-first search: a view is tested before its children, and the first match
        // wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), target);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Follows screens that the app started, and hands a finished screen's result back. */
    private void follow() throws Exception {
        // Finishing screens are popped one at a time while more than one remains. The bottom
        // screen stays even if it finishes.
        while (screens.size() > 1 && screens.peek().isFinishing()) {
            Activity done = screens.pop();
            ShadowActivity shadow = shadowOf(done);
            if (startedFor.containsKey(done)) {
                // Only screens opened for a result hand one back: the stored intent, the result
                // code and the result data, delivered to the screen now on top.
                shadowOf(screens.peek()).receiveResult(startedFor.get(done), shadow.getResultCode(), shadow.getResultIntent());
            }
            // The screen below handles the result and resumes before the next finishing check.
            settle();
        }
        ShadowActivity.IntentForResult started;
        // Each call takes and removes one queued start from the top screen. After open pushes the
        // new screen, the loop looks at that screen, so a chain of starts is followed. A
        // requestCode below 0 marks a plain startActivity, opened without a result.
        while ((started = shadowOf(screens.peek()).getNextStartedActivityForResult()) != null) {
            open(started.intent, started.requestCode >= 0 ? started.intent : null);
        }
    }

    private void open(Intent intent, Intent forResult) throws Exception {
        // A share chooser is recorded with its title and the shared text, not opened.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            events.append("SHARE CHOOSER \"").append(intent.getStringExtra(Intent.EXTRA_TITLE)).append("\" given: ")
                    .append(shared.getStringExtra(Intent.EXTRA_TEXT)).append('\n');
            return;
        }
        // Implicit intents and intents for other apps have no screen in this process, so they are
        // only recorded.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            events.append("STARTED (no screen here): ").append(intent).append('\n');
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Built with the intent, so the new activity's getIntent returns it.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        if (forResult != null) startedFor.put(activity, forResult);
        screens.push(activity);
        settle();
    }

    /** Runs the main looper, its clock keeping pace, until the network and progress dialogs have had their time. */
    private void settle() throws InterruptedException {
        // Each round advances the looper clock 50 ms and sleeps 50 ms of real time, so background
        // threads such as network calls get matching wall time. The loop lasts at least about 1.5
        // s and at most 20 s. It stays past 1.5 s only while a ProgressDialog is showing.
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 20_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A frame is drawn, as on a phone, so that scrolls such as the drawer's slide move on.
            screens.peek().getWindow().getDecorView().draw(frame);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a ProgressDialog counts as loading. Other dialogs do not hold the loop.
            boolean loading = dialog instanceof android.app.ProgressDialog && dialog.isShowing();
            if (!loading && System.currentTimeMillis() - start > 1500) break;
            Thread.sleep(50);
        }
    }

    private void print(String step) throws Exception {
        Activity top = screens.peek();
        StringBuilder out = new StringBuilder("\n=== " + step + " ===\n");
        out.append("SCREEN ").append(top.getClass().getSimpleName());
        if (top instanceof AppCompatActivity) {
            // The fragment in content_frame names which part of MainActivity is showing.
            Fragment fragment = ((AppCompatActivity) top).getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment != null) out.append(" / ").append(fragment.getClass().getSimpleName());
        }
        out.append('\n');
        // Screen texts are printed first, then the showing dialog's, then the events, toast,
        // notifications, sound and alarm.
        texts(top.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("DIALOG:\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        out.append(events);
        events.setLength(0);
        // Only a toast shown since the last print is reported, and only the latest if several
        // appeared.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("TOAST: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        // Lists title and text for every notification the shadow has recorded.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            out.append("NOTIFICATION: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" | ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        if (Global.mPlayer != null && Global.mPlayer.isPlaying()) {
            // Names the raw resource the shared player was created from.
            out.append("SOUND: ").append(app.getResources().getResourceEntryName(shadowOf(Global.mPlayer).getSourceResId())).append(" is playing\n");
        }
        // Peeks, so printing does not consume the alarm that the "alarm" step fires.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        if (alarm != null) {
            // SimpleDateFormat uses the default zone, which the device setup chose. The quoted
            // text is the stored prayer-notification value.
            out.append("NEXT ALARM: ").append(new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US).format(new Date(alarm.triggerAtTime)))
                    .append("  \"").append(Global.getStoredStringValue(app, app.getString(R.string.KEY_PRAYER_NOTIFICATION))).append("\"\n");
        }
        System.out.print(out);
        View root = top.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, as before layout, so each size is at
        // least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Post-increment: this print uses the current number, and the next uses one more.
        File file = new File("target/start/step-" + (shot++) + ".png");
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("(screenshot " + file + ")");
    }

    private void texts(View view, StringBuilder out) {
        // Hidden views and their children are left out, matching what find can reach.
        if (!view.isShown()) return;
        if (view instanceof WebView) {
            out.append("  WEBVIEW loaded: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        } else if (view instanceof CompoundButton) {
            out.append(((CompoundButton) view).isChecked() ? "  [x] " : "  [ ] ").append(((CompoundButton) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Later lines of multi-line text keep the two-space indent.
            out.append("  ").append(((TextView) view).getText().toString().replace("\n", "\n  ")).append('\n');
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            out.append("  [").append(view.getContentDescription());
            ImageView image = (ImageView) view;
            // Names the drawable's resource only when the shadow knows the id it was created from.
            if (image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() > 0) {
                out.append(": ").append(app.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId()));
            }
            if (view.getAnimation() instanceof RotateAnimation) {
                // The animation's end angle is read from its private mToDegrees field by
                // reflection and rounded to whole degrees.
                out.append(", turned ").append(Math.round((float) ReflectionHelpers.getField(view.getAnimation(), "mToDegrees"))).append('°');
            }
            out.append("]\n");
        }
        if (view instanceof ViewGroup) {
            // Children are walked in index order, depth-first, so output follows the view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
