/*
 * Priority queue that replaces rather than duplicates: offer removes an element equal to the new
 * one before inserting, so a result seen again takes the old entry's place.
 */
package app.syrotix.util;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

public class ScanResultQueue<BridgeScanResult> extends PriorityBlockingQueue<BridgeScanResult> {

	@Override
	public boolean offer(BridgeScanResult result) {
		// contains and remove match by equals, and add and put also pass through this offer.
		if (this.contains(result)) {
			this.remove(result);
			AppLog.debug("BridgeResultsQueue : ", "Device already found. Replacing");
		}
		return super.offer(result);
	}

	public ScanResultQueue(int initialCapacity, Comparator<? super BridgeScanResult> comparator) {
		super(initialCapacity, comparator);
	}
}
