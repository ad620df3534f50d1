/*
 * Checks, under Robolectric with a plain Application, how two bridges on one AppMeasurement pass
 * logged events to their callbacks. The all-events bridge reports an id, the event name and the
 * user_id parameter. The selected bridge reports only names in its selectedEvents set.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventBridgeTest {

    @Test
    public void bridgesForwardLoggedEventsByTheirRules() {
        AppMeasurement measurement = AppMeasurement.getInstance(RuntimeEnvironment.getApplication());
        List<String> sink = new ArrayList<>();
        // The all-events bridge is built but not kept; the test sees it only through the sink.
        new AllEventBridge(measurement, (id, extras) -> sink.add(id + " " + extras.getString("name")
                + " " + extras.getBundle("params").getString("user_id")));
        SelectedEventBridge selected = new SelectedEventBridge(measurement,
                (id, extras) -> sink.add(id + " " + extras.getString("events")));
        // Only FW_ANALYTICS is selected, so the selected bridge reports it once and ignores
        // BT_EVENTS.
        selected.selectedEvents.add("FW_ANALYTICS");

        Bundle params = new Bundle();
        params.putString("user_id", "u1");
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).logEvent("FW_ANALYTICS", params);
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).logEvent("BT_EVENTS", params);
        // Two events go straight to the measurement: one with origin "crash", and one whose name
        // starts with a digit.
        measurement.logEventInternal("crash", "BT_EVENTS", params);
        measurement.logEventInternal("app", "1bad name", params);

        // Order matters: the all-events entry for FW_ANALYTICS comes before the selected one. Only
        // one of the two BT_EVENTS logs yields an entry, and the name starting with a digit yields
        // none.
        assertEquals(List.of("3 FW_ANALYTICS u1", "2 FW_ANALYTICS", "3 BT_EVENTS u1"), sink);
    }
}
