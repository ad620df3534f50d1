package com.calterex.csrmesh2;

import android.os.Bundle;
import android.os.Message;

// DoxyGen_Skip
final class MeshRequestUtil {
	
	/**
	 * Notifies the service about the finish of a request.
	 * @param meshStatus not used
	 * @param expectedMessage
	 * @param requestId
	 * @param errorCode
	 */
	static void sendResult(int meshStatus, int expectedMessage, int requestId, int errorCode){
        // meshStatus is not put in the bundle, and only these three values reach the handler.
        Bundle data = new Bundle();
        data.putInt("MESHREQUESTID", requestId);
        data.putInt("_EXPECTEDMESSAGE", expectedMessage);
        data.putInt("CLOUDSTATUSCODE", errorCode);
        Message msg = MeshService.getInstance().getHandler().obtainMessage(228);
        msg.setData(data);
        msg.sendToTarget();
	}
	
	public static void checkDeviceId(int deviceId) {
		// Same 0 to 0xFFFF rule the DeviceCommand constructor applies.
		if (deviceId < 0 || deviceId > 0xFFFF) {
		    throw new IllegalArgumentException(String.format("Device id out of range. Must be between 0x%4x and 0x%4x.", 0x0000, 0xFFFF));
		}
	}

	/*
	Rejects hashes that have the top bit set.
	*/
	public static void checkUuidHash(int uuidHash) {
		// The mask tests the sign bit, so every negative int is rejected and 0 to 0x7FFFFFFF pass.
		if ((uuidHash & 0x80000000) != 0) {
		    throw new IllegalArgumentException("Invalid UUID hash - should only be 31-bits.");
		}
}



}
