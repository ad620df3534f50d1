package subject;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Passes every event it receives on to all observers subscribed at that moment.
 */
public final class BroadcastSubject<T> extends StreamSubject<T> {

    /**
     * Constructs an empty BroadcastSubject.
     * @return the new BroadcastSubject
     * @param <T> the value type handled by the subject
     */
    public static <T> BroadcastSubject<T> create() {
        return new BroadcastSubject<T>();
    }

    /**
     * EMPTY and TERMINATED are separate zero-length arrays compared by identity, so a terminated
     * subject is never taken for one with no subscribers.
     */
    @SuppressWarnings("rawtypes")
    static final SubscriberHandle[] EMPTY = new SubscriberHandle[0];

    @SuppressWarnings("rawtypes")
    static final SubscriberHandle[] TERMINATED = new SubscriberHandle[0];

    /**
     * Copy-on-write: a published array is never changed, so iterating it needs no lock.
     */
    final AtomicReference<SubscriberHandle<T>[]> subscribers;

    /** Contains the terminal error or is null if no error has terminated the subject. */
    Throwable error;

    /**
     * Constructs a BroadcastSubject.
     */
    BroadcastSubject() {
        this.subscribers = new AtomicReference<SubscriberHandle<T>[]>(EMPTY);
    }

    @Override
    public void onSubscribe(Disposable s) {
        // Once terminated, any new upstream is disposed at once.
        if (subscribers.get() == TERMINATED) {
            s.dispose();
        }
    }

    @Override
    public void onComplete() {
        if (subscribers.get() == TERMINATED) {
            return;
        }
        // we do not have to worry about racing subscribers because
        // one of them will remove itself from the array
        // and all recurring terminal events will be no-ops
        for (SubscriberHandle<T> pd : subscribers.getAndSet(TERMINATED)) {
            pd.complete();
        }
    }

    @Override
    public void onNext(T t) {
        ObjectHelper.requireNonNull(t, "onNext called with null. Null values are generally not allowed in 2.x operators and sources.");
        if (subscribers.get() == TERMINATED) {
            return;
        }
        // Delivers to a snapshot. Subscribers added meanwhile miss this value, and disposed ones
        // skip it through their flag.
        for (SubscriberHandle<T> pd : subscribers.get()) {
            pd.next(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        ObjectHelper.requireNonNull(e, "onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        if (subscribers.get() == TERMINATED) {
            // Errors after termination go to the global hook instead of being lost.
            RxJavaPlugins.onError(e);
            return;
        }
        // Set before the swap to TERMINATED, so a late subscriber that fails to add sees this
        // error rather than completing.
        error = e;
        // we do not have to worry about racing subscribers because
        // one of them will remove itself from the array
        // and all recurring terminal events will be no-ops
        @SuppressWarnings("unchecked")
        SubscriberHandle<T>[] a = subscribers.getAndSet(TERMINATED);
        for (SubscriberHandle<T> pd : a) {
            pd.error(e);
        }
    }

    @Override
    public void subscribeActual(Observer<? super T> t) {
        SubscriberHandle<T> pd = new SubscriberHandle<T>(t, this);
        // onSubscribe runs before the add, so the observer may dispose during it. The check below
        // covers that case.
        t.onSubscribe(pd);
        if (addSubscriber(pd)) {
            // if cancellation happened while a successful add, the remove() didn't work
            // so we need to do it again
            if (pd.isDisposed()) {
                removeSubscriber(pd);
            }
        } else {
            // Adding fails only once terminated, so the terminal event is replayed to the late
            // subscriber.
            Throwable ex = error;
            if (ex != null) {
                t.onError(ex);
            } else {
                t.onComplete();
            }
        }
    }

    /**
     * Tries to add the given subscriber to the subscribers array atomically
     * or returns false if the subject has terminated.
     * @param ps the subscriber to add
     * @return true if successful, false if the subject has terminated
     */
    boolean addSubscriber(SubscriberHandle<T> ps) {
        for (;;) {
            SubscriberHandle<T>[] a = subscribers.get();
            if (a == TERMINATED) {
                return false;
            }

            int n = a.length;
            @SuppressWarnings("unchecked")
            SubscriberHandle<T>[] b = new SubscriberHandle[n + 1];
            System.arraycopy(a, 0, b, 0, n);
            b[n] = ps;

            // If another add or remove changed the array first, the CAS fails and the loop retries
            // on the fresh array.
            if (subscribers.compareAndSet(a, b)) {
                return true;
            }
        }
    }

    /**
     * Atomically removes the given subscriber if it is subscribed to the subject.
     * @param ps the subscriber to remove
     */
    @SuppressWarnings("unchecked")
    void removeSubscriber(SubscriberHandle<T> ps) {
        for (;;) {
            SubscriberHandle<T>[] a = subscribers.get();
            // TERMINATED must never be replaced, so a late dispose cannot reopen a finished
            // subject.
            if (a == TERMINATED || a == EMPTY) {
                return;
            }

            int n = a.length;
            int j = -1;
            for (int i = 0; i < n; i++) {
                if (a[i] == ps) {
                    j = i;
                    break;
                }
            }

            if (j < 0) {
                return;
            }
            SubscriberHandle<T>[] b;
            if (n == 1) {
                // Going back to the shared EMPTY sentinel keeps the identity checks valid.
                b = EMPTY;
            } else {
                b = new SubscriberHandle[n - 1];
                System.arraycopy(a, 0, b, 0, j);
                System.arraycopy(a, j + 1, b, j, n - j - 1);
            }
            if (subscribers.compareAndSet(a, b)) {
                return;
            }
        }
    }

    /**
     * Wraps the actual subscriber and makes disposal
     * remove it from the current subscribers array.
     *
     * @param <T> the value type
     */
    static final class SubscriberHandle<T> extends AtomicBoolean implements Disposable {

        /**
         * The inherited boolean is the disposed flag. Once true, next and complete stop reaching
         * downstream.
         */
        final Observer<? super T> downstream;
        final BroadcastSubject<T> parent;

        SubscriberHandle(Observer<? super T> downstream, BroadcastSubject<T> parent) {
            this.downstream = downstream;
            this.parent = parent;
        }

        public void next(T t) {
            if (!get()) {
                downstream.onNext(t);
            }
        }

        public void error(Throwable t) {
            // An error for a disposed subscriber goes to the global hook so it isn't lost.
            if (get()) {
                RxJavaPlugins.onError(t);
            } else {
                downstream.onError(t);
            }
        }

        public void complete() {
            if (!get()) {
                downstream.onComplete();
            }
        }

        @Override
        public void dispose() {
            // The CAS makes removal run once, even if dispose is called concurrently or
            // repeatedly.
            if (compareAndSet(false, true)) {
                parent.removeSubscriber(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }
    }
}
