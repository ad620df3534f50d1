/*
 * Checks that DrawerActivity, started with a fragment_id extra, puts the matching screen in its
 * drawer container. Each call to open builds a new activity through Robolectric's full lifecycle
 * and reads back the fragment in fl_drawer_items_container. The app-state preference is stored
 * once, before all three launches.
 */
package com.dratalor.syrotix.ui.drawer;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dratalor.syrotix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.syrotix.util.AppUtils;
import app.ui.screens.ContactUsFragment;
import app.ui.screens.FeedbackFragment;
import app.ui.screens.ServiceRequestFragment;

/**
 * The drawer's fragment ids as their callers send them: the Dashboard's service item (30006), the
 * feedback intent built for a push message (30008) and the Dashboard's talk-to-us item (30009).
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {

    /**
     * Returns null if the container is empty, so a wrong id makes an instanceof check fail rather
     * than throw.
     */
    private Fragment open(int fragmentId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawerActivity.class)
                .putExtra("fragment_id", fragmentId);
        // setup() runs create, start and resume, so a fragment committed during onCreate is
        // attached before findFragmentById runs.
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class, intent).setup().get();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_drawer_items_container);
    }

    @Test
    public void fragmentIdsReachTheScreensTheirCallersMean() {
        // Written before the first launch, so all three activities start with the same stored
        // value.
        AppUtils.putPrefInt("app_state_prefrences", 20000);
        assertTrue(open(30006) instanceof ServiceRequestFragment);
        assertTrue(open(30008) instanceof FeedbackFragment);
        assertTrue(open(30009) instanceof ContactUsFragment);
    }
}
