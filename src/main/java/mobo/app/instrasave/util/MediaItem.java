package mobo.app.instrasave.util;

/**
 * A listed file with title, path (passed in as obj) and MIME type; selected is set by the caller.
 */
public class MediaItem {
  public String title;
  public String path;
  public String mimeType;
  public boolean selected = false;
  public MediaItem(String title,String obj,String mimeType,boolean selected){
    this.title=title;
    this.path=obj;
    this.mimeType=mimeType;
    this.selected = selected;
  }
}
