package app.reactive;

/**
 * Generic subscribe entry point. Unlike SingleSource, it takes an s7.g_2 target.
 */
public interface Subscribable<T> {
  void subscribe(s7.g_2<T> target);
}
