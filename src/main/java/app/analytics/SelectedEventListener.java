/*
 * Passes on events named in the bridge's selectedEvents set as callback message type 2, carrying
 * only the formatted event name under "events"; origin, parameters and timestamp are dropped.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;

final class SelectedEventListener implements AppMeasurement.OnEventListener {

	private final SelectedEventBridge forwarder;

	public SelectedEventListener(SelectedEventBridge eventBridge) {
		forwarder = eventBridge;
	}

	@Override
	public final void onEvent(String origin, String event, Bundle bundle, long timestamp) {

		if (!forwarder.selectedEvents.contains(event)) {
			return;
		}

		Bundle bundleX = new Bundle();
		bundleX.putString("events", EventNames.format(event));

		forwarder.callback.onMessageTriggered(2, bundleX);
	}
}
