/*
 * Callback contract for a stream: subscription handle, each value, error, completion.
 */
package app.reactive;

public interface Observer<T> {
  void onSubscribe(io.reactivex.disposables.Disposable d);
  void onNext(T value);
  void onError(java.lang.Throwable e);
  void onComplete();
}
