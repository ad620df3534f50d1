/*
 * Message envelope that pairs a string body with a sequence number. Both are mapped by Jackson
 * under the capitalised keys Body and SequenceNumber and set through setters.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SecureMessageRequest {

	private String body;
	/**
	 * Defaults to 0, so the getter returns 0 until a setter is called. setSequenceNumber also
	 * accepts null.
	 */
	private Integer sequenceNumber = 0;

	/**
	 * Get the 'Body' property of the JSON object.
	 */
	@JsonProperty("Body")
	public String getBody() {
		return this.body;
	}

	/**
	 * Get the 'SequenceNumber' property of the JSON object.
	 */
	@JsonProperty("SequenceNumber")
	public Integer getSequenceNumber() {
		return sequenceNumber;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class SecureMessageRequest {\n");

		sb.append("  sequenceNumber: ").append(sequenceNumber).append("\n");
		sb.append("  body: ").append(body).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
	
	public void setBody(String body) {
		this.body = body;
	}

	public void setSequenceNumber(Integer sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	
}
