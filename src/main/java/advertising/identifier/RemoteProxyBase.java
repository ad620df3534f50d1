/*
 * Shared plumbing for Binder proxies. It holds the remote binder and the interface descriptor,
 * builds request parcels stamped with that descriptor, and runs blocking transactions whose reply
 * is handed back to the subclass.
 */
package advertising.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxyBase implements IInterface {

    private final IBinder binder;
    private final String interfaceDescriptor;

    protected RemoteProxyBase(IBinder binder, String interfaceClass) {
        this.binder = binder;
        this.interfaceDescriptor = interfaceClass;
    }

    protected final Parcel createRequestParcel() {
        Parcel out = Parcel.obtain();
        out.writeInterfaceToken(interfaceDescriptor);
        return out;
    }

    /**
     * The args parcel is always recycled. On success the caller owns the returned reply and must
     * recycle it; on failure the reply is recycled here before the exception is rethrown.
     */
    protected final Parcel transactAndRead(int code, Parcel args) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flag 0 makes the call block until the remote side has filled the reply.
            binder.transact(code, args, reply, 0);
            // Rethrows, as a local exception, any exception the remote side wrote at the head of
            // the reply.
            reply.readException();
        } catch (RuntimeException | RemoteException re) {
            reply.recycle();
            throw re;
        } finally {
            args.recycle();
        }
        return reply;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

}
