/*
 * Checks that BroadcastSubject passes each value only to the observers subscribed at that moment,
 * and that CallbackObserver sends values, errors and completion to separate consumers. A value
 * handler that throws becomes a single error and disposes the observer, so later values are
 * dropped.
 */
package subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import callbacks.CallbackObserver;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BroadcastSubjectTest {

    @Test
    public void subjectBroadcastsAndCallbackObserverRoutesTerminalEvents() {
        BroadcastSubject<Integer> subject = BroadcastSubject.create();
        TestObserver<Integer> first = subject.test();
        subject.onNext(1);
        TestObserver<Integer> second = subject.test();
        subject.onNext(2);
        first.dispose();
        subject.onNext(3);
        subject.onComplete();
        // The first observer was disposed after 2, so it misses 3 and the completion; the second
        // joined after 1, so it misses 1.
        first.assertValues(1, 2).assertNotComplete();
        second.assertValues(2, 3).assertComplete();
        // A subscriber added after completion gets no values, only the completion.
        subject.test().assertNoValues().assertComplete();

        List<Object> seen = new ArrayList<>();
        // The first three consumers take values, errors and completion; here all three write to
        // one list.
        Observable.just(1, 2).subscribe(new ObserverAdapter<>(new CallbackObserver<Integer>(
                seen::add, seen::add, () -> seen.add("done"), Functions.emptyConsumer())));
        assertEquals("[1, 2, done]", seen.toString());

        seen.clear();
        CallbackObserver<Integer> failing = new CallbackObserver<>(v -> { throw new IllegalStateException("bad " + v); },
                seen::add, () -> seen.add("done"), Functions.emptyConsumer());
        Observable.just(7, 8).subscribe(new ObserverAdapter<>(failing));
        // Only the error from 7 is recorded: the observer is disposed after the throw, so neither
        // 8 nor the completion reaches it.
        assertEquals(1, seen.size());
        assertTrue(seen.get(0).toString().contains("bad 7"));
        assertTrue(failing.isDisposed());
    }

    /** Lets the copy's app.reactive.Observer subscribe to an RxJava source. */
    static final class ObserverAdapter<T> implements io.reactivex.Observer<T> {
        /**
         * Each call, including the RxJava Disposable, is forwarded unchanged to the app's
         * observer.
         */
        private final app.reactive.Observer<T> target;
        ObserverAdapter(app.reactive.Observer<T> target) { this.target = target; }
        @Override public void onSubscribe(io.reactivex.disposables.Disposable d) { target.onSubscribe(d); }
        @Override public void onNext(T t) { target.onNext(t); }
        @Override public void onError(Throwable e) { target.onError(e); }
        @Override public void onComplete() { target.onComplete(); }
    }
}
