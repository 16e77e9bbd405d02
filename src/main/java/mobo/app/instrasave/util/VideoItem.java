/*
 * A plain holder with public, mutable fields for one video; every value is kept as the string
 * given, and selected starts from the constructor argument.
 */
package mobo.app.instrasave.util;

/**
 * One video found by VideoFragment's MediaStore query; selected is toggled by the grid.
 */
public class VideoItem {
  public String id;
  public String path;
  public String duration;
  public String title;
  public boolean selected = false;
  public VideoItem(String id,String path,String duration,String title,boolean selected){
    this.id=id;
    this.path=path;
    this.duration=duration;
    this.title=title;
    this.selected = selected;
  }
}
