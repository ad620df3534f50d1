/*
 * Adapts an observable subscription to four callback objects and also acts as the Disposable
 * handed to subscribers. It stores the upstream Disposable in itself, and the DISPOSED marker
 * means either disposed or terminated. Every signal is ignored once that marker is set. Exceptions
 * from the callbacks are routed so that a failing onNext becomes an error, and failures in the
 * terminal callbacks go to RxJavaPlugins.
 */
package callbacks;

import io.reactivex.exceptions.CompositeException;

import java.util.concurrent.atomic.AtomicReference;

import app.reactive.Observer;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

public final class CallbackObserver<T> extends AtomicReference<Disposable> implements Observer<T>, Disposable {
    final Consumer<? super T> onNextAction;
    final Consumer<? super Throwable> onErrorAction;
    final Action onCompleteAction;
    final Consumer<? super Disposable> onSubscribeAction;

    public CallbackObserver(Consumer<? super T> onNextAction,
                            Consumer<? super Throwable> onErrorAction,
                            Action onCompleteAction,
                            Consumer<? super Disposable> onSubscribeAction) {
        this.onNextAction = onNextAction;
        this.onErrorAction = onErrorAction;
        this.onCompleteAction = onCompleteAction;
        this.onSubscribeAction = onSubscribeAction;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // setOnce accepts only the first upstream. A second one is disposed and reported through
        // the plugins, and its subscribe callback is skipped.
        if (DisposableHelper.setOnce(this, d)) {
            try {
                // Passes this observer, not the upstream, so the caller disposes through the
                // DISPOSED marker.
                onSubscribeAction.accept(this);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                d.dispose();
                onError(ex);
            }
        }
    }

    @Override
    public void onComplete() {
        if (!isDisposed()) {
            // Marks the observer terminated before running the action, so signals raised during or
            // after it are dropped.
            lazySet(DisposableHelper.DISPOSED);
            try {
                onCompleteAction.run();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                RxJavaPlugins.onError(ex);
            }
        }
    }

    @Override
    public void onNext(T t) {
        if (!isDisposed()) {
            try {
                onNextAction.accept(t);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                get().dispose();
                // The upstream was disposed but this reference was not replaced, so onError still
                // runs and delivers the exception.
                onError(ex);
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        if (!isDisposed()) {
            lazySet(DisposableHelper.DISPOSED);
            try {
                onErrorAction.accept(t);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // Reports the original error together with the callback's own failure, so neither
                // is lost.
                RxJavaPlugins.onError(new CompositeException(t, ex));
            }
        }
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        return get() == DisposableHelper.DISPOSED;
    }
}
