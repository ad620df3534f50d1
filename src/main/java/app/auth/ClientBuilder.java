package app.auth;

import android.content.Context;
import android.os.Looper;

import app.authclient.AuthApiClient;
import app.common.ClientConfig;

final class ClientBuilder extends com.google.android.gms.common.api.a_2.a_3 {

	@Override
	public final com.google.android.gms.common.api.a_2.f_2 a(final Context context,
	                                                                    final Looper looper,
	                                                                    final ClientConfig config,
	                                                                    final Object rawOptions,
	                                                                    final com.google.android.gms.common.api.c_2.a_2 callbacks,
	                                                                    final com.google.android.gms.common.api.c_2.b_2 failureListener) {
		// Casting null succeeds, so missing options fall back to EMPTY. A non-null value of
		// another type throws ClassCastException here.
		CredentialOptions options = (CredentialOptions) rawOptions;
		if (rawOptions == null) {
			options = CredentialOptions.EMPTY;
		}
		return new AuthApiClient(context, looper, true, config, options, callbacks, failureListener);
	}
}
