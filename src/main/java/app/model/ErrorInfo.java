/*
 * One error entry, a code and a message. Its getters map to the Jackson keys error_code and
 * message, and plain setters fill it in.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 *
 * error details of the error response.
 */

public class ErrorInfo {
	private String errorCode = null;
	private String message = null;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class ErrorInfo {\n");

		// The labels use the JSON key names, so the printed text lines up with the serialized
		// form.
		sb.append("  error_code: ").append(errorCode).append("\n");
		sb.append("  message: ").append(message).append("\n");
		sb.append("}\n");
		return sb.toString();
	}

	@JsonProperty("error_code")
	public String getErrorCode() {
		return errorCode;
	}

	@JsonProperty("message")
	public String getMessage() {
		return message;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
