/*
 * Base fan controller that turns outgoing commands into protocol codes and converters, and
 * incoming notification bytes into device state or result Bundles. The constructor fills the code,
 * converter, mode-index and fragment maps that every other method reads; subclasses adjust them
 * after super() runs. sendCommand looks up a converter and hands it the caller's Bundle.
 * transformBundle reads the first payload byte as an unsigned command code and dispatches to a
 * parser that either updates the Device's FanProperty in place or builds an acknowledgement Bundle
 * checked against the four nonce bytes in BaseViewModel.
 */
package app.peripheral;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import app.bluetooth.Converter;
import app.device.ui.FanControlFragment;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;
import app.syrotix.util.BitFieldReader;
import app.syrotix.util.PeripheralHandler;
import app.syrotix.util.PeripheralCommand;

import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.FanProperty;
import com.dratalor.syrotix.model.PeripheralData;
import com.dratalor.syrotix.model.PeripheralType;
import com.dratalor.syrotix.ui.viewmodel.BaseViewModel;

import device.command.AnalyticsCommand;
import device.command.LockCommand;
import device.command.PowerCommand;
import device.command.SpeedCommand;
import device.command.TwoByteCommand;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class PeripheralController implements PeripheralHandler {

    /**
     * Holds one FAN entry; getPeripherals returns this same list object.
     */
    final ArrayList<PeripheralData> peripheralData;
    /**
     * Protocol command code per command, also returned as the priority by getCommandPriority.
     * MANUAL, OTTO, BREEZE and TURBO all share 0x8E and differ only in their converter's second
     * argument.
     */
    final Map<PeripheralCommand, Integer> codes;
    /**
     * Converters used by sendCommand. SET_CONFIG_DATA and the two personalization commands have
     * codes in this class but no entry here, so getHandler returns null for them.
     */
    final Map<PeripheralCommand, Converter> handlers;
    final EnumMap<PeripheralType, Class> fragmentClasses;
    /**
     * Maps the 2-bit mode field of a sync packet, 0 to 3, to its mode command.
     */
    private final SparseArray<PeripheralCommand> modeByIndex;
    /**
     * Simple name of the runtime class, so a subclass logs under its own tag.
     */
    final String logTag;

    public PeripheralController() {
        super();

        this.peripheralData = new ArrayList<>();
        this.codes = new HashMap<>();
        this.handlers = new HashMap<>();
        this.fragmentClasses = new EnumMap<>(PeripheralType.class);
        this.modeByIndex = new SparseArray<>();
        this.logTag = this.getClass().getSimpleName();

        peripheralData.add(new PeripheralData(new FanProperty(), PeripheralType.FAN));

        codes.put(PeripheralCommand.FAN_SPEED, 0x8B);
        codes.put(PeripheralCommand.FAN_POWER, 0x8C);
        codes.put(PeripheralCommand.MANUAL, 0x8E);
        codes.put(PeripheralCommand.OTTO, 0x8E);
        codes.put(PeripheralCommand.BREEZE, 0x8E);
        codes.put(PeripheralCommand.TURBO, 0x8E);
        codes.put(PeripheralCommand.PERS_OTTO, 0xAA);
        codes.put(PeripheralCommand.PERS_BREEZE, 0xAA);
        codes.put(PeripheralCommand.GET_ANALYTICS, 0x9F);
        codes.put(PeripheralCommand.GET_LOCK, 0x96);
        codes.put(PeripheralCommand.SET_CONFIG_DATA, 0x9B);

        handlers.put(PeripheralCommand.FAN_SPEED, new SpeedCommand(codes.get(PeripheralCommand.FAN_SPEED)));
        handlers.put(PeripheralCommand.FAN_POWER, new PowerCommand(codes.get(PeripheralCommand.FAN_POWER)));
        // The second argument is the mode index, using the same 0-3 numbering as modeByIndex
        // below.
        handlers.put(PeripheralCommand.MANUAL, new TwoByteCommand(codes.get(PeripheralCommand.MANUAL), 0));
        handlers.put(PeripheralCommand.OTTO, new TwoByteCommand(codes.get(PeripheralCommand.OTTO), 1));
        handlers.put(PeripheralCommand.BREEZE, new TwoByteCommand(codes.get(PeripheralCommand.BREEZE), 2));
        handlers.put(PeripheralCommand.TURBO, new TwoByteCommand(codes.get(PeripheralCommand.TURBO), 3));
        handlers.put(PeripheralCommand.GET_ANALYTICS, new AnalyticsCommand(codes.get(PeripheralCommand.GET_ANALYTICS)));
        handlers.put(PeripheralCommand.GET_LOCK, new LockCommand(codes.get(PeripheralCommand.GET_LOCK)));

        modeByIndex.put(0, PeripheralCommand.MANUAL);
        modeByIndex.put(1, PeripheralCommand.OTTO);
        modeByIndex.put(2, PeripheralCommand.BREEZE);
        modeByIndex.put(3, PeripheralCommand.TURBO);

        fragmentClasses.put(PeripheralType.FAN, FanControlFragment.class);
    }

    /**
     * Handles 0x1E packets: byte 1 is the speed and byte 4 the power flag, with any value other
     * than 1 treated as off. A payload shorter than five bytes throws after the speed may already
     * be set, and the exception is only logged.
     */
    private void applyFanPacket(Device device, byte[] data) {
        try {
            FanProperty fanProp = (FanProperty) AppUtils.findPeripheralProperty(device, PeripheralType.FAN);
            fanProp.setSpeed(AppUtils.unsignedByte(data[1]));
            int onStatus = AppUtils.unsignedByte(data[4]);
            if (onStatus == 1) {
                fanProp.switchOn();
            } else {
                fanProp.switchOff();
            }
        } catch (Exception e) {
            AppLog.debug(logTag, e.getMessage());
        }
    }

    /**
     * Reads 8 bytes: byte 1 is 6 for an acknowledgement, bytes 2-5 are compared with
     * BaseViewModel.nonce, byte 6 is the firmware config version and byte 7 a counter. "ack" is
     * true only when byte 1 is 6 and all four bytes match; returns null if decoding throws.
     */
    private Bundle parseLockResponse(Device current, byte[] extraData) {
        AppLog.debug(logTag, "Get Lock Response Data");
        try {
            BitFieldReader reader = new BitFieldReader(extraData, 64);
            boolean ack = reader.readInt(8, 8) == 6;
            byte lockCodeResp0 = (byte) reader.readInt(16, 8);
            byte lockCodeResp1 = (byte) reader.readInt(24, 8);
            byte lockCodeResp2 = (byte) reader.readInt(32, 8);
            byte lockCodeResp3 = (byte) reader.readInt(40, 8);
            byte fwConfigVersion = (byte) reader.readInt(48, 8);
            byte counter = (byte) reader.readInt(56, 8);
            AppLog.debug(logTag, "\n=========================================\n");
            AppLog.debug(logTag, "ack " + ack);
            AppLog.debug(logTag, "lockCodeResp0  (ACK) / Config Version (NACK)" + lockCodeResp0);
            AppLog.debug(logTag, "lockCodeResp1 " + lockCodeResp1);
            AppLog.debug(logTag, "lockCodeResp2 " + lockCodeResp2);
            AppLog.debug(logTag, "lockCodeResp3 " + lockCodeResp3);
            AppLog.debug(logTag, "fwConfVer " + fwConfigVersion);
            AppLog.debug(logTag, "counter " + counter);
            AppLog.debug(logTag, "\n=========================================\n");
            Bundle bundle = new Bundle();
            bundle.putParcelable("current_device", current);
            bundle.putBoolean("ack", ack &&
                    lockCodeResp0 == BaseViewModel.nonce[0] &&
                    lockCodeResp1 == BaseViewModel.nonce[1] &&
                    lockCodeResp2 == BaseViewModel.nonce[2] &&
                    lockCodeResp3 == BaseViewModel.nonce[3]);
            // The signed byte is widened to int, so raw values above 127 are stored as negatives.
            bundle.putInt("fwConfigVersion", fwConfigVersion);
            return bundle;
        } catch (Exception e) {
            AppLog.error(logTag, "Error in processing Get Lock Response", e);
        }
        return null;
    }

    /**
     * Instantiates the registered Fragment class through its public no-arg constructor. An
     * unregistered type (where get returns null) or a failing constructor is logged and yields
     * null.
     */
    @Override
    public Fragment getPeripheralFragment(PeripheralType peripheral) {
        Fragment fragment = null;
        try {
            fragment = (Fragment) fragmentClasses.get(peripheral).getConstructor().newInstance();
        } catch (Exception e) {
            AppLog.error(logTag, "Error fetching peripheral fragment", e);
        }
        return fragment;
    }


    /**
     * Expects the Device under "current_device" and the raw notification under "extra_data". If
     * either is missing, or the code is none of the five below, the result is an empty Bundle.
     * State-updating parsers return the same Device object after changing it in place.
     */
    @Override
    public Bundle transformBundle(Bundle commandBundle) {
        Device current = commandBundle.getParcelable("current_device");
        byte[] data = commandBundle.getByteArray("extra_data");
        Bundle bundle = new Bundle();
        if (data != null && current != null) {
            int commandCode = AppUtils.unsignedByte(data[0]);
            switch (commandCode) {
                case 0x15:
                    applySyncPacket(current, data);
                    bundle.putParcelable("current_device", current);
                    break;
                case 0x1E:
                    applyFanPacket(current, data);
                    bundle.putParcelable("current_device", current);
                    break;
                case 0x9F:
                    handleAnalytics(current, data);
                    bundle.putParcelable("current_device", current);
                    break;
                case 0x96:
                    // Can replace the Bundle with null; "next_packet" 0 is set only when parsing
                    // succeeded.
                    bundle = parseLockResponse(current, data);
                    if (bundle != null) {
                        bundle.putInt("next_packet", 0);
                    }
                    break;
                case 0x9B:
                    // Same acknowledgement check as the lock response, but "next_packet" comes
                    // from the frame byte, and the result may also be null.
                    bundle = parseFrameResponse(current, data);
                    break;
            }
        }
        return bundle;
    }

    /**
     * Bit layout after the command byte: speed bits 8-14, temperature 15-21, humidity 22-28, power
     * bit 29 and mode bits 30-31, packed without byte alignment. It is package-private so a
     * subclass can override it, and transformBundle then calls the override.
     */
    void applySyncPacket(Device current, byte[] data) {
        AppLog.debug(logTag, "processing");
        try {
            FanProperty fanProp = (FanProperty) AppUtils.findPeripheralProperty(current, PeripheralType.FAN);
            BitFieldReader bitFieldReader = new BitFieldReader(data, 72);
            int currentSpeed = bitFieldReader.readInt(8, 7);
            int currentTemperature = bitFieldReader.readInt(15, 7);
            int currentHumidity = bitFieldReader.readInt(22, 7);
            int onStatus = bitFieldReader.readInt(29, 1);
            // The 2-bit field spans the four indices 0 to 3, all registered in modeByIndex.
            int modeFlag = bitFieldReader.readInt(30, 2);
            AppLog.debug(logTag, "\n=========================================\n");
            AppLog.debug(logTag, "speed : " + currentSpeed);
            AppLog.debug(logTag, "ambientTemp : " + currentTemperature);
            AppLog.debug(logTag, "humidity : " + currentHumidity);
            AppLog.debug(logTag, "power : " + onStatus);
            AppLog.debug(logTag, "mode : " + modeFlag);
            AppLog.debug(logTag, "\n=========================================\n");
            // Humidity and temperature are stored on the Device as decimal strings; for example,
            // 45 becomes "45".
            current.setHumidity(String.valueOf(currentHumidity));
            current.setTemperature(String.valueOf(currentTemperature));
            if (onStatus == 1) {
                fanProp.switchOn();
            } else {
                fanProp.switchOff();
            }
            fanProp.setSpeed(currentSpeed);
            fanProp.setMode(modeByIndex.get(modeFlag));
        } catch (Exception e) {
            AppLog.debug(logTag, "Error parsing sync packet" + (e.getMessage()));
        }
    }

    /**
     * Handles 0x9F packets. Byte 1 is an index and bits 16-47 a 32-bit timestamp read into a long.
     * Three single-bit flags (power, mode-or-speed selector, app-or-remote) follow, then 7-bit
     * value, temperature and humidity fields.
     */
    void handleAnalytics(Device current, byte[] extraData) {
        AppLog.debug(logTag, "Analytics Data");
        try {
            BitFieldReader reader = new BitFieldReader(extraData, 80);
            int ind = reader.readInt(8, 8);
            long rtc = reader.readBits(16, 32);
            int power = reader.readInt(48, 1);
            int mOrSIndicator = reader.readInt(49, 1);
            int appOrRemote = reader.readInt(50, 1);
            int modeOrSpeed = reader.readInt(51, 7);
            int temp = reader.readInt(58, 7);
            int humidity = reader.readInt(65, 7);
            AppLog.debug(logTag, "\n=========================================\n");
            AppLog.debug(logTag, "ind " + ind);
            AppLog.debug(logTag, "rtc " + rtc);
            AppLog.debug(logTag, "power " + power);
            AppLog.debug(logTag, "mOrSIndicator " + mOrSIndicator);
            AppLog.debug(logTag, "appOrRemote " + appOrRemote);
            AppLog.debug(logTag, "modeOrSpeed " + modeOrSpeed);
            AppLog.debug(logTag, "temp " + temp);
            AppLog.debug(logTag, "humidity " + humidity);
            AppLog.debug(logTag, "\n=========================================\n");
            // Index 255 stamps the Device's last-EOR time with the phone's current clock, not the
            // packet's RTC value.
            if (ind == 255) {
                current.setLastEOR(System.currentTimeMillis());
            }
            Bundle bundle = new Bundle();
            bundle.putString("RTC", String.valueOf(rtc));
            bundle.putString("power", String.valueOf(power));
            bundle.putString("mOrSInd", String.valueOf(mOrSIndicator));
            bundle.putString("appOrRmt", String.valueOf(appOrRemote));
            bundle.putString("modeOrSpd", String.valueOf(modeOrSpeed));
            bundle.putString("temp", String.valueOf(temp));
            bundle.putString("humidity", String.valueOf(humidity));
            // All fields are logged as strings under FW_ANALYTICS; the Device is changed only in
            // the 255 case.
            AppUtils.logEvent("FW_ANALYTICS", bundle);
        } catch (Exception e) {
            AppLog.error(logTag, "Error in processing Analytics Response", e);
        }
    }

    /**
     * Reads 7 bytes: byte 1 is 6 for an acknowledgement, bytes 2-5 are compared with
     * BaseViewModel.nonce as in parseLockResponse, and byte 6 is the confirmed frame number.
     * Returns null if decoding throws.
     */
    Bundle parseFrameResponse(Device current, byte[] extraData) {
        AppLog.debug(logTag, "Get Frame Response Data");
        try {
            BitFieldReader reader = new BitFieldReader(extraData, 56);
            boolean ack = reader.readInt(8, 8) == 6;
            byte lockCodeResp0 = (byte) reader.readInt(16, 8);
            byte lockCodeResp1 = (byte) reader.readInt(24, 8);
            byte lockCodeResp2 = (byte) reader.readInt(32, 8);
            byte lockCodeResp3 = (byte) reader.readInt(40, 8);
            byte frame = (byte) reader.readInt(48, 8);

            AppLog.debug(logTag, "\n=========================================\n");
            AppLog.debug(logTag, "ack " + ack);
            AppLog.debug(logTag, "lockCodeResp0 " + lockCodeResp0);
            AppLog.debug(logTag, "lockCodeResp1 " + lockCodeResp1);
            AppLog.debug(logTag, "lockCodeResp2 " + lockCodeResp2);
            AppLog.debug(logTag, "lockCodeResp3 " + lockCodeResp3);
            AppLog.debug(logTag, "frame " + frame);
            AppLog.debug(logTag, "\n=========================================\n");
            Bundle bundle = new Bundle();
            bundle.putParcelable("current_device", current);
            bundle.putBoolean("ack", ack &&
                    lockCodeResp0 == BaseViewModel.nonce[0] &&
                    lockCodeResp1 == BaseViewModel.nonce[1] &&
                    lockCodeResp2 == BaseViewModel.nonce[2] &&
                    lockCodeResp3 == BaseViewModel.nonce[3]);
            // The frame is a signed byte: frame 2 gives next_packet 3, but a raw 0xFF reads as -1
            // and gives 0.
            bundle.putInt("next_packet", frame + 1);
            return bundle;
        } catch (Exception e) {
            AppLog.error(logTag, "Error in processing config frame Response", e);
        }
        return null;
    }

    /**
     * Delegates to the registered converter with the caller's Bundle. A command with no converter
     * makes getHandler return null, and the convert call then throws NullPointerException.
     */
    @Override
    public void sendCommand(PeripheralCommand command, Bundle extraData) {
        Converter handler = getHandler(command);
        handler.convert(extraData);
    }

    /**
     * False for every command here; subclasses add the commands they support.
     */
    @Override
    public boolean isCommandSupported(PeripheralCommand command) {
        return false;
    }

    /**
     * The protocol code doubles as the priority, so commands sharing a code share a priority. An
     * unmapped command makes the Integer unboxing throw NullPointerException.
     */
    @Override
    public int getCommandPriority(PeripheralCommand command) {
        return codes.get(command);
    }

    @Override
    public ArrayList<PeripheralData> getPeripherals() {
        return peripheralData;
    }

    /**
     * Returns null when no converter is registered for the command.
     */
    public Converter getHandler(PeripheralCommand command) {
        return handlers.get(command);
    }
}
