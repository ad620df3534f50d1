/*
 * Server-side base for the advertising ID service, plus the factory that turns an IBinder into
 * that interface.
 */
package advertising.identifier;

import android.os.IBinder;
import android.os.IInterface;

import app.ipc.RemoteStub;

public abstract class AdvertisingIdServiceStub extends RemoteStub implements AdvertisingIdService {

    protected AdvertisingIdServiceStub() {
        super("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    public static AdvertisingIdService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A binder living in the same process returns its local object, which is used directly.
        // Any other binder is wrapped in a proxy that marshals calls under the same descriptor.
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
	    return (iface instanceof AdvertisingIdService) ? (AdvertisingIdService) iface : new AdvertisingIdServiceProxy(binder);
    }

}
