/*
 * Immutable value holding an int level and two flags, with equals and hashCode both built from all
 * three fields so equal instances hash alike. Instances come only from the nested builder, whose
 * build() passes its fields, which default to level 1 and both flags false, to the private
 * constructor.
 */
package app.config2;

import com.google.android.gms.common.internal.Objects;

public class ModeSettings {

    private ModeSettings(int level, boolean enabled, boolean active) {
        this.level = level;
        this.enabled = enabled;
        this.active = active;
    }

    private final int level;
    private final boolean enabled;
    private final boolean active;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof ModeSettings)) return false;
        ModeSettings other = (ModeSettings) obj;

        return other.level == level && other.active == active && other.enabled == enabled;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(level, active, enabled);
    }

    public static class ModeSettingsBuilder {
        private int level = 1;
        private boolean enabled = false;
        private boolean active = false;


        public ModeSettings build() {
            return new ModeSettings(level, enabled, active);
        }

    }
}
