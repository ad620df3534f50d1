/*
 * Callback contract for a single result: subscription handle, then a success value or an error.
 */
package app.reactive;

public interface SingleObserver<T> {
  void onSubscribe(io.reactivex.disposables.Disposable d);
  void onSuccess(T t);
  void onError(java.lang.Throwable e);
}
