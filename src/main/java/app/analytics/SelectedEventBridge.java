package app.analytics;

import com.google.android.gms.measurement.AppMeasurement;

import connector.EventConnector;

import java.util.HashSet;
import java.util.Set;

/**
 * Forwards only events whose names are in selectedEvents to the sink, as a bundle sent with code
 * 2.
 */
public final class SelectedEventBridge {
	private SelectedEventListener listener;
	private AppMeasurement measurement;
	EventConnector.AnalyticsEventSink callback;
	Set<String> selectedEvents;

	public SelectedEventBridge(AppMeasurement measurement, EventConnector.AnalyticsEventSink callback) {
		this.callback = callback;
		this.measurement = measurement;

		listener = new SelectedEventListener(this);
		this.measurement.a(listener);
		// Starts empty, so the registered listener forwards nothing until names are added here.
		selectedEvents = new HashSet<>();
	}

}
