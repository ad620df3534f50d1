/*
 * Turns a raw response buffer and its length into a list of sensor readings.
 */
package app.mesh2;

import java.util.List;

public interface ResponseParser {
    List<com.calterex.csrmesh2.SensorData> parse(byte[] data, int dataLength);
}
