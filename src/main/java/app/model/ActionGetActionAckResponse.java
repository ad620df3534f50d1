/*
 * Jackson-mapped reply to an action request that holds a status, a status URL and a list of action
 * entries. Only the list is exposed, under the set_action key, while toString prints all three.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ActionGetActionAckResponse extends BaseModel {

	public enum ActionStatus {
	    Pending, Completed, TimeOut
	}
	
	private ActionStatus status = null;
	private String statusUrl = null;
	/**
	 * Starts as an empty list, so a new instance is not dropped by the getter's NON_NULL rule and
	 * callers can add entries straight away.
	 */
	private java.util.List<ActionGetActionAck> setAction = new ArrayList<ActionGetActionAck>();

	   /**
     * Get the 'set_action' property of the JSON object.
     */
    @JsonProperty("set_action")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public List<ActionGetActionAck> getSetAction() {
      return setAction;
    }
    @Override
	  public String toString()  {
	    StringBuilder sb = new StringBuilder();
	    sb.append("class ActionGetActionAckResponse {\n");
	    
	    sb.append("  status: ").append(status).append("\n");
	    sb.append("  status_url: ").append(statusUrl).append("\n");
	    // The list prints through each entry's own multi-line toString, placed inside the list's
	    // brackets.
	    sb.append("  set_action: ").append(setAction).append("\n");
	    sb.append("}\n");
	    return sb.toString();
	  }
}
