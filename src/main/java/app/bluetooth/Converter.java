package app.bluetooth;

import app.reactive.Task;

/**
 * Turns a value of type T into a Task yielding V.
 */
public interface Converter<T, V> {

  Task<V> convert(T value);
}
