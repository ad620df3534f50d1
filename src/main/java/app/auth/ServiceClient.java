package app.auth;

import app.authclient.ClientCallback;

/**
 * Client contract that adds callback registration and disconnect to the base client type.
 */
public interface ServiceClient extends com.google.android.gms.common.api.a_2.f_2 {
	void registerCallbacks(ClientCallback callback);

	void disconnect();
}
