/*
 * Forwards measurement events to the bridge's callback as message type 3, wrapping the name, the
 * timestamp and the original parameter bundle in a new bundle.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;

final class AllEventListener implements AppMeasurement.OnEventListener {

	private final AllEventBridge forwarder;

	public AllEventListener(AllEventBridge eventBridge) {
		forwarder = eventBridge;
	}

	@Override
	public final void onEvent(String origin, String event, Bundle bundle, long timestamp) {

		// Drops events with a null origin, events from the "crash" origin, and names that
		// EventNames.isAllowed rejects.
		if (origin != null && !origin.equals("crash") && EventNames.isAllowed(event)) {
			Bundle bundleX = new Bundle();
			bundleX.putString("name", event);
			bundleX.putLong("timestampInMillis", timestamp);
			bundleX.putBundle("params", bundle);

			forwarder.callback.onMessageTriggered(3, bundleX);
		}
	}
}
