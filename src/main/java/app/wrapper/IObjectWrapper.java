package app.wrapper;

import android.os.IBinder;
import android.os.IInterface;

import app.ipc.RemoteProxy;
import app.ipc.RemoteStub;

/**
 * Binder interface for a wrapped object.
 */
public interface IObjectWrapper extends IInterface {
    /**
     * Binder stub for {@link IObjectWrapper}.
     */
    public static class Stub extends RemoteStub implements IObjectWrapper {

        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        /**
         * Convert a binder object into its interface type.
         *
         * @param binder the {@link IBinder} to convert
         * @return an {@link IObjectWrapper} for the binder passed in, or null if the binder is null
         */
        public static IObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            // Returns the in-process object when this binder lives in the same process, so local
            // calls skip the proxy. The descriptor must match the one given to the Stub
            // constructor, or this lookup finds nothing.
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");

            if (localInterface instanceof IObjectWrapper) {
                return (IObjectWrapper) localInterface;
            }

            // Any other binder is wrapped in a proxy that uses the same descriptor.
            return new Proxy(binder);
        }

        /** Proxy for a remote {@link IObjectWrapper}. */
        public static final class Proxy extends RemoteProxy implements IObjectWrapper {
            Proxy(IBinder remote) {
                super(remote, "com.google.android.gms.dynamic.IObjectWrapper");
            }
        }
    }
}
