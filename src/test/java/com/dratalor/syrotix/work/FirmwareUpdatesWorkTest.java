package com.dratalor.syrotix.work;

import static com.dratalor.syrotix.ui.TestSession.await;
import static com.dratalor.syrotix.ui.TestSession.onDisk;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.data.source.remote.requestpojo.AssociateDevice;
import com.dratalor.syrotix.ui.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import app.network.ApiServiceProvider;

/**
 * The firmware check names a file whose bytes on the server no longer match its SHA-256: the
 * download is refused (deleted, retried later, nothing recorded), and the clean-up that follows
 * the check removes a file left from an older release.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdatesWorkTest {

    @Test
    public void corruptedDownloadIsRefusedAndOldFilesAreRemoved() throws Exception {
        TestSession session = new TestSession("9876500030");
        try {
            session.backend.addFirmware("PCB-F2", 1, 2, 0, new byte[]{1, 2, 3});
            // The same release published again with other bytes: the check still names the first
            // checksum while the server serves the second file.
            session.backend.addFirmware("PCB-F2", 1, 2, 0, new byte[]{9, 9, 9});
            session.login();
            ApiServiceProvider.getService().associateDevice(session.user.getId(), session.serverPlace("Home"),
                    new AssociateDevice("MDL02", "SRL02", "Fan", "uuid-2", 2, "0009", "PCB-F2", "PCBSL02", null, null)).execute();
            session.login();
            File dir = RuntimeEnvironment.getApplication().getDir("FirmwareUpdates", Context.MODE_PRIVATE);
            File old = new File(dir, "PCB-F2-1.1.0.bin");
            assertEquals(true, old.createNewFile());

            WorkManager.getInstance().enqueue(new OneTimeWorkRequest.Builder(FirmwareUpdatesWork.class).build());
            await(() -> {
                List<WorkInfo> download = WorkManager.getInstance().getWorkInfosForUniqueWork("PCB-F2-1.2.0").get();
                // Tried once and waiting to be retried.
                return !download.isEmpty() && download.get(0).getRunAttemptCount() == 1
                        && download.get(0).getState() == WorkInfo.State.ENQUEUED;
            });
            await(() -> !old.exists());
            assertArrayEquals(new String[0], dir.exists() ? dir.list() : new String[0]);
            assertNull(onDisk(() -> SyroTixDatabase.getInstance().deviceDao().getAllDevices()).get(0).getFirmwareUpdateUriLocal());
        } finally {
            session.stop();
        }
    }
}
