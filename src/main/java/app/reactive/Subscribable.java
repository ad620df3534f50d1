package app.reactive;

/**
 * Generic subscribe entry point. Unlike SingleSource, it takes a SingleEmitter target.
 */
public interface Subscribable<T> {
  void subscribe(io.reactivex.SingleEmitter<T> target);
}
