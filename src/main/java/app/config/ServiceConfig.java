/*
 * Immutable retry settings (a retry count, a retry delay and an enabled flag) that can only be
 * built through the nested Builder, whose field defaults of 10, 1 and false also make up DEFAULT.
 */
package app.config;

import com.google.android.gms.common.internal.Objects;

public class ServiceConfig {

    public final static ServiceConfig DEFAULT = new Builder().build();

    private final int maxRetries;

    private final int retryDelay;

    private final boolean enabled;

    private ServiceConfig(int maxRetries, int retryDelay, boolean enabled) {
        this.maxRetries = maxRetries;
        this.retryDelay = retryDelay;
        this.enabled = enabled;
    }

    /**
     * Value equality: two configs are equal when all three fields match, so every config from an
     * untouched Builder equals DEFAULT.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ServiceConfig)) {
            return false;
        }
        ServiceConfig other = (ServiceConfig) obj;
        return this.maxRetries == other.maxRetries &&
                this.retryDelay == other.retryDelay &&
                this.enabled == other.enabled;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal configs always give equal
        // hashes.
        return Objects.hashCode(maxRetries, retryDelay, enabled);
    }

    public static class Builder {

        private int maxRetries = 10;
        private int retryDelay = 1;
        private boolean enabled = false;

        public ServiceConfig build() {
            return new ServiceConfig(maxRetries, retryDelay, enabled);
        }
    }
}
