/*
 * Describes a request by its URL, method, headers and body, filled in through setters. It has no
 * getters, and toString prints the headers flattened to key : value pairs.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public class EncryptedBody {
	private String url;
	private Map<String, String> headers = new HashMap<>();
	private String method;
	private String body;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class EncryptedBody {\n");

		sb.append("  url: ").append(url).append("\n");
		sb.append("  body: ").append(body).append("\n");
		sb.append("  header: ");
		// setHeaders can store null, so that case prints null instead of being iterated. A comma
		// follows every pair, including the last one, and the pairs come out in HashMap order.
		if (headers != null) {
			for (String key : headers.keySet()) {
				sb.append(key).append(" : ").append(headers.get(key)).append(", ");
			}
		} else {
			sb.append("null");
		}
		sb.append("\n");
		sb.append("  method: ").append(method).append("\n");
		sb.append("}\n");
		return sb.toString();
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
