package app.eventbus;

import com.google.firebase.components.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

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
 * @see Publisher
 * @see Subscriber
 */
class EventBus implements Subscriber, Publisher {

    /**
     * Guarded by the bus monitor. Each inner map is concurrent so that publish() can iterate it
     * outside the lock while subscribe() adds entries. Subscribing the same subscriber twice to
     * one type keeps a single entry, and the later executor replaces the earlier one.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> subscribers = new HashMap<>();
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
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(Event<?> event) {
        // Lookup uses the event's exact type, so subscribers registered for a supertype are not
        // reached.
        Map<EventHandler<Object>, Executor> subscribers = this.subscribers.get(event.getType());

        if (subscribers == null) {
            return Collections.emptySet();
        }

        // This is a live view of the concurrent map, not a copy, so entries added during a publish
        // may or may not be seen.
        return subscribers.entrySet();
    }

    @Override
    public synchronized <T> void subscribe(Class<T> eventType, Executor executor, EventHandler<? super T> subscriber) {
        Preconditions.checkNotNull(eventType);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(executor);

        if (!subscribers.containsKey(eventType)) {
            subscribers.put(eventType, new ConcurrentHashMap<>());
        }

        @SuppressWarnings("unchecked")
        EventHandler<Object> objectSubscriber = (EventHandler<Object>) subscriber;
        subscribers.get(eventType).put(objectSubscriber, executor);
    }

    /**
     * Drains events queued while bus was pending. Any event posted after the call will be dispatched immediately.
     */
    void drainPending() {
        Collection<Event<?>> pending;

        // The queue is swapped out under the lock, so a concurrent publish() sees either the queue or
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
                publish(event);
            }
        }
    }

    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);

        // Only the pending check holds the lock. Executors and handlers run without the bus
        // monitor held.
        synchronized (this) {
            if (pendingEvents != null) {
                pendingEvents.add(event);
                return;
            }
        }

        for (Map.Entry<EventHandler<Object>, Executor> subscriberEntry : getSubscribers(event)) {
            // Each subscriber gets its own task on its own executor, so delivery order across
            // subscribers is not defined.
            subscriberEntry.getValue().execute(() -> ((EventHandler) subscriberEntry.getKey()).handle(event));
        }
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> eventType, EventHandler<? super T> subscriber) {
        Preconditions.checkNotNull(eventType);
        Preconditions.checkNotNull(subscriber);
        Map<EventHandler<Object>, Executor> handlers = subscribers.get(eventType);
        if (handlers != null) {
            handlers.remove(subscriber);
            if (handlers.isEmpty()) {
                subscribers.remove(eventType);
            }
        }
    }

    @Override
    public <T> void subscribe(Class<T> eventType, EventHandler<? super T> subscriber) {
        // Uses the executor passed to the constructor.
        subscribe(eventType, executor, subscriber);
    }
}
