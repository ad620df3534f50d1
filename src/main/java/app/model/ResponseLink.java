package app.model;

import w1.Inclusion;
import w1.PropertyName;

public class ResponseLink extends BaseModel {

	/**
	 * Starts null. toString prints "null" until it is assigned.
	 */
	private String statusUrl = null;
	
	/**
     * Get the 'status_url' property of the JSON object.
     */
    @PropertyName("status_url")
	@Inclusion(Inclusion.InclusionPolicy.NON_NULL)
	  public String getStatusUrl() {
	      return this.statusUrl;
	  };
	  
	  @Override
	  public String toString()  {
	    StringBuilder sb = new StringBuilder();
	    sb.append("class ResponseLink {\n");
	    
	    sb.append("  status_url: ").append(statusUrl).append("\n");
	    sb.append("}\n");
	    return sb.toString();
	  }
}
