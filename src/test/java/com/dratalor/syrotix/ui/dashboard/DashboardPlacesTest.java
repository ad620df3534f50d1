package com.dratalor.syrotix.ui.dashboard;

import static com.dratalor.syrotix.ui.TestSession.await;
import static com.dratalor.syrotix.ui.TestSession.find;
import static com.dratalor.syrotix.ui.TestSession.onDisk;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.data.source.remote.requestpojo.AssociateDevice;
import com.dratalor.syrotix.ui.TestSession;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bluetooth.MeshConnectionThread;
import app.network.ApiServiceProvider;

/**
 * J9 and J11: the Dashboard shows the selected place, its device cards and the other places in the
 * drawer; picking another place there switches the list, the stored default and the mesh key.
 * With no place the Dashboard opens add-place.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardPlacesTest {

    private TestSession session;

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void dashboardShowsPlaceDevicesAndSwitchesPlace() throws Exception {
        session = new TestSession("9800000009");
        session.login();
        String home = session.serverPlace("Home");
        String office = session.serverPlace("Office");
        ApiServiceProvider.getService().associateDevice(session.user.getId(), home, new AssociateDevice("MDL000001",
                "SRL00000001", "Hall fan", "uuid-1", 1, "0009", "PCB01", "PCBSL01", null, null)).execute();
        // set up over the mesh (J24) and reported by a sync
        session.backend.devicesOf(home).get(0).addProperty("status_id", 10);
        // Logs in again so the sync brings the device, now status 10, into the app before the
        // Dashboard opens.
        session.login();

        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        RecyclerView cards = find(dashboard.getWindow().getDecorView(), RecyclerView.class);
        TextView placeName = dashboard.findViewById(R.id.tv_selected_place);
        // Polls until both hold: Home is selected and its single associated device has a card.
        await(() -> "Home".equals(placeName.getText().toString()) && cards.getAdapter().getItemCount() == 1);

        ListView others = dashboard.findViewById(R.id.nonScrollListView);
        // The drawer list holds only the places other than the selected one, so with two places it
        // holds just Office.
        assertEquals(1, others.getAdapter().getCount());
        // getView builds the row without attaching it, and performClick fires that row's own click
        // handler to switch places.
        others.getAdapter().getView(0, null, others).performClick();
        // Office has no devices, so the card count must fall to zero once the switch is applied.
        await(() -> "Office".equals(placeName.getText().toString()) && cards.getAdapter().getItemCount() == 0);
        assertEquals(office, onDisk(() -> SyroTixDatabase.getInstance().placeDao().getDefaultPlace(true)).getPlaceId());
        // Index 1 relies on the backend listing the user's places in creation order, Home then
        // Office.
        JsonObject officeOnServer = session.backend.placesOf(session.user.getId()).get(1);
        assertEquals(officeOnServer.get("network_key").getAsString(),
                MeshConnectionThread.getInstance(RuntimeEnvironment.getApplication()).getSelectedPlace().getNetworkKey());
    }

    @Test
    public void dashboardWithoutPlaceOpensAddPlace() throws Exception {
        session = new TestSession("9800000019");
        session.login();
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        Intent next = TestSession.started(dashboard, DrawerActivity.class);
        // The extra must be 20001; the default of 0 would mean the intent carried no fragment_id.
        assertEquals(20001, next.getIntExtra("fragment_id", 0));
    }
}
