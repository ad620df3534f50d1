/*
 * Feeds PeripheralController.transformBundle byte replies wrapped in a Bundle, then checks either
 * the Device it updates or the Bundle it returns. A sync reply writes fan state into the device's
 * FanProperty and into its temperature and humidity strings. Lock and frame replies come back as a
 * Bundle holding ack, and ack depends on the four bytes after the first two matching
 * BaseViewModel.nonce.
 */
package app.peripheral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import app.syrotix.util.AppUtils;
import app.syrotix.util.PeripheralCommand;

import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.FanProperty;
import com.dratalor.syrotix.model.PeripheralType;
import com.dratalor.syrotix.ui.viewmodel.BaseViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PeripheralControllerTest {

    private final PeripheralController fan = new PeripheralController();

    /**
     * Narrows each int to a byte, so values above 0x7F such as 0xE6 become negative bytes. The
     * bytes go under extra_data and the device under current_device, the keys the controller is
     * handed here.
     */
    private static Bundle reply(Device device, int... octets) {
        byte[] data = new byte[octets.length];
        for (int i = 0; i < octets.length; i++) data[i] = (byte) octets[i];
        Bundle bundle = new Bundle();
        bundle.putByteArray("extra_data", data);
        bundle.putParcelable("current_device", device);
        return bundle;
    }

    /**
     * Returns a new Device with interface version "0009" on each call, so replies in one test
     * never share device state.
     */
    private static Device fan() {
        Device device = new Device();
        device.setInterfaceVer("0009");
        return device;
    }

    @Test
    public void syncPacketOfNineBytesUpdatesTheFan() {
        Device device = fan();
        // Bits from 8: speed 4 (7 bits), temperature 25, humidity 60, power 1, mode 2 (breeze).
        fan.transformBundle(reply(device, 0x15, 0x08, 0x65, 0xE6, 0, 0, 0, 0, 0));
        FanProperty property = (FanProperty) AppUtils.findPeripheralProperty(device, PeripheralType.FAN);
        assertEquals(4, property.getSpeed());
        assertEquals("25", device.getTemperature());
        assertEquals("60", device.getHumidity());
        assertTrue(property.isSwitchedOn());
        assertEquals(PeripheralCommand.BREEZE, property.getMode());
    }

    @Test
    public void lockAndFrameRepliesAreAcceptedOnlyWithTheNonceEchoed() {
        byte[] n = BaseViewModel.nonce;
        // The nonce bytes sit at positions two to five. The lock reply's trailing 3 comes back as
        // fwConfigVersion, and next_packet starts at 0.
        Bundle lock = fan.transformBundle(reply(fan(), 0x96, 0x06, n[0], n[1], n[2], n[3], 3, 1));
        assertTrue(lock.getBoolean("ack"));
        assertEquals(3, lock.getInt("fwConfigVersion"));
        assertEquals(0, lock.getInt("next_packet"));

        // The frame reply's trailing 4 is answered with next_packet 5, one past it.
        Bundle frame = fan.transformBundle(reply(fan(), 0x9B, 0x06, n[0], n[1], n[2], n[3], 4));
        assertTrue(frame.getBoolean("ack"));
        assertEquals(5, frame.getInt("next_packet"));

        // Flipping only the low bit of the first nonce byte is enough to make ack false.
        Bundle wrong = fan.transformBundle(reply(fan(), 0x9B, 0x06, n[0] ^ 1, n[1], n[2], n[3], 4));
        assertFalse(wrong.getBoolean("ack"));
    }
}
