/*
 * Holds a file's content as an in-memory stream, set through setContent. toString shows the stream
 * object, not its bytes.
 */
package app.model;

import java.io.ByteArrayInputStream;

public class GetFileResponse extends BaseModel {

	private java.io.ByteArrayInputStream content = null;
  
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class GetFileResponse {\n");
    
    sb.append("  content: ").append(content).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
  
  public void setContent(ByteArrayInputStream content) {
	  this.content = content;
  }
  
}
