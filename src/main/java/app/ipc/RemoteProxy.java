/*
 * Client-side base for binder calls to a remote object named by a descriptor. A subclass gets a
 * request Parcel already stamped with the descriptor from writeTokenParcel and writes its
 * arguments. It then hands that Parcel to transactAndRead, which sends it, rethrows any exception
 * the remote side wrote, and returns the reply for the caller to read and recycle.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final IBinder mRemote;
    private final String descriptor;

    protected RemoteProxy(IBinder binder, String descriptor) {
        mRemote = binder;
        this.descriptor = descriptor;
    }

    protected final Parcel writeTokenParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    protected final Parcel transactAndRead(int method, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            mRemote.transact(method, data, reply, 0);
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            // The request Parcel is recycled whether the call succeeds or fails, so callers must
            // not touch it after this call.
            data.recycle();
        }
        return reply;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }
}
