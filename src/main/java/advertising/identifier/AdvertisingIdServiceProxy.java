/*
 * Client side of the advertising ID Binder interface. Each call builds a request parcel stamped
 * with the interface token, sends it with a fixed transaction code, reads the single result from
 * the reply and recycles the reply.
 */
package advertising.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdServiceProxy extends RemoteProxyBase implements AdvertisingIdService {

    AdvertisingIdServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel out = createRequestParcel();
        // Transaction code 1 fetches the ID; by the time this returns, transactAndRead has
        // recycled the request and turned any remote exception into a thrown one.
        Parcel in = transactAndRead(1, out);
        String info = in.readString();
        in.recycle();
	    return info;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled(boolean googlePlayServiceAdIdUsed) throws RemoteException {
        Parcel out = createRequestParcel();
        // the argument is always sent as true
        MeshMessages.writeBoolean(out, true);
	    Parcel in = transactAndRead(2, out);
        boolean enabled = MeshMessages.readBoolean(in);
        // The caller owns the reply returned by transactAndRead, so it is recycled here once the
        // flag is read.
        in.recycle();
	    return enabled;
    }

}
