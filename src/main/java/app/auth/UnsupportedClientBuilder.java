package app.auth;

import android.content.Context;
import android.os.Looper;

import app.common.ClientConfig;

/**
 * Any attempt to build a client through this builder throws NoSuchMethodError.
 */
final class UnsupportedClientBuilder extends com.google.android.gms.common.api.a_2.a_3 {
	@Override
	public final com.google.android.gms.common.api.a_2.f_2 a(final Context context, final Looper looper, final ClientConfig config, final Object rawOptions, final com.google.android.gms.common.api.c_2.a_2 callbacks, final com.google.android.gms.common.api.c_2.b_2 failureListener) {
		throw new NoSuchMethodError();
	}
}
