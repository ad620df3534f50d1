package advertising.identifier;

import android.os.Parcel;

/**
 * Parcel codec of the advertising id service: a boolean travels as the int 1 or 0.
 */
final class MeshMessages {

    private MeshMessages() {
    }

    static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
