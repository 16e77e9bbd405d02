/*
 * Holds three private long counters, each starting at zero, with no accessors.
 */
package mobo.app.instrasave.util;

public class Counters {
  private long totalBytes = 0;
  private long downloadedBytes = 0;
  private long startTime = 0;

  public Counters() {
  }
}
