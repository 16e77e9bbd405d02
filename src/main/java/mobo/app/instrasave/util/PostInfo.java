package mobo.app.instrasave.util;

/**
 * Plain holder of post fields; every field is public and taken as given by the constructor.
 */
public class PostInfo {
  public String id;
  public String username;
  public String caption;
  public String thumbnailUrl;
  public String displayUrl;
  public String ownerId;
  public PostInfo(String id, String username, String caption, String thumbnailUrl,
                  String displayUrl,String ownerId) {
    this.id = id;
    this.username = username;
    this.caption = caption;
    this.thumbnailUrl = thumbnailUrl;
    this.displayUrl = displayUrl;
    this.ownerId = ownerId;
  }
}
