package mobo.app.instrasave.util;

/**
 * A listed file with title, path and display name; selected is set by the caller.
 */
public class MediaItem {
  public String title;
  public String path;
  public String fileName;
  public boolean selected = false;
  public MediaItem(String title,String path,String fileName,boolean selected){
    this.title=title;
    this.path=path;
    this.fileName=fileName;
    this.selected = selected;
  }
}
