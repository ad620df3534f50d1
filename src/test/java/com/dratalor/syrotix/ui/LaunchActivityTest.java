/*
 * Checks how LaunchActivity routes on the stored app state and on its intent extras, and that
 * DrawerActivity sends a user whose stored state is 1001 back to login. Each case sets the stored
 * state first, then launches and reads the next started intent through next().
 */
package com.dratalor.syrotix.ui;

import static app.login.Account.next;
import static com.dratalor.syrotix.ui.TestSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dratalor.syrotix.ui.dashboard.Dashboard;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.dratalor.syrotix.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.syrotix.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * setClass keeps the given extras while pointing the intent at LaunchActivity.
     */
    private static LaunchActivity launch(Intent intent) {
        return Robolectric.buildActivity(LaunchActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class)).setup().get();
    }

    /** Not logged in: login with the data cleared; 20000: Dashboard with the extras; closeApp: nothing; the guard. */
    @Test
    public void launchRoutesByStoredState() throws Exception {
        // Only the constructor's setup is used (WorkManager, emptied tables); no login follows.
        TestSession session = new TestSession("0000000000"); // WorkManager, as its provider starts it
        session.stop();
        launch(new Intent());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        // With no login, routing to login also resets the stored state to 1001, which happens
        // asynchronously.
        await(() -> AppUtils.getPrefInt("app_state_prefrences", 0) == 1001);

        AppUtils.putPrefInt("app_state_prefrences", 20000);
        launch(new Intent().putExtra("cmd", "sync"));
        Intent dashboard = next();
        assertEquals(Dashboard.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("sync", dashboard.getStringExtra("cmd"));

        // With closeApp the activity finishes and starts nothing.
        assertTrue(launch(new Intent().putExtra("closeApp", true)).isFinishing());
        assertNull(next());

        // State 1001 makes DrawerActivity finish itself and open login.
        AppUtils.putPrefInt("app_state_prefrences", 1001);
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        assertTrue(drawer.isFinishing());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }
}
