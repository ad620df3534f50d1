/*
 * Fan controller variant that extends the base command set and packet parsing with Otto and Breeze
 * personalization. The constructor reuses the base maps, replacing the power code and adding two
 * personalization converters. transformBundle intercepts three extra response codes and passes the
 * rest to the base, while applySyncPacket lets the base decode the common sync fields first and
 * then decodes a signed factor byte. A static table maps personalization indices -3 to 3 to preset
 * Bundles of speed limits and ramp durations, read through getPersonalizationBundle.
 */
package app.peripheral;

import android.os.Bundle;
import android.util.SparseArray;

import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;
import app.syrotix.util.BitFieldReader;
import app.syrotix.util.PeripheralCommand;

import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.FanProperty;
import com.dratalor.syrotix.model.PeripheralType;

import device.command.BreezeCommand;
import device.command.PowerCommand;

public class BreezeController extends PeripheralController {

    private static final String KEY_BREEZE_MODE_PERSONALIZATION_MIN_VALUE = "key_breeze_mode_personalization_min_value";
    private static final String KEY_BREEZE_MODE_PERSONALIZATION_MAX_VALUE = "key_breeze_mode_personalization_max_value";
    private static final String KEY_BREEZE_MODE_PERSONALIZATION_DURATION_VALUE_UP = "key_breeze_mode_personalization_duration_value_up";
    private static final String KEY_BREEZE_MODE_PERSONALIZATION_DURATION_VALUE_DOWN = "key_breeze_mode_personalization_duration_value_down";

    /**
     * Shared by all instances and filled once when the class loads; keys are personalization
     * indices and values are Bundles holding the four KEY_ entries.
     */
    private static final SparseArray<Bundle> personalizationBundles;

    static {
        personalizationBundles = new SparseArray<>(7);
        initPersonalizationBundles();
    }

    /**
     * super() has already filled codes and handlers. The puts below replace the base power code
     * 0x8C and its PowerCommand with 0xA8, and add converters for PERS_OTTO and PERS_BREEZE, which
     * the base gives code 0xAA but no converter. Their second argument, 1 or 2, matches the base's
     * numbering for OTTO and BREEZE.
     */
    public BreezeController() {
        super();
        codes.put(PeripheralCommand.FAN_POWER, 0xA8);
        handlers.put(PeripheralCommand.FAN_POWER, new PowerCommand(codes.get(PeripheralCommand.FAN_POWER)));
        handlers.put(PeripheralCommand.PERS_OTTO, new BreezeCommand(codes.get(PeripheralCommand.PERS_OTTO), 1));
        handlers.put(PeripheralCommand.PERS_BREEZE, new BreezeCommand(codes.get(PeripheralCommand.PERS_BREEZE), 2));
    }

