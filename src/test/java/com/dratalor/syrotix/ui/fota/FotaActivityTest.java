/*
 * Runs a whole over-the-air firmware upgrade. The session puts a firmware image and a fan on the
 * backend, FirmwareUpdatesWork downloads the image, and FotaActivity binds to an in-process
 * OtauBleService that talks to an OtauPeripheral created for the fan's MAC. One activity runs
 * three upgrades in order: one fails because the image file was moved away, one is cancelled
 * during the transfer, and the last completes. Helpers find views by their exact text, run the
 * main looper one task at a time, and pick and confirm the device through the list and confirm
 * fragments.
 */
package com.dratalor.syrotix.ui.fota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dratalor.syrotix.ui.TestSession.await;
import static com.dratalor.syrotix.ui.TestSession.find;
import static com.dratalor.syrotix.ui.TestSession.onDisk;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.data.source.remote.requestpojo.AssociateDevice;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.services.OtauBleService;
import com.dratalor.syrotix.ui.TestSession;
import com.dratalor.syrotix.work.FirmwareUpdatesWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Random;

import app.network.ApiServiceProvider;
import firmware.DeviceSelectFragment;
import firmware.UpdateConfirmFragment;
import otau.OtauPeripheral;

/**
 * J29: the firmware the backend names is fetched by FirmwareUpdatesWork, FotaActivity lists the
 * device, the user confirms, and the upgrade runs against the stand-in peripheral to completion,
 * after an upgrade error and a cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class FotaActivityTest {

    /**
     * Written to the stored fan and also given to OtauPeripheral, so the listed device and the
     * peripheral share one address.
     */
    private static final String MAC = "00:11:22:33:44:55";

    /**
     * Depth-first search that returns the first TextView whose whole text equals the string, or
     * null when none does; a caller that clicks the result then throws.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void downloadedFirmwareIsUploadedToTheSelectedDevice() throws Exception {
        TestSession session = new TestSession("9876500029");
        try {
            // Seed 29 makes the 300 random bytes the same on every run; the last assertion
            // compares them with what the peripheral received.
            byte[] image = new byte[300];
            new Random(29).nextBytes(image);
            session.backend.addFirmware("PCB-F1", 1, 2, 0, image);
            // The user's fan on board PCB-F1, in the selected place, with its MAC from the mesh handshake.
            session.login();
            ApiServiceProvider.getService().associateDevice(session.user.getId(), session.serverPlace("Home"),
                    new AssociateDevice("MDL01", "SRL01", "Hall fan", "uuid-1", 1, "0009", "PCB-F1", "PCBSL01", null, null)).execute();
            // The second login comes after the association, and the lines below expect the fan to
            // be in the local database.
            session.login();
            SyroTixDatabase db = SyroTixDatabase.getInstance();
            onDisk(() -> db.placeDao().setDefaultPlace(db.placeDao().getAllPlaces().get(0)));
            Device fan = onDisk(() -> db.deviceDao().getAllDevices()).get(0);
            // The MAC is set only locally and saved through updateDeviceWithPeripherals together
            // with the device's peripherals.
            fan.setMac(MAC);
            onDisk(() -> db.deviceDao().updateDeviceWithPeripherals(fan, db.peripheralDao()));

            WorkManager.getInstance().enqueue(new OneTimeWorkRequest.Builder(FirmwareUpdatesWork.class).build());
            // Polls until the fan is listed under its place before any UI is built.
            await(() -> onDisk(() -> db.deviceDao().getDevicesByGroup(fan.getPlaceId())).size() == 1);

            OtauPeripheral peripheral = new OtauPeripheral(MAC);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            // Android binds the service in this process: its own binder reaches the activity.
            OtauBleService service = Robolectric.buildService(OtauBleService.class).create().get();
            // From here on, a bindService call for OtauBleService gets this instance's binder, so
            // the activity and the test share one service.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(RuntimeEnvironment.getApplication(), OtauBleService.class), service.onBind(new Intent()));
            FotaActivity activity = Robolectric.buildActivity(FotaActivity.class).setup().get();
            // Drains posted tasks so the service connection and the first fragment are ready
            // before the list is searched.
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView first = find(activity.findViewById(R.id.fl_fota_container), RecyclerView.class);
            await(() -> first.getChildCount() == 1);

            // With the image file gone the upgrade fails; the error's OK shows the list again.
            java.io.File file = new java.io.File(onDisk(() -> db.deviceDao().getAllDevices()).get(0).getFirmwareUpdateUriLocal());
            java.io.File away = new java.io.File(file.getPath() + ".away");
            // The assertion makes sure the file really moved; otherwise the first upgrade would
            // not take the error path.
            assertTrue(file.renameTo(away));
            startUpdate(activity, first);
            // getLatestAlertDialog is null until a dialog has been shown, so it is checked before
            // isShowing and the text search.
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && withText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Upgrade Error") != null);
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_positive).performClick();
            await(() -> shown(activity) instanceof DeviceSelectFragment);
            // Restored before the next attempt, which reads the image from the path recorded on
            // the device.
            assertTrue(away.renameTo(file));
            // Looked up again rather than reusing first, because the fragment shown now may have
            // built a new view.
            RecyclerView list = find(activity.findViewById(R.id.fl_fota_container), RecyclerView.class);
            await(() -> list.getChildCount() == 1);

            // Cancelled once the device acknowledged the first bytes and the time left is shown: it
            // is told to abort and the list is shown again.
            startUpdate(activity, list);
            TextView status = activity.findViewById(R.id.tv_time_remaining);
            // step runs one task at a time, so the cancel comes right after the time left first
            // shows, for example "3 min 12 s remaining", while bytes are still being sent.
            step(() -> status.getText().toString().matches("\\d+ min \\d+ s remaining"));
            assertTrue(peripheral.getReceived().length > 0);
            withText(activity.findViewById(R.id.fl_fota_container), "Cancel Update").performClick();
            View yes = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_positive);
            // Runs tasks until the dialog's positive button has a listener; clicking it earlier
            // would do nothing.
            step(yes::hasOnClickListeners);
            yes.performClick();
            await(() -> shown(activity) instanceof DeviceSelectFragment);
            // The peripheral's received bytes are back to zero, which is how the abort shows on
            // the device side.
            assertEquals(0, peripheral.getReceived().length);

            RecyclerView again = find(activity.findViewById(R.id.fl_fota_container), RecyclerView.class);
            await(() -> again.getChildCount() == 1);
            startUpdate(activity, again);
            await(peripheral::isComplete);
            TextView done = activity.findViewById(R.id.tv_time_remaining);
            await(() -> activity.getString(R.string.up_to_date, "Hall fan").contentEquals(done.getText()));
            assertEquals(100, find(activity.findViewById(R.id.fl_fota_container), ProgressBar.class).getProgress());
            assertArrayEquals(image, peripheral.getReceived());
            // One reboot in total over all three attempts: neither the failed nor the cancelled
            // upgrade reached a reboot.
            assertEquals(1, peripheral.getReboots());
        } finally {
            session.stop();
        }
    }

    /** Runs the main looper's tasks one at a time until the condition holds. */
    private static void step(TestSession.Condition condition) throws Exception {
        // Checks the condition before each task and stops at the first task after which it holds;
        // after 10,000 tasks it stops and the assertion fails.
        for (int i = 0; i < 10_000 && !condition.holds(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(condition.holds());
    }

    private static Fragment shown(FotaActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_fota_container);
    }

    /** Picks the listed device and confirms the update. */
    private static void startUpdate(FotaActivity activity, RecyclerView list) {
        // Clicking the first row and idling lets the fragment switch happen; the assertion message
        // names whatever fragment is shown instead.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof UpdateConfirmFragment);
        // The confirm screen's button is found by its label "Update", so the test breaks if that
        // text changes.
        withText(shown(activity).requireView(), "Update").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
