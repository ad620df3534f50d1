/*
 * Play services client contract that adds callback registration and an explicit disconnect.
 */
package app.auth;

import com.google.android.gms.signin.internal.zae;

public interface ServiceClient extends com.google.android.gms.common.api.Api.Client {
	void registerCallbacks(zae callback);

	void disconnect();
}
