/*
 * Supplies a client factory for a Play services Api. Each buildClient call creates a
 * SignInClientImpl wired to the caller's looper, client settings and connection callbacks. The
 * options object is cast to CredentialOptions, and the shared EMPTY instance is used when none is
 * given.
 */
package app.auth;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class ClientBuilder extends Api.AbstractClientBuilder<Api.Client, Object> {

	@Override
	public final Api.Client buildClient(final Context context,
	                                                                    final Looper looper,
	                                                                    final ClientSettings config,
	                                                                    final Object rawOptions,
	                                                                    final GoogleApiClient.ConnectionCallbacks callbacks,
	                                                                    final GoogleApiClient.OnConnectionFailedListener failureListener) {
		// Casting null succeeds in Java, so a null options object reaches the fallback below. A
		// non-null object of any other type throws ClassCastException here.
		CredentialOptions options = (CredentialOptions) rawOptions;
		if (rawOptions == null) {
			options = CredentialOptions.EMPTY;
		}
		// The served sign-in client takes its options as a Bundle built from the client settings.
		return new SignInClientImpl(context, looper, true, config,
				SignInClientImpl.createBundleFromClientSettings(config), callbacks, failureListener);
	}
}
