/*
 * Holds six strings for one post: its URL, the poster's name and picture URL, the media URL, the
 * comment text, and an image flag kept as a string rather than a boolean.
 */
package mobo.app.instrasave.util;

public class PostInfo {
  public String postUrl;
  public String username;
  public String profilePicUrl;
  public String mediaUrl;
  public String comment;
  public String isImage;
  public PostInfo(String postUrl, String username, String profilePicUrl, String mediaUrl,
                  String comment,String isImage) {
    this.postUrl = postUrl;
    this.username = username;
    this.profilePicUrl = profilePicUrl;
    this.mediaUrl = mediaUrl;
    this.comment = comment;
    this.isImage = isImage;
  }
}
