/*
 * Walks a whole installation request through real activities: Dashboard, then the drawer's service
 * screen, then InstallationActivity. Each activity is built from the intent the previous one
 * started. The test checks the pending list, adds a device through the serial form, chooses the
 * second saved place, picks tomorrow's date and submits. It then reads the ticket the test backend
 * received.
 */
package app.installation.ui;

import static com.dratalor.syrotix.ui.TestSession.await;
import static com.dratalor.syrotix.ui.TestSession.binding;
import static com.dratalor.syrotix.ui.TestSession.dashboard;
import static com.dratalor.syrotix.ui.TestSession.find;
import static com.dratalor.syrotix.ui.TestSession.started;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.TestSession;
import com.dratalor.syrotix.ui.dashboard.Dashboard;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.dratalor.syrotix.ui.installation.InstallationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.databinding.FragmentAddSerialBinding;
import app.databinding.InstallationBinding;
import app.databinding.SelectPlaceBinding;
import app.databinding.ServiceBinding;
import app.login.Account;

/**
 * J21: from the service menu, the installation request lists the pending devices, adds one by its
 * typed model and serial, takes another address and books the visit.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallationRequestTest {

    /**
     * Set in the test and stopped by stop() afterwards.
     */
    private TestSession session;

    @After
    public void stop() {
        session.stop();
    }

    /**
     * Returns the fragment currently in the installation container.
     */
    private static Fragment shown(InstallationActivity activity) {
        return Account.shown(activity, R.id.cl_installation_container);
    }

    @Test
    public void serialLookupAddressAndTicket() throws Exception {
        session = new TestSession("9800000021");
        session.login();
        session.serverPlace("Home");
        session.serverPlace("Office");
        // The first serial carries 91 followed by the session's phone, and the second carries
        // none. The request screen starts with one listed device.
        session.backend.addSerial("MDL000001", "SRL00000001", "Ceiling fan", "499", "91" + session.phone);
        session.backend.addSerial("MDL000002", "SRL00000002", "Smart light", "299", null);
        session.login();
        Dashboard dashboard = dashboard("Home");
        dashboard.findViewById(R.id.nav_service).performClick();
        // started() gives the intent the dashboard launched for DrawerActivity, so the drawer is
        // built from that intent.
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, started(dashboard, DrawerActivity.class)).setup().get();
        ((ServiceBinding) binding(drawer.getSupportFragmentManager().findFragmentById(R.id.fl_drawer_items_container))).callButton.performClick();
        InstallationActivity install = Robolectric.buildActivity(InstallationActivity.class, started(drawer, InstallationActivity.class)).setup().get();

        InstallationBinding request = binding(shown(install));
        await(() -> request.placeList.getAdapter().getItemCount() == 1);
        // Here backButton leads to the serial form, as the next binding shows.
        request.backButton.performClick();
        FragmentAddSerialBinding serial = binding(shown(install));
        serial.productCodeInput.setText("MDL000002");
        serial.serialNumberInput.setText("SRL00000002");
        serial.addSerialButton.performClick();
        // The wait ends when the request screen is shown again after the add.
        await(() -> shown(install) instanceof InstallationRequestFragment);

        InstallationBinding request2 = binding(shown(install));
        // Both serials are now listed.
        await(() -> request2.placeList.getAdapter().getItemCount() == 2);
        request2.nextButton.performClick();
        SelectPlaceBinding address = binding(shown(install));
        await(() -> address.recyclerView.getChildCount() == 2);
        // Picks the second place by clicking the compound button in its row.
        find(address.recyclerView.getChildAt(1), CompoundButton.class).performClick();
        address.submitButton.performClick();

        InstallationBinding form = binding(shown(install));
        form.titleText.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is set to one day after today, computed when the test runs.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        picker.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.placeSpinner.setSelection(2);
        // Each change is followed by idling the main looper, so its listeners run before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
        form.submitButton.performClick();
        await(() -> session.backend.tickets().size() == 1);
        // The ticket's content text must name both serials, the text Office Road and an 11:30 time
        // slot.
        String sent = session.backend.tickets().get(0).get("content").getAsString();
        assertTrue(sent, session.backend.tickets().get(0).get("kind").getAsString().equals("install")
                && sent.contains("SRL00000001") && sent.contains("SRL00000002") && sent.contains("Office Road")
                && sent.contains("\"time_slot\":\"11:30\""));
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the last dialog with its OK button. The request screen then starts Dashboard
        // and finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertTrue(started(install, Dashboard.class) != null && install.isFinishing());
    }
}
