package com.dratalor.syrotix.ui.dashboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;

import app.device.ui.AddDeviceFragment;

/**
 * The Dashboard's "add" menu item sends 20002, which must open the device discovery screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void addMenuOpensDeviceDiscovery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A logged-in user (state 20000 with one stored user); Robolectric runs no content
        // providers, so WorkManager is started here as its initializer provider would.
        Executors.newSingleThreadExecutor().submit(() -> {
            User user = new User();
            user.setId("u1");
            user.setPhoneId("phone");
            SyroTixDatabase.getInstance().appStateDao().resetAndInsert(user);
        }).get();
        app.getSharedPreferences("dratalor_preferences", 0).edit().putInt("app_state_prefrences", 20000).commit();
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));

        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.addItem));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = dashboard.getSupportFragmentManager().findFragmentById(R.id.fl_device_container);
        assertTrue(String.valueOf(shown), shown instanceof AddDeviceFragment);
    }
}
