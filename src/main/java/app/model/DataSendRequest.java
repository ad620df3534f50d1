/*
 * Request model that carries the octets to send as a list of integers, which Jackson maps to
 * DataOctets.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DataSendRequest extends BaseModel {

	private java.util.List<Integer> dataOctets = new ArrayList<Integer>();
  
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DataSendRequest {\n");
    sb.append("  DataOctets: ").append(dataOctets).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

  /**
   * Get the 'DataOctets' property of the JSON object.
   */
  @JsonProperty("DataOctets")
  public List<Integer> getDataOctets() {
	  return dataOctets;
  }

  /**
   * Stores the caller's list reference without copying it, so later changes to that list show up
   * here, and passing null makes the getter return null.
   */
  public void setDataOctets(List<Integer> dataOctets) {
	  this.dataOctets = dataOctets;
  }
}
