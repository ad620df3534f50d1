/*
 * Parcelable.Creator that rebuilds a RemoteMessage from a safe-parcel encoded Parcel, keeping only
 * the Bundle stored as field 2, and makes typed RemoteMessage arrays.
 */
package app.message;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class MessageCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads fields until the parcel position reaches z; only the field with id 2 is kept,
        // others are skipped.
        int z = SafeParcelReader.validateObjectHeader(parcel);
        // Stays null when field 2 is absent; if the field appears twice, the last one wins.
        Bundle bundle = null;
        while (parcel.dataPosition() < z) {
            int s = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(s) != 2) {
                SafeParcelReader.skipUnknownField(parcel, s);
            } else {
                bundle = SafeParcelReader.createBundle(parcel, s);
            }
        }
        // Throws if reading ran past the object's end position.
        SafeParcelReader.ensureAtEnd(parcel, z);
        return new com.google.firebase.messaging.RemoteMessage(bundle);
    }

    @Override
    public final Object[] newArray(int i) {
        return new com.google.firebase.messaging.RemoteMessage[i];
    }

}
