/*
 * Client factory for a Play services Api that never produces a client. Every buildClient call
 * throws NoSuchMethodError, which is an Error, so handlers that catch only Exception let it
 * through.
 */
package app.auth;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class UnsupportedClientBuilder extends Api.AbstractClientBuilder<Api.Client, Object> {
	@Override
	public final Api.Client buildClient(final Context context, final Looper looper, final ClientSettings config, final Object rawOptions, final GoogleApiClient.ConnectionCallbacks callbacks, final GoogleApiClient.OnConnectionFailedListener failureListener) {
		throw new NoSuchMethodError();
	}
}
