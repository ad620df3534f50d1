/*
 * Maps a light's sync packets and commands onto the inherited controller tables: the constructor
 * registers the light property, command codes, handlers, mode lookup and control fragment, and
 * applySyncPacket decodes each packet into that light property.
 */
package app.peripheral;

import android.util.SparseArray;

import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.LightProperty;
import com.dratalor.syrotix.model.PeripheralData;
import com.dratalor.syrotix.model.PeripheralType;

import app.syrotix.util.AppUtils;
import app.syrotix.util.PeripheralCommand;
import app.syrotix.util.AppLog;
import app.syrotix.util.BitFieldReader;

import device.command.DataCommand;
import device.command.LightCommand;
import device.command.TwoByteCommand;

import app.device.ui.LightControlFragment;

public class LightPeripheralHandler extends BreezeController {

    // Mode value reported in sync packets -> matching command
    private SparseArray<PeripheralCommand> modesByCode = new SparseArray<>();

    public LightPeripheralHandler(){
        peripheralData.add(new PeripheralData(new LightProperty(), PeripheralType.LIGHT));
        // TV, PARTY and RELAX share code 189 and differ only by the handler's second argument (2,
        // 4, 3), which matches each mode's key in modesByCode, so the two tables must change
        // together.
        codes.put(PeripheralCommand.LIGHT_POWER,188);
        codes.put(PeripheralCommand.LIGHT_DATA,58);
        codes.put(PeripheralCommand.TV,189);
        codes.put(PeripheralCommand.PARTY,189);
        codes.put(PeripheralCommand.RELAX,189);

        // Handlers read their code from the codes table, so each code must be put before its
        // handler is built.
        handlers.put(PeripheralCommand.LIGHT_POWER,new DataCommand(codes.get(PeripheralCommand.LIGHT_POWER)));
        handlers.put(PeripheralCommand.LIGHT_DATA,new LightCommand(codes.get(PeripheralCommand.LIGHT_DATA)));
        handlers.put(PeripheralCommand.TV,new TwoByteCommand(codes.get(PeripheralCommand.TV),2));
        handlers.put(PeripheralCommand.PARTY,new TwoByteCommand(codes.get(PeripheralCommand.PARTY),4));
        handlers.put(PeripheralCommand.RELAX,new TwoByteCommand(codes.get(PeripheralCommand.RELAX),3));

        modesByCode.put(0,PeripheralCommand.MANUAL);
        modesByCode.put(2,PeripheralCommand.TV);
        modesByCode.put(4,PeripheralCommand.PARTY);
        modesByCode.put(3,PeripheralCommand.RELAX);

        fragmentClasses.put(PeripheralType.LIGHT, LightControlFragment.class);

    }

    @Override
    protected void applySyncPacket(Device device, byte[] bytes) {
        // The parent runs first and outside the try, so its failures are not caught here.
        super.applySyncPacket(device,bytes);
        // Any exception, such as the cast to LightProperty failing, is only logged and ends the
        // update, keeping whatever was already set.
        try {
            LightProperty lightProperty = (LightProperty) AppUtils.findPeripheralProperty(device,PeripheralType.LIGHT);
            // Fields are read by position and width: power at 36 (width 1), mode at 37 (width 3),
            // brightness at 48 and colour temperature at 55 (width 7 each).
            BitFieldReader reader = new BitFieldReader(bytes, 72);
            boolean lightPower = reader.readInt(36, 1) == 1;
            int lightMode = reader.readInt(37, 3);
            int brightness = reader.readInt(48,7);
            int colorTemperature = reader.readInt(55,7);
            AppLog.debug(logTag,"lightPower : "+lightPower);
            AppLog.debug(logTag,"lightMode : "+lightMode);
            AppLog.debug(logTag,"lightBrightness : "+brightness);
            AppLog.debug(logTag,"lightTemperature : "+colorTemperature);
            AppLog.debug(logTag, "\n=========================================\n");
            if(lightPower){
                lightProperty.switchOn();
            } else {
                lightProperty.switchOff();
            }
            lightProperty.setBrightness(brightness);
            lightProperty.setColorTemperature(colorTemperature);
            // For example a mode value of 4 sets PARTY, while 5 has no entry and yields MANUAL.
            lightProperty.setMode(modesByCode.get(lightMode,PeripheralCommand.MANUAL));
        } catch (Exception e){
            AppLog.debug(logTag,"Error parsing sync packet"+e.getMessage());
        }

    }

    @Override
    void handleAnalytics(Device device, byte[] bytes) {
        super.handleAnalytics(device, bytes);
    }
}
