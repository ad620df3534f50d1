/*
 * Callback invoked with the device, the status code and the error response when an operation
 * fails.
 */
package app.model;

public interface ErrorHandler {
	public void onError(final int deviceId, final int statusCode, final ErrorResponse errorResponse);
}
