package startup;

import android.app.Application;

import app.bluetooth.MeshConnectionThread;
import repository.RepositoryFactory;
import repository.RepositoryProvider;

/**
 * Start-up wiring of the app-wide parts, run from SmartHomeApp.onCreate.
 */
public final class AppInitializer {

    /**
     * Id under which the mesh connection is registered.
     */
    public static final int MESH_CONNECTION = 1;

    private AppInitializer() {
    }

    public static void initialize(Application application) {
        // The mesh connection thread starts when it is first asked for, with the application
        // context, so no activity is kept alive by it.
        RepositoryFactory.register(MESH_CONNECTION,
                (RepositoryProvider<MeshConnectionThread>) () -> MeshConnectionThread.getInstance(application));
    }
}
