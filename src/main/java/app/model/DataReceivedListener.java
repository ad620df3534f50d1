/*
 * Callback that receives a data-received result for a device, with its status code and any error
 * response.
 */
package app.model;

public interface DataReceivedListener {
	public void onDataReceived(final DataReceivedResponse dataReceivedResponse, final int deviceId, final int statusCode, final ErrorResponse errorResponse);
}
