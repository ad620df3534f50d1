package app.analytics;

import com.google.android.gms.measurement.AppMeasurement;

import connector.EventConnector;

public final class AllEventBridge {
	EventConnector.AnalyticsEventSink callback;
	private AllEventListener listener;
	private AppMeasurement measurement;

	public AllEventBridge(AppMeasurement measurement, EventConnector.AnalyticsEventSink callback) {
		this.callback = callback;
		this.measurement = measurement;

		// The listener reads callback through this bridge, so it is assigned before registration.
		listener = new AllEventListener(this);
		measurement.a(listener);
	}
}
