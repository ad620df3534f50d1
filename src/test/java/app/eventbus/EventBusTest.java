/*
 * Checks EventBus queuing, per-type delivery and unsubscribing, and checks that Lazy keeps a null
 * result.
 */
package app.eventbus;

import static org.junit.Assert.assertEquals;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventBusTest {

    @Test
    public void eventsWaitUntilDrainedAndReachOnlyTheirTypesHandlers() {
        // Runnable::run delivers on the calling thread, so results are visible right after each
        // call.
        EventBus bus = new EventBus(Runnable::run);
        List<String> seen = new ArrayList<>();
        EventHandler<String> handler = e -> seen.add(e.getPayload());
        bus.subscribe(String.class, handler);
        bus.subscribe(Integer.class, e -> seen.add("int " + e.getPayload()));

        bus.publish(new Event<>(String.class, "queued"));
        // Nothing is delivered before drainPending.
        assertEquals(0, seen.size());
        bus.drainPending();
        assertEquals(List.of("queued"), seen);

        // No second drain is made, yet this event arrives, so publishes after draining are
        // delivered at once. It reaches only the Integer handler.
        bus.publish(new Event<>(Integer.class, 5));
        bus.unsubscribe(String.class, handler);
        // After unsubscribing, the String event reaches no handler.
        bus.publish(new Event<>(String.class, "dropped"));
        assertEquals(List.of("queued", "int 5"), seen);

        AtomicInteger calls = new AtomicInteger();
        // The supplier returns null on its first call and "again" on any later one.
        Lazy<String> lazy = new Lazy<>(() -> calls.incrementAndGet() == 1 ? null : "again");
        assertEquals(null, lazy.get());
        assertEquals(null, lazy.get());
        // Only one call was made: the null result is kept, not computed again.
        assertEquals(1, calls.get());
    }
}
