package cache;

import bus.BusEvent;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app's event bus: mesh replies, connection state and app events are published under a code
 * and handed to every subscriber at that moment.
 */
public class BundleCache<K, V> {

    // Serialized, as events are published from the mesh thread, workers and the main thread.
    private final Subject<BusEvent<K, V>> events = PublishSubject.<BusEvent<K, V>>create().toSerialized();

    /** Publishes data under the given code; data may be null. */
    public void dispatch(K code, V data) {
        events.onNext(new BusEvent<>(code, data));
    }

    /** The stream of events published from now on. */
    public Observable<BusEvent<K, V>> getEvents() {
        return events;
    }
}
