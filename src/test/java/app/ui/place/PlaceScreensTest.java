/*
 * Drives the place screens end to end under Robolectric. A TestSession logs in against its test
 * backend, and activities are built from the intents earlier screens started. Each step is checked
 * both in the backend's records for the user and in the local database's places. One test adds,
 * edits and leaves a place through DrawerActivity screens opened from the Dashboard. The other
 * destroys the details screen right after confirming a leave and checks that the local row still
 * goes.
 */
package app.ui.place;

import static com.dratalor.syrotix.ui.TestSession.await;
import static com.dratalor.syrotix.ui.TestSession.field;
import static com.dratalor.syrotix.ui.TestSession.started;
import static com.dratalor.syrotix.ui.TestSession.onDisk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.ui.TestSession;
import com.dratalor.syrotix.ui.dashboard.Dashboard;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * J10: add a place from the screen the Dashboard opens when there is none (an empty required field
 * is refused first), see its details from the drawer, edit it and leave it; the stand-in and the
 * local database follow.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceScreensTest {

    private TestSession session;

    @After
    public void stop() {
        session.stop();
    }

    /**
     * Builds and sets up the DrawerActivity that from asked to start, using the Intent that
     * started returns, so the extras the calling screen chose reach it.
     */
    private static DrawerActivity open(Activity from) {
        return Robolectric.buildActivity(DrawerActivity.class, started(from, DrawerActivity.class)).setup().get();
    }

    /**
     * Reads every place row through TestSession.onDisk.
     */
    private List<Place> stored() throws Exception {
        return onDisk(() -> SyroTixDatabase.getInstance().placeDao().getAllPlaces());
    }

    @Test
    public void addDetailEditAndLeavePlace() throws Exception {
        session = new TestSession("9800000010");
        session.login();
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        DrawerActivity add = open(dashboard);

        field(add, "Home, office...").setText("Home");
        field(add, "House / flat number, street").setText("12 Hill Road");
        field(add, "State").setText("Maharashtra");
        // With a five-digit PIN and no City, both fields are expected to show "Invalid" and
        // nothing should reach the backend.
        field(add, "PIN code").setText("41100");
        add.findViewById(R.id.bt_add_address).performClick();
        // Drains the main looper so the form's validation result is visible before the errors are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid", String.valueOf(field(add, "City").getError()));
        assertEquals("Invalid", String.valueOf(field(add, "PIN code").getError()));
        assertTrue(session.backend.placesOf(session.user.getId()).isEmpty());

        field(add, "City").setText("Pune");
        // A six-digit PIN passes the check that refused five digits.
        field(add, "PIN code").setText("411001");
        add.findViewById(R.id.bt_add_address).performClick();
        // Awaits the screen finishing and the single local row together, because the save
        // completes after the click returns.
        await(() -> add.isFinishing() && stored().size() == 1);
        String placeId = stored().get(0).getPlaceId();
        // The locally stored place id must equal the place_id the backend holds for the user's
        // first place.
        assertEquals(placeId, session.backend.placesOf(session.user.getId()).get(0).get("place_id").getAsString());

        dashboard.findViewById(R.id.nav_place_settings).performClick();
        // The details screen comes from the intent the place-settings item started; its edit menu
        // then starts the edit screen in turn.
        DrawerActivity details = open(dashboard);
        shadowOf(details).clickMenuItem(R.id.edit_menu);
        DrawerActivity edit = open(details);
        field(edit, "City").setText("Mumbai");
        edit.findViewById(R.id.bt_add_address).performClick();
        // Waits until both the backend record and the local row show the new city.
        await(() -> "Mumbai".equals(session.backend.placesOf(session.user.getId()).get(0).get("city").getAsString())
                && "Mumbai".equals(stored().get(0).getCity()));

        details.findViewById(R.id.bt_leave_place).performClick();
        // Drains the looper so the confirm dialog exists before its positive button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        await(() -> details.isFinishing() && stored().isEmpty());
        assertTrue(session.backend.placesOf(session.user.getId()).isEmpty());
    }

    /** Leaving a place goes through when its screen is closed before the server answers. */
    @Test
    public void leavePlaceWhoseScreenClosesBeforeTheReply() throws Exception {
        session = new TestSession("9800000011");
        session.login();
        // serverPlace runs after the first login, and the second login runs with that place
        // already on the backend.
        session.serverPlace("Home");
        session.login();
        Dashboard dashboard = TestSession.dashboard("Home");
        dashboard.findViewById(R.id.nav_place_settings).performClick();
        ActivityController<DrawerActivity> details =
                Robolectric.buildActivity(DrawerActivity.class, started(dashboard, DrawerActivity.class)).setup();
        details.get().findViewById(R.id.bt_leave_place).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        // Tears the details screen down before anything is awaited; the await below shows the
        // leave still clears the local row.
        details.pause().stop().destroy();
        await(() -> stored().isEmpty());
    }
}
