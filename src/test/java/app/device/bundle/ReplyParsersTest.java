/*
 * Feeds hand-built reply bundles to three parsers and checks the fields each one writes onto the
 * Device placed in the bundle.
 */
package app.device.bundle;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.dratalor.syrotix.model.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReplyParsersTest {

    /**
     * Each int is cast to a byte, keeping its low 8 bits, so 0xFF becomes -1.
     */
    private static Bundle reply(Device device, int... octets) {
        byte[] data = new byte[octets.length];
        for (int i = 0; i < octets.length; i++) data[i] = (byte) octets[i];
        Bundle bundle = new Bundle();
        bundle.putByteArray("DatagramOctets", data);
        bundle.putParcelable("current_device", device);
        return bundle;
    }

    @Test
    public void firmwareVersionMacAndInfoRepliesAtTheirLengths() {
        // Each convert call is waited on with blockingGet, and the fields are then read from this
        // same Device.
        Device device = new Device();
        // 0x89, 7 bytes: bytes 5-6 hold major 6 bits, minor 4 bits, revision 6 bits (2.3.5).
        new FirmwareVersionParser().convert(reply(device, 0x89, 0, 0, 0, 0, 0x08, 0xC5)).blockingGet();
        assertEquals("2.3.5", device.getFirmwareVerMajor() + "." + device.getFirmwareVerMinor() + "." + device.getFirmwareVerRevision());

        // 0x94, 7 bytes: m4 m5 m2 m3 m0 m1.
        new MacAddressParser().convert(reply(device, 0x94, 0xEE, 0xFF, 0xCC, 0xDD, 0xAA, 0xBB)).blockingGet();
        assertEquals("AA:BB:CC:DD:EE:FF", device.getMac());

        // 0x11, 6 bytes: firmware 1.2.3, interface version 000A, config version 7.
        new InfoPacketParser().convert(reply(device, 0x11, 0x04, 0x83, 0x00, 0x0A, 0x07)).blockingGet();
        assertEquals("1.2.3", device.getFirmwareVerMajor() + "." + device.getFirmwareVerMinor() + "." + device.getFirmwareVerRevision());
        assertEquals("000A", device.getInterfaceVer());
        assertEquals(7, device.getCnfVersion());
    }
}
