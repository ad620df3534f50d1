/*
 * Runs the WorkManager chains that AppUtils starts against a session backend, and checks their
 * outcome in WorkManager's records, the local database and the server's data. The first test runs
 * a full sync that pulls a device and its model configuration down, then changes the device
 * locally and syncs it up. The second runs the chains with no logged-in user. Each test gets a new
 * session before it runs and stops it afterwards, and awaitChain polls a unique work name until
 * all of its works have finished.
 */
package com.dratalor.syrotix.work;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.data.source.remote.requestpojo.AssociateDevice;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.User;
import com.dratalor.syrotix.ui.TestSession;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.network.ApiServiceProvider;
import app.syrotix.util.AppUtils;

import static com.dratalor.syrotix.ui.TestSession.await;
import static com.dratalor.syrotix.ui.TestSession.onDisk;

/** AppUtils' chains run the workers against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkChainsTest {

    /**
     * Created in start and stopped in stop for each test, so no test inherits another's backend or
     * login.
     */
    private TestSession session;

    @Before
    public void start() throws Exception {
        session = new TestSession("9876500001");
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void fullSyncBringsServerStateDownAndSyncTakesLocalChangesUp() throws Exception {
        // The manifest declares the initializer that starts WorkManager on a device (else this throws).
        RuntimeEnvironment.getApplication().getPackageManager().getProviderInfo(new ComponentName(
                RuntimeEnvironment.getApplication(), "androidx.work.impl.WorkManagerInitializer"), 0);
        User user = session.login();
        String placeId = session.serverPlace("Home");
        ApiServiceProvider.getService().associateDevice(user.getId(), placeId, new AssociateDevice("MDL000001",
                "SRL00000001", "Fan", "uuid-1", 1, "0009", "PCB01", "PCBSL01", null, null)).execute();
        // The model is added after the device is associated; the full sync must then copy its
        // config data and config version onto the device.
        session.backend.addModel("MDL000001", "0009", "Ceiling fan", 3, "{\"speeds\":5}");

        AppUtils.startFullSync();
        List<WorkInfo> chain = awaitChain("OTSyncWithUpdates");
        // The full-sync chain holds four works and each must have succeeded; the tags in the
        // message show which one did not.
        assertEquals(4, chain.size());
        for (WorkInfo info : chain) {
            assertEquals(info.getTags().toString(), WorkInfo.State.SUCCEEDED, info.getState());
        }
        Device device = onDisk(() -> SyroTixDatabase.getInstance().deviceDao().getAllDevices()).get(0);
        assertEquals("{\"speeds\":5}", device.getConfigData());
        assertEquals(3, device.getCnfVersionUpdate());
        // The user's last_sync_time on the server must equal the time stored on both the device
        // and the place.
        long serverSyncTime = session.backend.userByPhone("91", "9876500001").get("last_sync_time").getAsLong();
        assertEquals(serverSyncTime, device.getLastSyncTime());
        assertEquals(serverSyncTime, onDisk(() -> SyroTixDatabase.getInstance().placeDao().getAllPlaces()).get(0).getLastSyncTime());

        // Both a name and a firmware field change, so the upload is checked for more than one
        // column.
        device.setName("Bedroom fan");
        device.setFirmwareVerMajor(2);
        onDisk(() -> SyroTixDatabase.getInstance().deviceDao().updateDeviceWithPeripherals(device,
                SyroTixDatabase.getInstance().peripheralDao()));
        AppUtils.startSync();
        // Only the first work's state under OTSync is asserted.
        assertEquals(WorkInfo.State.SUCCEEDED, awaitChain("OTSync").get(0).getState());
        JsonObject stored = session.backend.devicesOf(placeId).get(0);
        assertEquals("Bedroom fan", stored.get("m_device_name").getAsString());
        assertEquals(2, stored.get("firmware_ver_major").getAsInt());
    }

    /** Without a stored user the sync is retried later, while the notifications fetch fails for good. */
    @Test
    public void withoutUserSyncRetriesAndNotificationsFail() throws Exception {
        // No session.login has run in this test, so no user is stored.
        AppUtils.startNotificationsSync();
        assertEquals(WorkInfo.State.FAILED, awaitChain("NotificationsSync").get(0).getState());
        AppUtils.startSync();
        // A work waiting to retry is ENQUEUED with one attempt counted; awaitChain would never see
        // it as finished, so its state is checked directly.
        await(() -> {
            WorkInfo sync = WorkManager.getInstance().getWorkInfosForUniqueWork("OTSync").get().get(0);
            return sync.getRunAttemptCount() == 1 && sync.getState() == WorkInfo.State.ENQUEUED;
        });
    }

    /**
     * A validated network, which WorkManager's CONNECTED constraint asks for from API 26, read
     * through new trackers (WorkManager's own outlive the test's application, as its instance
     * does); called before WorkManager is made, which takes the trackers then.
     */

    /** Waits until every work of the unique chain has finished. */
    public static List<WorkInfo> awaitChain(String name) throws Exception {
        // Keeps the last polled list so the failure message can show it after await gives up.
        AtomicReference<List<WorkInfo>> infos = new AtomicReference<>();
        try {
            await(() -> {
                infos.set(WorkManager.getInstance().getWorkInfosForUniqueWork(name).get());
                for (WorkInfo info : infos.get()) {
                    if (!info.getState().isFinished()) return false;
                }
                // An empty list means nothing is enqueued under the name yet, so it does not count
                // as finished.
                return !infos.get().isEmpty();
            });
        } catch (AssertionError e) {
            // Replaces await's AssertionError with one that lists each work's state at the last
            // poll.
            throw new AssertionError("unfinished: " + infos.get());
        }
        return infos.get();
    }
}
