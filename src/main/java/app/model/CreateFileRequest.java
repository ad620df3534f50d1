/*
 * Request model whose only data is a byte stream of file content, exposed to Jackson as content
 * and left out when null.
 */
package app.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CreateFileRequest extends BaseModel {

	private java.io.ByteArrayInputStream content = null;
	  /**
     * Get the 'content' property of the JSON object.
     */
	@JsonProperty("content")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public java.io.ByteArrayInputStream getContent() {
      return this.content;
  };
  
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CreateFileRequest {\n");
    
    // This appends the stream object itself and not its bytes, so no file content appears in the
    // output.
    sb.append("  content: ").append(content).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
