package com.dratalor.syrotix.ui.dashboard;

import static com.dratalor.syrotix.ui.TestSession.onDisk;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.model.User;
import com.dratalor.syrotix.ui.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.device.ui.AddDeviceFragment;
import app.login.Account;
import app.syrotix.util.AppUtils;

/**
 * The Dashboard's "add" menu item sends 20002, which must open the device discovery screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void addMenuOpensDeviceDiscovery() throws Exception {
        // A logged-in user (state 20000 with one stored user); Robolectric runs no content
        // providers, so WorkManager is started as its initializer provider would.
        new TestSession("0000000000").stop();
        onDisk(() -> {
            User user = new User();
            user.setId("u1");
            user.setPhoneId("phone");
            return SyroTixDatabase.getInstance().appStateDao().resetAndInsert(user);
        });
        AppUtils.putPrefInt("app_state_prefrences", 20000);

        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.addItem));
        Fragment shown = Account.shown(dashboard, R.id.fl_device_container);
        assertTrue(String.valueOf(shown), shown instanceof AddDeviceFragment);
    }
}
