/*
 * Jackson-mapped model for one action entry in an action acknowledgement. Only the Action property
 * has a getter and setter, and Jackson writes it only when non-null; toString prints every field,
 * including the timing and repeat settings.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ActionGetActionAck extends BaseModel {
	/**
	 * Four combinations of absolute or relative timing, each with or without repeats.
	 */
	public enum TimeType {
		ABSOLUTE_NO_REPEAT, ABSOLUTE_REPEAT, RELATIVE_NO_REPEAT, RELATIVE_REPEAT
	}
	private Long deviceId = 0L;
	private Integer actionId = null;
	private Object action = null;
	/**
	 * Field initializers run in order, so this copies deviceId's starting 0 and the next line
	 * copies it again; changing deviceId's default changes startTime and repeatInterval too.
	 */
	private Long startTime = deviceId;
	private Long repeatInterval = startTime;
	private Integer numRepeats = null;
	private TimeType timeType = null;

	/**
	 * Get the 'Action' property of the JSON object.
	 */
	@JsonProperty("Action")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public Object getAction() {
		return action;
	}

	public void setAction(Object action) {
		this.action = action;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class ActionGetActionAck {\n");

		// Each field goes on its own line under the class name, and null fields print as the text
		// null.
		sb.append("  DeviceID: ").append(deviceId).append("\n");
		sb.append("  ActionID: ").append(actionId).append("\n");
		sb.append("  Action: ").append(action).append("\n");
		sb.append("  StartTime: ").append(startTime).append("\n");
		sb.append("  RepeatInterval: ").append(repeatInterval).append("\n");
		sb.append("  NumRepeats: ").append(numRepeats).append("\n");
		sb.append("  TimeType: ").append(timeType).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
