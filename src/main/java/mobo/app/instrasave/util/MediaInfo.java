/*
 * Holds seven strings that describe one downloadable item; MediaDownloader fetches url and
 * compares mediaType with "video" and "image" to pick a folder and a media-store type.
 */
package mobo.app.instrasave.util;

public class MediaInfo {
  public String id;
  public String name;
  public String caption;
  public String thumbnailUrl;
  public String mediaType;
  public String timestamp;
  public String url;
  public MediaInfo(String id, String name, String caption, String thumbnailUrl,
                   String mediaType, String timestamp, String url) {
    this.id=id;
    this.name=name;
    this.caption=caption;
    this.thumbnailUrl=thumbnailUrl;
    this.mediaType=mediaType;
    this.timestamp=timestamp;
    this.url=url;
  }
}
