/*
 * Checks, without a backend, how LorbetoApp keeps its unique id and versions in its preferences
 * across instances made with the same key.
 */
package com.lorbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LorbetoAppTest {

    @Test
    public void startKeepsItsIdAndVersionsUntilReset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LorbetoApp app = new LorbetoApp("start-key", 3, 1.5f, activity);
        String id = app.getUniqueAppId();
        assertNotNull(id);
        assertEquals("1.5", app.getAppVersion());

        app.refresh();
        assertEquals(id, app.getUniqueAppId());

        LorbetoApp second = new LorbetoApp("start-key", 2, 1.5f, activity);
        // A second instance with the same key reuses the stored id, and the stored dashboard
        // version 3 wins over the lower 2 passed in.
        assertEquals(id, second.getUniqueAppId());
        assertEquals(3, second.getDashboardVersion());

        app.setDashboardVersion(7);
        app.setAppVersion(2.0f);
        assertEquals(7, app.pref().getInt("dashboard_version", 0));
        assertEquals("2.0", app.pref().getString("app_version", null));
        // The stored dashboard version only rises: 5 leaves it at 7, while 9 replaces it and is
        // saved.
        assertEquals(7, new LorbetoApp("start-key", 5, 1.5f, activity).getDashboardVersion());
        assertEquals(9, new LorbetoApp("start-key", 9, 1.5f, activity).getDashboardVersion());
        assertEquals(9, app.pref().getInt("dashboard_version", 0));

        app.reset();
        app.refresh();
        // After reset, refresh yields a new id.
        assertNotEquals(id, app.getUniqueAppId());
    }
}
