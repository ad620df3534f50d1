package app.model;

import w1.Inclusion;
import w1.PropertyName;

public class CreateFileRequest extends BaseModel {

	private java.io.ByteArrayInputStream content = null;
	  /**
     * Get the 'content' property of the JSON object.
     */
	@PropertyName("content")
	@Inclusion(Inclusion.InclusionPolicy.NON_NULL)
	public java.io.ByteArrayInputStream getContent() {
      return this.content;
  };
  
  /**
   * ByteArrayInputStream does not override toString, so this prints the stream's identity, not its
   * bytes.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CreateFileRequest {\n");
    
    sb.append("  content: ").append(content).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
