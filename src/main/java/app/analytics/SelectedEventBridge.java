/*
 * Registers a SelectedEventListener on AppMeasurement so that only events whose names are in
 * selectedEvents reach the connector callback.
 */
package app.analytics;

import com.google.android.gms.measurement.AppMeasurement;

import com.google.firebase.analytics.connector.AnalyticsConnector;

import java.util.HashSet;
import java.util.Set;

public final class SelectedEventBridge {
	private SelectedEventListener listener;
	private AppMeasurement measurement;
	AnalyticsConnector.AnalyticsConnectorListener callback;
	/**
	 * Starts empty here, so nothing is forwarded until names are added. It is package-private so
	 * the listener can read it.
	 */
	Set<String> selectedEvents;

	public SelectedEventBridge(AppMeasurement measurement, AnalyticsConnector.AnalyticsConnectorListener callback) {
		this.callback = callback;
		this.measurement = measurement;

		selectedEvents = new HashSet<>();
		listener = new SelectedEventListener(this);
		this.measurement.registerOnMeasurementEventListener(listener);
	}

}
