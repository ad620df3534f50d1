package app.reactive;

/**
 * Source that delivers a single result to a SingleObserver.
 */
public interface SingleSource<T> {
  /**
   * Subscribes a SingleObserver.
   */
  void subscribe(SingleObserver<? super T> observer);
}
