/*
 * Drives the upgrade helper with a callback that records every packet it sends and turns each
 * callback into a short event string, such as "p40" or "error4:33". Tests feed device responses
 * through handleResponse and check the newest packet sent, then compare the whole event list,
 * which pins down both the packet order and the callback order.
 */
package res;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import firmware.FirmwareProgress;
import firmware.UpgradeError;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProtocolHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<byte[]> sent = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    /**
     * The sender always reports success, and packets are kept in sending order, so last() returns
     * the newest.
     */
    private final ProtocolHelper gaia = new ProtocolHelper(new ProtocolHelper.Callback() {
        @Override public boolean sendGaiaPacket(byte[] packet, boolean allowRwcp) { sent.add(packet); return true; }
        @Override public void onAckRequested(int confirmation) { events.add("confirm" + confirmation); }
        @Override public void onDataNotificationsDisabled() { }
        @Override public void onLinkModeChanged(boolean secured) { events.add("upgrade" + secured); }
        @Override public void onStateChanged(int state) { events.add("step" + state); }
        @Override public void onProgress(FirmwareProgress progress) { events.add("p" + (int) progress.getProgress()); }
        @Override public void onTransferComplete() { events.add("complete"); }
        @Override public void onError(UpgradeError error) { events.add("error" + error.getType() + ":" + error.getDeviceCode()); }
        @Override public void setDataCharacteristicEnabled(boolean enabled) { }
    });

    /**
     * Builds a device response with an 8-byte header: fixed bytes at 1 to 4, the opcode at 5 and
     * the data length at 7, followed by the data. For example, vmu(0x14, 0) gives {0, 0x0A, 0x40,
     * 0x03, 0x12, 0x14, 0, 1, 0}.
     */
    private static byte[] vmu(int opcode, int... data) {
        byte[] packet = new byte[8 + data.length];
        packet[1] = 0x0A; packet[2] = 0x40; packet[3] = 0x03; packet[4] = 0x12;
        packet[5] = (byte) opcode; packet[7] = (byte) data.length;
        for (int i = 0; i < data.length; i++) packet[8 + i] = (byte) data[i];
        return packet;
    }

    private byte[] last() {
        return sent.get(sent.size() - 1);
    }

    @Test
    public void uploadsTheFileInDataPacketsAndFinishesAfterTheReboot() throws Exception {
        byte[] firmware = new byte[30];
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) i;
        File file = folder.newFile("fw.bin");
        Files.write(file.toPath(), firmware);
        // Only the last four digest bytes are expected, at the end of the second packet sent.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(firmware);

        gaia.startUpload(file);
        assertArrayEquals(new byte[]{0, 0x0A, 0x06, 0x40}, last());
        gaia.handleResponse(new byte[]{0, 0x0A, (byte) 0x86, 0x40, 0});
        assertArrayEquals(new byte[]{0, 0x0A, 0x06, 0x42, 0x13, 0, 4, md5[12], md5[13], md5[14], md5[15]}, last());
        gaia.handleResponse(vmu(0x14, 0));
        gaia.handleResponse(vmu(0x02, 0));
        assertArrayEquals(new byte[]{0, 0x0A, 0x06, 0x42, 0x15, 0, 0}, last());
        assertTrue(gaia.isUploading());

        sent.clear();
        // The 30-byte file goes out as 12, 12 and 6 bytes, so the packets are 20, 20 and 14 bytes
        // long and only the third carries the last flag. The progress events follow as 12/30 =
        // 40%, 24/30 = 80% and 30/30 = 100%.
        gaia.handleResponse(vmu(0x03, 0, 0, 0, 30, 0, 0, 0, 0));
        // 20-byte packets: GAIA header 4, upgrade header 3, last flag 1, 12 file bytes.
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            byte[] packet = sent.get(i);
            assertEquals(i < 2 ? 20 : 14, packet.length);
            assertEquals(0x04, packet[4]);
            assertEquals(i == 2 ? 1 : 0, packet[7]);
            received.write(packet, 8, packet.length - 8);
        }
        assertArrayEquals(firmware, received.toByteArray());
        assertArrayEquals(new byte[]{0, 0x0A, 0x06, 0x42, 0x16, 0, 0}, last());

        gaia.handleResponse(vmu(0x0B));
        // Answers the confirmation that the previous response raised as "confirm2"; the packet
        // sent carries one data byte, 0.
        gaia.sendAck(2, true);
        assertArrayEquals(new byte[]{0, 0x0A, 0x06, 0x42, 0x0C, 0, 1, 0}, last());
        // The device reboots: the link drops, the upgrade goes on once notifications are back.
        gaia.reset();
        gaia.onResponseSubscribed();
        // This response makes the helper resend its opening packet, the same one startUpload sent.
        gaia.handleResponse(new byte[]{0, 0x0A, (byte) 0xC0, 0x01, 0});
        assertArrayEquals(new byte[]{0, 0x0A, 0x06, 0x40}, last());
        gaia.handleResponse(new byte[]{0, 0x0A, (byte) 0x86, 0x40, 0});
        // The data here is 3 where the first pass had 0; the helper then goes through
        // confirmations 3 and 4, with no data transfer, before completing.
        gaia.handleResponse(vmu(0x14, 3));
        gaia.handleResponse(vmu(0x02, 0));
        gaia.sendAck(3, true);
        gaia.handleResponse(vmu(0x0F));
        gaia.sendAck(4, true);
        assertArrayEquals(new byte[]{0, 0x0A, 0x06, 0x42, 0x10, 0, 1, 0}, last());
        gaia.handleResponse(vmu(0x12));
        assertArrayEquals(new byte[]{0, 0x0A, 0x06, 0x41}, last());
        assertEquals(Arrays.asList("step0", "p40", "p80", "p100", "step1", "step2", "confirm2", "upgradetrue",
                "step3", "confirm3", "step4", "confirm4", "complete"), events);
    }

    @Test
    public void reportsFailuresOfTheFileAndTheDevice() throws Exception {
        gaia.startUpload(new File(folder.getRoot(), "missing.bin"));
        // A missing file sends nothing and is reported only as error type 1.
        assertTrue(sent.isEmpty());

        File file = folder.newFile("fw.bin");
        Files.write(file.toPath(), new byte[4]);
        gaia.startUpload(file);
        // The device reports code 0x21, which the helper echoes back in its reply and reports as
        // "error4:33".
        gaia.handleResponse(vmu(0x11, 0x00, 0x21));
        assertArrayEquals(new byte[]{0, 0x0A, 0x06, 0x42, 0x1F, 0, 2, 0x00, 0x21}, last());
        // Ends in 1 where the accepted responses above ended in 0, and this gives "error2:0".
        gaia.handleResponse(new byte[]{0, 0x0A, (byte) 0x86, 0x42, 1});
        assertEquals(Arrays.asList("error1:0", "error4:33", "error2:0"), events);
    }
}
