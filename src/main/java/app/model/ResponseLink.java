/*
 * Model carrying only a status URL, which Jackson maps to status_url and omits from the JSON when
 * it is null.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ResponseLink extends BaseModel {

	private String statusUrl = null;
	
	/**
     * Get the 'status_url' property of the JSON object.
     */
    @JsonProperty("status_url")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	  public String getStatusUrl() {
	      return this.statusUrl;
	  };
	  
	  @Override
	  public String toString()  {
	    StringBuilder sb = new StringBuilder();
	    sb.append("class ResponseLink {\n");
	    
	    // Prints null when no URL is held.
	    sb.append("  status_url: ").append(statusUrl).append("\n");
	    sb.append("}\n");
	    return sb.toString();
	  }
}
