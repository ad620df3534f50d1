package com.dratalor.syrotix.ui.dashboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dratalor.syrotix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.ui.AddDeviceFragment;

/**
 * The Dashboard's "add" menu item sends 20002, which must open the device discovery screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void addMenuOpensDeviceDiscovery() {
        RuntimeEnvironment.getApplication().getSharedPreferences("dratalor_preferences", 0).edit()
                .putInt("app_state_prefrences", 20000).commit();
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.addItem));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = dashboard.getSupportFragmentManager().findFragmentById(R.id.fl_device_container);
        assertTrue(String.valueOf(shown), shown instanceof AddDeviceFragment);
    }
}
