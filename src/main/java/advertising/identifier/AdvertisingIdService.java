/*
 * Declares the Binder interface for an advertising ID service, which returns the ID string and the
 * limit-ad-tracking flag.
 */
package advertising.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {

    String getId() throws RemoteException;

    boolean isLimitAdTrackingEnabled(boolean isGooglePlayServiceAdIdUsed) throws RemoteException;

}
