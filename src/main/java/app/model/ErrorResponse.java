/*
 * Error reply that holds a numeric status code and a list of ErrorInfo entries, both mapped by
 * Jackson. It is filled through setters and prints with the details of each nested entry.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ErrorResponse {
	private Integer statusCode = null;
	/**
	 * Starts empty rather than null, so code can iterate getErrors on a fresh instance.
	 */
	private java.util.List<ErrorInfo> errors = new ArrayList<ErrorInfo>();
	
	/**
     * Get the 'status_code' property of the JSON object.
     */
    @JsonProperty("status_code")
	public Integer getStatusCode() {
	      return this.statusCode;
	};
	  
	  @Override
	  public String toString()  {
	    StringBuilder sb = new StringBuilder();
	    sb.append("class ErrorResponse {\n");
	    
	    sb.append("  status_code: ").append(statusCode).append("\n");
	    sb.append("  errors: ").append(errors).append("\n");
	    sb.append("}\n");
	    return sb.toString();
	  }

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	@JsonProperty("errors")
	public List<ErrorInfo> getErrors() {
		return errors;
	}

	/**
	 * Stores the given list reference as it is, so a null argument makes getErrors return null.
	 */
	public void setErrors(List<ErrorInfo> errorInfo) {
		this.errors = errorInfo;
	}
}
