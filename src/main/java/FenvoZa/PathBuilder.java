package FenvoZa;

/** The XPath that a component works on. */
public class PathBuilder
{
  private String path = "/";
  
  public void setPath(String path)
  {
    this.path = path;
  }
  
  public String getPath()
  {
    return path;
  }
}
