package app.eventbus;

import app.common.Checks;
import app.event.Event;
import app.event.EventChannel;
import app.event.EventRegistry;
import app.event.Subscriber;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Event bus implementation with pre-dispatch queueing to support "initialize to ready" pattern.
 *
 * @see EventChannel
 * @see EventRegistry
 */
class EventBus implements EventRegistry, EventChannel {

    /**
     * Guarded by the bus monitor. Each inner map is concurrent so that post() can iterate it
     * outside the lock while subscribe() adds entries. Subscribing the same subscriber twice to
     * one type keeps a single entry, and the later executor replaces the earlier one.
     */
    private final Map<Class<?>, ConcurrentHashMap<Subscriber<Object>, Executor>> subscribers = new HashMap<>();
    /**
     * While non-null, posted events are queued rather than dispatched. drainPending() sets it to
     * null, and no shown code sets it back, so queueing can only be turned off once.
     */
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
    private final Executor executor;

    /**
     *
     * @param executor executor used for delivering events by default.
     */
    EventBus(Executor executor) {
        // Not null-checked here. A null default executor fails only when the two-argument
        // subscribe() is called.
        this.executor = executor;
    }

    /**
     *
     * @param event event instance posted by publisher
     * @return set of subscriber/executor entries registered for the event's type
     */
    private synchronized Set<Map.Entry<Subscriber<Object>, Executor>> getSubscribers(Event<?> event) {
        // Lookup uses the event's exact type, so subscribers registered for a supertype are not
        // reached.
        Map<Subscriber<Object>, Executor> subscribers = this.subscribers.get(event.getType());

        if (subscribers == null) {
            return Collections.emptySet();
        }

        // This is a live view of the concurrent map, not a copy, so entries added during a post
        // may or may not be seen.
        return subscribers.entrySet();
    }

    @Override
    public synchronized <T> void subscribe(Class<T> eventType, Executor executor, Subscriber<? super T> subscriber) {
        Checks.checkNotNull(eventType);
        Checks.checkNotNull(subscriber);
        Checks.checkNotNull(executor);

        if (!subscribers.containsKey(eventType)) {
            subscribers.put(eventType, new ConcurrentHashMap<>());
        }

        @SuppressWarnings("unchecked")
        Subscriber<Object> objectSubscriber = (Subscriber<Object>) subscriber;
        subscribers.get(eventType).put(objectSubscriber, executor);
    }

    /**
     * Drains events queued while bus was pending. Any event posted after the call will be dispatched immediately.
     */
    void drainPending() {
        Collection<Event<?>> pending;

        // The queue is swapped out under the lock, so a concurrent post() sees either the queue or
        // null, never a half-drained state. A second call finds null and does nothing.
        synchronized (this) {
            pending = pendingEvents;

            if (pending != null) {
                pendingEvents = null;
            } else {
                pending = null;
            }
        }

        // Replay runs outside the lock. Events posted by other threads during the replay are
        // dispatched directly and can reach subscribers before queued ones.
        if (pending != null) {
            for (Event<?> event : pending) {
                post(event);
            }
        }
    }

    public void post(Event<?> event) {
        Checks.checkNotNull(event);

        // Only the pending check holds the lock. Executors and handlers run without the bus
        // monitor held.
        synchronized (this) {
            if (pendingEvents != null) {
                pendingEvents.add(event);
                return;
            }
        }

        for (Map.Entry<Subscriber<Object>, Executor> subscriberEntry : getSubscribers(event)) {
            // Each subscriber gets its own task on its own executor, so delivery order across
            // subscribers is not defined.
            subscriberEntry.getValue().execute(() -> ((Subscriber) subscriberEntry.getKey()).handle(event));
        }
    }

    @Override
    public <T> void subscribe(Class<T> eventType, Subscriber<? super T> subscriber) {
        // Uses the executor passed to the constructor.
        subscribe(eventType, executor, subscriber);
    }
}