    /**
     * Seven presets from index -3 to 3. The max climbs by 10 per step from 40 to 100. The min goes
     * 20, 30, then holds at 40 from index -1. The up and down durations fall by 15 and 5 per step,
     * from 120/40 at -3 to 30/10 at 3.
     */
    private static void initPersonalizationBundles() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_MIN_VALUE, 20);
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_MAX_VALUE, 40);
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_DURATION_VALUE_UP, 120);
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_DURATION_VALUE_DOWN, 40);
        personalizationBundles.put(-3, bundle);
        bundle = new Bundle();
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_MIN_VALUE, 30);
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_MAX_VALUE, 50);
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_DURATION_VALUE_UP, 105);
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_DURATION_VALUE_DOWN, 35);
        personalizationBundles.put(-2, bundle);
        bundle = new Bundle();
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_MIN_VALUE, 40);
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_MAX_VALUE, 60);
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_DURATION_VALUE_UP, 90);
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_DURATION_VALUE_DOWN, 30);
        personalizationBundles.put(-1, bundle);
        bundle = new Bundle();
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_MIN_VALUE, 40);
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_MAX_VALUE, 70);
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_DURATION_VALUE_UP, 75);
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_DURATION_VALUE_DOWN, 25);
        personalizationBundles.put(0, bundle);
        bundle = new Bundle();
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_MIN_VALUE, 40);
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_MAX_VALUE, 80);
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_DURATION_VALUE_UP, 60);
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_DURATION_VALUE_DOWN, 20);
        personalizationBundles.put(1, bundle);
        bundle = new Bundle();
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_MIN_VALUE, 40);
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_MAX_VALUE, 90);
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_DURATION_VALUE_UP, 45);
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_DURATION_VALUE_DOWN, 15);
        personalizationBundles.put(2, bundle);
        bundle = new Bundle();
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_MIN_VALUE, 40);
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_MAX_VALUE, 100);
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_DURATION_VALUE_UP, 30);
        bundle.putInt(KEY_BREEZE_MODE_PERSONALIZATION_DURATION_VALUE_DOWN, 10);
        personalizationBundles.put(3, bundle);
    }

    /**
     * Decodes the 0xAB response for logging only; the Device is not updated, and any exception is
     * logged and swallowed.
     */
    private void parseModePersonalization(Device current, byte[] extraData) {
        AppLog.debug(logTag, "Mode Personalization Response");
        try {
            // 80 bits is ten bytes: byte 0 is the command code, and bytes 1 to 9 are read one byte
            // each at bit offsets 8 through 72.
            BitFieldReader reader = new BitFieldReader(extraData, 80);
            int ottoFactor = reader.readInt(8, 8);
            int breezeSpeedMin = reader.readInt(16, 8);
            int breezeSpeedMax = reader.readInt(24, 8);
            int breezeDurationUp = reader.readInt(32, 8);
            int breezeDurationDown = reader.readInt(40, 8);
            int breezeStepDurationUp = reader.readInt(48, 8);
            int breezeStepDurationDown = reader.readInt(56, 8);
            int breezeStepsUp = reader.readInt(64, 8);
            int breezeStepsDown = reader.readInt(72, 8);

            AppLog.debug(logTag, "\n=========================================\n");
            AppLog.debug(logTag, "ottoFactor : " + ottoFactor);
            AppLog.debug(logTag, "breezeSpeedMin : " + breezeSpeedMin);
            AppLog.debug(logTag, "breezeSpeedMax : " + breezeSpeedMax);
            AppLog.debug(logTag, "breezeDurUp : " + breezeDurationUp);
            AppLog.debug(logTag, "breezeDurDown : " + breezeDurationDown);
            AppLog.debug(logTag, "breezeStepDurUp : " + breezeStepDurationUp);
            AppLog.debug(logTag, "breezeStepDurDown : " + breezeStepDurationDown);
            AppLog.debug(logTag, "breezeStepsUp : " + breezeStepsUp);
            AppLog.debug(logTag, "breezeStepsDown : " + breezeStepsDown);
            AppLog.debug(logTag, "\n=========================================\n");
        } catch (Exception e) {
            AppLog.error(logTag, "Error parsing mode personalization response", e);
        }
    }


    /**
     * Adds OTTO and BREEZE on top of the base answer, which is false for every command.
     */
    @Override
    public boolean isCommandSupported(PeripheralCommand command) {
        if (PeripheralCommand.OTTO == command || PeripheralCommand.BREEZE == command) {
            return true;
        }
        return super.isCommandSupported(command);
    }

    /**
     * Handles 0xAB (personalization, answered with an empty Bundle) and 0xA2/0xA4 (frame
     * acknowledgements) here. Every other code goes to super.transformBundle, which re-reads the
     * same keys; for the sync code 0x15 the base then calls this class's applySyncPacket override.
     */
    @Override
    public Bundle transformBundle(Bundle bundle) {
        Device current = bundle.getParcelable("current_device");
        byte[] data = bundle.getByteArray("extra_data");
        Bundle retBundle;
        if (data != null && current != null) {
            int commandCode = AppUtils.unsignedByte(data[0]);
            switch (commandCode) {
                case 0xAB:
                    parseModePersonalization(current, data);
                    retBundle = new Bundle();
                    break;
                case 0xA2:
                case 0xA4:
                    // parseFrameResponse returns null when decoding throws, so callers can receive
                    // null here as well as a Bundle.
                    retBundle = parseFrameResponse(current, data);
                    break;
                default:
                    retBundle = super.transformBundle(bundle);
                    break;
            }
        } else {
            // A missing device or payload yields an empty Bundle, as in the base.
            retBundle = new Bundle();
        }
        return retBundle;
    }

    @Override
    protected void applySyncPacket(Device current, byte[] data) {
        // The base first sets speed, climate, power and mode; only the factor byte is read below,
        // and both parts update the same FanProperty.
        super.applySyncPacket(current, data);

        try {
            FanProperty fanProp = (FanProperty) AppUtils.findPeripheralProperty(current, PeripheralType.FAN);
            BitFieldReader bitFieldReader = new BitFieldReader(data, 72);
            // Byte 5 holds two sign-magnitude nibbles. Example: 0xA3 = 1010 0011 has the Otto sign
            // set with magnitude 2, giving -2, and the Breeze sign clear with magnitude 3, giving
            // 3.
            int modeFactor = bitFieldReader.readInt(40, 8);
            // Upper nibble: sign bit and Otto factor; lower nibble: sign bit and Breeze factor.
            int ottoFactor = (modeFactor & 0x80) != 0 ? -1 : 1;
            ottoFactor *= ((modeFactor & 0x70) >> 4);
            int breezeFactor = (modeFactor & 0x08) != 0 ? -1 : 1;
            breezeFactor *= (modeFactor & 0x07);
            AppLog.debug(logTag, "modeFactors : " + modeFactor);
            AppLog.debug(logTag, "ottoFactor : " + ottoFactor);
            AppLog.debug(logTag, "breezeFactor : " + breezeFactor);
            AppLog.debug(logTag, "\n=========================================\n");
            // Integer division truncates toward zero, mapping Otto's -7..7 onto -3..3, the same
            // range as the personalization table; -2 becomes -1 and ±3 becomes ±1. The Breeze
            // factor is stored unhalved.
            fanProp.setOttoFactor(ottoFactor / 2);
            fanProp.setBreezeFactor(breezeFactor);
        } catch (Exception e) {
            AppLog.debug(logTag, "Error parsing sync packet" + (e.getMessage()));
        }
    }

    /**
     * SparseArray.get returns null for indices outside -3 to 3. The returned Bundle is the shared
     * table entry itself, so writing to it changes it for every later caller.
     */
    public static Bundle getPersonalizationBundle(int personalizationIndex) {
        return personalizationBundles.get(personalizationIndex);
    }
}
