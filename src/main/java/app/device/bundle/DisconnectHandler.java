/*
 * Handles a disconnect event by taking the mesh connection from RepositoryFactory.getProvider(1)
 * and telling it to connect to the bridge; it ignores the bundle and returns null.
 */
package app.device.bundle;

import android.os.Bundle;

import com.dratalor.syrotix.model.Device;

import app.bluetooth.Converter;
import app.bluetooth.MeshConnectionThread;
import io.reactivex.Single;
import repository.RepositoryFactory;
import repository.RepositoryProvider;

public class DisconnectHandler implements Converter<Bundle, Device> {
    @Override
    public Single<Device> convert(Bundle bundle) {
        MeshConnectionThread meshConnectionThread =
                (MeshConnectionThread) ((RepositoryProvider) RepositoryFactory.getProvider(1)).getRepository();
        meshConnectionThread.connectToBridge();
        return null;
    }
}
