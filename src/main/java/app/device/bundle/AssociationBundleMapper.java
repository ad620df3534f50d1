/*
 * Converts an association event bundle into a new bundle that carries the same three values under
 * different keys, and wraps it in a Single.
 */
package app.device.bundle;

import android.os.Bundle;

import app.bluetooth.Converter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public class AssociationBundleMapper implements Converter<Bundle, Bundle> {

    @Override
    public Single<Bundle> convert(Bundle bundle) {
        return Single.create(new SingleOnSubscribe<Bundle>() {
            @Override
            public void subscribe(SingleEmitter<Bundle> emitter) {
                // The reads happen at subscription time, so each subscriber sees the bundle as it
                // is then; a missing key gives 0 or false.
                int uuidHash = bundle.getInt("UUIDHASH31");
                int associationProgress = bundle.getInt("_ Association progress");
                boolean cancellable = bundle.getBoolean("_CANCELLABLE");

                Bundle data = new Bundle();
                data.putInt("uuid_hash", uuidHash);
                data.putInt("associate_progress", associationProgress);
                data.putBoolean("is_cancellable", cancellable);

                emitter.onSuccess(data);
            }
        });
    }
}
