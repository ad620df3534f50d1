/*
 * Sends data through DataStreamSender by way of one shared static priority queue. enqueue packs
 * the device id, bytes, stream flag and priority into a Bundle under fixed keys, adds it, then
 * drains the queue straight away; the keys written here must match those read back in flushQueue.
 */
package app.mesh;

import android.os.Bundle;

import app.mesh2.DataStreamSender;
import app.syrotix.util.PriorityComparator;

import java.util.concurrent.PriorityBlockingQueue;

public class MeshDataQueue {
	private static PriorityBlockingQueue<Bundle> queue =
			new PriorityBlockingQueue<>(2, new PriorityComparator());

	public static void enqueue(int deviceId, byte[] data, boolean isStreamData, int priority) {
		Bundle request = new Bundle();
		request.putInt("deviceId", deviceId);
		request.putByteArray("data", data);
		request.putBoolean("isStreamData", isStreamData);
		request.putInt("priority", priority);
		queue.add(request);
		flushQueue();
	}

	/**
	 * Entries leave in PriorityComparator order. The priority value itself is not passed on to
	 * DataStreamSender.sendDataStream.
	 */
	private static void flushQueue() {
		Bundle request;
		// poll takes the head or returns null once the queue is empty, so the loop keeps sending
		// until nothing is left.
		while ((request = queue.poll()) != null) {
			DataStreamSender.sendDataStream(request.getInt("deviceId"), request.getByteArray("data"),
					request.getBoolean("isStreamData"));
		}
	}

}
