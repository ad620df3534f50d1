/*
 * Contract for an object that sends PeripheralCommand values with Bundle arguments, gives each
 * command a priority, rewrites bundles, lists its peripheral data and supplies a Fragment for each
 * peripheral type.
 */
package app.syrotix.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dratalor.syrotix.model.PeripheralData;
import com.dratalor.syrotix.model.PeripheralType;

import java.util.ArrayList;

public interface PeripheralHandler {

    void sendCommand(PeripheralCommand command, Bundle data);
    int getCommandPriority(PeripheralCommand command);
    Bundle transformBundle(Bundle data);

    ArrayList<PeripheralData> getPeripherals();

    Fragment getPeripheralFragment(PeripheralType type);

    boolean isCommandSupported(PeripheralCommand command);
}
