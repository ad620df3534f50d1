/*
 * Sorting with it puts the strongest signal first: RSSI -40 precedes -70 because compare returns
 * -1 when lhs is larger, and equal values give 0.
 */
package app.syrotix.util;

import app.scan.DeviceResult;

import java.util.Comparator;

/**
 * Orders results by {@link DeviceResult#getRssi()}, highest value first.
 */
public class DescendingComparator implements Comparator<DeviceResult> {

	@Override
	public int compare(DeviceResult lhs, DeviceResult rhs) {
		if (lhs.getRssi() < rhs.getRssi()) {
			return 1;
		} else if (lhs.getRssi() > rhs.getRssi()) {
			return -1;
		}
		return 0;
	}
}
