package com.dravitia.prayertimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.dravitia.prayertimes.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchesToHome() {
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = c.get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Home", MainActivity.TAG);
            assertNotNull(a.getSupportFragmentManager().findFragmentByTag("Home"));
            System.out.println("DATE " + ((TextView) a.findViewById(R.id.tvDate)).getText());
            System.out.println("HIJRI " + ((TextView) a.findViewById(R.id.tvIslamicDate)).getText());
            NavigationView nav = a.findViewById(R.id.nav_view);
            assertTrue(nav.getMenu().size() > 0);
        }
    }
}
