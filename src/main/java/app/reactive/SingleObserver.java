package app.reactive;

/**
 * Receiver for one result: onSuccess or onError, with no onComplete.
 */
public interface SingleObserver<T> {
  void onSubscribe(v7.b_2 d);
  void onSuccess(T t);
  void onError(java.lang.Throwable e);
}
