/*
 * Tests the service menu and its repair and upgrade ticket forms against the test backend. Setup
 * logs in, creates a place and associates a fan with it through the API. It then marks the device
 * record on the backend, logs in again, and opens the service screen in a DrawerActivity from the
 * Dashboard. Forms are filled through their bindings, and dates are picked with pickEarliestDate,
 * which also checks the picker's range against the clock. Each submitted ticket is read back from
 * the backend's ticket list.
 */
package app.ui.screens;

import static com.dratalor.syrotix.ui.TestSession.await;
import static com.dratalor.syrotix.ui.TestSession.binding;
import static com.dratalor.syrotix.ui.TestSession.dashboard;
import static com.dratalor.syrotix.ui.TestSession.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.data.source.remote.requestpojo.AssociateDevice;
import com.dratalor.syrotix.ui.TestSession;
import com.dratalor.syrotix.ui.dashboard.Dashboard;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.dratalor.syrotix.ui.installation.InstallationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.databinding.RepairRequestBinding;
import app.databinding.ServiceBinding;
import app.databinding.UpgradeRequestFragmentBinding;
import app.login.Account;
import app.network.ApiServiceProvider;

/**
 * J18–J20: the service menu's routes, the repair and upgrade tickets, and the rules under their
 * date and slot pickers (dates from today, or tomorrow after 17:29, for seven days; a slot of
 * today must still be ahead).
 */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    private TestSession session;
    private DrawerActivity drawer;

    @Before
    public void start() throws Exception {
        session = new TestSession("9800000018");
        session.login();
        String home = session.serverPlace("Home");
        // Associates the device through the app's API service, so it is stored on the backend
        // under the place id that serverPlace returned.
        ApiServiceProvider.getService().associateDevice(session.user.getId(), home, new AssociateDevice("MDL000001",
                "SRL00000001", "Hall fan", "uuid-1", 1, "0009", "PCB01", "PCBSL01", null, null)).execute();
        // Sets status_id 10 on the backend's record of the device before the second login runs.
        session.backend.devicesOf(home).get(0).addProperty("status_id", 10);
        session.login();
        Dashboard dashboard = dashboard("Home");
        dashboard.findViewById(R.id.nav_service).performClick();
        drawer = Robolectric.buildActivity(DrawerActivity.class, started(dashboard, DrawerActivity.class)).setup().get();
    }

    @After
    public void stop() {
        session.stop();
    }

    /**
     * Returns whatever fragment the drawer currently shows in its container; each navigation step
     * replaces it.
     */
    private Fragment shown() {
        return Account.shown(drawer, R.id.fl_drawer_items_container);
    }

    /** Opens the date picker, checks its range and picks the earliest day it allows; true if that is today. */
    private boolean pickEarliestDate(View dateField) {
        dateField.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar now = Calendar.getInstance();
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(picker.getDatePicker().getMinDate());
        // %tR gives the 24-hour, zero-padded HH:MM time, so plain string order matches clock
        // order: 17:30 and later count as late, 17:29 does not.
        boolean late = String.format("%tR", now).compareTo("17:29") > 0;
        // Computes the day distance from today to the minimum date, carried across a year end. For
        // example, on 31 Dec of a 365-day year after 17:29, a minimum of 1 Jan gives 1 - 365 + 1 *
        // 365 = 1.
        assertEquals(late ? 1 : 0, min.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR)
                + (min.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * now.getActualMaximum(Calendar.DAY_OF_YEAR));
        // The window is exactly seven days, which is 604,800,000 ms between the maximum and
        // minimum dates.
        assertEquals(7L * 24 * 3600 * 1000, picker.getDatePicker().getMaxDate() - picker.getDatePicker().getMinDate());
        // Picks the minimum day and confirms it; the looper is drained so the form's date listener
        // runs before the method returns.
        picker.updateDate(min.get(Calendar.YEAR), min.get(Calendar.MONTH), min.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns true when the chosen date is today, which the upgrade test uses to decide
        // whether the earliest slot has already passed.
        return !late;
    }

    private static void select(Spinner spinner, int position) {
        // Idling after setSelection lets the spinner's selection listener run, since dependent
        // spinners fill from it.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serviceMenuRoutesAndRepairTicket() throws Exception {
        ServiceBinding menu = binding(shown());
        menu.callButton.performClick();
        // The call button opens InstallationActivity with fragment_id 50000, rather than a screen
        // inside this drawer.
        assertEquals(50000, started(drawer, InstallationActivity.class).getIntExtra("fragment_id", 0));
        menu.statusText.performClick();
        Intent history = shadowOf(drawer).getNextStartedActivity();
        // The status text opens the user's service-history page at the backend's address in
        // another activity.
        assertEquals("https://app-backend.example/app/v1/user/" + session.user.getId() + "/service-history", history.getDataString());
        menu.reportButton.performClick();
        assertTrue(shown() instanceof UpgradeRequestFragment);
        // Going back from the upgrade form returns to the service menu, the ServiceRequestFragment
        // that ServiceBinding binds.
        drawer.onBackPressed();
        assertTrue(shown() instanceof ServiceRequestFragment);

        ((ServiceBinding) binding(shown())).bookButton.performClick();
        RepairRequestFragment repair = (RepairRequestFragment) shown();
        RepairRequestBinding form = binding(repair);
        select(form.countrySpinner, 1);
        // The role spinner fills only after a country is chosen, and asynchronously, so the test
        // awaits its three entries.
        await(() -> form.roleSpinner.getCount() == 3);
        select(form.roleSpinner, 2);
        pickEarliestDate(form.labelText);
        select(form.typeSpinner, 5);
        form.submitButton.performClick();
        await(() -> session.backend.tickets().size() == 1);
        String sent = session.backend.tickets().get(0).get("content").getAsString();
        // The repair ticket must carry kind repair, a 17:30 time slot, the device name given in
        // setup, and Pune.
        assertTrue(sent, session.backend.tickets().get(0).get("kind").getAsString().equals("repair")
                && sent.contains("\"time_slot\":\"17:30\"") && sent.contains("Hall fan") && sent.contains("Pune"));
    }

    @Test
    public void upgradeTicketRefusesPastSlotOfToday() throws Exception {
        ((ServiceBinding) binding(shown())).reportButton.performClick();
        UpgradeRequestFragmentBinding form = binding(shown());
        select(form.placeSpinner, 1);
        // Slot 0 is sent as 00:00, the earliest slot of the day.
        select(form.timeSlotSpinner, 0);
        // If the earliest allowed date is today, a 00:00 slot of today has already passed, so
        // submission must be refused. After 17:29 the earliest date is tomorrow, and the form
        // submits directly.
        if (pickEarliestDate(form.dateText)) {
            form.submitButton.performClick();
            // Idling a full second gives a refused request time to show up before the ticket list
            // is checked for being empty.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertTrue(session.backend.tickets().isEmpty());
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            form.dateText.performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Tomorrow lies inside the seven-day window, and its 00:00 slot is still ahead.
            picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        form.submitButton.performClick();
        await(() -> session.backend.tickets().size() == 1);
        String sent = session.backend.tickets().get(0).get("content").getAsString();
        // The upgrade ticket must name the Smart Ready Model and keep the 00:00 slot.
        assertTrue(sent, session.backend.tickets().get(0).get("kind").getAsString().equals("upgrade")
                && sent.contains("Smart Ready Model") && sent.contains("\"time_slot\":\"00:00\""));
    }
}
