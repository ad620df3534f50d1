/*
 * Holds the state of a data-received operation, Pending or Completed, along with a status URL, and
 * toString prints both.
 */
package app.model;

public class DataReceivedResponse extends BaseModel {

	public enum DataReceivedStatus {
	    Pending, Completed
	}

    private DataReceivedStatus status = null;
	private String statusUrl = null;
	
	@Override
	  public String toString()  {
	    StringBuilder sb = new StringBuilder();
	    sb.append("class DataReceivedResponse {\n");
	    
	    sb.append("  status: ").append(status).append("\n");
	    sb.append("  status_url: ").append(statusUrl).append("\n");
	    sb.append("}\n");
	    return sb.toString();
	  }
}
