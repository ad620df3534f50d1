/*
 * Converts one value to another asynchronously, emitting the result as a Single.
 */
package app.bluetooth;

import io.reactivex.Single;

public interface Converter<T, V> {

  Single<V> convert(T value);
}
