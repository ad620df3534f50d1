/*
 * Server-side base for binder objects. The constructor registers this stub under its descriptor,
 * and onTransact screens each incoming call before passing it to onCustomTransact. Subclasses
 * override onCustomTransact to decode method codes and write replies; the default handles nothing
 * and returns false.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {

    protected RemoteStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public boolean onTransact(int method, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean superHandled = false;
        boolean subHandled = false;

        // Codes above the last user call code are system transactions.
        if (method > 16777215) {
            // 16777215 is 0x00FFFFFF, Binder.LAST_CALL_TRANSACTION; framework codes above it go to
            // Binder's own handling, and any it declines still reach onCustomTransact.
            superHandled = super.onTransact(method, data, reply, flags);
        } else {
            // User calls must carry the matching interface token; enforceInterface throws
            // SecurityException otherwise, so a mismatched caller never reaches onCustomTransact.
            data.enforceInterface(getInterfaceDescriptor());
        }

        if (superHandled) return true;

        subHandled = onCustomTransact(method, data, reply, flags);

        if (subHandled) return true;

        return false;
    }

    protected boolean onCustomTransact(int method, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
