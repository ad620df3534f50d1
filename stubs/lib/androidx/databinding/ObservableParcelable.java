// Replacement of the androidx.databinding runtime (no registry serves it): an ObservableField
// holding a Parcelable.
package androidx.databinding;

import android.os.Parcelable;

public class ObservableParcelable<T extends Parcelable> extends ObservableField<T> {
    public ObservableParcelable() {
    }
}
