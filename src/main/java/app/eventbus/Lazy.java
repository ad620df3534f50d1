package app.eventbus;

import com.google.firebase.inject.Provider;

/**
 * Wraps a {@link Provider Provider's} output in a memoizing
 * {@link Provider}. The first call to {@link #get() get} calls the
 * wrapped {@link Provider#get get} and caches its result for later calls.
 */
public class Lazy<T> implements Provider<T> {

    /**
     * A sentinel separate from null, so a provider that returns null is cached too and not called
     * again.
     */
    private static final Object UNINITIALIZED = new Object();

    private volatile Object value = UNINITIALIZED;
    private volatile Provider<T> provider;

    /**
     * Constructs an instance that will cache the provided result
     */
    public Lazy(Provider<T> provider) {
        this.provider = provider;
    }

    /**
     * Retrieve a value, computing a new one if necessary.
     */
    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        // Double-checked read. The volatile field makes the unlocked fast path see a fully
        // published value.
        Object result = value;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = value;
                if (result == UNINITIALIZED) {
                    value = result = provider.get();
                    // Dropped after its one use. If provider.get() throws, value stays
                    // UNINITIALIZED and the next get() retries.
                    provider = null;
                }
            }
        }
        return (T) result;
    }
}
