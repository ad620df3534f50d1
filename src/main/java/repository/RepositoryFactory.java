package repository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the app-wide repository providers, by id. Id 1 is the mesh connection
 * (MeshConnectionThread), registered by AppInitializer at start.
 */
public final class RepositoryFactory {

    private static final Map<Integer, RepositoryProvider<?>> providers = new ConcurrentHashMap<>();

    private RepositoryFactory() {
    }

    /**
     * A later registration under the same id replaces the earlier one.
     */
    public static void register(int id, RepositoryProvider<?> provider) {
        providers.put(id, provider);
    }

    /**
     * Null when nothing is registered under the id.
     */
    public static RepositoryProvider<?> getProvider(int id) {
        return providers.get(id);
    }
}
