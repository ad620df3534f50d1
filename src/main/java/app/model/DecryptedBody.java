package app.model;

import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DecryptedBody {
	/**
	 * headers has no accessor and is left out of toString.
	 */
	private Map<String, Object> headers = new HashMap<String, Object>();
	private String status;
	private String body;


	/**
	 * Get the 'status' property of the JSON object.
	 */
	@JsonProperty("status")
	public String getStatus() {
		return this.status;
	}

	/**
	 * Get the 'body' property of the JSON object.
	 */
	@JsonProperty("body")
	public String getBody() {
		return this.body;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class DecryptedBody {\n");

		sb.append("  body: ").append(body).append("\n");
		sb.append("  status: ").append(status).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
