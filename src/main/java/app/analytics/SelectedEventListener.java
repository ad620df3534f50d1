package app.analytics;

import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;

final class SelectedEventListener implements AppMeasurement.a_2 {

	private final SelectedEventBridge forwarder;

	public SelectedEventListener(SelectedEventBridge eventBridge) {
		forwarder = eventBridge;
	}

	@Override
	public final void a(String origin, String event, Bundle bundle, long timestamp) {

		// Names outside the bridge's set are dropped; with an empty set every event is dropped.
		if (!forwarder.selectedEvents.contains(event)) {
			return;
		}

		Bundle bundleX = new Bundle();
		// Only the formatted name is sent; origin, params and timestamp are not forwarded.
		bundleX.putString("events", EventNames.format(event));

		forwarder.callback.onEvent(2, bundleX);
	}
}
