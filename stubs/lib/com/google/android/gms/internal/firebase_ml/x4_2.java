package com.google.android.gms.internal.firebase_ml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase ML Vision's internal barcode detector options message (the library is not
 * served): the list of formats the detector looks for. Built with x().u(formats).e0().
 */
public final class x4_2 {

    private final List<g5_2> formats;

    private x4_2(List<g5_2> formats) {
        this.formats = Collections.unmodifiableList(new ArrayList<>(formats));
    }

    public static Builder x() {
        return new Builder();
    }

    public List<g5_2> getFormats() {
        return formats;
    }

    public static final class Builder {
        private final List<g5_2> formats = new ArrayList<>();

        public Builder u(Iterable<? extends g5_2> values) {
            for (g5_2 value : values) {
                formats.add(value);
            }
            return this;
        }

        public x4_2 e0() {
            return new x4_2(formats);
        }
    }
}
