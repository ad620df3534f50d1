/*
 * Relays AppMeasurement events to an analytics connector callback: the constructor wraps itself in
 * an AllEventListener and registers it, so the listener can reach the callback through this
 * object.
 */
package app.analytics;

import com.google.android.gms.measurement.AppMeasurement;

import com.google.firebase.analytics.connector.AnalyticsConnector;

public final class AllEventBridge {
	/**
	 * Package-private so AllEventListener can read it when forwarding; it is set before the
	 * listener is registered.
	 */
	AnalyticsConnector.AnalyticsConnectorListener callback;
	private AllEventListener listener;
	private AppMeasurement measurement;

	public AllEventBridge(AppMeasurement measurement, AnalyticsConnector.AnalyticsConnectorListener callback) {
		this.callback = callback;
		this.measurement = measurement;

		listener = new AllEventListener(this);
		measurement.registerOnMeasurementEventListener(listener);
	}
}
