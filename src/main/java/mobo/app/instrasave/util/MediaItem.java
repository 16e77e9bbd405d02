package mobo.app.instrasave.util;

/**
 * A listed file with id, path (passed in as obj) and display name; selected is set by the caller.
 */
public class MediaItem {
  public String id;
  public String path;
  public String fileName;
  public boolean selected = false;
  public MediaItem(String id,String obj,String fileName,boolean selected){
    this.id=id;
    this.path=obj;
    this.fileName=fileName;
    this.selected = selected;
  }
}
